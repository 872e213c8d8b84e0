/*
 * Adapts an Iterator to the Enumeration interface, with each call passed straight on to the
 * iterator.
 */
package nl.zenvaro.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Presents an Iterator as an Enumeration; the reverse of EnumerationToIteratorAdapter.
 */
public class IteratorToEnumerationAdapter<T> implements Enumeration<T> {
    private final Iterator<T> iIterator;

    public IteratorToEnumerationAdapter(Iterator<T> pIterator) {
        iIterator = pIterator;
    }

    public boolean hasMoreElements() {
        return iIterator.hasNext();
    }

    public T nextElement() {
        // Past the end, the iterator's own exception comes through unchanged.
        return iIterator.next();
    }
}
