package nl.zenvaro.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Adapter that make an enumeration accessible as Iterator
 *
 */
public class EnumerationToIteratorAdapter<T> implements Iterator<T> , Iterable<T>
{
	private Enumeration<T> iEnumeration;
	
	public EnumerationToIteratorAdapter(Enumeration<T> pEnumeration)
	{
		iEnumeration = pEnumeration;
	}
	

	/** See description in the Iterator interface */
	public boolean hasNext()
	{
		return iEnumeration.hasMoreElements();
	}

	/** See description in the Iterator interface */
	public T next() 
	{
		// Checked explicitly so next() always throws NoSuchElementException as Iterator requires,
		// whatever the enumeration would do.
		if (!iEnumeration.hasMoreElements())
		{
			throw new NoSuchElementException( getClass().getName() + ".next() has no more elements");
		}
			
		return iEnumeration.nextElement();
	}

	/** See description in the Iterator interface */
	public void remove()
	{
		throw new UnsupportedOperationException(getClass().getName()+".remove() not implemented");
	}
	
	@Override
	public Iterator<T> iterator()
	{
		// Returns itself, so the object can feed only one for-each loop; a second iteration sees
		// no elements.
		return this;
	}

}
