package nl.zenvaro.util.pool;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.zenvaro.util.collection.SortedList;
import nl.zenvaro.util.comparators.ComparableComparator;

import org.apache.log4j.Logger;

/**
 * <p>An <code>ObjectPool</code> implementation backed by
 * using a <code>SortedList</code>. When called upon to provide an object,
 * it removes the first element in the list.</p>
 *
 * <p>A ordering <code>Comparator</code> is explicitly set to
 * determine priority, if default ordering is not adequate.</p>
 *
 * @see nl.zenvaro.util.pool.ObjectPool
 * @see SortedList
 */

public class PriorityObjectPool<T> extends BaseObjectPool<T> implements ObjectPool<T> {

private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
	static Logger			log4j = Logger.getLogger(PriorityObjectPool.class.getName());

   //----------- Constructors -------------

   /**
   * Constructor; objects are ordered by their natural ordering.
   */
   public PriorityObjectPool() {
		super(log4j);
		// Natural ordering, so every pooled object must be Comparable and mutually comparable with
		// the others. Otherwise inserting a second element fails.
		this.construct(new ComparableComparator());
   }

   /**
   * Constructor.
   *
   * @param pComparator Comparator used to order the pooled Objects
   */
   public PriorityObjectPool(Comparator<T> pComparator) {
		super(log4j);
		this.construct(pComparator);
   }

   /**
   * Constructor; objects are ordered by their natural ordering.
   *
   * @param pPoolableObjectFactory source for future objects
   */
   public PriorityObjectPool(PoolableObjectFactory<T> pPoolableObjectFactory) {
		super(pPoolableObjectFactory, log4j);
		this.construct(new ComparableComparator());
   }

   /**
   * Constructor.
   *
   * @param pPoolableObjectFactory source for future objects
   * @param pComparator Comparator used to order the pooled Objects
   */
   public PriorityObjectPool(PoolableObjectFactory<T> pPoolableObjectFactory, Comparator<T> pComparator) {
		super(pPoolableObjectFactory, log4j);
		this.construct(pComparator);
   }

	/**
	* Constructor with List of initial objects already in the pool.
	* 
	* @param pListOfPooledObjects List of <code>Objects</code> in the pool
	*/
	public PriorityObjectPool(Collection<T> pListOfPooledObjects) {
		super(log4j);
		this.construct(new ComparableComparator());
		// The list must be created before any initial objects are added, so construct always runs
		// before fill.
		this.fill(pListOfPooledObjects);
	}

	/**
	* Constructor with List of initial objects already in the pool.
	* 
	* @param pListOfPooledObjects List of <code>Objects</code> in the pool
  	* @param pComparator Comparator used to order the pooled Objects
	*/
	public PriorityObjectPool(Collection<T> pListOfPooledObjects, Comparator<T> pComparator) {
		super(log4j);
		this.construct(pComparator);
		this.fill(pListOfPooledObjects);
	}

   //----------- Initialization -------------
	/**
	* Utility method for creating the sorted <code>List</code> from the passed in constructor arguments.
	* 
	* @param pComparator Comparator used to order the pooled Objects
	*/
	private void construct(Comparator<T> pComparator) {
		// The sorted list holds the ordering; every read and write below goes through the
		// synchronized wrapper on the next line. Touching iSortedListOfPooledObjects directly
		// skips that lock.
		iSortedListOfPooledObjects = new SortedList<T>(pComparator);
		// This wrapper is what the base pool sees. Iteration over it still needs a manual
		// synchronized block on the wrapper, as the Collections.synchronizedList contract
		// requires.
		iListOfPooledObjects = Collections.synchronizedList(iSortedListOfPooledObjects);
	}

	//----------- Instance Variables -------------
	/** Data structure used to store pooled objects. Primary reference for sorting */
	protected SortedList<T>			iSortedListOfPooledObjects = null;
	/** Data structure used to store pooled objects. Secondary, synchronized reference for list */
	protected List<T>						iListOfPooledObjects = null;

	//----------- Access Methods -------------
	/**
	* @return collection of objects to act as pool of reusable instances.
	*/
	@Override
	protected Collection<T> getPooledObjectsImpl() {
		// Returns the synchronized wrapper rather than the raw sorted list, so callers share the
		// same lock.
		return iListOfPooledObjects;
	}

	/**
	 * Index 0 is the element the comparator ranks lowest, which this pool treats as highest
	 * priority. On an empty pool remove(0) throws IndexOutOfBoundsException, per the List
	 * contract.
	 */
	@Override
	protected T obtainPooledObjectImpl() {
		//Take first = most fit
		T object = iListOfPooledObjects.remove(0);
		if (log4j.isDebugEnabled()) log4j.debug("obtain priority: "+object);
		return object;
	}

	/**
	 * The sorted list places the returned object by comparator, not at the end. An object that
	 * ranks first is handed out again on the next obtain.
	 */
	@Override
	protected void returnPooledObjectImpl(T pPooledObject) {
		iListOfPooledObjects.add(pPooledObject);
		if (log4j.isDebugEnabled()) log4j.debug("adding priority: "+pPooledObject);
	}

}
