/*
 * Holds elements through weak references, which the collector clears once nothing else holds the
 * element strongly.
 */
package nl.zenvaro.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A list that holds its elements through weak references.
 */
public class WeakArrayList<T> extends ReferenceArrayList<T> {

    @Override
    protected Reference<T> createReference(T pElement) {
        return new WeakReference<T>(pElement);
    }
}
