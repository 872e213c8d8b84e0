/*
 * Map whose entry set stays ordered by ascending value, with null values first, instead of by key.
 * put drops any entries with the same key, then finds the insert position by binary search over
 * the values, so the set stays sorted as long as it is changed only through put and remove. Key
 * lookups inherited from AbstractMap scan the entry set in value order. Values must be Comparable
 * with each other.
 */
package nl.zenvaro.util;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ValueSortedMap extends AbstractMap
{
   /**
    * Holds the entries in value order; entrySet hands out this same object, so iterating the map
    * walks the entries in value order.
    */
   private LinearSet set;

   public ValueSortedMap()
   {
      set = new LinearSet();
   }

   public ValueSortedMap(int capacity)
   {
      set = new LinearSet(capacity);
   }

   /**
    * AbstractMap's putAll calls put for each entry, so every entry of the given map is placed by
    * its value.
    */
   public ValueSortedMap(Map map)
   {
      set = new LinearSet();

      putAll(map);
   }

   /**
    * Null sorts below any non-null value, and two nulls compare equal; otherwise the first value's
    * compareTo decides.
    */
   private int compareValue(Comparable k1, Comparable k2)
   {
      if(k1 == null && k2 == null)
         return 0;
      if(k1 != null && k2 == null)
         return 1;
      if(k1 == null && k2 != null)
         return -1;

      return k1.compareTo(k2);
   }

   public Set entrySet()
   {
      return set;
   }

   /**
    * Null-safe key equality: a null key matches only a null key.
    */
   private boolean keysMatch(Object k1, Object k2)
   {
      return (k1 == null && k2 == null) || (k1 != null && k2 != null && k1.equals(k2));
   }

   /**
    * Demo that prints the entries after each put; each listing is in value order, so "8"="@" ends
    * up first and "7"="B" lands just before "3"="B".
    */
   public static void main(String[] args)
   {
      Map lMap = new ValueSortedMap();

      lMap.put("1", "C");
      Iterator lIter = null;

      lIter = lMap.entrySet().iterator();
      while(lIter.hasNext())
      {
         Map.Entry lEntry = (Map.Entry)lIter.next();

         System.err.println(lEntry.getKey() + "=" + lEntry.getValue());
      }
      System.err.println("----");

      lMap.put("2", "A");
      lIter = lMap.entrySet().iterator();
      while(lIter.hasNext())
      {
         Map.Entry lEntry = (Map.Entry)lIter.next();

         System.err.println(lEntry.getKey() + "=" + lEntry.getValue());
      }
      System.err.println("----");

      lMap.put("3", "B");
      lIter = lMap.entrySet().iterator();
      while(lIter.hasNext())
      {
         Map.Entry lEntry = (Map.Entry)lIter.next();

         System.err.println(lEntry.getKey() + "=" + lEntry.getValue());
      }
      System.err.println("----");

      lMap.put("4", "F");
      lIter = lMap.entrySet().iterator();
      while(lIter.hasNext())
      {
         Map.Entry lEntry = (Map.Entry)lIter.next();

         System.err.println(lEntry.getKey() + "=" + lEntry.getValue());
      }
      System.err.println("----");

      lMap.put("5", "E");
      lIter = lMap.entrySet().iterator();
      while(lIter.hasNext())
      {
         Map.Entry lEntry = (Map.Entry)lIter.next();

         System.err.println(lEntry.getKey() + "=" + lEntry.getValue());
      }
      System.err.println("----");

      lMap.put("6", "D");
      lIter = lMap.entrySet().iterator();
      while(lIter.hasNext())
      {
         Map.Entry lEntry = (Map.Entry)lIter.next();

         System.err.println(lEntry.getKey() + "=" + lEntry.getValue());
      }
      System.err.println("----");

      lMap.put("7", "B");
      lIter = lMap.entrySet().iterator();
      while(lIter.hasNext())
      {
         Map.Entry lEntry = (Map.Entry)lIter.next();

         System.err.println(lEntry.getKey() + "=" + lEntry.getValue());
      }
      System.err.println("----");

      lMap.put("8", "@");
      lIter = lMap.entrySet().iterator();
      while(lIter.hasNext())
      {
         Map.Entry lEntry = (Map.Entry)lIter.next();

         System.err.println(lEntry.getKey() + "=" + lEntry.getValue());
      }
      System.err.println("----");

      lMap.put("9", "G");
      lIter = lMap.entrySet().iterator();
      while(lIter.hasNext())
      {
         Map.Entry lEntry = (Map.Entry)lIter.next();

         System.err.println(lEntry.getKey() + "=" + lEntry.getValue());
      }
      System.err.println("----");
   }

   public Object put(Object key, Object value)
   {
      //check for existing key
      Iterator entries = set.iterator();
      Object oldValue = null;

      // The loop does not stop at the first match, so every entry with this key is removed and
      // oldValue ends up as the value of the last one seen.
      while(entries.hasNext())
      {
         Map.Entry entry = (Map.Entry)entries.next();

         if(keysMatch(key, entry.getKey()))
         {
            oldValue = entry.getValue();

            entries.remove();
         }
      }

      //find the position to insert the new element
      int min = 0;
      int max = set.size() - 1;
      // Binary search for the lowest position whose value is not below the new value; an equal
      // value sends the search left, so a new entry goes before existing equal values. Example
      // with values [A, C] and new B: pos 0 gives B > A so min = 1; pos 1 gives B < C so max = 0;
      // the loop ends and B is inserted at 1.
      while(min <= max)
      {
         int pos = ((max - min) / 2) + min;
         Map.Entry entry = (Map.Entry)set.get(pos);
         // The casts throw ClassCastException when a value is not Comparable.
         int compare = compareValue((Comparable)value, (Comparable)entry.getValue());

         if(compare <= 0)
            max = pos - 1;
         if(compare > 0)
            min = pos + 1;
      }

      // min is now the insert position, from 0 for the smallest value up to size() for the
      // largest.
      set.add(min, new KeyValueMapEntry(key, value));

      return oldValue;
   }

   public Object remove(Object key)
   {
      Iterator entries = set.iterator();
      Object oldValue = null;

      while(entries.hasNext())
      {
         Map.Entry entry = (Map.Entry)entries.next();

         if(keysMatch(key, entry.getKey()))
         {
            oldValue = entry.getValue();

            // Only the first match is removed; the loop breaks right after the set is changed
            // outside the iterator.
            set.remove(entry);

            break;
         }
      }

      return oldValue;
   }
}
