package nl.zenvaro.util.collection;

import java.util.Comparator;

/**
 * An interface which ensures that a Collection has a comparator.
 * 
 * @param <T> The type on which the collection has a order.
 */
public interface SortedCollection<T> {
	/**
	 * Get the comparator of a collection.
	 * @return the comparator
	 */
	public Comparator<? super T> getComparator();
	
	/**
	 * Set the comparator for a collection.
	 * @param comparator
	 */
	public void setComparator(Comparator<? super T> comparator);
}
