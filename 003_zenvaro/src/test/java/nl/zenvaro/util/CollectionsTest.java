/*
 * Exercises the collection helpers through their public behaviour. The helpers are an LRU cache,
 * observable sets, lists and maps that report changes to a CollectionListener, comparators, maps
 * kept in key or value order, and a sorted list and set. Each test builds its own instances.
 * Listeners gather the events, or their types, in a local list so the test can assert the order
 * and count of reported changes.
 */
package nl.zenvaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.zenvaro.util.collection.CollectionEvent;
import nl.zenvaro.util.collection.CollectionListener;
import nl.zenvaro.util.collection.ObservableCollection;
import nl.zenvaro.util.collection.ObservableList;
import nl.zenvaro.util.collection.ObservableListWrapper;
import nl.zenvaro.util.collection.ObservableMap;
import nl.zenvaro.util.collection.ObservableSet;
import nl.zenvaro.util.collection.ObservableSortedMap;
import nl.zenvaro.util.collection.ObservableSortedSet;
import nl.zenvaro.util.collection.SortedList;
import nl.zenvaro.util.comparators.InvertingComparator;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void lruCacheGivesTheLatestValueAndDropsTheOldest() {
        // The capacity is 2, so after k, a and b are cached, k is the oldest and is the one
        // dropped.
        SimpleLRUCache<String, String> lCache = new SimpleLRUCache<String, String>(2);
        lCache.cache("k", "v1");
        // Caching an existing key replaces its value and does not add a second entry.
        lCache.cache("k", "v2");
        assertEquals("v2", lCache.get("k"));
        lCache.cache("a", "1");
        lCache.cache("b", "2");
        assertNull(lCache.get("k"));
        assertEquals("2", lCache.get("b"));
    }

    @Test
    public void observableSetsCopyAndReport() {
        final List<Integer> lTypes = new ArrayList<Integer>();
        CollectionListener lListener = new CollectionListener() {
            public void collectionChanged(CollectionEvent e) {
                lTypes.add(e.getType());
            }
        };
        // The static type is plain Set, so the result is cast to ObservableCollection to register
        // the listener.
        Set lSet = CollectionUtil.observableSet(new HashSet<String>(Arrays.asList("a", "b")));
        ((ObservableCollection) lSet).addCollectionListener(lListener);
        lSet.add("c");
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), lSet);
        java.util.SortedSet lSorted = CollectionUtil.observableSortedSet(new TreeSet<String>(Arrays.asList("b", "a")));
        ((ObservableCollection) lSorted).addCollectionListener(lListener);
        lSorted.remove("a");
        assertEquals("b", lSorted.first());
        // One add on the set and one remove on the sorted set must give exactly ADDED and then
        // REMOVED, in call order.
        assertEquals(Arrays.asList(CollectionEvent.ADDED, CollectionEvent.REMOVED), lTypes);
    }

    @Test
    public void observablesFireOnlyForRealChanges() {
        final List<CollectionEvent> lEvents = new ArrayList<CollectionEvent>();
        CollectionListener lListener = new CollectionListener() {
            public void collectionChanged(CollectionEvent e) {
                lEvents.add(e);
            }
        };
        // The list starts with only a, so removing x changes nothing and must fire nothing.
        ObservableList<String> lList = new ObservableList<String>(Arrays.asList("a"));
        lList.addCollectionListener(lListener);
        lList.remove("x");
        // Each set kind gets a clear while empty, a repeated add and the removal of an absent
        // element; only the first add of a is a real change.
        for (Collection lSet : new Collection[] { new ObservableSet(), new ObservableSortedSet() }) {
            ((ObservableCollection) lSet).addCollectionListener(lListener);
            lSet.clear();
            lSet.add("a");
            lSet.add("a");
            lSet.remove("x");
        }
        // Removing an absent key from an empty map is no change and must fire nothing.
        for (Map lMap : new Map[] { new ObservableMap(), new ObservableSortedMap() }) {
            ((ObservableCollection) lMap).addCollectionListener(lListener);
            lMap.remove("x");
        }
        // The two events so far are the first add of a into each of the two sets.
        assertEquals(2, lEvents.size());
        lList.clear();
        // After clear the event list must reach index 3, and the event there carries the cleared a
        // inside a collection value.
        assertEquals(Arrays.asList("a"), new ArrayList(lEvents.get(3).getValue()));
        // retainAll reports only its own removal
        lList.addAll(Arrays.asList("a", "b"));
        lEvents.clear();
        // After the clear and addAll the list is [a, b], so keeping only a removes b, and the test
        // counts two events for this single call.
        lList.retainAll(Arrays.asList("a"));
        assertEquals(2, lEvents.size());
        ObservableListWrapper<String> lWrapper = new ObservableListWrapper<String>(new ArrayList<String>(Arrays.asList("a", "b")));
        // The argument is unmodifiable and holds an absent x, so the wrapper may only remove from
        // its own list, which leaves [a].
        lWrapper.removeAll(Collections.unmodifiableList(Arrays.asList("b", "x")));
        assertEquals(Arrays.asList("a"), lWrapper);
    }

    @Test
    public void comparatorsAreAntisymmetric() {
        // Gives Integer.MIN_VALUE for a, whose negation overflows back to MIN_VALUE, yet the
        // inverting comparator must still put a after b.
        Comparator lExtreme = (a, b) -> "a".equals(a) ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        assertTrue(new InvertingComparator(lExtreme).compare("a", "b") > 0);
        // For values of unrelated classes, compare2 must give opposite answers for the two orders,
        // with the Integer before the String.
        assertEquals(AbstractComparator.LESS, AbstractComparator.compare2(Integer.valueOf(1), "a"));
        assertEquals(AbstractComparator.GREATER, AbstractComparator.compare2("a", Integer.valueOf(1)));
    }

    @Test
    public void sortedOnKeyMapValuesFollowTheKeys() {
        // put on an existing key replaces the value in place, so values() stays in key order as A2
        // then B.
        Map lMap = new SortedOnKeyMap(Comparator.naturalOrder());
        lMap.put("b", "B");
        lMap.put("a", "A");
        lMap.put("a", "A2");
        assertEquals(Arrays.asList("A2", "B"), new ArrayList(lMap.values()));
        lMap.remove("a");
        assertEquals(Arrays.asList("B"), new ArrayList(lMap.values()));
        // The expected text puts spaces around the equals sign.
        assertEquals("{b = B}", lMap.toString());
        lMap.put("a", "A");
        // After remove and a new put, a must come first again in entrySet, so key order holds on
        // re-insertion too.
        assertEquals("a", ((Map.Entry) lMap.entrySet().iterator().next()).getKey());
    }

    @Test
    public void sortedListKeepsItsOrder() {
        SortedList<Integer> lList = new SortedList<Integer>(Comparator.<Integer> naturalOrder());
        lList.addAll(Arrays.asList(3, 1, 2));
        assertEquals(Arrays.asList(1, 2, 3), lList);
        try {
            // Insertion at a given index could break the order, so it must throw
            // IllegalArgumentException and leave the list as it was; the same holds for addAll at
            // an index.
            lList.add(0, Integer.valueOf(99));
            fail("forced add accepted");
        } catch (IllegalArgumentException e) {
            assertEquals(Arrays.asList(1, 2, 3), lList);
        }
        try {
            lList.addAll(0, Arrays.asList(99));
            fail("forced addAll accepted");
        } catch (IllegalArgumentException e) {
            assertEquals(Arrays.asList(1, 2, 3), lList);
        }
    }

    @Test
    public void sortedSetAddAllAndClone() {
        SortedSet lSet = new SortedSet(Comparator.naturalOrder());
        lSet.add("b");
        // b is already present but c is new, so addAll must report true.
        assertTrue(lSet.addAll(Arrays.asList("b", "c")));
        // The clone must keep its own order, so an added a lands at index 0.
        SortedSet lClone = (SortedSet) lSet.clone();
        lClone.add("a");
        assertEquals("a", lClone.get(0));
    }

    @Test
    public void valueSortedMapOrdersByValue() {
        Map<String, String> lMap = new ValueSortedMap();
        // Each pair is split by position into a one-character key and the value after the equals
        // sign.
        for (String lPair : new String[] { "1=C", "2=A", "3=B", "4=F", "7=B", "8=@" }) {
            lMap.put(lPair.substring(0, 1), lPair.substring(2));
        }
        // Entries are ordered by value, and @ sorts before A. The two B values come out as 7
        // before 3, which is neither insertion order nor ascending key order.
        assertEquals("{8=@, 2=A, 7=B, 3=B, 1=C, 4=F}", lMap.toString());
    }
}
