/*
 * ArrayList that notifies registered CollectionListeners around each mutating call. Most mutators
 * fire ABOUT_TO_ADD or ABOUT_TO_REMOVE, call the ArrayList method, then fire ADDED or REMOVED with
 * the same values, so a listener can see the list before and after the change. set fires only
 * MODIFIED, after the change, with the new and the old element. All notification goes through
 * fireCollectionEvent over a copy of the listener list.
 */
package nl.zenvaro.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ObservableList<T> extends ArrayList<T> implements ObservableCollection<T> {
	
	/**
	 * Holds no duplicates by equals, and listeners are notified in registration order.
	 */
	private ArrayList<CollectionListener> iListeners = new ArrayList<CollectionListener>();
	
	/**
	 * Creates an observable list.
	 * @param initialCapacity The initial capacity of the list.
	 */
	public ObservableList(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Create an observable list with initial capacity 10.
	 */
	public ObservableList() {
		this(10);
	}

	/**
	 * Create an observable list with the given collection.
	 * @param c The collection.
	 */
	public ObservableList(Collection<T> c) {
		super(c);
	}

	public boolean add(T o) {
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ABOUT_TO_ADD, o));
		boolean b = super.add(o);
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ADDED, o));
		return b;
	}

	public boolean remove(Object o) {
		// No events fire when o is not in the list.
		if (!contains(o))
			return false;
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ABOUT_TO_REMOVE, o));

		boolean b = super.remove(o);
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, (T)o));
		return b;
	}

	public boolean addAll(Collection c) {
		// The event carries the caller's collection c itself, not a copy.
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ABOUT_TO_ADD, c));
		boolean b = super.addAll(c);
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED, c));
		return b;
		
	}

	public boolean addAll(int index, Collection c) {
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ABOUT_TO_ADD, c));
		boolean b = super.addAll(index, c);
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED, c));
		return b;
	}

	public boolean removeAll(Collection c) {
		// The events carry c as passed, so they can name elements that were never in the list, and
		// they name an element once even when ArrayList.removeAll drops several copies of it.
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ABOUT_TO_REMOVE, c));
		boolean b = super.removeAll(c);
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, c));
		return b;
	}

	public void clear() {
		// Passes a copy, so the REMOVED event after super.clear holds the removed elements.
		List<T> lRemoved = new ArrayList<T>(this);
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ABOUT_TO_REMOVE, lRemoved));
		super.clear();
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, lRemoved));
	}

	public T set(int index, T element) {
		T o = super.set(index, element);
		// No ABOUT_TO event here; for example set(0, "b") on [a] gives value [b] and originalValue
		// [a].
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.MODIFIED, element, o));
		return o;
	}

	public void add(int index, T element) {
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ABOUT_TO_ADD, element));
		super.add(index, element);
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ADDED, element));
	}

	public T remove(int index) {
		List<T> lRemoved = new ArrayList<T>();
		// get runs first, so an index out of range throws before any event fires, and the element
		// is captured while it is still in the list.
		lRemoved.add(get(index));
		
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ABOUT_TO_REMOVE, lRemoved));
		T o = super.remove(index);
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, lRemoved));
		return o;
	}

	public boolean retainAll(Collection c) {
		// Compute those that are removed:
		List<T> lRemoved = new ArrayList<T>(this);
		// Example: the list [a,b,a,c] retained against [b] leaves lRemoved as [a,a,c], which both
		// events carry.
		lRemoved.removeAll(c);
		
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ABOUT_TO_REMOVE, lRemoved));
		boolean b = super.retainAll(c);
		fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, lRemoved));
		return b;
	}

	public void addCollectionListener(CollectionListener l) {
		// Registering the same listener twice keeps one entry, so it is notified once per event.
		if (!iListeners.contains(l))
			iListeners.add(l);
	}

	public void removeCollectionListener(CollectionListener l) {
		iListeners.remove(l);
	}

	protected void fireCollectionEvent(CollectionEvent e) {
		// Iterating a copy lets a listener add or remove listeners inside collectionChanged
		// without a ConcurrentModificationException; such changes take effect from the next event.
		Iterator i = new ArrayList<CollectionListener>(iListeners).iterator();
		while (i.hasNext()) {
			CollectionListener lCollectionListener = (CollectionListener) i.next();
			// null entries are skipped.
			if (lCollectionListener != null)
				lCollectionListener.collectionChanged(e);
		}
	}

	public Object getObservedCollection() {
		return this;
	}
}
