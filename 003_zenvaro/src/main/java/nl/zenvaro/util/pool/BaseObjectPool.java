package nl.zenvaro.util.pool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import nl.zenvaro.util.ExceptionUtil;

import org.apache.log4j.Logger;

public abstract class BaseObjectPool<T> implements ObjectPool<T> {
	private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.4 $";

	private Logger log4j = Logger.getLogger(BaseObjectPool.class.getName());

	/**
	 * Construct an ObjectPool without a factory, using the specified logger.
	 */
	public BaseObjectPool(Logger log4j) {
		this(null, log4j);
	}

	/**
	 * Construct an ObjectPool with the specified factory and logger.
	 * 
	 * @param pPoolableObjectFactory   the factory to be used to create
	 *                                 entries
	 * @param log4j            logger to which all messages will be
	 *                                 printed
	 */
	public BaseObjectPool(PoolableObjectFactory<T> pPoolableObjectFactory, Logger log4j) {
		this.log4j = log4j;
		// The pool registers itself through a weak reference, so the listener's list does not keep
		// an unused pool alive.
		BaseObjectPoolListener.cPools.add(new WeakReference(this));

		iPoolableObjectFactory = pPoolableObjectFactory;

		if (log4j.isDebugEnabled()) {
			log4j.debug("initialized: factory=" + iPoolableObjectFactory);
		}
	}

	/**
	 * Returns the objects currently in the pool.
	 * 
	 * @return the objects currently in the pool.
	 */
	protected abstract Collection<T> getPooledObjectsImpl();

	/**
	 * Obtain the first available object from the pool.
	 * 
	 * @return the first available object
	 */
	protected abstract T obtainPooledObjectImpl();

	/**
	 * return object.
	 */
	protected abstract void returnPooledObjectImpl(T object);

	/**
	 * Objects that are scheduled for destruction by {@link #maintenance()}.
	 */
	List<T> iToBeDestroyedObjects = new ArrayList<T>();
	/**
	 * Synchronized view of {@link #iToBeDestroyedObjects}.
	 */
	List<T> iToBeDestroyedObjectsSync = Collections.synchronizedList(iToBeDestroyedObjects);

	/**
	 * <p>
	 * Keys of all objects that have been handed out to users of this pool, used
	 * when the pool is not synchronized. This list makes sure that we can detect
	 * when somebody hands back an object we've never handed out. Once an object
	 * has been handed back to the pool, it is removed from this list.
	 * </p>
	 */
	protected List<String> iListOfHandedOutObjects     = new ArrayList<>();
	/**
	 * <p>
	 * Keys of all objects that have been handed out to users of this pool, used
	 * when the pool is synchronized. Once an object has been handed back to the
	 * pool, it is removed from this list.
	 * </p>
	 */
	protected List<String> iListOfHandedOutObjectsSync = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Returns an unmodifiable Collection that contains all of the objects in
	 * this pool.
	 * 
	 * @return Collection that contains all objects
	 */
	protected Collection<T> getPooledObjects() {

		// In synchronized mode every access to the pooled objects locks
		// iListOfHandedOutObjectsSync. Obtain, return, close and clear use the same monitor.
		if (!isSynchronized()) {
			return Collections.unmodifiableCollection(getPooledObjectsImpl());

		} else {
			synchronized (iListOfHandedOutObjectsSync) {
				return Collections.unmodifiableCollection(Collections.synchronizedCollection(getPooledObjectsImpl()));
			}
		}
	}

	/**
	 * Obtain a synchronized object from the pool.
	 * 
	 * @return the synchronized object
	 */
	protected T obtainPooledObject() {

		if (!isSynchronized()) {
			return obtainPooledObjectImpl();

		} else {
			synchronized (iListOfHandedOutObjectsSync) {
				return obtainPooledObjectImpl();
			}
		}
	}

	/**
	 * Return the object to the pool.
	 */
	protected void returnPooledObject(T o) {

		if (!isSynchronized()) {
			returnPooledObjectImpl(o);

		} else {
			synchronized (iListOfHandedOutObjectsSync) {
				returnPooledObjectImpl(o);
			}
		}
	}

	/**
	 * Returns the factory for creating and interpreting objects.
	 * 
	 * @return the factory
	 */
	public PoolableObjectFactory<T> getFactory() {
		return iPoolableObjectFactory;
	}

	/**
	 * Sets the factory for creating and interpreting objects.
	 * 
	 * @param value the factory
	 */
	public void setFactory(PoolableObjectFactory<T> value) {
		iPoolableObjectFactory = value;
	}

	/**
	 * the factory for creating and interpreting objects
	 */
	private PoolableObjectFactory<T> iPoolableObjectFactory = null;

	/**
	 * <p>
	 * Initiate the graceful shutdown of this pool. New objects cannot be
	 * borrowed after this action.
	 * <br>
	 * As soon as there are no more handed out objects, the pool will be closed.
	 * </p>
	 */
	public void shutdown() {
		iShuttingDown = true;

		if (log4j.isDebugEnabled()) {
			log4j.debug("pool shutting down");
		}
		if (getNumActive() == 0) {
			close();
		}
	}

	/**
	 * Returns whether or not the pool is shutting down.
	 * 
	 * @return whether or not the pool is shutting down
	 */
	public boolean isShuttingDown() {
		return iShuttingDown;
	}

	/**
	 * whether this pool is shutting down
	 */
	protected boolean iShuttingDown = false;

	public void setSynchronized(boolean value) {
		iSynchronized = value;
	}

	public boolean isSynchronized() {
		return iSynchronized;
	}

	protected boolean iSynchronized = false;

	/**
	 * <p>
	 * Close this pool, and free any resources associated with it.
	 * </p>
	 * <p>
	 * Invokes close on each pooled object.
	 * </p>
	 */
	synchronized public void close() {
		log4j.info("!!!!!!!!!!!!!!!!!!!!!!BaseObjectPool.close called!!!!!!!!!!!!!!!!1");

		if (!isSynchronized()) {
			// Each closeObject call removes the head object, so the loop ends when the pool is
			// empty.
			while (getPooledObjects().size() > 0) {
				closeObject(getPooledObjects().iterator().next());
			}

		} else {
			synchronized (iListOfHandedOutObjectsSync) {
				while (getPooledObjects().size() > 0) {
					closeObject(getPooledObjects().iterator().next());
				}
			}
		}

		iClose = true;

		if (log4j.isDebugEnabled()) {
			log4j.debug("pool closed");
		}
	}

	/**
	 * Returns whether the pool is closed or not.
	 * 
	 * @return true if the pool is closed
	 */
	public boolean isClosed() {
		return iClose;
	}

	protected boolean iClose = false;

	/**
	 * Returns the maximal number of milliseconds that the pool will wait (when
	 * there are no available objects and {@link #getWhenExhaustedAction} is
	 * {@link #WHEN_EXHAUSTED_BLOCK}) for an object before throwing an exception.
	 * 
	 * @return the setting.
	 */
	public int getMaxWait() {
		return iMaxWait;
	}

	/**
	 * Sets the maximal number of milliseconds that the pool will wait (when there
	 * are no available objects and {@link #getWhenExhaustedAction} is
	 * {@link #WHEN_EXHAUSTED_BLOCK}) for an object before throwing an exception.
	 * 
	 * @param value the setting
	 */
	public void setMaxWait(int value) {
		iMaxWait = value;
	}

	/**
	 * When {@link #getWhenExhaustedAction} is {@link #WHEN_EXHAUSTED_BLOCK}, how
	 * long should the pool wait before throwing an exception?
	 */
	private int iMaxWait = -1;

	/**
	 * Returns the cap on the number of "active" instances in the pool.
	 * 
	 * @return the setting
	 */
	public int getMaxActive() {
		return iMaxActive;
	}

	/**
	 * Sets the cap on the number of "active" instances in the pool.
	 * 
	 * @param value the setting
	 */
	public void setMaxActive(int value) {
		iMaxActive = value;
	}

	/**
	 * The cap on the number of "active" instances from the pool.
	 */
	private int iMaxActive = -1;

	/**
	 * Returns the maximum number of instances allowed to be idle in the pool (by
	 * default, there is no limit).
	 * 
	 * @return the maximum number of idle instances allowed to be in the pool
	 */
	public int getMaxIdle() {
		return iMaxIdle;
	}

	/**
	 * Sets the maximum number of instances allowed to be idle in the pool.
	 * 
	 * @param value the maximum number of instances allowed to be idle in the
	 *                  pool
	 */
	public void setMaxIdle(int value) {
		iMaxIdle = value;
	}

	/**
	 * The maximum number of instances allowed to be idle in the pool.
	 */
	private int iMaxIdle = -1;

	/**
	 * @param value whether objects should be tested on borrow
	 */
	public void setTestOnBorrow(boolean value) {
		itestOnBorrow = value;
	}

	/**
	 * @return whether objects should be tested on borrow
	 */
	public boolean getTestOnBorrow() {
		return itestOnBorrow;
	}

	/**
	 * Test on borrow.
	 */
	protected boolean itestOnBorrow = false;

	/**
	 * Returns the action to take when the {@link #borrowObject} method is invoked
	 * when this pool is exhausted (the maximum number of "active" objects has
	 * been reached).
	 * 
	 * @return one of {@link #WHEN_EXHAUSTED_FAIL} or
	 *         {@link #WHEN_EXHAUSTED_BLOCK}
	 */
	public byte getWhenExhaustedAction() {
		return iWhenExhaustedAction;
	}

	/**
	 * Sets the action to take when the {@link #borrowObject} method is invoked
	 * when this pool is exhausted (the maximum number of "active" objects has
	 * been reached).
	 * 
	 * @param value one of {@link #WHEN_EXHAUSTED_FAIL} or
	 *                  {@link #WHEN_EXHAUSTED_BLOCK}
	 */
	public void setWhenExhaustedAction(byte value) {
		iWhenExhaustedAction = value;
	}

	/**
	 * The action to take when the {@link #borrowObject} method is invoked when
	 * this pool is exhausted (the maximum number of "active" objects has been
	 * reached). Defaults to {@link #WHEN_EXHAUSTED_BLOCK}.
	 */
	private byte iWhenExhaustedAction = WHEN_EXHAUSTED_BLOCK;
	/**
	 * A "when exhausted action" type indicating that when the pool is exhausted
	 * (i.e. the maximum number of active objects has been reached), the
	 * {@link #borrowObject} method should fail, throwing a {@link
	 *   NoSuchElementException}.
	 */
	public final static byte WHEN_EXHAUSTED_FAIL = 0;
	/**
	 * A "when exhausted" action type indicating that when the pool is exhausted
	 * (i.e. the maximum number of active objects has been reached), the
	 * {@link #borrowObject} method should block until a new object is available,
	 * or the {@link #getMaxWait max wait time} has been reached.
	 */
	public final static byte WHEN_EXHAUSTED_BLOCK = 1;

	/**
	 * Returns the name of this pool.
	 * 
	 * @return the name of this pool
	 */
	public String getName() {
		return iName;
	}

	protected void setName(String value) {
		iName = value;

		if (log4j.isDebugEnabled()) {
			log4j.debug("Name=" + getName());
		}
	}

	/**
	 * <p>
	 * The name of this pool.
	 * </p>
	 */
	private String iName = null;

	/**
	 * Returns the name of this pool, or "" if it is unset.
	 * 
	 * @return the name description of this pool
	 */
	public String getNameDescription() {
		return getName() == null ? "" : getName() + ": ";
	}

	/**
	 * Returns the number of object that are scheduled for destruction, because
	 * they were returned to the pool when the maxIdle amount of pooled objects
	 * has already been reached.
	 * 
	 * @return the number of objects that are scheduled for incineration
	 */
	public int getNumberOfObjectsScheduledForDestruction() {
		return iToBeDestroyedObjectsSync.size();
	}

	/**
	 * Key under which a handed out object is registered.
	 */
	private String getKey(T object) {
		if (object == null) {
			return "null";
		}

		// The key is built from the class name and the identity hash code, so it does not depend
		// on equals/hashCode and stays the same while the object is borrowed.
		return object.getClass().getName() + "@" + System.identityHashCode(object);
	}

	/**
	 * Obtain an object from the pool. If there aren't any free objects
	 * available, and there's room, then one is created. Else, until a blocked
	 * object is returned to the pool, this blocks.
	 * 
	 * @return the element
	 */
	synchronized public T borrowObject() {
		if (isShuttingDown()) {
			throw new IllegalStateException("Pool is shutting down");
		}

		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		long lStarttime = System.currentTimeMillis();

		if (log4j.isDebugEnabled()) {
			log4j.debug("borrowing object, in pool=" + getPooledObjects().size() + ", in use="
					+ iListOfHandedOutObjectsSync.size());
		}

		// wait for objects
		while (getPooledObjects().size() == 0) {

			// see if we can ask the factory for an object
			if (getFactory() != null && (getMaxActive() < 0 || getMaxActive() > getNumActive())) {

				if (log4j.isDebugEnabled()) {
					log4j.debug("no objects available, using the pool factory to create one");
				}

				// try to create an object
				T lObject = factoryMakeObject();

				if (lObject == null) {
					if (log4j.isDebugEnabled()) {
						log4j.debug("factory did NOT provide a new object");
					}

				} else {
					// A newly made object is put into the pool first and is then taken out below
					// by obtainPooledObject. Created and reused objects therefore share the same
					// tagging and activation path.
					returnPooledObject(lObject);
					if (log4j.isDebugEnabled()) {
						log4j.debug("pool size after creating a new object=" + getPooledObjects().size());
					}
				}
			}

			Collection<T> lPooledObjects = getPooledObjects();

			// The pool is still empty here when there is no factory, when maxActive has been
			// reached, or when the factory returned null.
			if (lPooledObjects.size() == 0) {
				if (getWhenExhaustedAction() == WHEN_EXHAUSTED_FAIL) {
					throw new NoSuchElementException("Pool exhausted");

				} else {
					try {
						// A negative maxWait waits with no time limit, until notifyAll in
						// returnObject wakes the thread.
						if (getMaxWait() < 0) {
							if (log4j.isDebugEnabled()) {
								log4j.debug("no object available, so we're waiting indefinate");
							}
							wait();

						} else {
							// The remaining time counts from the start of the call. For example,
							// with maxWait 5000 and 1200 ms already spent, the wait is 3800 ms.
							// When the remaining time is zero or negative, the thread does not
							// wait.
							long lRemainTime = getMaxWait() - (System.currentTimeMillis() - lStarttime);
							if (log4j.isDebugEnabled()) {
								log4j.debug("no object available, so we're waiting " + lRemainTime + " ms");
							}
							if (lRemainTime <= 0) {
								throw new TimeOutException();
							}
							wait(lRemainTime);

						}

						// Woken threads check these flags again so they fail instead of borrowing
						// from a pool that was shut down or closed while they waited.
						if (isShuttingDown()) {
							throw new IllegalStateException("Pool is shutting down");
						}
						if (isClosed()) {
							throw new IllegalStateException("Pool is closed");
						}

					} catch (InterruptedException e) {
						// restore the interrupt status and abandon the borrow
						Thread.currentThread().interrupt();
						throw new IllegalStateException("Interrupted while waiting for an object", e);
					}

					// we're back! Go back through the while cycle again, to see
					// if we
					// now have an object
					if (log4j.isDebugEnabled()) {
						log4j.debug("we're back");
					}
				}
			}
		}

		if (log4j.isDebugEnabled()) {
			log4j.debug(getPooledObjects().size() + " objects available, fetching first");
		}

		// if we get here, we have at least one object: get the object
		// (note that the obtainPooledObject method is guaranteed not to return
		// null, because we've already asserted that the collection is bigger
		// 0
		T lObject = obtainPooledObject();

		// tag it
		if (!isSynchronized()) {
			// The object is registered under its key so that returnObject and invalidateObject can
			// recognise it later.
			iListOfHandedOutObjects.add(getKey(lObject));

		} else {
			iListOfHandedOutObjectsSync.add(getKey(lObject));
		}

		// activate and verify the object, before returning
		boolean lValid;
		try {
			factoryActivateObject(lObject);
			lValid = factoryValidateObject(lObject);
		} catch (RuntimeException e) {
			invalidateObject(lObject);
			throw e;
		}
		// Activation and validation run after the object is tagged, so an object whose activation
		// or validation throws is invalidated before the exception propagates. An object that fails
		// the test on borrow is destroyed and another one is borrowed.
		if (!lValid && getTestOnBorrow()) {
			invalidateObject(lObject);
			return borrowObject();
		}

		if (log4j.isDebugEnabled()) {
			log4j.debug(this.hashCode() + ": borrowed object, in pool=" + getPooledObjects().size() + ", in use="
					+ iListOfHandedOutObjectsSync.size() + " : " + lObject);
		}

		return lObject;
	}

	/**
	 * Returns a borrowed object to the pool, or schedules it for destruction
	 * when the maximum number of idle objects has been reached.
	 */
	synchronized public void returnObject(T object) {
		// The closed check comes before the null check, so even returning null to a closed pool
		// throws.
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		// ignore nulls
		if (object == null) {
			return;
		}

		if (log4j.isDebugEnabled()) {
			log4j.debug(this.hashCode() + ": returning object, in pool=" + getPooledObjects().size() + ", in use="
					+ iListOfHandedOutObjectsSync.size() + " : " + object);
		}

		String lKey = getKey(object);

		if ((!isSynchronized() && !iListOfHandedOutObjects.contains(lKey))
				|| (isSynchronized() && !iListOfHandedOutObjectsSync.contains(lKey))) {
			NotFromThisPoolException e = new NotFromThisPoolException(object);
			log4j.error(ExceptionUtil.describe(e));
			throw e;
		}

		if (!isSynchronized()) {
			iListOfHandedOutObjects.remove(lKey);

		} else {
			iListOfHandedOutObjectsSync.remove(lKey);
		}

		// send the passivate message
		factoryPassivateObject(object);

		// A negative maxIdle means no limit. For example, with maxIdle 2 and 2 idle objects, a
		// returned object is scheduled for destruction instead of pooled, and maintenance destroys
		// it later.
		if (getMaxIdle() >= 0 && getMaxIdle() == getPooledObjects().size()) {
			// make sure the maximum amount of idle objects does not exceed
			// its configured setting: schedule the object for destruction
			if (!isSynchronized()) {
				iToBeDestroyedObjects.add(object);

			} else {
				iToBeDestroyedObjectsSync.add(object);
			}

			// log action
			if (log4j.isDebugEnabled()) {
				log4j.debug("returned object would exceed maxIdle (" + getMaxIdle()
						+ ") so it was scheduled for destruction instead of returned, in pool="
						+ getPooledObjects().size() + ", in use=" + iListOfHandedOutObjectsSync.size()
						+ ", to be destroyed=" + iToBeDestroyedObjectsSync.size());
			}

		} else {
			// return the object to the pool
			returnPooledObject(object);

			// log the returned object
			if (log4j.isDebugEnabled()) {
				log4j.debug("returned object, in pool=" + getPooledObjects().size() + ", in use="
						+ iListOfHandedOutObjectsSync.size());
			}
		}

		// notify any waiting blocking threads
		notifyAll();

		// During shutdown, the return of the last handed out object closes the pool.
		if (isShuttingDown()) {
			// see if we need to close this pool
			// next round
			if (getNumActive() == 0) {
				close();
			}
		}
	}

	/**
	 * Invalidates the object. No object may be returned anymore if it was
	 * invalidated. If the invalidation was successful, the object is destroyed.
	 * 
	 * @param object the invalid object
	 */
	synchronized public void invalidateObject(T object) {
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		// ignore nulls
		if (object == null) {
			return;
		}

		String lKey = getKey(object);

		if ((!isSynchronized() && !iListOfHandedOutObjects.contains(lKey))
				|| (isSynchronized() && !iListOfHandedOutObjectsSync.contains(lKey))) {
			NotFromThisPoolException e = new NotFromThisPoolException(object);
			log4j.error(ExceptionUtil.describe(e));
			throw e;
		}

		if (!isSynchronized()) {
			iListOfHandedOutObjects.remove(lKey);

		} else {
			iListOfHandedOutObjectsSync.remove(lKey);
		}

		if (log4j.isDebugEnabled()) {
			log4j.debug("invalidate object, in pool=" + getPooledObjects().size() + ", in use="
					+ iListOfHandedOutObjectsSync.size());
		}

		// by destroying the object, it's removed from the pool too
		factoryDestroyObject(object);

		if (isShuttingDown()) {
			// see if we need to close this pool
			// next round
			if (getNumActive() == 0) {
				close();
			}
		}
	}

	/**
	 * Destroys the object and removes it from the pool.
	 * 
	 * @param object the object to close
	 */
	synchronized public void closeObject(T object) {
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		// ignore nulls
		if (object == null) {
			return;
		}

		String lKey = getKey(object);

		if ((!isSynchronized() && iListOfHandedOutObjects.contains(lKey))
				|| (isSynchronized() && iListOfHandedOutObjectsSync.contains(lKey))) {
			if (!isSynchronized()) {
				iListOfHandedOutObjects.remove(lKey);

			} else {
				iListOfHandedOutObjectsSync.remove(lKey);
			}
		}

		if (log4j.isDebugEnabled()) {
			log4j.debug("invalidate object, in pool=" + getPooledObjects().size() + ", in use="
					+ iListOfHandedOutObjectsSync.size());
		}

		factoryDestroyObject(object);
		// The object is removed from the live collection, not from the unmodifiable view.
		getPooledObjectsImpl().remove(object);

		if (isShuttingDown()) {
			// see if we need to close this pool
			// next round
			if (getNumActive() == 0) {
				close();
			}
		}
	}

	/**
	 * Returns the number of active objects...
	 * 
	 * @return the number of active objects.
	 */
	synchronized public int getNumActive() throws UnsupportedOperationException {
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		return !isSynchronized() ? iListOfHandedOutObjects.size() : iListOfHandedOutObjectsSync.size();
	}

	/**
	 * Returns the number of objects that are currently in the pool and which are
	 * currently not in use.
	 * 
	 * @return the number of objects that are currently in the pool and which are
	 *         currently not in use.
	 */
	synchronized public int getNumIdle() throws UnsupportedOperationException {
		if (isClosed()) {
			throw new IllegalStateException("Pool is closed");
		}

		return getPooledObjects().size();
	}

	/**
	 * add a single object to the pool.
	 */
	synchronized public void addObject() {
		// This borrows and returns one object. When the pool is empty and a factory is set, the
		// borrow creates a new object, which then stays idle. It throws while the pool is shutting
		// down or closed.
		returnObject(borrowObject());
	}

	/**
	 * Clear the pool (remove all objects), without closing it.
	 */
	synchronized public void clear() throws UnsupportedOperationException {
		log4j.warn("!!!!!!!!!!!!!!!!!!!!!!BaseObjectPool.clear called!!!!!!!!!!!!!!!!1");

		if (!isSynchronized()) {
			while (getPooledObjects().size() > 0) {
				closeObject(getPooledObjects().iterator().next());
			}

		} else {
			synchronized (iListOfHandedOutObjectsSync) {
				while (getPooledObjects().size() > 0) {
					closeObject(getPooledObjects().iterator().next());
				}
			}
		}
	}

	/**
	 * Adds all objects of the collection to the pool.
	 * 
	 * @param collection the objects to add
	 */
	public void fill(Collection<T> collection) {
		// fill adds objects directly to the pool, without maxIdle, tagging or passivation.
		Iterator<T> lIterator = collection.iterator();

		while (lIterator.hasNext()) {
			returnPooledObject(lIterator.next());
		}

		if (log4j.isDebugEnabled()) {
			log4j.debug("fill: collection size=" + collection.size());
		}
	}

	/**
	 * Create an object in the pool that may be used.
	 */
	protected T factoryMakeObject() {
		// Without a factory, borrowObject can only hand out objects that were added through fill.
		if (getFactory() == null) {
			return null;
		}

		return getFactory().makeObject();
	}

	/**
	 * Activate an object.
	 */
	protected void factoryActivateObject(T object) {
		if (getFactory() == null) {
			return;
		}

		getFactory().activateObject(object);
	}

	/**
	 * Validate an object.
	 */
	protected boolean factoryValidateObject(T object) {
		if (getFactory() == null) {
			return true;
		}

		return getFactory().validateObject(object);
	}

	/**
	 * Passivate an object.
	 */
	protected void factoryPassivateObject(T object) {
		if (getFactory() == null) {
			return;
		}

		getFactory().passivateObject(object);
	}

	/**
	 * Destroy an object.
	 */
	protected void factoryDestroyObject(T object) {
		if (getFactory() == null) {
			return;
		}

		getFactory().destroyObject(object);
	}

	public static class TimeOutException extends RuntimeException {
	}	// TimeOutException

	public static class NotFromThisPoolException extends RuntimeException {
		public NotFromThisPoolException(Object o) {
			// String concatenation also copes with a null object.
			super("" + o);
		}
	}	// NotFromThisPoolException

	/**
	 * Destroys all objects that were scheduled for destruction.
	 */
	protected void maintenance() {
		// Locking the synchronized view uses the same monitor as that list's own methods, so the
		// underlying list can be drained without concurrent adds.
		synchronized (iToBeDestroyedObjectsSync) {
			while (iToBeDestroyedObjects.size() > 0) {
				T lObject = iToBeDestroyedObjects.remove(0);
				factoryDestroyObject(lObject);

				if (log4j.isDebugEnabled()) {
					log4j.debug("Maintenance: to be destroyed objects=" + iToBeDestroyedObjects.size() + ", destroyed="
							+ lObject);
				}
			}
		}
	}
}
