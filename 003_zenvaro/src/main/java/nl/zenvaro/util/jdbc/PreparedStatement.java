/*
 * Logs calls on a JDBC prepared statement by putting this handler behind a dynamic proxy that
 * implements java.sql.PreparedStatement. wrapPreparedStatement builds the handler, gives it the
 * SQL text and the owning Connection, and returns the proxy. Every call then goes through invoke,
 * which builds a log message, forwards the call to the real statement, and writes the message in
 * its finally block. Execute, batch and indexed setter calls go to the SQL log together with the
 * statement text, and other calls go to the general log. Returned result sets are wrapped the same
 * way, and close is reported to the Connection.
 */
package nl.zenvaro.util.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;

import nl.zenvaro.util.StringUtil;

/**
 * Wrapper voor PreparedStatements.
 */
public class PreparedStatement implements InvocationHandler {
	public static final String SOURCECODE_VERSION="$Revision: 1.4 $";

	java.sql.PreparedStatement iPreparedStatement;

	protected PreparedStatement(java.sql.PreparedStatement Statement) {
		iPreparedStatement=Statement;
	}

	public java.sql.PreparedStatement getPreparedStatement() {
		return iPreparedStatement;
	}

	/** Wrapt het PreparedStatement in een dynamische proxy die de aanroepen logt. */
	public static java.sql.PreparedStatement wrapPreparedStatement(java.sql.PreparedStatement PreparedStatement, String Sql, Connection Connection) {
		// The SQL and the Connection are set before the proxy exists, because invoke and
		// getMyPrefix read both on every call.
		PreparedStatement lThis = new  PreparedStatement(PreparedStatement);
		lThis.setSql(Sql);
		lThis.setConnection(Connection);

		java.sql.PreparedStatement lPreparedStatement=(java.sql.PreparedStatement)Proxy.newProxyInstance(
				PreparedStatement.class.getClassLoader(),
				new Class[]{java.sql.PreparedStatement.class},
				lThis
				);
		return lPreparedStatement;
	}

	@Override public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		/*Tijdens de afhandeling maken we een logmessage die we tot het einde bijhouden.
		  Uiteindelijk bepalen we dan alles wel of niet gelogd moet worden.
		 */
		String lLogMessage=null;//calllog
		boolean lSpecialLog=false;
		boolean lSqlLog=false;//entry voor de SQL-log
		try {
			// A message is only built when one of the two debug logs is enabled; otherwise
			// lLogMessage stays null and the finally block writes nothing.
			if (getConnection().getLog4jRest().isDebugEnabled() || getConnection().getLog4jSql().isDebugEnabled()) {
				if (method.getName().equals("addBatch") || method.getName().equals("execute") || method.getName().equals("executeQuery") || method.getName().equals("executeUpdate") ) {
					lLogMessage=getMyPrefix()+method.getName()+": "+getSql();
					lSpecialLog=true;
					lSqlLog=true;
				} else if (method.getName().startsWith("set") && args.length==2 && args[0] instanceof Integer) {
					String s=getSql();
					// Finds the placeholder that StringUtil.nthIndexOfWord reports for the index
					// in args[0]; when one is found, that ? is replaced by the >>>HERE<<< marker,
					// so the log shows where the value goes.
					int lIdx=StringUtil.nthIndexOfWord(s, "?", (Integer)args[0]);
					if (lIdx>=0) s=StringUtil.left(s, lIdx)+" >>>HERE<<< "+s.substring(lIdx+1);
					lLogMessage=getMyPrefix()+"["+args[0]+"] "+method.getName()+"="+args[1]+(args[1]==null ? "" : " / "+args[1].getClass().getName())+" / "+s;
					lSpecialLog=true;
					lSqlLog=true;
				} else {
					lLogMessage=getConnection().formatCall(getMyPrefix(), method, args);
				}
			}

			if (iPreparedStatement==null) throw new SQLException("This object was already closed ("+lLogMessage+")");
			long ms=System.currentTimeMillis();
			// Only the forwarded call is timed, and the duration is added to the message
			// afterwards.
			Object lResult = method.invoke(iPreparedStatement, args);
			ms=System.currentTimeMillis()-ms;
			lLogMessage+=" ("+ms+"ms)";
			// For ordinary calls with the general log at debug, a message that includes the result
			// replaces the earlier one.
			if (getConnection().getLog4jRest().isDebugEnabled() && !lSpecialLog) lLogMessage=getConnection().formatCall(getMyPrefix(), method, args, lResult);
			// The check is on the exact return type, and the wrapping means that calls on the
			// result set are logged as well.
			if (method.getReturnType()==java.sql.ResultSet.class)  lResult=ResultSet.wrap((java.sql.ResultSet)lResult, getConnection());
			if (method.getName().equals("close"))  iConnection.closeClosableObject(iPreparedStatement);
			return lResult;
		} catch (InvocationTargetException e) {//pak de oorzaak uit, zodat de aanroeper de echte exceptie krijgt
			if (getConnection().getLog4jRest().isInfoEnabled()) getConnection().getLog4jRest().info(getMyPrefix()+method.getName()+": "+e+"->"+e.getCause());
			// Reflection wraps the driver's exception, so the cause is rethrown to let callers
			// catch the SQLException itself.
			throw e.getCause();
		} catch (Throwable t) {
			if (getConnection().getLog4jRest().isDebugEnabled()) getConnection().getLog4jRest().debug(getMyPrefix()+method.getName()+": "+t);
			throw t;
		} finally {//de log
			// Runs after both success and failure, so an execute that throws is still logged with
			// its SQL text.
			if (lLogMessage!=null) {
				if (lSqlLog) {
					if (getConnection().getLog4jSql().isDebugEnabled()) getConnection().getLog4jSql().debug(lLogMessage);
					if (getConnection().getLog4jSqlTrace().isDebugEnabled()) getConnection().getLog4jSqlTrace().debug(Connection.createSqlTrace());
				} else if (getConnection().getLog4jRest().isDebugEnabled()) getConnection().getLog4jRest().debug(lLogMessage); //calllog
			}
		}
	}

	/** The prefix for this statement. */
	public String getMyPrefix() {
		// Log lines identify the statement by the hash code of the wrapped statement, followed by
		// the connection's prefix.
		return (iPreparedStatement==null ? "NULL" : "#"+iPreparedStatement.hashCode())+getConnection().getPrefix();
	}

	/** @param Sql The SQL we log. */
	public void setSql(String Sql) {
		iSql=Sql;
	} private String iSql=null;
	public String getSql() {
		// Never returns null, so the log code can use the text without checking it first.
		return iSql==null ? "" : iSql;
	}

	/** @param Connection De Connection waar dit statement bij hoort. */
	public void setConnection(Connection Connection) {
		iConnection=Connection;
	}
	public Connection getConnection() {
		return iConnection;
	} private Connection iConnection=null;
}
