package nl.zenvaro.util.pool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
* Implementation of ObjectPool that distribute pooled objects one after the
* other.
*
*/

public class RoundRobinObjectPool<T> extends BaseObjectPool<T> implements ObjectPool<T>  {

private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
	static Logger			log4j = Logger.getLogger(RoundRobinObjectPool.class.getName());
   //----------- Constructors -------------
   /**
   * Constructor.
   */
   public RoundRobinObjectPool() {
		super(log4j);
   }

   /**
   * Constructor.
   *
   * @param pPoolableObjectFactory source for future objects
   */
   public RoundRobinObjectPool(PoolableObjectFactory pPoolableObjectFactory) {
		super(pPoolableObjectFactory, log4j);
   }

	/**
	 * Constructor with List of initial objects already in the pool.
	 *
	 * @param pListOfPooledObjects List of objects in the pool
	 */
	 public RoundRobinObjectPool(Collection pListOfPooledObjects) {
		super(log4j);
		// The list is initialised in its field declaration, so it already exists when fill runs
		// here.
		this.fill(pListOfPooledObjects);
	 }

   //----------- Instance Variables -------------
	/** Data structure used to store pooled objects. */
	protected List<T>						iListOfPooledObjects = Collections.synchronizedList(new ArrayList<T>());

   //----------- Access Methods -------------
	/**
	 * @return collection of objects to act as pool of reusable instances.
	 */
	@Override
	protected Collection<T> getPooledObjectsImpl() {
		// Returns the synchronized list itself. Iterating it needs a synchronized block on the
		// list.
		return iListOfPooledObjects;
	}

	/**
	 * Takes from the front while returns go to the back, giving FIFO order. With objects A, B, C,
	 * obtaining A and returning it yields B, then C, then A. remove(0) shifts the whole ArrayList,
	 * and an empty pool throws IndexOutOfBoundsException.
	 */
	@Override
	protected T obtainPooledObjectImpl() {
		T object = iListOfPooledObjects.remove(0);
		if (log4j.isDebugEnabled()) log4j.debug("obtain round-robin: "+object);
		return object;
	}

	/**
	 * Appending at the back means a returned object waits until every other pooled object has been
	 * handed out once.
	 */
	@Override
	protected void returnPooledObjectImpl(T pPooledObject) {
		iListOfPooledObjects.add(pPooledObject);
		if (log4j.isDebugEnabled()) log4j.debug("adding round-robin: "+pPooledObject);
	}

}
