/*
 * Static factories that return a new, empty, mutable collection each time, with the type arguments
 * inferred from the target of the assignment.
 */
package nl.zenvaro.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Factories of empty collections whose type arguments are inferred from the assignment.
 */
public class GenericsUtil {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    /**
     * LinearMap extends LinkedHashMap, so this map iterates in put order, unlike newHashMap.
     */
    public static <K, V> LinearMap<K, V> newLinearMap() {
        return new LinearMap<K, V>();
    }

    public static <K, V> TreeMap<K, V> newTreeMap() {
        return new TreeMap<K, V>();
    }

    /**
     * An entry disappears once its key is no longer strongly reachable.
     */
    public static <K, V> WeakHashMap<K, V> newWeakHashMap() {
        return new WeakHashMap<K, V>();
    }
}
