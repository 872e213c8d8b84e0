package nl.zenvaro.util.pool;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Wraps an ObjectPool in a more specific JdbcConnectionPool.
 */

public class JdbcConnectionPoolWrapper implements JdbcConnectionPool
{
  private static final long serialVersionUID = 1L;

/**
 * CVS/RCS update revision. Format: $Revision: 1.2 $
 */

  public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

/**
 * Log4j Logger.
 */

  static Logger log4j = Logger.getLogger( JdbcConnectionPoolWrapper.class.getName() );

/**
 * Create a Wrapper around an ObjectPool.
 * @param pool The ObjectPool that needs to be wrapped
 */
  
  public JdbcConnectionPoolWrapper( ObjectPool pool )
  {
    this( null, pool );
  }

/**
 * Create a Wrapper around an ObjectPool.
 * @param name A name for the pool. Currently not used.
 * @param pool The ObjectPool that needs to be wrapped
 */
  
  public JdbcConnectionPoolWrapper( String name, ObjectPool pool )
  {
    // The name is discarded; only the pool is kept.
    iObjectPool = pool;
  }

  ObjectPool iObjectPool = null;
  
/**
 * Create and add a new idle object to the pool using the factory. May be used to pre-populate the pool.
 */

  @Override
  public void addConnection()
  {
    iObjectPool.addObject();
  }
  
/**
 * Obtain a Connection from the pool.
 */

  @Override
  public Connection borrowConnection()
  {
    // The result is cast to Connection; the wrapped pool must hold Connections only, otherwise
    // ClassCastException.
    return (Connection) iObjectPool.borrowObject();
  }
  
/**
 * Invalidates the specified Connection in the pool.
 */

  @Override
  public void invalidateConnection( Connection connection )
  {
    iObjectPool.invalidateObject( connection );
  }

  @Override
  public void returnConnection( Connection connection )
  {
    iObjectPool.returnObject( connection );
  }
  
  @Override
  public void addObject()
  {
    iObjectPool.addObject();
  }

  @Override
  public Object borrowObject()
  {
    // Routed through borrowConnection so both borrow paths behave the same.
    return( borrowConnection() );
  }

  @Override
  public void clear()
    throws
      UnsupportedOperationException
  {
    iObjectPool.clear();
  }

  @Override
  public void close()
  {
    iObjectPool.close();
  }

  @Override
  public int getNumActive()
    throws
      UnsupportedOperationException
  {
    return( iObjectPool.getNumActive() );
  }

  @Override
  public int getNumIdle()
    throws
      UnsupportedOperationException
  {
    return( iObjectPool.getNumIdle() );
  }

  @Override
  public void invalidateObject( Object object )
  {
    iObjectPool.invalidateObject( object );
  }

  @Override
  public void returnObject( Object object )
  {
    iObjectPool.returnObject( object );
  }

  @Override
  public void setFactory( PoolableObjectFactory factory )
    throws
      IllegalStateException,
      UnsupportedOperationException
  {
      iObjectPool.setFactory( factory );
  }

  @Override
  public void shutdown()
  {
    iObjectPool.shutdown();
  }

  @Override
  public boolean isSynchronized()
  {
    return( iObjectPool.isSynchronized() );
  }

  @Override
  public void setSynchronized( boolean value )
  {
    iObjectPool.setSynchronized( value );
  }

}
