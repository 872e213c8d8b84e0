/*
 * Passes both constructors straight on to SortedSet and adds nothing else.
 */
package nl.zenvaro.util;

/**
 * A set that keeps its elements in the order in which they were added (a SortedSet without comparator).
 */
public class LinearSet extends SortedSet {

    public LinearSet() {
        super();
    }

    public LinearSet(int pInitialCapacity) {
        super(pInitialCapacity);
    }
}
