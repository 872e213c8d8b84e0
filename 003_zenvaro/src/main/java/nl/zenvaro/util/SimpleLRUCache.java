package nl.zenvaro.util;

/**
 * Simple LRU cache implementation
 */

public class SimpleLRUCache<K, V> {

    /**
     * The size passed here overrides the field's default of 10.
     */
    public SimpleLRUCache(int size) {
        setCacheSize(size);
    }

    /**
     * Return the iCacheSize of the cache
     */
    public int getCacheSize() {
        return iCacheSize;
    }

    /**
     * Set the cache size
     * 
     */
    public void setCacheSize(int value) {
        // No range check is made. A size of 0 or less empties the cache on every cache call,
        // because entries are trimmed only while size exceeds this value.
        iCacheSize = value;
    }

    /**
     * Set the iCacheSize property.
     * 
     * @param value
     *            the value for the iCacheSize property
     */
    public SimpleLRUCache<K, V> withCacheSize(int value) {
        setCacheSize(value);
        return this;
    }

    /**
     * Volatile so that a size change made on one thread is seen by cache calls on other threads.
     */
    private volatile int iCacheSize = 10;
    /**
     * Bound property CACHESIZE_PROPERTY_ID
     */
    public static final java.lang.String CACHESIZE_PROPERTY_ID = "cacheSize";
    /**
     * Entries are held through SoftReferences so the garbage collector can drop them under memory
     * pressure; get then simply misses.
     */
    private SoftArrayList<Entry> iCache = new SoftArrayList<Entry>();

    class Entry {
        K key;
        V value;
    }

    /**
     * Return the value for the given key from the cache. If no value exists for
     * the key in the cache, return null
     */
    public V get(K key) {
        // Linear scan, so get costs O(n) in the cache size. Matches use ObjectUtil.equals, and
        // cleared references are skipped.
        for (Entry lEntry : iCache) {
            if (lEntry != null && ObjectUtil.equals(lEntry.key, key)) {
                return lEntry.value;
            }
        }
        return null;
    }

    /**
     * Caches the given value
     */
    public V cache(K key, V value) {
        // remove entry if it exists:
        boolean lFound = false;
        Entry lEntry = null;
        // After the loop, lEntry holds the last referent seen, which may be null or a different
        // entry when no key matched; that is why lFound decides the removal.
        for (Entry r : iCache) {
            lEntry = r;
            if (lEntry != null && ObjectUtil.equals(lEntry.key, key)) {
                lFound = true;
                break;
            }
        }
        if (lFound) {
            iCache.remove(lEntry);
        }

        // put to the end
        lEntry = new Entry();
        lEntry.key = key;
        lEntry.value = value;
        // New or refreshed entries go to the end, so index 0 is always the oldest and is trimmed
        // first.
        iCache.add(lEntry);

        // free memory if necessary:
        iCache.garbageCollect();

        // remove the oldest entries if the cache size is exceeded
        while (iCache.size() > iCacheSize) {
            iCache.remove(0);
        }
        return value;
    }
}
