/*
 * Wraps a JDBC connection in a dynamic proxy whose handler, this class, logs each call and the
 * result of each call. Transaction calls go to the SQL logger and everything else goes to the rest
 * logger; both messages use formatCall and a prefix built from hash codes. Each statement the real
 * connection returns is first recorded in iClosableObjects, but only while the rest logger is at
 * debug, and is then wrapped with this handler as its owner. The statement wrappers remove their
 * entry through closeClosableObject, and on clearWarnings or close, reportCloseStatus warns about
 * any entry still left. The four loggers are named after this class with suffixes, and a setter
 * can replace each of them.
 */
package nl.zenvaro.util.jdbc;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.zenvaro.util.ArrayUtil;
import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * Wraps a JDBC Connection in a proxy that logs the calls made on it (and on the statements it creates) via log4j.
 * In order to do this:
 * <ul>
 * <li>Either load nl.zenvaro.util.jdbc.Driver and connect to jdbc:log4j:[&lt;logger&gt;|[&lt;prefix&gt;|]]&lt;driver-class&gt;#&lt;usual-url&gt;</li>
 * <li>or wrap any Connection like so:
 * <pre>
 * java.sql.Connection lLoggingConnection = nl.zenvaro.util.jdbc.Connection.wrap(lConnection);
 * </pre>
 * </li>
 * </ul>
 */
public class Connection implements java.lang.reflect.InvocationHandler
{
	public static final String SOURCECODE_VERSION = "$Revision: 1.4 $";
	java.sql.Connection iConnection;
	private Connection(java.sql.Connection pConnection)
	{
		iConnection = pConnection;
		if (getLog4jRest().isDebugEnabled())
		{
			getLog4jRest().debug(getMyPrefix() + "new connection");
		}
	}
	public java.sql.Connection getConnection()
	{
		return iConnection;
	}

	// -------------------------------------------------------------------------
	public static java.sql.Connection wrap(java.sql.Connection pConnection)
	{
		return wrap(pConnection, null);
	}
	// -------------------------------------------------------------------------
	public static java.sql.Connection wrap(java.sql.Connection pConnection, String pPrefix)
	{
		return wrap(pConnection, pPrefix, null);
	}
	// -------------------------------------------------------------------------
	public static java.sql.Connection wrap(java.sql.Connection pConnection, String pPrefix, Logger pLog4j)
	{
		// A null prefix or logger leaves the defaults in place, because setLog4jRest ignores null.
		Connection lThis = new Connection(pConnection);
		lThis.setPrefix(pPrefix);
		lThis.setLog4jRest(pLog4j);
		java.sql.Connection lConnection = (java.sql.Connection)java.lang.reflect.Proxy.newProxyInstance(
			Connection.class.getClassLoader(),
			new Class[] { java.sql.Connection.class },
			lThis);
		return lConnection;
	}
	// -------------------------------------------------------------------------
	public Object invoke(Object pProxy, java.lang.reflect.Method pMethod, Object[] pArgs)
		throws Throwable
	{
		String lLogMessage = null;
		boolean lSqlLog = false;
		try
		{
			if (getLog4jRest().isDebugEnabled() || getLog4jSql().isDebugEnabled())
			{
				lLogMessage = formatCall(getMyPrefix(), pMethod, pArgs);
				// Transaction boundaries are sent to the SQL logger so that they appear next to
				// the statements' SQL.
				if (pMethod.getName().equals("commit")
					|| pMethod.getName().equals("rollback")
					|| pMethod.getName().equals("setAutoCommit")
					)
				{
					lSqlLog = true;
				}
			}
			if (iConnection == null)
			{
				throw new SQLException("This object was already closed (" + lLogMessage + ")");
			}
			// Reflection calls the real connection; if it throws, the InvocationTargetException
			// handler below receives its exception.
			Object lResult = pMethod.invoke(iConnection, pArgs);
			if (getLog4jRest().isDebugEnabled()||getLog4jSql().isDebugEnabled())
			{
				lLogMessage = formatCall(getMyPrefix(), pMethod, pArgs, lResult);
			}
			// The raw statement is recorded before it is wrapped, so the key matches the one the
			// wrapper later passes to closeClosableObject. For the prepared and callable cases,
			// pArgs[0] is the SQL string that prepareStatement or prepareCall receives first.
			if (pMethod.getReturnType() == java.sql.Statement.class)
			{
				this.traceClosableObject(lResult);
				lResult = nl.zenvaro.util.jdbc.Statement.wrapStatement(
					(java.sql.Statement)lResult
					, this);
			}
			if (pMethod.getReturnType() == java.sql.CallableStatement.class)
			{
				this.traceClosableObject(lResult);
				lResult = nl.zenvaro.util.jdbc.CallableStatement.wrapCallableStatement(
					(java.sql.CallableStatement)lResult
					, (String)pArgs[0]
					, this);
			}
			if (pMethod.getReturnType() == java.sql.PreparedStatement.class)
			{
				this.traceClosableObject(lResult);
				lResult = nl.zenvaro.util.jdbc.PreparedStatement.wrapPreparedStatement(
					(java.sql.PreparedStatement)lResult
					, (String)pArgs[0]
					, this);
			}
			// clearWarnings and close both trigger a report of the statements that have not yet
			// been closed.
			if (pMethod.getName().equals("clearWarnings"))
			{
				this.reportCloseStatus();
			}
			if (pMethod.getName().equals("close"))
			{
				this.reportCloseStatus();
			}
			return lResult;
		}
		catch(java.lang.reflect.InvocationTargetException e)
		{
			if (getLog4jRest().isInfoEnabled())
			{
				getLog4jRest().info(
					getMyPrefix() + pMethod.getName() + ": " + e + "->" + e.getCause());
			}
			// Unwrapping hands the caller the driver's own exception instead of the reflection
			// wrapper.
			throw e.getCause();
		}
		catch(Throwable t)
		{
			// Failures of this handler, such as the closed check above, go to the SQL logger in
			// preference to the rest logger.
			if (getLog4jSql().isDebugEnabled())
			{
				getLog4jSql().debug(
					getMyPrefix() + pMethod.getName() + ": " + t);
			}
			else if (getLog4jRest().isDebugEnabled())
			{
				getLog4jRest().debug(
					getMyPrefix() + pMethod.getName() + ": " + t);
			}
			throw t;
		}
		finally
		{
			// Runs after every call, successful or not. Messages marked as SQL can also carry a
			// stack trace of the call site.
			if (lLogMessage != null)
			{
				if (lSqlLog)
				{
					if (getLog4jSql().isDebugEnabled())
					{
						getLog4jSql().debug(lLogMessage);
					}
					if (getLog4jSqlTrace().isDebugEnabled())
					{
						getLog4jSqlTrace().debug(nl.zenvaro.util.jdbc.Connection.createSqlTrace());
					}
				}
				else
				{
					if (getLog4jRest().isDebugEnabled())
					{
						getLog4jRest().debug(lLogMessage);
					}
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	public void setPrefix(String pValue)
	{
		iPrefix = pValue;
	}
	public String getPrefix()
	{
		// Uses iConnection directly, so it fails with a NullPointerException once iConnection is
		// null. No prefix gives "[C<hash>]: "; a prefix P gives "[C<hash>] P: ".
		return "[C" + iConnection.hashCode() + "]" + (iPrefix == null ? ": " : " " + iPrefix + ": ");
	}
	private String iPrefix = null;
	/**
	 * For example, connection hash 42 with prefix "app" gives "#42[C42] app: ".
	 */
	public String getMyPrefix()
	{
		return (iConnection == null ? "NULL" : "#" + iConnection.hashCode())
			+ getPrefix();
	}
	// -------------------------------------------------------------------------
	public void setLog4jRest(Logger pValue)
	{
		// A null argument is ignored, so the logger named after this class stays in use; the three
		// other setters work the same way.
		if (pValue != null)
		{
			iLog4jRest = pValue;
		}
	}
	public Logger getLog4jRest()
	{
		return iLog4jRest;
	}
	/**
	 * The default logger name is this class name plus ".rest"; the SQL, trace and resultset
	 * loggers use ".sql", ".trace" and ".resultset".
	 */
	private Logger iLog4jRest = Logger
		.getLogger(nl.zenvaro.util.jdbc.Connection.class.getName() + ".rest");
	// -------------------------------------------------------------------------
	public void setLog4jSql(Logger pValue)
	{
		if (pValue != null)
		{
			iLog4jSql = pValue;
		}
	}
	public Logger getLog4jSql()
	{
		return iLog4jSql;
	}
	private Logger iLog4jSql = Logger
		.getLogger(nl.zenvaro.util.jdbc.Connection.class.getName() + ".sql");
	// -------------------------------------------------------------------------
	public void setLog4jSqlTrace(Logger pValue)
	{
		if (pValue != null)
		{
			iLog4jSqlTrace = pValue;
		}
	}
	public Logger getLog4jSqlTrace()
	{
		return iLog4jSqlTrace;
	}
	private Logger iLog4jSqlTrace = Logger
		.getLogger(nl.zenvaro.util.jdbc.Connection.class.getName() + ".trace");
	// -------------------------------------------------------------------------
	public static String createSqlTrace()
	{
		// The Throwable is created here, so its stack trace shows the chain of calls that led to
		// the logged SQL.
		String lStackTrace = ExceptionUtil.getStacktrace(new Throwable());
		return lStackTrace;
	}
	// -------------------------------------------------------------------------
	public void setLog4jResultset(Logger pValue)
	{
		if (pValue != null)
		{
			iLog4jResultset = pValue;
		}
	}
	public Logger getLog4jResultset()
	{
		return iLog4jResultset;
	}
	private Logger iLog4jResultset = Logger
		.getLogger(nl.zenvaro.util.jdbc.Connection.class.getName() + ".resultset");
	// -------------------------------------------------------------------------
	public String formatCall(String pPrefix, java.lang.reflect.Method pMethod, Object[] pArgs)
	{
		// Returning null for these Object methods keeps proxy bookkeeping out of the log, and
		// invoke logs nothing when the message is null.
		if (pMethod.getName().equals("hashCode")
				|| pMethod.getName().equals("equals")
				|| pMethod.getName().equals("toString")
			)
			return null;
		String lArgs = "";
		if (pArgs != null && pArgs.length != 0)
		{
			lArgs = ArrayUtil.deepToString(pArgs);
			// Removes the first and last characters of the deep string form, so the arguments
			// appear without their enclosing brackets.
			lArgs = lArgs.substring(1, lArgs.length() - 1);
		}
		StringBuffer lStringBuffer = new StringBuffer();
		lStringBuffer.append(pPrefix);
		lStringBuffer.append(pMethod.getName());
		lStringBuffer.append("(");
		if (lArgs != null && lArgs.length() > 0)
		{
			lStringBuffer.append("  ");
			lStringBuffer.append(lArgs);
			lStringBuffer.append("  ");
		}
		lStringBuffer.append(")");
		return lStringBuffer.toString();
	}	
	// -------------------------------------------------------------------------
	public String formatCall(String pPrefix, java.lang.reflect.Method pMethod, Object[] pArgs, Object pResult)
	{
		String lCall = formatCall(pPrefix, pMethod, pArgs);
		if (lCall == null)
			return null;
		StringBuffer lStringBuffer = new StringBuffer();
		lStringBuffer.append(lCall);
		// A primitive's Class.toString is its bare name, so only void methods skip the " returns
		// #<hash>: <value>" suffix; a null result prints "NULL".
		if (!"void".equals("" + pMethod.getReturnType()))
		{
			lStringBuffer.append(" returns ");
			lStringBuffer.append(pResult == null ? "NULL" : "#" + pResult.hashCode());
			lStringBuffer.append(": ");
			lStringBuffer.append(pResult);
		}
		return lStringBuffer.toString();
	}	
	// -------------------------------------------------------------------------
	private Map iClosableObjects = new HashMap();

	/**
	 * Entries map each statement key to the stack trace where it was created. Nothing is recorded
	 * unless the rest logger is at debug, and a second object with the same key replaces the
	 * earlier one.
	 */
	public void traceClosableObject(Object pObject)
	{
		if (!this.getLog4jRest().isDebugEnabled())
			return;
		iClosableObjects.put(constructClosableObjectKey(pObject), ThreadUtil.getStackTrace());
	}

	public void closeClosableObject(Object pObject)
	{
		iClosableObjects.remove(constructClosableObjectKey(pObject));
	}

	public void reportCloseStatus()
	{
		// The all-closed message is logged only at debug and only when no entry is left.
		if (this.getLog4jRest().isDebugEnabled()
			&& iClosableObjects.keySet().size() == 0
			)
		{
			this.getLog4jRest().debug(
				getMyPrefix()+"All closable JDBC objects related to this connection have been closed correctly.");
		}
		// Each remaining entry gives a warning with its key and the stack trace of its creation,
		// whatever the debug level.
		Iterator lIter = iClosableObjects.keySet().iterator();
		while (lIter.hasNext())
		{
			String lKey = (String)lIter.next();
			this.getLog4jRest().warn(
				(this.getMyPrefix().length() == 0 ? "" : this.getMyPrefix() + ": unclosed JDBC object: ")
				+ lKey + "\n"
				+ iClosableObjects.get(lKey)
				);
		}
	}

	private String constructClosableObjectKey(Object pObject)
	{
		// The key is the class name and the hash code, for example "SomeStatement-1234", so
		// tracing and closing must pass the same raw object.
		return pObject.getClass().getName() + "-" + pObject.hashCode();
	}
}
