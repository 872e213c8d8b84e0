package nl.evlavel.cheyenne.engine;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.evlavel.cheyenne.engine.components.Assign;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.evlavel.cheyenne.engine.components.Sql;

/**
 * Stand-in for the Cheyenne engine's Dialog: the base of a dialog, with its sections, variables and output.
 * The request state is set by DialogHost, the host's part.
 */
public abstract class Dialog {

    /** How resolve escapes the values it puts in. */
    public enum ESCAPING { NONE, URL }

    private static final Pattern cVariable = Pattern.compile("%([A-Za-z0-9_]+)%");

    final Map<String, String> iVariables = new HashMap<>();
    final Map<String, String> iAnnotations = new HashMap<>();
    final StringBuilder iOutput = new StringBuilder();
    String iRole;
    String iLanguage;
    String iTarget;
    String iRedirect;
    Connection iConnection;
    private boolean iLegacyMode = true;

    protected void initialize() {
    }

    protected void loadSection() {
    }

    protected void dialogSection() {
    }

    protected void submitSection() {
    }

    protected void setLegacyMode(boolean pLegacyMode) {
        iLegacyMode = pLegacyMode;
    }

    protected String getAnnotation(String pName) {
        return iAnnotations.get(pName);
    }

    protected String getRole() {
        return iRole;
    }

    protected String getTarget() {
        return iTarget;
    }

    /** The index of the current language in pLanguages, or 0 (the key column) when it isn't there. */
    protected int getLanguageIdx(String[] pLanguages) {
        for (int i = 1; i < pLanguages.length; i++) {
            if (pLanguages[i] != null && pLanguages[i].equalsIgnoreCase(iLanguage)) {
                return i;
            }
        }
        return 0;
    }

    protected String resolve(String pText) {
        return resolve(pText, ESCAPING.NONE);
    }

    /** Puts in the value of each %name% in one pass; an unknown name gives "" (in legacy mode it stays). */
    protected String resolve(String pText, ESCAPING pEscaping) {
        if (pText == null) {
            return "";
        }
        Matcher lMatcher = cVariable.matcher(pText);
        StringBuilder lResult = new StringBuilder();
        while (lMatcher.find()) {
            String lValue = iVariables.get(lMatcher.group(1));
            if (lValue == null) {
                lValue = iLegacyMode ? lMatcher.group() : "";
            } else if (pEscaping == ESCAPING.URL) {
                lValue = URLEncoder.encode(lValue, StandardCharsets.UTF_8);
            }
            lMatcher.appendReplacement(lResult, Matcher.quoteReplacement(lValue));
        }
        return lMatcher.appendTail(lResult).toString();
    }

    protected void print(String pText) {
        if (pText != null) {
            iOutput.append(pText);
        }
    }

    protected Assign newAssign() {
        return new Assign(iVariables);
    }

    protected Redirect newRedirect() {
        return new Redirect(pText -> iRedirect = pText);
    }

    protected Sql newSql() {
        return new Sql(iConnection);
    }
}
