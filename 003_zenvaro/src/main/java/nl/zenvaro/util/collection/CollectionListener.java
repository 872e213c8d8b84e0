/*
 * Callback that receives each CollectionEvent an observable collection fires.
 */
package nl.zenvaro.util.collection;

public interface CollectionListener<T> {
	public void collectionChanged(CollectionEvent<T> event);
}
