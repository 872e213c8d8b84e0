package nl.zenvaro.util.pool;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Factory that hands out the objects of a collection and optionally puts destroyed objects back into it.
 *
 * @param <T> The type of the data collection.
 */
public class CollectionObjectPoolFactory<T> implements PoolableObjectFactory<T> {
	/** Needed for serialization */
	private static final long serialVersionUID = 1L;
	
	/** Source code control version number */
	public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
	
	/** Logger reference */
	static Logger log4j = Logger.getLogger(CollectionObjectPoolFactory.class.getName());
	
	/**
	 * @param data The {@link Collection}
	 */
	public CollectionObjectPoolFactory(Collection<T> data) {
		// Recycling is on by default, so destroyed objects go back into the collection.
		this(data, true);
	}
	
	public CollectionObjectPoolFactory(Collection<T> data, boolean recycle) {
		// The collection is used directly, not copied; makeObject and destroyObject change the
		// caller's collection.
		iData = data;
		setRecycleObjects(recycle);
	}
	
	/** The data object */
	private volatile Collection<T> iData = null;
	
	/**
	 * @param value the value for the iRecycleObjects property
	 */
	public void setRecycleObjects(boolean value) {
		this.iRecycleObjects = value;
	}
	
	/**
	 * return the iRecycleObjects property
	 * @return the value
	 */
	public boolean getRecycleObjects() {
		return iRecycleObjects;
	}
	
	/** set to true if you want objects to be recycled (put back in the pool) */
	protected boolean iRecycleObjects = true;
	
	/**
	 * @see PoolableObjectFactory#makeObject()
	 */
	@Override
	public T makeObject() {
		// An empty collection yields null instead of throwing; the pool must handle a null object.
		if (iData.size() == 0) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("makeObject: dried out");
			}
			return null;
		}
		// yes, this is probably not a very decent method to just get an object
		// out of collection, but at least it is generic :-)
		T lObject = iData.iterator().next();
		iData.remove(lObject);
		if (log4j.isDebugEnabled()) {
			log4j.debug("makeObject: " + lObject);
		}
		return lObject;
	}
	
	@Override
	public boolean validateObject(T object) {
		// TODO: maybe it is an idea to build in some time checks (when the object has been in
		// the pool for a long while)
		return true;
	}
	
	@Override
	public void activateObject(T object) {
		// nothing to do
	}
	
	@Override
	public void passivateObject(Object object) {
		// nothing to do
	}
	
	/**
	 * @see PoolableObjectFactory#destroyObject(java.lang.Object)
	 */
	@Override
	public void destroyObject(T object) {
		if (getRecycleObjects()) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("recycle destroyObject: " + object);
			}
			// With recycling, the destroyed object becomes available to a later makeObject again.
			iData.add(object);
		} else {
			if (log4j.isDebugEnabled()) {
				log4j.debug("no recycle destroyObject: " + object);
			}
		}
	}
	
}
