package nl.zenvaro.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A class that implements a SortedSet, without double values
 */
@SuppressWarnings(
    {
        "unchecked"
    }
)
public class SortedSet extends AbstractSet  implements Cloneable,Serializable
{
   /**
     * @serial
     */
     private List list;

    private Comparator iComparator = null;

    public SortedSet()
    {
        list = new ArrayList();
    }

    public SortedSet( Comparator comparator )
    {
        list = new ArrayList();
        iComparator = comparator;
    }

    public SortedSet( int capacity )
    {
        list = new ArrayList(capacity);
    }

    public SortedSet( Collection collection )
    {
        list = new ArrayList(collection);
    }

    /* Adds the element at the given position, unless it is already present */
    public boolean add( int pos, Object o )
    {
        if (list.contains(o))
            return false;
        else
        {
            list.add(pos, o);

            if( iComparator!=null )
            {
                Collections.sort( list, iComparator );
            }
            return true;
        }
    }

    /** @see java.util.Set#add(Object) */
    public boolean add( Object o )
    {
        if (list.contains(o))
            return false;
        else
        {
            list.add(o);

            if( iComparator!=null )
            {
                // The whole list is re-sorted after each add, so adding n elements costs O(n² log
                // n) in total.
                Collections.sort( list, iComparator );
            }
            return true;
        }
    }

    public boolean addAll( Collection c )
    {
        boolean lReturn = false;
        Iterator lIterator = c.iterator();
        while( lIterator.hasNext() )
        {
            // Every element is added, and the result is true if any element was added, as in
            // Collection.addAll.
            lReturn = add( lIterator.next() ) || lReturn;
        }
        return lReturn;
    }

    public Object clone()
    {
        // The copy is built through the Collection constructor and keeps the comparator, so later
        // adds are sorted too.
        SortedSet lClone = new SortedSet(this);
        lClone.iComparator = iComparator;
        return lClone;
    }

    public Object get(int pos)
    {
        return list.get(pos);
    }

    public Iterator iterator()
    {
        return list.iterator();
    }

    public boolean remove(Object o)
    {
        int index = list.indexOf(o);

        if (index == -1)
            return false;
        else
        {
            list.remove(index);
            return true;
        }
    }

    public int size()
    {
        return list.size();
    }
}
