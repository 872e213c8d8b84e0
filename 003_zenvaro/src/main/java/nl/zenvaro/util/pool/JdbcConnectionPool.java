/*
 * Declares a pool of JDBC connections that extends ObjectPool with borrow, return, invalidate and
 * add operations.
 */
package nl.zenvaro.util.pool;

import java.sql.Connection;

public interface JdbcConnectionPool extends nl.zenvaro.util.pool.ObjectPool {
	Connection borrowConnection();
	
	void returnConnection(Connection connection);
	
	void invalidateConnection(Connection connection);
	
	void addConnection();
	
}
