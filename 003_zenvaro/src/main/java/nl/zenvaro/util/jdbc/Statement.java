/*
 * Logs calls on a plain JDBC statement through a dynamic proxy that implements java.sql.Statement
 * and forwards each call to the wrapped statement. wrapStatement creates the handler for its
 * owning Connection and returns the proxy. invoke formats the call, runs it with timing, rebuilds
 * the message with the result, and writes it in its finally block. execute, executeQuery and
 * executeUpdate go to the SQL log plus an optional SQL trace, and all other calls go to the
 * general log. Returned result sets are registered with the Connection and then wrapped, and close
 * is passed on to the Connection.
 */
package nl.zenvaro.util.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;

/**
 * Wrapper voor Statements.
 */
public class Statement implements InvocationHandler {
	public static final String SOURCECODE_VERSION="$Revision: 1.4 $";

	java.sql.Statement iStatement;
	private Statement(java.sql.Statement Statement) {
		iStatement=Statement;
	}

	public java.sql.Statement getStatement() {
		return iStatement;
	}

	/**
	 * The Connection is set before the proxy exists, because every invoke and getMyPrefix call
	 * reads it.
	 */
	public static java.sql.Statement wrapStatement(java.sql.Statement Statement, Connection Connection) {
		Statement lThis = new  Statement(Statement);
		lThis.setConnection(Connection);
		java.sql.Statement lStatement=(java.sql.Statement)Proxy.newProxyInstance(
				Statement.class.getClassLoader(),
				new Class[]{java.sql.Statement.class},
				lThis
				);
		return lStatement;
	}

	@Override public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		/*Tijdens de afhandeling maken we een logmessage die we tot het einde bijhouden.
		  Uiteindelijk bepalen we dan alles wel of niet gelogd moet worden.
		 */
		String lLogMessage=null;//calllog
		boolean lSqlLog=false;//entry met een execute
		try {
			// Nothing is formatted while both debug logs are off; lLogMessage then stays null and
			// the finally block writes nothing.
			if (getConnection().getLog4jRest().isDebugEnabled() || getConnection().getLog4jSql().isDebugEnabled()) {
				if (method.getName().equals("execute") || method.getName().equals("executeQuery") || method.getName().equals("executeUpdate") ) {
					lSqlLog=true;
				}
				lLogMessage=getConnection().formatCall(getMyPrefix(), method, args);
			}

			if (iStatement==null) throw new SQLException("This object was already closed ("+lLogMessage+")");
			long ms=System.currentTimeMillis();
			Object lResult = method.invoke(iStatement, args);
			ms=System.currentTimeMillis()-ms;
			// Replaces the first message with one that includes the result, and the elapsed
			// milliseconds are added next; the first message only remains when the call throws.
			if (getConnection().getLog4jRest().isDebugEnabled() || getConnection().getLog4jSql().isDebugEnabled()) lLogMessage=getConnection().formatCall(getMyPrefix(), method, args, lResult);
			if (lLogMessage!=null) lLogMessage+=" ("+ms+"ms)";
			// The raw result set, not the proxy, is registered through traceClosableObject, and it
			// is then wrapped so that its calls are logged.
			if (method.getReturnType()==java.sql.ResultSet.class) { iConnection.traceClosableObject(lResult); lResult=ResultSet.wrap((java.sql.ResultSet)lResult, getConnection()); }
			if (method.getName().equals("close"))  getConnection().closeClosableObject(iStatement);
			return lResult;
		} catch (InvocationTargetException e) {//pak de oorzaak uit, zodat de aanroeper de echte exceptie krijgt
			if (getConnection().getLog4jRest().isInfoEnabled()) getConnection().getLog4jRest().info(getMyPrefix()+method.getName()+": "+e+"->"+e.getCause());
			// Reflection wraps the driver's exception, so the cause is rethrown to let callers
			// catch the SQLException directly.
			throw e.getCause();
		} catch (Throwable t) {
			if (getConnection().getLog4jRest().isDebugEnabled() || getConnection().getLog4jSql().isDebugEnabled()) getConnection().getLog4jRest().debug(getMyPrefix()+method.getName()+": "+t);
			throw t;
		} finally {//de log
			if (lLogMessage!=null) {
				// Execute calls go to the SQL log, with the call-site trace added when the trace
				// log is enabled; other calls go to the general log only at debug level.
				if (lSqlLog) {//SQL executecall
					if (getConnection().getLog4jSql().isDebugEnabled()) getConnection().getLog4jSql().debug(lLogMessage);
					if (getConnection().getLog4jSqlTrace().isDebugEnabled()) getConnection().getLog4jSqlTrace().debug(Connection.createSqlTrace());
				} else if (getConnection().getLog4jRest().isDebugEnabled()) getConnection().getLog4jRest().debug(lLogMessage); //calllog
			}
		}
	}

	/** The prefix for this statement. */
	public String getMyPrefix() {
		return (iStatement==null ? "NULL" : "#"+iStatement.hashCode())+getConnection().getPrefix();
	}

	/** @param Connection De Connection waar dit statement bij hoort. */
	public void setConnection(Connection Connection) {
		iConnection=Connection;
	}
	public Connection getConnection() {
		return iConnection;
	}
	private Connection iConnection=null;
}
