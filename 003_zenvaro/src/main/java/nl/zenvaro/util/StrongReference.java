package nl.zenvaro.util;

import java.lang.ref.SoftReference;

/**
 * A SoftReference that holds its referent strongly, so the garbage collector
 * never clears it. One can call clear() on this reference to make it
 * reference-less, or set() to replace the referent.
 */
public class StrongReference<T>
extends SoftReference<T> {
    /**
     * Volatile so set and clear on one thread are seen by get on other threads.
     */
    private volatile T iReferent;
    public StrongReference(T referent) {
        // The parent is given null, so only iReferent holds the value and the collector can never
        // clear it.
        super(null); // no reference here
        this.iReferent = referent;
    }

    public void set(T value) {
        iReferent = value;
    }

    @Override
    public T get() {
        return iReferent;
    }

    @Override
    public void clear() {
        iReferent = null;
    }
}
