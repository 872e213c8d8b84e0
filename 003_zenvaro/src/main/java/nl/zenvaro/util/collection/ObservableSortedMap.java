/*
 * TreeMap that tells registered CollectionListeners about changes with events that carry only a
 * type code, no keys or values. put and putAll always fire ADDED after the change, even when a key
 * only got a new value. clear always fires REMOVED, also on an empty map.
 */
package nl.zenvaro.util.collection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Same event rules as ObservableMap: no entry data; remove fires only when the key was present.
 */
public class ObservableSortedMap extends TreeMap implements ObservableCollection {
	
	protected ArrayList listeners = new ArrayList();
	
	public ObservableSortedMap() {
		super();
	}
	
	public ObservableSortedMap(Comparator c) {
		super(c);
	}
	
	public ObservableSortedMap(Map m) {
		super(m);
	}
	
	public ObservableSortedMap(SortedMap m) {
		super(m);
	}
	
	public Object put(Object key, Object value) {
		Object o = super.put(key, value);
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED));
		return o;
	}
	
	public Object remove(Object key) {
		boolean b = containsKey(key);
		Object o = super.remove(key);
		// Fires only when the key was present.
		if (b)
			fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
		return o;
	}
	
	public void putAll(Map t) {
		super.putAll(t);
		// TreeMap.putAll can hand entries to put one by one, so listeners may also get one ADDED
		// per entry before this one.
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.ADDED));
	}
	
	public void clear() {
		super.clear();
		fireCollectionEvent(new CollectionEvent(this, CollectionEvent.REMOVED));
	}
	
	public void addCollectionListener(CollectionListener l) {
		// Duplicates are refused by equals, so a listener registered twice is notified once.
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeCollectionListener(CollectionListener l) {
		listeners.remove(l);
	}
	
	protected void fireCollectionEvent(CollectionEvent e) {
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
