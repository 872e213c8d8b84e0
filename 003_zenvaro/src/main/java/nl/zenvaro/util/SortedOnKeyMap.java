package nl.zenvaro.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A class that implements an order dependent HashMap. The item's are sorted on
 * the key value when the put method is used. Additional put methods (putBefore)
 * and remove methods are also implemented
 */
public class SortedOnKeyMap implements Map, Cloneable, Serializable
{
    /**
     * @serial
     */
    private ArrayList list = null;

    private Comparator iComparator = null;

    /** Constructor */
    public SortedOnKeyMap()
    {
        list = new ArrayList();
    }

    /** Constructor */
    public SortedOnKeyMap( Comparator comparator )
    {
        list = new ArrayList();
        iComparator = comparator;
        // The key set is rebuilt here because the field initializer runs before this constructor
        // body, when iComparator is still null.
        iKeySet = new SortedSet( iComparator ); // Construct AFTER the comparator is initialized
    }

    public SortedOnKeyMap( int capacity )
    {
        list = new ArrayList( capacity );
    }

    public SortedOnKeyMap( Map map )
    {
        list = new ArrayList();
        putAll( map );
    }

    /** Construct a Comparator based on the key of the entries. The comparisson is based on the comparator for the keys */
    private Comparator iToKeyComparator = new Comparator()
    {
        public int compare( Object o1, Object o2 )
        {
            return iComparator.compare( ((KeyValueMapEntry)o1).getKey(), ((KeyValueMapEntry)o2).getKey() );
        }
    };

    /** @see java.util.Map#entrySet() */
    public Set entrySet()
    {
        // A read-only view on the entries, so it follows their sorted order as keySet and values do
        return Collections.unmodifiableSet( new AbstractSet()
        {
            public Iterator iterator() { return list.iterator(); }
            public int size() { return list.size(); }
        } );
    }

    private boolean objectsAreEqual( Object k1, Object k2 )
    {
        return (k1 == null && k2 == null) || (k1 != null && k2 != null && k1.equals( k2 ));
    }

    /**
     * Put and become sorted at the key
     */
    public Object put( Object key, Object value )
    {
        // Finding an existing key is a linear scan using equals, independent of the comparator; a
        // match replaces the value in place without re-sorting.
        Object oldValue = null;

        // Walk through all entries to see if the key match, if so, replace value
        Iterator entries = list.iterator();

        while (entries.hasNext())
        {
            Map.Entry entry = (Map.Entry)entries.next();
            if (objectsAreEqual( key, entry.getKey() ))
            {
                oldValue = entry.getValue();
                entry.setValue( value );

                return oldValue;
            }
        }

        // No value found, so add it
        KeyValueMapEntry lKeyValueMapEntry = new KeyValueMapEntry( key, value );
        list.add( lKeyValueMapEntry );

        // Resort the entire list
        if (iComparator != null)
        {
            // The whole list is re-sorted on every new key, so each insert costs O(n log n).
            Collections.sort( list, iToKeyComparator );
        }

        iKeySet.add( key );

        return oldValue;
    }

    public Object putBefore( Object refKey, Object key, Object value )
    {
        Object lOldValue = null;

        // An existing key is removed first so putBefore can move it. Its old value is what gets
        // returned.
        if (keySet().contains( key ))
        {
            lOldValue = remove( key );
        }

        // refKey is looked up after the removal, so using the same key as refKey removes it and
        // then fails with IllegalArgumentException.
        int lIdx = find( refKey );
        if (lIdx < 0)
        {
            throw new IllegalArgumentException( "Reference key does not exist in the collection: " + refKey );
        }
        else
        {
            KeyValueMapEntry lKeyValueMapEntry = new KeyValueMapEntry( key, value );
            // The entry is inserted just before refKey, but a set comparator re-sorts it
            // afterwards, overriding the requested position.
            list.add( lIdx, lKeyValueMapEntry );

            // Resort the entire list
            if (iComparator != null)
            {
                Collections.sort( list, iToKeyComparator );
            }

            iKeySet.add( key );
        }

        return lOldValue;
    }

    public Object remove( Object key )
    {
        int lIdx = find( key );

        if (lIdx < 0)
        {
            return null;
        }
        else
        {
            // Values have to be removed
            iKeySet.remove( key );
            KeyValueMapEntry lKeyValueMapEntry = (KeyValueMapEntry)list.remove( lIdx );

            return lKeyValueMapEntry.getValue();
        }
    }

    /** @see java.util.Map#keySet() */
    public Set keySet()
    {
        return Collections.unmodifiableSet( iKeySet );
    }
    /** Set of keys used for efficiency. */
    Set iKeySet = new SortedSet( iComparator );

    /**
     * Returns the list position of the first entry whose key equals the given key (null matches
     * null), or -1 when there is none.
     */
    public int find( Object key )
    {
        int lIdx = 0;

        // Walk through all entries to see if the key match, if so, return it's index
        Iterator lIter = list.iterator();
        while (lIter.hasNext())
        {
            Map.Entry entry = (Map.Entry)lIter.next();
            if (objectsAreEqual( key, entry.getKey() ))
            {
                return lIdx;
            }
            else
            {
                lIdx++;
            }
        }

        // Not found element
        return -1;
    }

    /**
     * Returns the position of the first entry with an equal value. Duplicate values make later
     * entries unreachable by this method.
     */
    public int findValue( Object value )
    {
        int lIdx = 0;

        // Walk through all entries to see if the value match, if so, return it's index
        Iterator lIter = list.iterator();
        while (lIter.hasNext())
        {
            Map.Entry entry = (Map.Entry)lIter.next();
            if (objectsAreEqual( value, entry.getValue() ))
            {
                return lIdx;
            }
            else
            {
                lIdx++;
            }
        }

        // Not found element
        return -1;
    }

    @Override
    public void clear()
    {
        list.clear();
        iKeySet.clear();
    }

    public boolean containsKey( Object key )
    {
        return (find( key ) >= 0);
    }

    public boolean containsValue( Object value )
    {
        return (findValue( value ) >= 0);
    }

    public Object get( Object key )
    {
        int i = find( key );
        return (i < 0) ? null : ((KeyValueMapEntry)list.get( i )).getValue();
    }

    /** @see java.util.Map#isEmpty() */
    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    /**
     * Entries go through put one at a time, so with a comparator the list is re-sorted once per
     * new key.
     */
    public void putAll( Map t )
    {
        Iterator lIter = t.entrySet().iterator();
        while (lIter.hasNext())
        {
            Map.Entry lEntry = (Map.Entry)lIter.next();
            put( lEntry.getKey(), lEntry.getValue() );
        }
    }

    public int size()
    {
        return list.size();
    }

    /** @see java.util.Map#values() */
    public Collection values()
    {
        // A read-only view on the entries, so it follows their order and replaced values
        return new AbstractList()
        {
            public Object get( int pIdx ) { return ((Map.Entry)list.get( pIdx )).getValue(); }
            public int size() { return list.size(); }
        };
    }

    public String toString()
    {
        StringBuffer lStringBuffer = new StringBuffer();
        lStringBuffer.append( "{" );

        for (int i = 0; i < list.size(); i++)
        {
            if (i != 0)
            {
                lStringBuffer.append( " , " );
            }

            KeyValueMapEntry lKeyValueMapEntry = (KeyValueMapEntry)list.get( i );
            lStringBuffer.append( lKeyValueMapEntry.getKey() );
            lStringBuffer.append( " = " );
            lStringBuffer.append( lKeyValueMapEntry.getValue() );
        }

        lStringBuffer.append( "}" );

        return lStringBuffer.toString();
    }
}
