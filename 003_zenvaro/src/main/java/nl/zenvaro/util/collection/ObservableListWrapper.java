/*
 * List that forwards every call to the list given to its constructor and fires CollectionEvents
 * for the changes made through it. It sends no ABOUT_TO events: it first calls the backing list,
 * then fires ADDED, REMOVED or MODIFIED, with one event per element for the batch operations.
 * Reads, iterators and subList go straight to the backing list, so changes made there or through
 * them fire nothing.
 */
package nl.zenvaro.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ObservableListWrapper<T> implements List<T>, ObservableCollection<T> {
	private List<T> list;
	
	public ObservableListWrapper(List<T> list) {
		this.list = list;
	}
	
	protected ArrayList<CollectionListener<T>> listeners = new ArrayList<CollectionListener<T>>();

	public void addCollectionListener(CollectionListener<T> l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeCollectionListener(CollectionListener<T> l) {
		listeners.remove(l);
	}
	
	protected void fireCollectionEvent(CollectionEvent<T> e) {
		// The live listener list is iterated, so a listener must not add or remove listeners
		// inside collectionChanged, or the loop throws ConcurrentModificationException.
		Iterator i = listeners.iterator();
		while (i.hasNext())
			((CollectionListener<T>) i.next()).collectionChanged(e);
	}

	public Object getObservedCollection() {
		return this;
	}
	
	public void add(int index, T element) {
        list.add(index, element);
        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ADDED, element));
    }

	public boolean add(T o) {
		boolean b = list.add(o);
        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ADDED, o));
		return b;
	}

	public boolean addAll(int index, Collection c) {
		boolean b = list.addAll(index, c);
		// One ADDED event per element of c, in c's iteration order, after all of them were
		// inserted.
		for (Iterator lIter=c.iterator(); lIter.hasNext();) 
	        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ADDED, (T)lIter.next()));
		return b;
	}
	
	public boolean addAll(Collection c) {
		boolean b = list.addAll(c);
		for (Iterator lIter=c.iterator(); lIter.hasNext();) 
	        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.ADDED, (T)lIter.next()));
		return b;
	}

	public void clear() {
		// The copy is taken before clearing so each removed element can still be reported; an
		// empty list fires nothing.
		Collection c = new ArrayList(list);
		list.clear();
		for (Iterator lIter=c.iterator(); lIter.hasNext();) 
	        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, (T)lIter.next()));
	}

	public boolean contains(Object o) {
		return list.contains(o);
	}

	public boolean containsAll(Collection<?> c) {
		return list.containsAll(c);
	}

	public boolean equals(Object obj) {
		return list.equals(obj);
	}

	public T get(int index) {
		return list.get(index);
	}
	
	public int hashCode() {
		return list.hashCode();
	}

	public int indexOf(Object o) {
		return list.indexOf(o);
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public Iterator iterator() {
		return list.iterator();
	}

	public int lastIndexOf(Object o) {
		return list.lastIndexOf(o);
	}

	public ListIterator listIterator() {
		return list.listIterator();
	}

	public ListIterator listIterator(int index) {
		return list.listIterator(index);
	}

	public T remove(int index) {
		T o = list.remove(index);
        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, o));
		return o;
	}

	public boolean remove(Object o) {
		boolean b = list.remove(o);
		// Nothing fires when list.remove returns false, for example when o is absent.
		if (b)
	        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, (T)o));
		return b;
	}

	public boolean removeAll(Collection c) {
		// Works on a copy, so the caller's collection is left as it is.
		List l = new ArrayList<T>(c);
		// drop the elements that are not in the list, so only real removals are reported
		for (Iterator lIter=l.iterator(); lIter.hasNext();) {
			T o = (T) lIter.next();
			// Example: list [a,b] and c [b,x] leave l as [b], so one REMOVED event for b follows.
			if (!list.contains(o))
				lIter.remove();
		}
		// The filtered l removes the same elements c would, since the dropped ones were absent
		// anyway.
		boolean b = list.removeAll(l);
		for (Iterator lIter=l.iterator(); lIter.hasNext();) 
	        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, (T)lIter.next()));
		return b;
	}

	public boolean retainAll(Collection c) {
		// l becomes the elements about to go; for example list [a,b,c] retained against [b] gives
		// REMOVED events for a and c.
		List l = new ArrayList<T>(list);
		l.removeAll(c);
		
		boolean b = list.retainAll(c);
		for (Iterator lIter=l.iterator(); lIter.hasNext();) 
	        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.REMOVED, (T)lIter.next()));
		return b;
	}

	public T set(int index, T element) {
		T o = list.set(index, element);
        // MODIFIED carries element as value and the replaced o as originalValue.
        fireCollectionEvent(new CollectionEvent<T>(this, CollectionEvent.MODIFIED, element, o));
		return o;
	}

	public int size() {
		return list.size();
	}

	public List subList(int fromIndex, int toIndex) {
		return list.subList(fromIndex, toIndex);
	}

	public Object[] toArray() {
		return list.toArray();
	}

	public Object[] toArray(Object[] a) {
		return list.toArray(a);
	}
	
	public String toString() {
		return list.toString();
	}

	public static void main(String args[]) {
		List l = new ArrayList();
		
		// Create observable list
		final ObservableListWrapper ol = new ObservableListWrapper(l);
		// Add our collection listener
		ol.addCollectionListener(new CollectionListener() {

			public void collectionChanged(CollectionEvent e) {
				// Prints for example "0: null -> [object1]" for an add and "2: [object2] ->
				// [object2a]" for the set below; originalValue is null except for MODIFIED.
				System.err.println(e.getType() + ": " + e.getOriginalValue() + " -> " + e.getValue());
			}
			
		});
		// From here on calls go through the wrapper; calls on the original ArrayList would fire no
		// events.
		l = ol;
		l.add("object1");
		l.add("object2");
		l.add("object3");
		l.set(1, "object2a");
		l.remove("object1");
		
		// Prints [object2a, object3] through the backing list's toString.
		System.out.println(l);
	}
}
