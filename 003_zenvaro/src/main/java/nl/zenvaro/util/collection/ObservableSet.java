package nl.zenvaro.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Events never include elements; add, remove and clear fire only when the set changed, the
 * batch methods whether or not it changed.
 */
public class ObservableSet extends HashSet implements ObservableCollection {
	
	protected ArrayList listeners = new ArrayList();

	/**
	 * Constructor
	 */
	public ObservableSet() {
	}

	/**
	 * Constructor
	 * @param c
	 */
	public ObservableSet(Collection c) {
		super(c);
	}

	/**
	 * Constructor
	 * @param initialCapacity
	 * @param loadFactor
	 */
	public ObservableSet(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Constructor
	 * @param initialCapacity
	 */
	public ObservableSet(int initialCapacity) {
		super(initialCapacity);
	}
	
	/**
	 * Add element to this set.
	 *
	 * @param o Object
	 * @return boolean
	 */
	public boolean add(Object o) {
		boolean b = super.add(o);
		// Fires only when o was added, not for a duplicate.
		if (b)
			fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED));
		return b;
	}

	/**
	 * Remove element from set.
	 *
	 * @param o Object
	 * @return boolean
	 */
	public boolean remove(Object o) {
		boolean b = super.remove(o);
		// Fires only when o was present.
		if (b)
			fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
		return b;
	}

	/**
	 * Add all elements in collection to set.
	 *
	 * @param c Collection
	 * @return boolean
	 */
	public boolean addAll(Collection c) {
		boolean b = super.addAll(c);
		// One event per batch, regardless of the result.
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED));
		return b;
	}

	/**
	 * Remove all elements in collection from set.
	 *
	 * @param c Collection
	 * @return boolean
	 */
	public boolean removeAll(Collection c) {
		boolean b = super.removeAll(c);
		// Reported as a single REMOVED event with no element details.
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
		return b;
	}

	/**
	 * Remove all objects from set.
	 *
	 */
	public void clear() {
		boolean b = !isEmpty();
		super.clear();
		// Fires only when the set was not empty.
		if (b)
			fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
	}

	/**
	 * Retain only those elements in collection in this set.
	 *
	 * @param c Collection
	 * @return boolean
	 */
	public boolean retainAll(Collection c) {
		boolean b = super.retainAll(c);
		// retainAll only removes, so it is reported as REMOVED.
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
		return b;
	}

	/**
	 * Add collection listener on this set.
	 *
	 * @param l CollectionListener
	 */
	public void addCollectionListener(CollectionListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	/**
	 * Remove collection listener from this set.
	 *
	 * @param l CollectionListener
	 */
	public void removeCollectionListener(CollectionListener l) {
		listeners.remove(l);
	}

	/**
	 * Fire collection event on this set.
	 *
	 * @param e CollectionEvent
	 */
	protected void fireCollectionEvent(CollectionEvent e) {
		// Listeners changing registrations during dispatch cause ConcurrentModificationException.
		if (listeners == null) // the copy constructors add before the field is set
			return;
		Iterator i = listeners.iterator();
		while (i.hasNext())
			((CollectionListener) i.next()).collectionChanged(e);
	}

	/**
	 * Retrieve a reference to this object
	 * 
	 */
	public Object getObservedCollection() {
		return this;
	}
}
