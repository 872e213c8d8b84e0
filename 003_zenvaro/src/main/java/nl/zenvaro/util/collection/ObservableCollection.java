package nl.zenvaro.util.collection;

/**
 * Any Collection class implementing this interface can be observed by a
 * CollectionListener.
 */
public interface ObservableCollection<T> {
	/**
	 * Add a collection listener to this collection.
	 * @param l The collection listener
	 */
	public void addCollectionListener(CollectionListener<T> l);

	/**
	 * Remove a collection listener from this collection.
	 * @param l The collection listener
	 */
	public void removeCollectionListener(CollectionListener<T> l);

	/**
	 * Every implementation shown returns itself.
	 */
	public Object getObservedCollection();
}
