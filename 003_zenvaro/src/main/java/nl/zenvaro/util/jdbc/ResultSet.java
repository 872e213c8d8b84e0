package nl.zenvaro.util.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;

/**
 * Wrapper voor ResultSets.
 */
public class ResultSet implements InvocationHandler {
	public static final String SOURCECODE_VERSION="$Revision: 1.3 $";

	java.sql.ResultSet iResultSet;
	private ResultSet(java.sql.ResultSet ResultSet) {
		iResultSet=ResultSet;
	}

	public java.sql.ResultSet getResultSet() {
		return iResultSet;
	}

	/**
	 * Returns a proxy implementing java.sql.ResultSet that logs through the given Connection.
	 */
	public static java.sql.ResultSet wrap(java.sql.ResultSet ResultSet, Connection Connection) {
		ResultSet lThis = new  ResultSet(ResultSet);
		lThis.setConnection(Connection);
		java.sql.ResultSet lResultSet=(java.sql.ResultSet)Proxy.newProxyInstance(
				ResultSet.class.getClassLoader(),
				new Class[]{java.sql.ResultSet.class},
				lThis
				);
		return lResultSet;
	}

	/**
	 * Update calls are described before the call, getter calls after it with their result; all
	 * other calls produce no message.
	 */
	@Override public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		/*Tijdens de afhandeling maken we een logmessage die we tot het einde bijhouden.
		  Uiteindelijk bepalen we dan alles wel of niet gelogd moet worden.
		 */
		String lLogMessage=null;//calllog
		boolean lResultsetLog=false;
		try {
			// updateXxx(int index, value) calls are logged only when the SQL log is on at debug
			// level.
			if (getConnection().getLog4jSql().isDebugEnabled() && method!=null && method.getName()!=null && method.getName().startsWith("update") && args!=null && args.length==2 && args[0] instanceof Integer) { //updatecall: <updateXxx> (<index>): <waarde>
				lLogMessage=getMyPrefix()+method.getName()+" ("+args[0]+"): "+args[1];
			}

			if (iResultSet==null) throw new SQLException("This object was already closed ("+lLogMessage+")");
			Object lResult = method.invoke(iResultSet, args);
			// Only single-argument getters are logged, together with the value they returned.
			if (getConnection().getLog4jResultset().isDebugEnabled() && method!=null && method.getName()!=null && method.getName().startsWith("get") && args!=null && args.length==1 ) {//getter: log naar de resultset-log
				lLogMessage=getConnection().formatCall(getMyPrefix(), method, args, lResult);
				lResultsetLog=true;
			}
			// Informs the Connection that this result set is closed.
			if (method.getName().equals("close"))  iConnection.closeClosableObject(iResultSet);
			return lResult;
		} catch (InvocationTargetException e) {//pak de oorzaak uit, zodat de aanroeper de echte exceptie krijgt
			// Adds the first argument (column index or name) to the message, so a failing getter
			// shows which column it was.
			if (getConnection().getLog4jRest().isInfoEnabled()) getConnection().getLog4jRest().info(getMyPrefix()+method.getName()+(args==null||args.length==0?"":"("+args[0]+") ")+": "+e.getCause());
			throw e.getCause();
		} catch (Throwable t) {
			if (getConnection().getLog4jRest().isDebugEnabled()) getConnection().getLog4jRest().debug(getMyPrefix()+method.getName()+(args==null||args.length==0?"":"("+args[0]+") ")+": "+t);
			throw t;
		} finally {//de log
			if (lLogMessage!=null) {
				if (lResultsetLog) {//getter: log naar de resultset-log
					if (getConnection().getLog4jResultset().isDebugEnabled()) getConnection().getLog4jResultset().debug(lLogMessage);
					if (getConnection().getLog4jSqlTrace().isDebugEnabled()) getConnection().getLog4jSqlTrace().debug(Connection.createSqlTrace());
				} else if (getConnection().getLog4jRest().isDebugEnabled()) getConnection().getLog4jRest().debug(lLogMessage); //calllog
			}
		}
	}

	/** The prefix for this result set. */
	public String getMyPrefix() {
		return (iResultSet==null ? "NULL" : "#"+iResultSet.hashCode())+getConnection().getPrefix();
	}

	/** @param Connection De Connection waar deze resultset bij hoort. */
	public void setConnection(Connection Connection) {
		iConnection=Connection;
	}
	public Connection getConnection() {
		return iConnection;
	}
	private Connection iConnection=null;
}
