package nl.zenvaro.util.pool;

/**
* An interface defining life-cycle methods for
* instances to be served by an ObjectPool.
*/

public interface PoolableObjectFactory<T>
{
/**
* Creates an instance that can be returned by the pool.
* @return An instance that can be returned by the pool.
*/

  public T makeObject();

/**
* Destroys an instance no longer needed by the pool.
* @param object the instance to be destroyed
*/

  public void destroyObject( T object );

/**
* Ensures that the instance is safe to be returned by the pool.
* @param object the instance to be validated
* @return false if object is not valid and should
*  be dropped from the pool, true otherwise.
*/

  public boolean validateObject( T object );

/**
* Reinitialize an instance to be returned by the pool.
*
* @param object the instance to be activated
*/

  public void activateObject( T object );

/**
* Uninitialize an instance to be returned to the pool.
* @param object the instance to be passivated
*/

  public void passivateObject( T object );
}
