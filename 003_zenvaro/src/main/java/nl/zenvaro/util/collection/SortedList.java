package nl.zenvaro.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import nl.zenvaro.util.CollectionUtil;

import org.apache.log4j.Logger;

/**
 * <p>Usage Constraints:</p>
 * <ul>
 * 	<li>DON'T: create this class with a Comparator that is out of sync! This may cause items remaining in the collection even after removal.</li>
 * 	<li>DON'T: add items that result in 0 with the comparator! This also may cause items remaining in the collection even after removal.</li>
 * </ul> 
 * 
 * <p>
 * 	The constraints in the previous paragraph will possibly result in unexpected behavior when using the 
 * 	collection but this constraints will not result in an exception!
 * </p>
 */
public class SortedList <T> extends ArrayList<T> implements SortedCollection<T>{
	private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
	Logger log4j = Logger.getLogger(SortedList.class.getName());
	private Comparator<? super T> iComparator;
	
	/**
	 * Create a SortedList kept in the order of the given Comparator
	 */
	public SortedList(Comparator<T> comparator) {
		setComparator(comparator);
	}
	
	@Override
	public Comparator<? super T> getComparator() {
		return iComparator;
	}
	
	@Override
	public void setComparator(Comparator<? super T> comparator) {
		// Re-sorts the existing contents under the new comparator: copy, clear, then re-add
		// through add(). add() reads the comparator, so it must be assigned first.
		iComparator = comparator;
		List<T> lTmpList = (List<T>) clone();

		clear();
		addAll(lTmpList);
	}
	
	@Override
	public boolean add(T o) {
		// Inserts at the binary-search position, which keeps the list sorted; always returns true.
		super.add(CollectionUtil.binaryFindInsertLocation(this, o, getComparator()), o);
		return true;
	}
	
	@Override
	public void add(int idx, T o) {
		throw new IllegalArgumentException("A sorted collection does not allowed forced add");
	}
	
	@Override
	public T set(int idx, T o) {
		throw new IllegalArgumentException("A sorted collection does not allowed forced add");
	}

	@Override
	public boolean addAll(Collection <? extends T> c) {
		boolean lAllIsOk = true;
		
		// Stops at the first false, but add() never returns false, so every element gets added.
		for (Iterator<? extends T> lIterator = c.iterator(); lIterator.hasNext() && lAllIsOk; ) {
			lAllIsOk &= (add(lIterator.next()));
		}
		return lAllIsOk;
	}

	@Override
	public boolean addAll(int idx, Collection <? extends T> c) {
		throw new IllegalArgumentException("A sorted collection does not allowed forced add");
	}
	
	@Override
	public int indexOf(Object o) {
		// Matches by comparator, not equals(). When absent the result is negative, -(insertion
		// point) - 1.
		return Collections.binarySearch(this, o, (Comparator<Object>) getComparator());
	}
	
	@Override
	public boolean remove(Object o) {
		int lIdx = indexOf(o);
		if (lIdx < 0) return false;
		super.remove(lIdx);
		
		return true;
	}
	
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean lModified = false;
		
		for (Iterator<?> lIterator = c.iterator(); lIterator.hasNext(); ) {
			// Each element of c removes at most one entry.
			lModified |= (remove(lIterator.next()));
		}
		
		return lModified;
	}
	
}
