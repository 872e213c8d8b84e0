/*
 * Holds elements through soft references, which the collector clears at its discretion when memory
 * runs low.
 */
package nl.zenvaro.util;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * A list that holds its elements through soft references.
 */
public class SoftArrayList<T> extends ReferenceArrayList<T> {

    @Override
    protected Reference<T> createReference(T pElement) {
        return new SoftReference<T>(pElement);
    }
}
