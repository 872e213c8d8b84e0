package nl.zenvaro.util.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An Iterator that represents no objects.  You can execute the iterator, but
 * it won't yield any results.
 *
 */
public class NullIterator
	implements Iterator
{
	/**
	 * Return an iterator.  Does not need to be synchronized, because it is
	 * immutable.
	 *
	 * @return an iterator at the beginning of an empty list
	 */
	public static Iterator getIterator ()
	{
		// A single shared instance is returned because the iterator holds no state.
		return iterator;
	}

	/**
	 * Private constructor.
	 */
	private NullIterator ()
	{
	}

	/**
	 * Does not have a next.
	 *
	 * @return returns <code>false</code>
	 */
	public boolean hasNext ()
	{
		return false;
	}

	/**
	 * Always throws a NoSuchElementException, because there is no next element.
	 *
	 * @throws NoSuchElementException
	 */
	public Object next ()
	{
		throw new NoSuchElementException ("Null Iterator");
	}

	/**
	 * Always throws IllegalStateException, because there is nothing to remove.
	 *
	 * @throws IllegalStateException
	 */
	public void remove ()
	{
		throw new IllegalStateException ("Null Iterator");
	}

	/**
	 * Created once when the class is initialized, so getIterator never returns null.
	 */
	private static final Iterator iterator = new NullIterator ();
}
