/*
 * Implements EventList by forwarding every call to the BasicEventList passed to the constructor,
 * so the wrapper and that list always hold the same elements, listeners, publisher and lock. None
 * of the methods reads or changes the iDelayedEntity field.
 */
package org.welrito.swing.glazedlists;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.event.ListEventPublisher;
import ca.odell.glazedlists.util.concurrent.ReadWriteLock;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * EventList that delegates all operations to a BasicEventList.
 */
public class DelayedEventList<T> implements EventList<T> {
    
    // ------------------------------------------------------------------------
    // Main attributes
    // ------------------------------------------------------------------------

    protected BasicEventList<T> iBasicEventList = null;

    /**
     * The list is stored as given and not checked; a null here makes every later call throw
     * NullPointerException.
     */
    public DelayedEventList(BasicEventList<T> pBasicEventList) {
        iBasicEventList = pBasicEventList;
    }

    // ------------------------------------------------------------------------
    // Delayed
    // ------------------------------------------------------------------------

    protected T iDelayedEntity = null;
    
    // ------------------------------------------------------------------------
    // delegates
    // ------------------------------------------------------------------------

	@Override
	public void add(int index, T element) {
		// Every operation goes straight to iBasicEventList, the list given to the constructor.
		iBasicEventList.add(index, element);
	}

	/**
	 * The result is whatever the wrapped list reports, true when the element was appended.
	 */
	@Override
	public boolean add(T element) {
		return iBasicEventList.add(element);
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		return iBasicEventList.addAll(collection);
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> collection) {
		return iBasicEventList.addAll(index, collection);
	}

	/**
	 * Listeners are attached to the wrapped list, so they see changes made through this wrapper
	 * and also changes made on the wrapped list directly.
	 */
	@Override
	public void addListEventListener(ListEventListener<? super T> listChangeListener) {
		iBasicEventList.addListEventListener(listChangeListener);
	}

	@Override
	public void clear() {
		iBasicEventList.clear();
	}

	@Override
	public boolean contains(Object object) {
		return iBasicEventList.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> values) {
		return iBasicEventList.containsAll(values);
	}

	/**
	 * Disposing the wrapper disposes the wrapped list itself, which affects any other holder of
	 * that list.
	 */
	@Override
	public void dispose() {
		iBasicEventList.dispose();
	}

	/**
	 * Equality and hashCode both come from the wrapped list, so they stay consistent with each
	 * other and with List equality on its elements.
	 */
	@Override
	public boolean equals(Object object) {
		return iBasicEventList.equals(object);
	}

	@Override
	public T get(int index) {
		return iBasicEventList.get(index);
	}

	@Override
	public ListEventPublisher getPublisher() {
		return iBasicEventList.getPublisher();
	}

	/**
	 * Callers that lock through this wrapper and callers that lock the wrapped list share one
	 * lock, so guarding either one guards both.
	 */
	@Override
	public ReadWriteLock getReadWriteLock() {
		return iBasicEventList.getReadWriteLock();
	}

	@Override
	public int hashCode() {
		return iBasicEventList.hashCode();
	}

	@Override
	public int indexOf(Object object) {
		return iBasicEventList.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return iBasicEventList.isEmpty();
	}

	/**
	 * The iterator is the wrapped list's own, so changes made through it go to the wrapped list
	 * and reach its listeners.
	 */
	@Override
	public Iterator<T> iterator() {
		return iBasicEventList.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return iBasicEventList.lastIndexOf(object);
	}

	@Override
	public ListIterator<T> listIterator() {
		return iBasicEventList.listIterator();
	}

	@Override
	public ListIterator<T> listIterator(int index) {
		return iBasicEventList.listIterator(index);
	}

	@Override
	public T remove(int index) {
		return iBasicEventList.remove(index);
	}

	@Override
	public boolean remove(Object object) {
		return iBasicEventList.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return iBasicEventList.removeAll(collection);
	}

	@Override
	public void removeListEventListener(ListEventListener<? super T> listChangeListener) {
		iBasicEventList.removeListEventListener(listChangeListener);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return iBasicEventList.retainAll(collection);
	}

	@Override
	public T set(int index, T element) {
		return iBasicEventList.set(index, element);
	}

	@Override
	public int size() {
		return iBasicEventList.size();
	}

	/**
	 * The sublist is a view over a range of the wrapped list, not a copy.
	 */
	@Override
	public List<T> subList(int fromIndex, int toIndex) {
		return iBasicEventList.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray() {
		return iBasicEventList.toArray();
	}

	/**
	 * This method's own type parameter T hides the class's T, so the array's component type comes
	 * only from the argument.
	 */
	@Override
	public <T> T[] toArray(T[] array) {
		return iBasicEventList.toArray(array);
	}

	@Override
	public String toString() {
		return iBasicEventList.toString();
	}
    
    
}
