package nl.zenvaro.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import nl.zenvaro.util.crypt.DesEncrypter;

import org.apache.log4j.Logger;

/**
 * This class takes a set of properties, and selects values from them based on a set of identifiers. The values can be
 * obtained in two ways:<p>
 * <ul>
 * <li> - core: The value of a property for the current identifiers, e.g. "mail.host".
 * <li> - collection: A collection of properties starting with a prefix, e.g. "mail.host" returns a collection of the
 * properties 'mail.host.1', 'mail.host.2', etc.<p>
 * </ul>
 * How to build property names up:<br>
 * Every property must have a property name with optionally one or more property conditions
 * added, for example:<br>
 * <blockquote><code>mail.mailbox</code></blockquote>
 * <code>mail.mailbox</code>
 * is the simplest form of the property, it has no conditions and is used when no more specific
 * version of the property matches.<br>
 * <blockquote><code>mail.mailbox[application|server]</code></blockquote>.<br>
 * This property specifies the additional condition
 * that the application identifier should be defined and have <code>server</code> as value.
 * It is more specific than <code>mail.mailbox</code>, and will override it when the condition applies.<br>
 * <blockquote><code>mail.mailbox[application|server][os|Linux]</code></blockquote>.<br>
 * This property specifies the additional conditions
 * that the application identifier should have <code>server</code> as value, as well as the os identifier
 * <code>Linux</code> as value. It will only override the other versions if both identifiers match, and then
 * overrides versions with fewer matching conditions.<p>
 * The condition <code>[encrypt|1]</code> or <code>[encrypt|2]</code> is not compared with the identifiers, it marks
 * the value as encrypted.<p>
 * The following identifiers are set by default if the corresponding system properties are defined:<p>
 * <ul>
 * <li> - application: The name of the application
 * <li> - system: The name of the system that runs the application
 * <li> - user: The name of the current user
 * <li> - os: The operating system currently used. E.g.  'Unix', 'Windows', etc.
 * </ul>
 *
 */

public class Properties extends java.util.Properties {
    /**
     * The serial UID.
     */
    static final long serialVersionUID = 0L;

    /**
     * The source code version.
     */
    public static final String SOURCECODE_VERSION = "$Revision: 1.5 $";

    /**
     * Log4J logger.
     */
    static Logger cLog4J = Log4jUtil.createLogger();

    /**
     * The property that defines the name of the application.
     */
    public static String SYSTEMPROPERTY_APPLICATION = "application.name";

    /**
     * The Human language identifier for the property {@link #SYSTEMPROPERTY_APPLICATION}.
     */
    public static String ID_APPLICATION = "application";

    /**
     * The name of the system that runs the application.
     */
    public static String SYSTEMPROPERTY_SYSTEM = "system.name";

    /**
     * The Human language identifier for the property {@link #SYSTEMPROPERTY_SYSTEM}.
     */
    public static String ID_SYSTEM = "system";

    /**
     * The name of the user that runs the application.
     */
    public static String SYSTEMPROPERTY_USER = "user.name";

    /**
     * The Human language identifier for the property {@link #SYSTEMPROPERTY_USER}.
     */
    public static String ID_USER = "user";

    /**
     * The name of the operating system that runs the application.
     */
    public static String SYSTEMPROPERTY_OS = "os.name";

    /**
     * The Human language identifier for the property {@link #SYSTEMPROPERTY_OS}.
     */
    public static String ID_OS = "os";

    /**
     * Create an instance of the class Properties, initialized with defaults.
     */
    public Properties() {
        super();
        construct();
    }

    /**
     * Create an instance of the class Properties, initialized with defaults and a given set of key/value pairs that are
     * used to identify the properties in this class.
     * @param identifiers The key/value pairs.
     */
    public Properties(Map identifiers) {
        super();
        // Defaults are set first, so entries in the given map override them. Every key and value
        // must be a String, otherwise the cast fails.
        construct();
        Iterator lIter = identifiers.entrySet().iterator();
        while (lIter.hasNext()) {
            Map.Entry lEntry = (Map.Entry) lIter.next();
            setIdentifier((String) lEntry.getKey(), (String) lEntry.getValue());
        }
    }

    /**
     * Initialize some default identifiers for the {@link #iIdentifiers}-Map.
     */
    private void construct() {
        // Identifiers are taken from SystemAddon's properties, and only for keys that are present.
        // A missing system property leaves the identifier unset, so any condition on it fails.
        java.util.Properties lProperties = SystemAddon.getProperties();
        // Check for all standard identifiers if defined and add them to the identifiers.
        if (lProperties.containsKey(SYSTEMPROPERTY_APPLICATION)) {
            setIdentifier(ID_APPLICATION, (String) lProperties.get(SYSTEMPROPERTY_APPLICATION));
        }
        if (lProperties.containsKey(SYSTEMPROPERTY_SYSTEM)) {
            setIdentifier(ID_SYSTEM, (String) lProperties.get(SYSTEMPROPERTY_SYSTEM));
        }
        if (lProperties.containsKey(SYSTEMPROPERTY_OS)) {
            setIdentifier(ID_OS, (String) lProperties.get(SYSTEMPROPERTY_OS));
        }
        if (lProperties.containsKey(SYSTEMPROPERTY_USER)) {
            setIdentifier(ID_USER, (String) lProperties.get(SYSTEMPROPERTY_USER));
        }
    }

    /**
     * Get the value for an identifier.
     * @param key The identifier.
     * @return the value that is related to the identifier.
     */
    public String getIdentifier(String key) {
        return (String) iIdentifiers.get(key);
    }

    /**
     * Set the value for an identifier.
     * @param key The identifier.
     * @param value The value that is related to the identifier.
     */
    public void setIdentifier(String key, String value) {
        // Remove _any_ spaces from the value.
        if (value != null) {
            // All spaces are removed, so an identifier such as "Windows XP" is stored as
            // "WindowsXP"; conditions lose their spaces too. A null value is stored as
            // null, and a condition on it then never matches.
            value = StringUtil.replace(value, " ", "");
        }
        iIdentifiers.put(key, value);
        if (cLog4J.isDebugEnabled()) {
            cLog4J.debug("setIdentifier " + key + " = " + value);
        }
    }

    /**
     * The set of properties that are used as identifiers.
     */
    private SortedMap<String, String> iIdentifiers = GenericsUtil.newTreeMap();

    /**
     * Returns an unmodifiable view of the set of properties that are used as identifiers.
     * @return The map containing the identifiers.
     */
    public Map getIdentifiers() {
        // The view is read-only, but later identifier changes show through it.
        return Collections.unmodifiableMap(iIdentifiers);
    }

    /**
     * Set the set of properties that are used as identifiers.
     * @param identifiers The set of properties that are used as identifiers.
     */
    public void setIdentifiers(Map<String, String> identifiers) {
        // This replaces everything, including the defaults from construct(). Values are stripped
        // of spaces as in setIdentifier.
        iIdentifiers.clear();
        identifiers.forEach(this::setIdentifier);
        if (cLog4J.isDebugEnabled()) {
            cLog4J.debug("setIdentifiers " + identifiers);
        }
    }

    /**
     * Get the keys of all properties defined, in pure form. <br>
     * I.E. if the keys 'eis[store|Test]' 'eis[task|SUBMIT_TASK]', etc. are defined, a List containing 'eis'.
     * @return The collection of keys all properties.
     */
    public List getCoreKeys() {
        ArrayList lResult = new ArrayList();
        String lKey;
        // Iterate over all keys in the parent class.
        Enumeration lEnum = super.keys();
        while (lEnum.hasMoreElements()) {
            lKey = (String) lEnum.nextElement();
            // Strip the key of conditions.
            int lConditionStartIdx = lKey.indexOf("[");
            if (lConditionStartIdx >= 0) {
                lKey = lKey.substring(0, lConditionStartIdx);
            }
            // Add the key to the result list if not added yet.
            if (!lResult.contains(lKey)) {
                lResult.add(lKey);
            }
        }
        if (cLog4J.isDebugEnabled()) {
            cLog4J.debug("Core keys: " + lResult);
        }
        // The list is rebuilt on every call and cannot be modified.
        return Collections.unmodifiableList(lResult);
    }

    /**
     * Compiles and returns an Enumeration for all property keys. This is equivalent to the getCoreKeys-method, except for
     * the return type.
     * @return specialized Enumeration for all property keys.
     */
    public Enumeration coreKeys() {
        // The enumeration runs over a snapshot, so keys added afterwards are not included.
        return new IteratorToEnumerationAdapter(getCoreKeys().iterator());
    }

    /**
     * Override the getProperty method and add conditional selection to the property retrieval.
     * @param name The name of the property that should be conditionally selected based on all known properties.
     */
    @Override
    public String getProperty(String name) {
        String lValue = null;
        int lNumberOfMatchingConditionsForTheCurrentValue = -1;
        String lMatchedProperyName = null;
        // First, iterate over all properties to get the most relevant property for
        // the given the conditions.
        Enumeration lEnum = super.keys();
        while (lEnum.hasMoreElements()) {
            String lPropertyNamePlusOptionalCondition = (String) lEnum.nextElement();
            // Check to see if the current value is a match for the name
            if (!lPropertyNamePlusOptionalCondition.startsWith(name)) {
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug("'" + lPropertyNamePlusOptionalCondition + "' is not a match for '" + name + "'");
                }
                continue;
            }
            int lNumberOfMatchingConditionsInTheCurrentProperty =
                determineNumberOfMatchingConditions(lPropertyNamePlusOptionalCondition, name, lNumberOfMatchingConditionsForTheCurrentValue);
            // A candidate replaces the current value only when it has strictly more matching
            // conditions. On a tie the key met first in the Hashtable enumeration wins, so equally
            // specific variants, such as two single-condition keys that both match, give an
            // order-dependent result. The unconditioned key scores 0 and beats the starting value
            // of -1, so it is used when nothing more specific applies.
            if (lNumberOfMatchingConditionsInTheCurrentProperty >= 0
                && lNumberOfMatchingConditionsInTheCurrentProperty > lNumberOfMatchingConditionsForTheCurrentValue) {
                lMatchedProperyName = lPropertyNamePlusOptionalCondition;
                lValue = super.getProperty(lPropertyNamePlusOptionalCondition);
                lNumberOfMatchingConditionsForTheCurrentValue = lNumberOfMatchingConditionsInTheCurrentProperty;
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug("'" + lPropertyNamePlusOptionalCondition + "' is a match for '" + name + "' with " + lNumberOfMatchingConditionsForTheCurrentValue + " matching conditions, the current value is '" + lValue + "'");
                }
            } else {
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug("'" + lPropertyNamePlusOptionalCondition + "' is not a match for '" + name + "'" + (lNumberOfMatchingConditionsInTheCurrentProperty > lNumberOfMatchingConditionsForTheCurrentValue ? "" : ", because the number of matching conditions for this property (" + lNumberOfMatchingConditionsInTheCurrentProperty + ") is not greater than the number for the current value (" + lNumberOfMatchingConditionsForTheCurrentValue + ")"));
                }
            }
        }
        if (cLog4J.isDebugEnabled()) {
            cLog4J.debug("'" + name + "' = '" + lValue + "'");
        }
        // Handle possible encryption
        if (lMatchedProperyName != null) {
            // The encrypt marker is read from the winning key, not from the name that was asked
            // for. Decryption therefore applies only when the most specific matching variant
            // carries "[encrypt|...]".
            Map lConditions = splitConditions(splitPropertyIntoNameAndConditions(lMatchedProperyName)[1]);
            String lEncryptValue = (String)lConditions.get("encrypt");
            if (lEncryptValue != null) {
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug("'" + lMatchedProperyName + "' isencrypted with method " + lEncryptValue);
                }
                // Decryption happens on every call, and the result is not cached.
                lValue = decrypt(lEncryptValue, name, lMatchedProperyName, lValue);
            }
        }
        return lValue;
    }

    /**
     * Get a collection of properties whose names start with the given prefix.
     * @param name The prefix of the property names.
     * @return A collection of properties for the given prefix.
     */
    public Properties getCollection(String name) {
        // Create the result list.
        Properties lResult = new Properties();
        // Iterate over the core keys
        Enumeration lEnum = coreKeys();
        while (lEnum.hasMoreElements()) {
            String lKey = (String) lEnum.nextElement();
            // Make sure the current key matches the name.
            if (lKey.startsWith(name)) {
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug("Match for '" + name + "': " + lKey + ", determining value...");
                }
                // Each core key is resolved through the conditional getProperty, so the collection
                // holds the value chosen for the current identifiers. Keys whose variants all fail
                // to match are left out.
                String lValue = getProperty(lKey);
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug("Match for '" + name + "': " + lKey + "=" + lValue);
                }
                if (lValue != null) {
                    lResult.setProperty(lKey, lValue);
                }
            } else {
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug("Not a match for '" + name + "': " + lKey);
                }
            }
        }
        return lResult;
    }

    /**
     * Get a grouped collection of properties for the given prefix.
     * <ul>
     * <li>x.y.1.host=a</li>
     * <li>x.y.1.port=b</li>
     * <li>x.y.2.host=c</li>
     * </ul>
     *
     * getGroupedCollection("x.y") will return a Map with two keys: 1 and 2, each containing a Properties with the
     * remainder of the key (host, port) and its value. Keys without a group part are skipped.
     * See description {@link #getCollection}.
     *
     * @param name The prefix of the property names.
     * @return The map containing the grouped properties.
     */
    public Map getGroupedCollection(String name) {
        // Create the result list.
        Map lResult = new TreeMap();
        String lKey = null;
        Object lValue = null;
        Properties lProperties = this.getCollection(name);

        if (cLog4J.isDebugEnabled()) {
            cLog4J.debug("Group properties: " + lProperties);
        }

        Enumeration lEnum = lProperties.keys();
        // Iterate over all elements in the collection
        while (lEnum.hasMoreElements()) {
            lKey = (String) lEnum.nextElement();
            lValue = lProperties.get(lKey);
            if (cLog4J.isDebugEnabled()) {
                cLog4J.debug("Processing: " + lKey);
            }
            // Strip the key of the collection name
            lKey = lKey.substring(name.length());
            // Remove optional '.'
            while (lKey.length() > 0 && lKey.charAt(0) == '.') {
                lKey = lKey.substring(1);
            }
            // Get the name of the group of this property
            int lDotIdx = lKey.indexOf(".");
            // Keys with no group part, such as "x.y.host", are skipped.
            if (lDotIdx < 0) {
                continue;
            }
            String lGroupId = lKey.substring(0, lDotIdx);
            // Only the first dot separates the group. For "1.a.b", the group is "1" and the key is
            // "a.b".
            lKey = lKey.substring(lDotIdx + 1);
            if (cLog4J.isDebugEnabled()) {
                cLog4J.debug("Group=" + lGroupId + ", Key=" + lKey);
            }
            Properties lGroup = (Properties) lResult.get(lGroupId);
            if (lGroup == null) {
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug("Group does not exist: " + lGroupId);
                }
                lGroup = new Properties();
                lResult.put(lGroupId, lGroup);
            }
            // Set the value into the group, with the key stripped from the group id.
            lGroup.put(lKey, lValue);
        }
        return lResult;
    }

    /**
     * Determine how many fully matching condition for a given property name.
     * @param lPropertyNamePlusOptionalCondition The name of the property and the conditions.
     * @param name The search key.
     * @param lNumberOfMatchingConditionsForTheCurrentValue The number of matching conditions for the current value.
     * @return The number of fully matching conditions, -1 if the match failed somehow.
     */
    private int determineNumberOfMatchingConditions(String lPropertyNamePlusOptionalCondition, String name, int lNumberOfMatchingConditionsForTheCurrentValue) {
        // Split the property into the name in the first part and the conditions for the identifiers
        // in the second part.
        String propertyName = lPropertyNamePlusOptionalCondition;
        // The score counts matched conditions. It is -1 when the bare name differs or any
        // condition fails.
        int lNumberOfMatchingConditionsInTheCurrentProperty = 0;
        String[] lNameAndConditions = splitPropertyIntoNameAndConditions(propertyName);
        propertyName = lNameAndConditions[0];
        String lConditionString = lNameAndConditions[1];
        // Check if the propery, without conditions, matches the name. If not, just return -1.
        if (!propertyName.equals(name)) {
            lNumberOfMatchingConditionsInTheCurrentProperty = -1;
        } else {
            if (cLog4J.isDebugEnabled()) {
                cLog4J.debug("'" + lPropertyNamePlusOptionalCondition + "' is a conditional match for '" + name + "', the conditions '" + lConditionString + "' must be correct to become a real match");
            }
            // Check the conditions
            if (lConditionString.length() > 0) {
                Map lConditions = splitConditions(lConditionString);
                // This prunes candidates that cannot beat the current best. The size includes an
                // "encrypt" condition, which is never counted as a match. For example,
                // "a[encrypt|1]" has size 1 but scores 0 if it survives this check.
                if (lConditions.size() <= lNumberOfMatchingConditionsForTheCurrentValue) {
                    lNumberOfMatchingConditionsInTheCurrentProperty = -1;
                } else {
                    List lConditionKeys = new ArrayList(lConditions.keySet());
                    // Test the conditions with the identifiers
                    for (int lConditionIdx = 0; lConditionIdx < lConditions.size() && lNumberOfMatchingConditionsInTheCurrentProperty >= 0; lConditionIdx++) {
                        String lConditionKey = (String) lConditionKeys.get(lConditionIdx);
                        String lConditionValue = (String) lConditions.get(lConditionKey);
                        // Compare the condition with the identifier, but only if it is not a system-only value.
                        if ("encrypt".equals(lConditionKey)) {
                            if (cLog4J.isDebugEnabled()) {
                                cLog4J.debug("The identifier '" + lConditionKey + "' is a special key and is not used for the conditions");
                            }
                        } else {
                            String lIdentifierValue = getIdentifier(lConditionKey);
                            if (lIdentifierValue == null) {
                                if (cLog4J.isDebugEnabled()) {
                                    cLog4J.debug("The identifier '" + lConditionKey + "' is not set, so it is NOT identical");
                                }
                                lNumberOfMatchingConditionsInTheCurrentProperty = -1;
                            }
                            // The comparison ignores case, so "[os|linux]" matches the identifier
                            // "Linux". Spaces are removed from the condition value, as setIdentifier
                            // removes them from identifier values.
                            boolean lIdentical = (lIdentifierValue != null && lIdentifierValue.equalsIgnoreCase(StringUtil.replace(lConditionValue, " ", "")));
                            if (!lIdentical) {
                                lNumberOfMatchingConditionsInTheCurrentProperty = -1;
                                if (cLog4J.isDebugEnabled()) {
                                    cLog4J.debug("The identifier '" + lConditionKey + "' has a value of '" + lIdentifierValue + "', this is NOT identical to the condition value '" + lConditionValue + "'");
                                }
                            } else {
                                lNumberOfMatchingConditionsInTheCurrentProperty++;
                                if (cLog4J.isDebugEnabled()) {
                                    cLog4J.debug("The identifier '" + lConditionKey + "' has a value of '" + lIdentifierValue + "', this is identical to the condition value. There are now " + lNumberOfMatchingConditionsInTheCurrentProperty + " matching conditions.");
                                }
                            }
                        }
                    }
                }
            }
        }
        // A return of 0 means the name matches with no conditions counted, which includes keys
        // whose only condition is encrypt.
        return lNumberOfMatchingConditionsInTheCurrentProperty;
    }

    /**
     * Split a property into a 2 element array, which contains the name and the conditions.
     * @param fullName The full name.
     * @return The split name.
     */
    private static String[] splitPropertyIntoNameAndConditions(String fullName) {
        String[] lResult = new String[2];
        // Everything from the first "[" onward counts as conditions. A name without "[" gets an
        // empty condition string, never null, so callers can call length() and split it without a
        // null check.
        int lConditionStartIdx = fullName.indexOf("[");
        if (lConditionStartIdx >= 0) {
            lResult[1] = fullName.substring(lConditionStartIdx);
            lResult[0] = fullName.substring(0, lConditionStartIdx);
        } else {
            lResult[1] = "";
            lResult[0] = fullName;
        }
        return lResult;
    }

    /**
     * Split a string containing conditions into a map with names/values.
     * @param lConditionString The string to split in pairs.
     * @return The map with condition names/values.
     */
    private Map splitConditions(String lConditionString) {
        // Duplicate condition keys in one name collapse to the last value put into the map.
        Map lResult = new LinearMap();
        String[] lConditions = StringUtil.tokenizeDelimitedToArray(lConditionString, "]");
        for (int lConditionIdx = 0; lConditionIdx < lConditions.length; lConditionIdx++) {
            String[] lKeyAndValue = StringUtil.tokenizeDelimitedToArray(lConditions[lConditionIdx], "|");
            // If the condition is incorrect, don't process it.
            if (lKeyAndValue.length != 2) {
                continue;
            }
            // Each token still starts with "[", because the string is split on "]" only. For
            // example, "[os|Linux]" gives "[os" and "Linux", and the first character is removed
            // here.
            String lConditionKey = lKeyAndValue[0].substring(1);
            String lConditionValue = lKeyAndValue[1];
            lResult.put(lConditionKey, lConditionValue);
        }
        return lResult;
    }

    /**
     * Decrypt a value with a given encrypt method.
     * @param method The method of decryption.
     * @param name The name of the property.
     * @param matchedProperyName The matched name.
     * @param value The original value.
     * @return The decrypted value.
     */
    private String decrypt(String method, String name, String matchedProperyName, String value) {
        if (cLog4J.isDebugEnabled()) {
            cLog4J.debug("Decrypting " + value);
        }
        if ("1".equals(method)) {
            // Method 1 uses the bare property name, without any conditions, as the pass key. For
            // "db.password[encrypt|1]" the key is "db.password", so renaming the property changes
            // the key its value must have been encrypted with.
            String lPasskey = splitPropertyIntoNameAndConditions(matchedProperyName)[0];
            DesEncrypter lDesEncrypter = new DesEncrypter(lPasskey);
            return lDesEncrypter.decrypt(value);
        } else if ("2".equals(method)) {
            // Method 2 reads the pass key with the raw Hashtable get, so the key entry itself is
            // not condition-resolved. Its name comes from the runtime class, so a subclass looks
            // for its own "<subclass name>.encrypt" entry.
            String lPasskey = (String)get(this.getClass().getName()+".encrypt");
            if (lPasskey == null) {
                throw new IllegalArgumentException("Passkey not defined");
            }
            DesEncrypter lDesEncrypter = new DesEncrypter(lPasskey);
            return lDesEncrypter.decrypt(value);
        } else {
            // Any encrypt value other than "1" or "2" makes getProperty throw instead of returning
            // the stored text.
            throw new IllegalArgumentException("Unknown encrypt method: " + method);
        }
    }
}
