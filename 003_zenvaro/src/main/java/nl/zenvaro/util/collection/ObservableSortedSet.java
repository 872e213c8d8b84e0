package nl.zenvaro.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Same event rules as ObservableSet: no element data; add, remove and clear fire only when the
 * set changed, the batch methods whatever the return value is.
 */
public class ObservableSortedSet extends TreeSet implements ObservableCollection {

	protected ArrayList listeners = new ArrayList();
	
	public ObservableSortedSet() {
		super();
	}
	
	public ObservableSortedSet(Comparator c) {
		super(c);
	}
	
	public ObservableSortedSet(Collection c) {
		super(c);
	}
	
	public ObservableSortedSet(SortedSet s) {
		super(s);
	}
	
	public boolean add(Object o) {
		boolean b = super.add(o);
		// Fires only when o was not already present.
		if (b)
			fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED));
		return b;
	}
	
	public boolean remove(Object o) {
		boolean b = super.remove(o);
		// Fires only when o was in the set.
		if (b)
			fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
		return b;
	}
	
	public boolean addAll(Collection c) {
		boolean b = super.addAll(c);
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED));
		return b;		
	}
	
	public boolean removeAll(Collection c) {
		boolean b = super.removeAll(c);
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
		return b;
	}
	
	public void clear() {
		boolean b = !isEmpty();
		super.clear();
		if (b)
			fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
	}
	
	public boolean retainAll(Collection c) {
		boolean b = super.retainAll(c);
		// Reported as REMOVED, because retainAll can only drop elements.
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
		return b;
	}
	
	public void addCollectionListener(CollectionListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeCollectionListener(CollectionListener l) {
		listeners.remove(l);
	}
	
	protected void fireCollectionEvent(CollectionEvent e) {
		// Changing registrations inside a callback causes ConcurrentModificationException.
		if (listeners == null) // the copy constructors add before the field is set
			return;
		Iterator i = listeners.iterator();
		while (i.hasNext())
			((CollectionListener) i.next()).collectionChanged(e);
	}

	public Object getObservedCollection() {
		return this;
	}
}
