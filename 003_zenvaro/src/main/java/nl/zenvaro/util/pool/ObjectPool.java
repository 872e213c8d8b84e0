package nl.zenvaro.util.pool;

/**
 * An object pool maintains a pool of object instances, lending them
 * out and accepting them back for use and later reuse.
 */

public interface ObjectPool<T>
{
  /**
   * Generic over T; the JDBC classes use the raw type and cast to Connection themselves.
   */
  public T borrowObject();
  public void returnObject( T object );
  public void invalidateObject( T object );
  public void addObject();
  public int getNumIdle() throws UnsupportedOperationException;
  public int getNumActive() throws UnsupportedOperationException;
  public void clear() throws UnsupportedOperationException;
  public void close();
  public void setFactory( PoolableObjectFactory<T> factory ) throws IllegalStateException, UnsupportedOperationException;
  public void shutdown();
  public void setSynchronized( boolean value );
  public boolean isSynchronized();
}
