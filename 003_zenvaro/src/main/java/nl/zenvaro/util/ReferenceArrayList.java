/*
 * A List that wraps each element in a Reference made by the subclass and keeps the references in
 * an ArrayList. Reads unwrap them, so an element the collector cleared reads as null and still
 * counts in size until garbageCollect removes its slot.
 */
package nl.zenvaro.util;

import java.lang.ref.Reference;
import java.util.AbstractList;
import java.util.ArrayList;

/**
 * A list that holds its elements through references: an element that the collector cleared reads as null until
 * garbageCollect() drops it. Subclasses choose the kind of reference.
 */
public abstract class ReferenceArrayList<T> extends AbstractList<T> {
    private final ArrayList<Reference<T>> iReferences = new ArrayList<Reference<T>>();

    /** The reference that holds one element */
    protected abstract Reference<T> createReference(T pElement);

    @Override
    public T get(int pIndex) {
        // Returns null for a cleared element, the same as for a stored null.
        return iReferences.get(pIndex).get();
    }

    @Override
    public int size() {
        return iReferences.size();
    }

    @Override
    public void add(int pIndex, T pElement) {
        iReferences.add(pIndex, createReference(pElement));
    }

    @Override
    public T set(int pIndex, T pElement) {
        // Returns the old element, or null when it was already cleared.
        return iReferences.set(pIndex, createReference(pElement)).get();
    }

    @Override
    public T remove(int pIndex) {
        // Returns the removed element, or null when it was already cleared.
        return iReferences.remove(pIndex).get();
    }

    /** Drops the entries whose element was cleared */
    public void garbageCollect() {
        // Indexes shift down after the removed slots; a stored null is dropped as well.
        iReferences.removeIf(r -> r.get() == null);
    }
}
