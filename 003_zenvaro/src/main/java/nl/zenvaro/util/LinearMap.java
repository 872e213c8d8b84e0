/*
 * A LinkedHashMap with no added behavior: putting an existing key again keeps its first position.
 */
package nl.zenvaro.util;

/**
 * A map that keeps its entries in the order in which they were put.
 */
public class LinearMap<K, V> extends java.util.LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;
}
