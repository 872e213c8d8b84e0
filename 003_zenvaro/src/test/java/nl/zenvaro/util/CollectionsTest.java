package nl.zenvaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.zenvaro.util.collection.CollectionEvent;
import nl.zenvaro.util.collection.CollectionListener;
import nl.zenvaro.util.collection.ObservableCollection;
import nl.zenvaro.util.collection.SortedList;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void lruCacheGivesTheLatestValueAndDropsTheOldest() {
        SimpleLRUCache<String, String> lCache = new SimpleLRUCache<String, String>(2);
        lCache.cache("k", "v1");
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
        Set lSet = CollectionUtil.observableSet(new HashSet<String>(Arrays.asList("a", "b")));
        ((ObservableCollection) lSet).addCollectionListener(lListener);
        lSet.add("c");
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), lSet);
        java.util.SortedSet lSorted = CollectionUtil.observableSortedSet(new TreeSet<String>(Arrays.asList("b", "a")));
        ((ObservableCollection) lSorted).addCollectionListener(lListener);
        lSorted.remove("a");
        assertEquals("b", lSorted.first());
        assertEquals(Arrays.asList(CollectionEvent.ADDED, CollectionEvent.REMOVED), lTypes);
    }

    @Test
    public void sortedOnKeyMapValuesFollowTheKeys() {
        Map lMap = new SortedOnKeyMap(Comparator.naturalOrder());
        lMap.put("b", "B");
        lMap.put("a", "A");
        lMap.put("a", "A2");
        assertEquals(Arrays.asList("A2", "B"), new ArrayList(lMap.values()));
        lMap.remove("a");
        assertEquals(Arrays.asList("B"), new ArrayList(lMap.values()));
        assertEquals("{b = B}", lMap.toString());
    }

    @Test
    public void sortedListKeepsItsOrder() {
        SortedList<Integer> lList = new SortedList<Integer>(Comparator.<Integer> naturalOrder());
        lList.addAll(Arrays.asList(3, 1, 2));
        assertEquals(Arrays.asList(1, 2, 3), lList);
        try {
            lList.add(0, Integer.valueOf(99));
            fail("forced add accepted");
        } catch (IllegalArgumentException e) {
            assertEquals(Arrays.asList(1, 2, 3), lList);
        }
    }

    @Test
    public void valueSortedMapOrdersByValue() {
        Map<String, String> lMap = new ValueSortedMap();
        for (String lPair : new String[] { "1=C", "2=A", "3=B", "4=F", "7=B", "8=@" }) {
            lMap.put(lPair.substring(0, 1), lPair.substring(2));
        }
        assertEquals("{8=@, 2=A, 7=B, 3=B, 1=C, 4=F}", lMap.toString());
    }
}
