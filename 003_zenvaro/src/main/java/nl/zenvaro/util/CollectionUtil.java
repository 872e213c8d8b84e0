package nl.zenvaro.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import nl.zenvaro.util.collection.ObservableList;
import nl.zenvaro.util.collection.ObservableMap;
import nl.zenvaro.util.collection.ObservableSet;
import nl.zenvaro.util.collection.ObservableSortedMap;
import nl.zenvaro.util.collection.ObservableSortedSet;

/**
 * Collection utility functions
 *
 */
public class CollectionUtil {

	private static final long serialVersionUID = 1L;

	/** Wraps a list into ObservableList */
	public static List observableList(List l)
	{
		return new ObservableList(l);
	}

	/** Wraps a Set into a ObservableSet */
	public static Set observableSet(Set s)
	{
		return new ObservableSet(s);
	}

	/** Wraps a SortedSet into a ObservableSortedSet */
	public static SortedSet observableSortedSet(SortedSet s)
	{
		return new ObservableSortedSet(s);
	}

	/** Wraps a Map into a ObservableMap */
	public static Map observableMap(Map m)
	{
		return new ObservableMap(m);
	}

	/** Wraps a SortedMap into a ObservableSortedMap */
	public static SortedMap observableSortedMap(SortedMap m)
	{
		return new ObservableSortedMap(m);
	}

	/** Adds the Key/Value pairs to the given Map and returns it */
	public static Map addAll(Map map, String keyValues)
    {
        // Tokenize the pairs (using ,)
        String[] lPairs = StringUtil.tokenizeDelimitedToArray(keyValues, ",");

        // Tokenize the key/value pairs and put them into the map
        for (int i = 0; i < lPairs.length; i++)
        {
            String lPair = lPairs[i];
            // Each pair must contain "=>"; a pair without it leaves no second token and indexing
            // [1] throws ArrayIndexOutOfBoundsException. Example: "a=>1, b=>null" puts a→"1" and
            // b→null.
            String[] lKeyValue = StringUtil.tokenizeDelimitedToArray(lPair, "=>");

            String lKey = lKeyValue[0].trim();

            // The literal text "null" becomes a real null key or value, so the string "null"
            // itself cannot be stored.
            if ("null".equals(lKey)) lKey = null;

			String lValue = lKeyValue[1].trim();

			if ("null".equals(lValue)) lValue = null;

			map.put(lKey, lValue);
        }

        return map;
    }

	/** Puts a key/value pair into a given map */
	public static Map put(Map map, Object key, Object value)
	{
		map.put(key, value);
		return map;
	}

	/** Creates and returns a Map containing the Key/Value pairs */
	public static Map createMap(String keyValues)
	{
		// LinearMap is used here, and the m(...) overload uses it too.
		Map lMap = new LinearMap();
		return addAll(lMap, keyValues);
	}

	/**
	 * Returns a String form of the given map.
	 * TODO Improve this.
	 */
	public static String toString(Map m)
	{
		StringBuffer buf = new StringBuffer();
		buf.append("[");

		Iterator i = m.entrySet().iterator();

		// hasNext is read before each entry so the separator goes only between entries: {a=1,b=2}
		// gives "[a=>1, b=>2]".
		for (boolean hasNext = i.hasNext(); hasNext; )
		{
			Map.Entry e = (Map.Entry) i.next();
			Object key = e.getKey();
			Object value = e.getValue();

			if (key == null)
				buf.append("null");
			else
			if (key == m)
				buf.append("(...)");
			else
			if (key.getClass().isArray() && key instanceof Object[])
				buf.append(ArrayUtil.deepToString((Object[]) key));
			else
			if (key instanceof Map)
				buf.append(toString((Map) key));
			else
			if (key instanceof Calendar)
				buf.append(CalendarUtil.quickFormatCalendar((Calendar) key));
			else
				buf.append(key);

			buf.append("=>");

			if (value == null)
				buf.append("null");
			else
			if (value == m)
				buf.append("(...)");
			else
			if (value.getClass().isArray() && value instanceof Object[])
				buf.append(ArrayUtil.deepToString((Object[]) value));
			else
			if (value instanceof Map)
				buf.append(toString((Map) value));
			else
			if (value instanceof Calendar)
				buf.append(CalendarUtil.quickFormatCalendar((Calendar) value));
			else
				buf.append(value);

			hasNext = i.hasNext();

			if (hasNext) buf.append(", ");
		}

		buf.append("]");

		return buf.toString();
	}

	/**
	 * Comparison function that puts null at least value
	 */
	public static int compareForNull(Object o1, Object o2)
	{
		/* Handle null */

		// both null?
		if (o1 == null && o2 == null) return 0;

		// o2 null and not o1?
		if (o1 != null && o2 == null) return 1;

		// o1 null and not o2?
		if (o1 == null && o2 != null) return -1;

		// return undefined
		return Integer.MIN_VALUE;
	}

	/**
	 * The list must already be sorted by comparator. Returns an index in 0..size; on an equal
	 * element it returns that element's position. Example: [1,3,5] inserting 4 gives 2.
	 */
	public static int binaryFindInsertLocation(List list, Object o, Comparator comparator)
	{
		int lLoIdx = 0;
		int	lHiIdx = list.size() - 1;
		int lInsertIdx = list.size() == 0 ? 0 : -1;

		while (lInsertIdx == -1)
		{
			// The midpoint can overflow only for sizes near Integer.MAX_VALUE.
			int lIdx = (lLoIdx + lHiIdx) / 2;

			Object lIdxObject = list.get(lIdx);

			int lCompareResult = comparator.compare(o, lIdxObject);

			if (lCompareResult == 0)
			{
				lInsertIdx = lIdx;
			}

			// When the range has shrunk to one slot, or crossed after lHiIdx = lIdx - 1, this
			// decides the final position; a value smaller than every element ends at 0.
			if ((lHiIdx - lLoIdx) <= 0 && lCompareResult <= 0)
			{
				lInsertIdx = lLoIdx;
			}

			if ((lHiIdx - lLoIdx) <= 0 && lCompareResult > 0)
			{
				lInsertIdx = lHiIdx + 1;
			}

			// Equal
			if (lCompareResult == 0)
			{
				lInsertIdx = lIdx;
			}
			// idx was larger, hence we can skip the left side
			else
			if (lCompareResult > 0)
			{
				lLoIdx = lIdx + 1;
			}
			// idx was smaller, hence we can skip the right side
			else
			if (lCompareResult < 0)
			{
				lHiIdx = lIdx - 1;
			}
		}

		return lInsertIdx;
	}

	/**
	 * Appends a null at the end of the collection and returns the result as a list
	 */
	public static Collection appendNull(Collection c)
	{
		List l = new ArrayList();
		l.addAll(c);

		l.add(null);

		return l;
	}

	/**
	 * Prepends a null before the collection and returns the result as a list
	 */
	public static Collection prependNull(Collection c)
	{
		List l = new ArrayList();

		l.add(null);
		l.addAll(c);

		return l;
	}

	/** Returns the given array as a List */
	public static List asList(Object[] objects)
	{
		List lList = new ArrayList();
		for (int i = 0; i < objects.length; i++)
		{
			lList.add(objects[i]);
		}
		return lList;
	}

	/**
	 * Utility method to convert arrays (or better var args) to a List.
	 *
	 * TODO Change to asList()
	 */
	public static <T> List<T> toList(final T... arr)
	{
		List<T> list;
		list = new ArrayList<T>();
		for (T t : arr)
		{
			list.add(t);
		}
		return list;
	}

	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Cloned a list, clears the original and returns the clone
	 */
	public static <T> List<T> createNewArrayListAndClearOriginal(final List<T> list)
	{
		List<T> lNewList;
		// Locks on the list itself so copy and clear happen together for callers that also
		// synchronise on it, such as Collections.synchronizedList wrappers.
		synchronized (list)
		{
			lNewList = new ArrayList<T>(list);
			list.clear();
		}

		return lNewList;
	}

    /** Returns the var args as an array */
    public static <T> T[] a(final T... params)
    {
        // Returns the varargs array itself, not a copy.
        return params;
    }

    /** Returns the var args as a list */
    public static <T> List<T> l(final T... params)
    {
    	final List<T> lList;
    	lList = GenericsUtil.newArrayList();
    	for (final T lT : params)
		{
			lList.add(lT);
		}
    	return lList;
    }

    /** Puts the alternating keys and values into the given map */
    public static <K, V> Map<K, V> m(final Map<K, V> map, final Object... params)
    {
        // Arguments alternate key, value; an odd count leaves the last key pending and it is
        // silently dropped.
        boolean lKey = false;
        K lWaitingKey = null;

		for (final Object lKeyOrValue : params)
		{
			if (lKey == false)
			{
				lWaitingKey = (K) lKeyOrValue;
				lKey = true;
			}
			else
			{
				map.put(lWaitingKey, (V) lKeyOrValue);
				lKey = false;
			}
		}

		return map;
    }

    /** Creates a map from the alternating keys and values */
    public static <K, V> Map<K, V> m(final Object... params)
    {
        return CollectionUtil.<K, V>m(new LinearMap<K, V>(), params);
    }

    //-----------------------------------------------------------------------------------------------------------------
}
