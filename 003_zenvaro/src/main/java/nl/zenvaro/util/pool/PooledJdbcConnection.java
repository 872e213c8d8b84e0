/*
 * Hands out a Connection proxy whose close gives the real connection back to an object pool
 * instead of closing it. wrap pairs a handler with a proxy, and invoke routes every call. Close
 * returns the connection and marks the handler closed. After that, calls not declared on Object
 * fail, except isClosed. Any other call goes to the underlying connection.
 */
package nl.zenvaro.util.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

class PooledJdbcConnection implements InvocationHandler
{
  public PooledJdbcConnection
  (
    Connection connection,
    ObjectPool objectPool
  )
  {
    iConnection = connection;
    iObjectPool = objectPool;
  }

  private Connection iConnection = null;

  private ObjectPool iObjectPool = null;

  /**
   * Set by the first close and never cleared, so one proxy serves a single borrow.
   */
  private boolean iClosed = false;

  @Override
  public Object invoke( Object proxy, Method method, Object[] args )
  throws
    Throwable
  {
    try
    {
      if ( method.getName().equals( "close" ) )
      {
        if ( JdbcConnectionPoolDataSource.log4j.isDebugEnabled() ) JdbcConnectionPoolDataSource.log4j.debug( "connection close means it is returned to the pool" );

        // The underlying connection, not the proxy, goes back to the pool, once; a second close
        // does nothing.
        if ( iObjectPool != null ) iObjectPool.returnObject( iConnection );
        iObjectPool = null;
        iClosed = true;

        return( null ); // connection.close() returns void
      }
      else if ( iClosed && method.getDeclaringClass() != Object.class )
      {
        // isClosed answers true rather than throwing, so callers can still probe a closed proxy.
        if ( method.getName().equals( "isClosed" ) ) return( Boolean.TRUE );
        throw( new SQLException( "connection is closed" ) );
      }
      else
      {
        return( method.invoke( iConnection, args ) );
      }
    }
    catch ( InvocationTargetException e )
    {
      if ( JdbcConnectionPoolDataSource.log4j.isInfoEnabled() ) JdbcConnectionPoolDataSource.log4j.info( method.getName() + ": " + e + "->" + e.getCause() );

      // Rethrowing the cause lets callers catch the driver's own SQLException instead of the
      // reflection wrapper.
      throw( e.getCause() );
    }
  }

  static Connection wrap
  (
    Connection connection,
    ObjectPool objectPool
  )
  {
    PooledJdbcConnection lPooledConnection = new PooledJdbcConnection( connection, objectPool );

    // The proxy implements only Connection, so casting it to a driver-specific class fails.
    return
    (
      (Connection)Proxy.newProxyInstance
      (
        Connection.class.getClassLoader(),
        new Class[] { Connection.class },
        lPooledConnection
      )
    );
  }
}
