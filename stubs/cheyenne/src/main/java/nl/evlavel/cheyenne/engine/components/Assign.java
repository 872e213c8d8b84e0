package nl.evlavel.cheyenne.engine.components;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Cheyenne engine's Assign component: sets dialog variables, with a default for empty values.
 */
public class Assign {

    private final Map<String, String> iVariables;
    private final Map<String, String> iPending = new LinkedHashMap<>();
    private String iDefault;

    public Assign(Map<String, String> pVariables) {
        iVariables = pVariables;
    }

    public void setDefault(String pDefault) {
        iDefault = pDefault;
    }

    public void start() {
        iPending.clear();
    }

    public void assign(String pName, String pValue) {
        iPending.put(pName, pValue == null || pValue.isEmpty() ? iDefault : pValue);
    }

    public void finish() {
        iVariables.putAll(iPending);
    }
}
