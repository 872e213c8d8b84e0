package nl.zenvaro.util.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the observable Map object.
 */
public class ObservableMap extends HashMap implements
		ObservableCollection {
	/**
	 * List of listeners.
	 */
	protected ArrayList listeners = new ArrayList();
	
	/**
	 * Creates a new <code>ObservableMap</code> instance.
	 * @param initialCapacity int
	 * @param loadFactor float
	 */
	public ObservableMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Creates a new <code>ObservableMap</code> instance.
	 * @param initialCapacity int
	 */
	public ObservableMap(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Creates a new <code>ObservableMap</code> instance.
	 */
	public ObservableMap() {
		super();
	}

	/**
	 * Creates a new <code>ObservableMap</code> instance.
	 * @param m Map
	 */
	public ObservableMap(Map m) {
		super(m);
	}

	/**
	 * put
	 *
	 * @param key Object
	 * @param value Object
	 * @return Object
	 */
	public Object put(Object key, Object value) {
		Object o = super.put(key, value);
		// ADDED fires both when a key is inserted and when an existing value is replaced.
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED));
		return o;
	}

	/**
	 * remove
	 *
	 * @param key Object
	 * @return Object
	 */
	public Object remove(Object key) {
		boolean b = containsKey(key);
		Object o = super.remove(key);
		// REMOVED fires only when the key was present; a null result does not tell it.
		if (b)
			fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
		return o;
	}

	/**
	 * putAll
	 *
	 * @param t Map
	 */
	public void putAll(Map t) {
		super.putAll(t);
		// One event for the whole batch, also when t is empty.
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED));
	}

	/**
	 * clear
	 *
	 */
	public void clear() {
		super.clear();
		// Fires even when the map was already empty.
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
	}

	/**
	 * addCollectionListener
	 *
	 * @param l CollectionListener
	 */
	public void addCollectionListener(CollectionListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	/**
	 * removeCollectionListener
	 *
	 * @param l CollectionListener
	 */
	public void removeCollectionListener(CollectionListener l) {
		listeners.remove(l);
	}

	/**
	 * fireCollectionEvent
	 *
	 * @param e CollectionEvent
	 */
	protected void fireCollectionEvent(CollectionEvent e) {
		// The live listener list is iterated, so a listener that changes registrations during
		// dispatch causes ConcurrentModificationException.
		Iterator i = listeners.iterator();
		while (i.hasNext())
			((CollectionListener) i.next()).collectionChanged(e);
	}

	/**
	 * getObservedCollection
	 *
	 * @return Object
	 */
	public Object getObservedCollection() {
		return this;
	}

}
