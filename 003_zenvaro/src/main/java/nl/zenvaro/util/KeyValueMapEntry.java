/*
 * A SimpleEntry with Object key and value; its equals and hashCode follow the Map.Entry contract,
 * so it compares equal to other maps' entries.
 */
package nl.zenvaro.util;

/**
 * A key and value pair, equal to any Map.Entry with an equal key and value.
 */
public class KeyValueMapEntry extends java.util.AbstractMap.SimpleEntry<Object, Object> {
    private static final long serialVersionUID = 1L;

    public KeyValueMapEntry(Object pKey, Object pValue) {
        super(pKey, pValue);
    }
}
