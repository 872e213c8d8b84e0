package nl.zenvaro.util.pool;

import java.util.Collection;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
* Implementation of ObjectPool that is based on a Stack object.
*/

public class StackObjectPool<T> extends BaseObjectPool<T> implements ObjectPool<T> {
private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
	static Logger			log4j = Logger.getLogger(StackObjectPool.class.getName());

   //----------- Constructors -------------

   /**
   * Constructor.
   */
   public StackObjectPool() {
		super(log4j);
   }

	/**
	* Constructor.
	*
	* @param pPoolableObjectFactory source for future objects
	*/
	public StackObjectPool(PoolableObjectFactory<T> pPoolableObjectFactory) {
		super(pPoolableObjectFactory, log4j);
	}

	/**
	 * Constructor with List of initial objects already in the pool.
	 *
	 * @param pListOfPooledObjects List of objects in the pool
	 */
	 public StackObjectPool(Collection<T> pListOfPooledObjects) {
		super(log4j);
		this.fill(pListOfPooledObjects);
	 }

   //----------- Instance Variables -------------
	/** Data structure used to store pooled objects. */
	protected Stack<T>						iListOfPooledObjects = new Stack<T>();

   //----------- Access Methods -------------
	/**
	 * @return collection of objects to act as pool of reusable instances.
	 */
	@Override
	protected Collection<T> getPooledObjectsImpl() {
		// Stack extends Vector, so its individual methods are synchronized without a wrapper.
		return iListOfPooledObjects;
	}

	/**
	 * pop hands out the most recently returned object, giving LIFO order, so the same few objects
	 * are reused while the rest stay idle. An empty stack throws EmptyStackException.
	 */
	@Override
	protected T obtainPooledObjectImpl() {
		T object = iListOfPooledObjects.pop();
		if (log4j.isDebugEnabled()) log4j.debug("obtain stack: "+object);
		return object;
	}

	/**
	 * The pushed object is the next one obtained.
	 */
	@Override
	protected void returnPooledObjectImpl(T pPooledObject) {
		iListOfPooledObjects.push(pPooledObject);
		if (log4j.isDebugEnabled()) log4j.debug("adding stack: "+pPooledObject);
	}

}
