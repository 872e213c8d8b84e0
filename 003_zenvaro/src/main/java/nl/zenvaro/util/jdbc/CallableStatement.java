/*
 * Logs calls made on a JDBC callable statement through a dynamic proxy whose handler is an
 * instance of this class. wrapCallableStatement stores the SQL text and the owning logging
 * Connection before it builds the proxy, and invoke depends on both: the Connection supplies the
 * loggers, the prefix and the call formatting, and it is told when the statement closes. Execute
 * calls and positional setters are logged with the SQL, while other calls use the Connection's
 * generic format, and any ResultSet that is returned is wrapped in turn.
 */
package nl.zenvaro.util.jdbc;

import java.sql.SQLException;

import nl.zenvaro.util.StringUtil;

public class CallableStatement extends PreparedStatement
{
	public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
	protected CallableStatement(java.sql.CallableStatement pCallableStatement)
	{
		// The superclass receives null; this class keeps the real statement in its own field, and
		// invoke reads only that field.
		super(null);
		iCallableStatement = pCallableStatement;
	}
	java.sql.CallableStatement iCallableStatement = null;
	public java.sql.CallableStatement getCallableStatement()
	{
		return iCallableStatement;
	}

	// -------------------------------------------------------------------------
	public static java.sql.CallableStatement wrapCallableStatement(
			java.sql.CallableStatement pCallableStatement, String pSql,
			nl.zenvaro.util.jdbc.Connection pConnection)
	{
		CallableStatement lThis = new CallableStatement(pCallableStatement);
		lThis.setSql(pSql);
		lThis.setConnection(pConnection);
		// The proxy implements only the java.sql.CallableStatement interface, so every call on it
		// goes through invoke, hashCode, equals and toString included.
		java.sql.CallableStatement lCallableStatement = (java.sql.CallableStatement)java.lang.reflect.Proxy.newProxyInstance(
			CallableStatement.class.getClassLoader(),
			new Class[] { java.sql.CallableStatement.class },
			lThis);
		return lCallableStatement;
	}
	// -------------------------------------------------------------------------
	public Object invoke(Object pProxy, java.lang.reflect.Method pMethod, Object[] pArgs)
		throws Throwable
	{
		String lLogMessage = null;
		boolean lSpecialLog = false;
		boolean lSqlLog = false;
		try
		{
			// Messages are built only when the rest logger or the SQL logger has debug enabled;
			// otherwise lLogMessage stays null and the finally block logs nothing.
			if (getConnection().getLog4jRest().isDebugEnabled()
				|| getConnection().getLog4jSql().isDebugEnabled()
				)
			{
				if (pMethod.getName().equals("addBatch")
					|| pMethod.getName().equals("execute")
					|| pMethod.getName().equals("executeQuery")
					|| pMethod.getName().equals("executeUpdate")
					)
				{
					lLogMessage = getMyPrefix() + pMethod.getName() + ": " + getSql();
					lSpecialLog = true;
					lSqlLog = true;
				}
				else if (pMethod.getName().startsWith("set")
					&& pArgs.length == 2
					&& (pArgs[0] instanceof Integer)
					)
				{
					// The index is the 1-based parameter position. If the ? is found at lIdx, the
					// character there is swapped for the marker, so with "{call p(?, ?)}" and
					// setInt(2, 7) the message ends with "[2] setInt=7 / java.lang.Integer / {call
					// p(?,  >>>HERE<<< )}".
					String s = getSql();
					int lIdx = StringUtil.nthIndexOfWord(s, "?", (Integer)pArgs[0]);
					if (lIdx >= 0)
					{
						s = StringUtil.left(s, lIdx) + " >>>HERE<<< " + s.substring(lIdx + 1);
					}
					lLogMessage = getMyPrefix()
						+ "[" + pArgs[0] + "] " + pMethod.getName() + "=" + pArgs[1]
						+ (pArgs[1] == null ? "" : " / " + pArgs[1].getClass().getName())
						+ " / " + s;
					lSpecialLog = true;
					lSqlLog = true;
				}
				else
				{
					// formatCall returns null for hashCode, equals and toString, so those calls
					// are never logged.
					lLogMessage = getConnection().formatCall(getMyPrefix(), pMethod, pArgs);
				}
			}
			if (iCallableStatement == null)
			{
				throw new SQLException("This object was already closed (" + lLogMessage + ")");
			}
			Object lResult = pMethod.invoke(iCallableStatement, pArgs);
			// Only generic calls get a message rebuilt after the call with the result; execute and
			// setter calls keep the message built before it.
			if (getConnection().getLog4jRest().isDebugEnabled() && !lSpecialLog)
			{
				lLogMessage = getConnection().formatCall(getMyPrefix(), pMethod, pArgs, lResult);
			}
			// Methods declared to return ResultSet, such as executeQuery, hand back a logging
			// wrapper bound to the same Connection.
			if (pMethod.getReturnType() == java.sql.ResultSet.class)
			{
				lResult = nl.zenvaro.util.jdbc.ResultSet.wrap(
					(java.sql.ResultSet)lResult
					, getConnection());
			}
			if (pMethod.getName().equals("close"))
			{
				// The key is built from the raw statement, the same object Connection recorded
				// before wrapping, so this entry leaves the unclosed list.
				getConnection().closeClosableObject(iCallableStatement);
			}
			return lResult;
		}
		catch(java.lang.reflect.InvocationTargetException e)
		{
			if (getConnection().getLog4jRest().isInfoEnabled())
			{
				getConnection().getLog4jRest().info(
					getMyPrefix() + pMethod.getName() + ": " + e + "->" + e.getCause());
			}
			// Rethrowing the cause gives the caller the driver's own exception rather than the
			// reflection wrapper.
			throw e.getCause();
		}
		catch(Throwable t)
		{
			if (getConnection().getLog4jRest().isDebugEnabled())
			{
				getConnection().getLog4jRest().debug(
					getMyPrefix() + pMethod.getName() + ": " + t);
			}
			throw t;
		}
		finally
		{
			// Runs on success and on failure alike. SQL messages can be followed by the caller's
			// stack trace when the trace logger is at debug.
			if (lLogMessage != null)
			{
				if (lSqlLog)
				{
					if (getConnection().getLog4jSql().isDebugEnabled())
					{
						getConnection().getLog4jSql().debug(lLogMessage);
					}
					if (getConnection().getLog4jSqlTrace().isDebugEnabled())
					{
						getConnection().getLog4jSqlTrace().debug(nl.zenvaro.util.jdbc.Connection.createSqlTrace());
					}
				}
				else
				{
					if (getConnection().getLog4jRest().isDebugEnabled())
					{
						getConnection().getLog4jRest().debug(lLogMessage);
					}
				}
			}
		}
	}

	// -------------------------------------------------------------------------

	public String getMyPrefix()
	{
		// For example, statement hash 77 on connection hash 42 with no prefix gives "#77[C42]: ".
		return (iCallableStatement == null ? "NULL" : "#" + iCallableStatement.hashCode())
			+ getConnection().getPrefix();
	}
	// -------------------------------------------------------------------------
}
