package nl.zenvaro.util.pool;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import nl.zenvaro.util.comparators.ComparableComparator;

import org.apache.log4j.Logger;

/**
 * Disposes the fastest object fist.
 * 
 * The fastest object is the object that first has to prove itself being fast. this is implemented by forcing new objects
 * first.
 */
public class FastestFirstObjectPool<T> extends PriorityObjectPool<T> implements ObjectPool<T> {
	/** Needed for serialization */
	private static final long serialVersionUID = 1L;
	
	/** Source code control version number */
	public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
	
	/** Logger reference */
	static Logger log4j = Logger.getLogger(FastestFirstObjectPool.class.getName());
	
	public FastestFirstObjectPool() {
		construct();
	}
	
	public FastestFirstObjectPool(PoolableObjectFactory<T> poolableObjectFactory) {
		super(poolableObjectFactory);
		construct();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param collection the objects to fill the pool with
	 * @param comparator not used
	 */
	public FastestFirstObjectPool(Collection<T> collection, Comparator<T> comparator) {
		construct();
		fill(collection);
	}
	
	/**
	 * Initialize the sorting mechanism.
	 */
	private void construct() {
		// The pool's ordering is driven by each object's AverageData, looked up through the map.
		iSortedListOfPooledObjects.setComparator(new AverageComparator());
	}
	
	public int getMinimumNumberOfMeasurements() {
		return iMinimumNumberOfMeasurements;
	}
	
	public void setMinimumNumberOfMeasurements(int value) {
		iMinimumNumberOfMeasurements = value;
	}
	
	/** the minimum number of measurements to decide if an object is a fast object */
	private int iMinimumNumberOfMeasurements = 10;
	
	/**
	 * Get the measurement data of an object, creating it when not present yet.
	 * 
	 * @param o the pooled object
	 * @return the {@link AverageData} of the object
	 */
	private AverageData getAverageData(T o) {
		// Keyed by the object itself, so the object's equals/hashCode decide identity; two equal
		// objects share one measurement record.
		AverageData lAverageData = iAverageData.get(o);
		if (lAverageData == null) {
			lAverageData = new AverageData();
			iAverageData.put(o, lAverageData);
		}
		return lAverageData;
	}
	
	/** key is the object, value is the {@link AverageData} object */
	protected Map<T, AverageData> iAverageData = new HashMap<T, AverageData>();
	
	/**
	 * Data about individual objects.
	 * 
	 * Sorting is done based on {@link #average}.
	 */
	private class AverageData implements Comparable<AverageData> {
		/** the total number of milliseconds an object was measured to be busy */
		long totalTime = 0;
		
		/** how many times was the object busy */
		long numberOfRuns = 0;
		
		/** the average busy time (based on {@link #totalTime} and {@link #numberOfRuns}) */
		double average = Double.MAX_VALUE;
		
		/** the moment of the borrow of the object */
		long borrowedAt = 0;
		
		/**
		 * Compare based on {@link #average}.
		 * 
		 * Note that if either object's {@link #numberOfRuns} is less than {@link #getMinimumNumberOfMeasurements()},
		 * the objects are first compared on their number of measurements, so fewer measurements sort first.
		 * 
		 * Compare two objects based on their average values.
		 */
		@Override
		public int compareTo(AverageData o) {
			// While either side has fewer than the minimum number of runs, the one with fewer runs
			// sorts first, so new objects get tried. Example with minimum 10: runs 3 versus 12
			// gives -1 whatever the averages.
			if (
			// normal case
			(numberOfRuns < getMinimumNumberOfMeasurements()) ||
			// is the measure point of o lower ?
			(o.numberOfRuns < getMinimumNumberOfMeasurements())) {
				if (numberOfRuns < o.numberOfRuns) {
					return -1;
				} else if (numberOfRuns > o.numberOfRuns) {
					return 1;
				}
			}
			// Unmeasured objects have average Double.MAX_VALUE, so among equal run counts they
			// sort last.
			if (average > o.average) {
				return 1;
			} else if (average < o.average) {
				return -1;
			} else {
				return 0;
			}
		}
		
		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return super.toString() + ", totalTime=" + totalTime + ", numberOfRuns=" + numberOfRuns + ", average=" + average;
		}
	}
	
	/**
	 * {@link Comparator} that uses the {@link FastestFirstObjectPool.AverageData} mechanism for comparing.
	 */
	private class AverageComparator extends ComparableComparator {
		/**
		 * @see nl.zenvaro.util.comparators.ComparableComparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Object o1, Object o2) {
			return super.compare(getAverageData((T) o1), getAverageData((T) o2));
		}
	}
	
	/**
	 * Take a measurement.
	 * 
	 * @see nl.zenvaro.util.pool.PriorityObjectPool#obtainPooledObjectImpl()
	 */
	@Override
	protected T obtainPooledObjectImpl() {
		// the object is selected
		T o = super.obtainPooledObjectImpl();
		// take a measurement
		AverageData lAverageData = getAverageData(o);
		lAverageData.borrowedAt = System.currentTimeMillis();
		if (log4j.isDebugEnabled()) {
			log4j.debug("object borrowed at " + lAverageData.borrowedAt);
		}
		// done
		return o;
	}
	
	/**
	 * @see nl.zenvaro.util.pool.PriorityObjectPool#returnPooledObjectImpl(java.lang.Object)
	 */
	@Override
	protected void returnPooledObjectImpl(T o) {
		// calculate the usage time to get the measurements right
		AverageData lAverageData = getAverageData(o);
		// borrowedAt 0 means no matching borrow was recorded, so the return is not counted.
		if (lAverageData.borrowedAt != 0) {
			long lCurrentTime = System.currentTimeMillis();
			// calculate
			lAverageData.numberOfRuns++;
			long lUsageTime = lCurrentTime - lAverageData.borrowedAt;
			lAverageData.totalTime += lUsageTime;
			lAverageData.average = (double) lAverageData.totalTime / lAverageData.numberOfRuns;
			// debug
			if (log4j.isDebugEnabled()) {
				log4j.debug("object added at " + lCurrentTime + ", used for " + lUsageTime + " ms, average " + lAverageData.average);
			}
			// no longer borrowed
			lAverageData.borrowedAt = 0;
		}
		// let's go
		super.returnPooledObjectImpl(o);
	}
	
	/** @see nl.zenvaro.util.pool.PriorityObjectPool#factoryDestroyObject(java.lang.Object) */
	@Override
	public void factoryDestroyObject(T object) {
		// The measurements are dropped so a destroyed object leaves no entry in the map.
		super.factoryDestroyObject(object);
		// the object has to go
		iAverageData.remove(object);
	}
	
}
