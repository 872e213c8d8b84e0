package nl.zenvaro.util.configuration;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import nl.zenvaro.util.CollectionUtil;
import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.ObjectUtil;
import nl.zenvaro.util.SystemAddon;
import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * Configuration looked up through a list of providers, available as a global singleton or as a
 * thread-related instance.
 */
public class Configuration {
	static final long serialVersionUID = 0L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.12 $";
	private static final Logger log4j = Log4jUtil.createLogger();

	/**
	 * The configuration stored for the current thread takes precedence; otherwise the global one
	 * is used, created on first use.
	 */
	public static Configuration get() {
		Configuration lConfiguration = getThreadRelatedConfiguration();
		if (lConfiguration != null) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("Using Configuration [" + lConfiguration.hashCode() + "] in the threadstore");
			}
			return lConfiguration;
		}
		if (cConfiguration == null) {
			cConfiguration = new Configuration();
		}
		if (log4j.isDebugEnabled()) {
			log4j.debug("Using Configuration [" + cConfiguration.hashCode() + "] singleton");
		}
		return cConfiguration;
	}

	/**
	 * Replaces the global instance; passing null makes the next get() create a fresh one.
	 */
	public static void set(Configuration configuration) {
		Configuration.cConfiguration = configuration;
	}

	/**
	 * The global, singleton Configuration object. Do not use. Use get() and configure again or use one of the other get
	 * methods, to get an alternative configuration.
	 */
	private volatile static Configuration cConfiguration = null;

	/**
	 * Set the configuration a certain thread will pick up.
	 * 
	 * @param value
	 *            Configuration object; may be null (reveals the default-configuration)
	 */
	public static void setThreadRelatedConfiguration(Configuration value) {
		if (log4j.isDebugEnabled()) {
			log4j.debug("setThreadRelatedConfiguration to Configuration [" + (value == null ? "null" : value.hashCode()) + "]");
		}
		// Storing null makes get() fall back to the global instance for this thread.
		ThreadUtil.store(THREADSTORE_CONFIGURATION, value);
	}

	/**
	 * Get the configuration a certain thread will pick up.
	 * 
	 * @return Configuration object, or null (reveals the default-configuration)
	 */
	public static Configuration getThreadRelatedConfiguration() {
		return (Configuration) ThreadUtil.get(THREADSTORE_CONFIGURATION);
	}

	/**
	 * Remove the configuration set for this thread.
	 */
	public static Configuration removeThreadRelatedConfiguration() {
		return (Configuration) ThreadUtil.remove(THREADSTORE_CONFIGURATION);
	}

	/**
	 * Thread-related Configuration is stored in this key.
	 */
	private final static String THREADSTORE_CONFIGURATION = Configuration.class.getName() + ".c";

	public Configuration() {
		super();
		// Runs after the field initializers, so the identifier map, lock counter and provider list
		// already exist.
		construct();
	}

	public Configuration(Map<String, String> identifiers) {
		super();
		construct();
		identifiers.forEach(this::setIdentifier);
	}

	public Configuration(File... files) {
		super();
		construct();
		// iForcedFiles stays null for the other constructors.
		iForcedFiles = new ArrayList<File>();
		for (File lFile : files) {
			iForcedFiles.add(lFile);
		}
	}

	public List<File> getForcedFiles() {
		return iForcedFiles;
	}

	private List<File> iForcedFiles = null;
	public static final String ID_SYSTEM = "system";
	public static final String ID_USER = "user";
	public static final String ID_OS = "os";
	public static final String ID_APPLICATION = "application";
	public static final String ID_HOST = "host";
	public static final String ID_PORT = "port";

	/**
	 * Seeds identifiers from system properties; each missing property simply leaves its identifier
	 * unset.
	 */
	private void construct() {
		Properties lProperties = SystemAddon.getProperties();
		if (lProperties.get("system.name") == null && log4j.isInfoEnabled()) {
			log4j.info("system.name not found in System properties, java.home = " + lProperties.get("java.home"));
		}
		if (lProperties.get("system.name") != null) {
			setIdentifier(ID_SYSTEM, sanatizeIdentifier((String) lProperties.get("system.name")));
		}
		if (lProperties.get("user.name") != null) {
			setIdentifier(ID_USER, sanatizeIdentifier((String) lProperties.get("user.name")));
		}
		if (lProperties.get("os.name") != null) {
			setIdentifier(ID_OS, sanatizeIdentifier((String) lProperties.get("os.name")));
		}
		if (lProperties.get("application.name") != null) {
			setIdentifier(ID_APPLICATION, sanatizeIdentifier((String) lProperties.get("application.name")));
		}
	}

	public static String sanatizeIdentifier(String s) {
		if (s == null) {
			return null;
		}
		// Only spaces are removed, e.g. "Mac OS X" becomes "MacOSX"; tabs and other whitespace
		// stay.
		s = s.replace(" ", "");
		return s;
	}

	// Identifiers >

	public String getIdentifier(String key) {
		return iIdentifiers.get(key);
	}

	public void setIdentifier(String key, String value) {
		// While locked, changes are dropped silently, apart from a debug message.
		if (getIdentifierLock()) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("Identifiers are LOCKED! Not setting " + key + "=" + value);
			}
			return;
		}
		String lValue = iIdentifiers.get(key);
		// A null value removes the identifier.
		if (value != null) {
			iIdentifiers.put(key, value);
		} else {
			iIdentifiers.remove(key);
		}

		// A real change drops the providers that setup added, keeping the ones added by hand, and
		// resets the setup flag, so the next get() rebuilds the list for the new identifiers.
		if (iConfigurationProviders != null && !ObjectUtil.equals(value, lValue)) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("Identifier " + key + " has changed (" + lValue + " -> " + value + "), force reload upon next get");
			}
			iConfigurationProviders.removeAll(iSetupProviders);
			iSetup.set(false);
		}
	}

	public Configuration withIdentifier(String key, String value) {
		setIdentifier(key, value);
		return this;
	}

	private SortedMap<String, String> iIdentifiers = GenericsUtil.newTreeMap();

	public Map<String, String> getIdentifiers() {
		return Collections.unmodifiableMap(iIdentifiers);
	}

	public boolean getIdentifierLock() {
		// The lock is a counter so locks can nest: two locks and one unlock leave it at 1, still
		// locked. Any nonzero value, also a negative one from unbalanced unlocks, counts as
		// locked.
		return iIdentifierLock.get() != 0;
	}

	/**
	 * @param value
	 *            true : lock; false : unlock
	 */
	public void setIdentifierLock(boolean value) {
		if (value) {
			iIdentifierLock.incrementAndGet();
		} else {
			iIdentifierLock.decrementAndGet();
		}
		if (log4j.isDebugEnabled()) {
			log4jDebug("setIdentifierLock = " + value + " [" + iIdentifierLock + "]");
		}
	}

	private volatile AtomicInteger iIdentifierLock = new AtomicInteger();

	// Identifiers <
	// Prefix >
	public String getPrefix() {
		return iPrefix;
	}

	public void setPrefix(String value) {
		iPrefix = value;
	}

	public Configuration withPrefix(String value) {
		setPrefix(value);
		return this;
	}

	private String iPrefix = "configuration";

	/**
	 * Additional paths to look for configuration XML-files.
	 */
	public List<File> getAdditionalPaths() {
		return iAdditionalPaths;
	}

	/**
	 * Additional paths to look for configuration XML-files.
	 * 
	 * @param value
	 *            Paths
	 */

	public void setAdditionalPaths(List<File> value) {
		List<File> lValue = iAdditionalPaths;
		iAdditionalPaths = value;
		if (log4j.isDebugEnabled()) {
			log4jDebug("setAdditionalPaths = " + value);
		}
		// A different value drops all providers, also those added by hand, and forces a new setup
		// on the next get().
		if (iConfigurationProviders != null && !ObjectUtil.equals(value, lValue)) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("AdditionalPaths have changed (" + lValue + " -> " + value + "), force reload upon next get");
			}
			iConfigurationProviders.clear();
			iSetup.set(false);
		}
	}

	public void setAdditionalPaths(File... value) {
		setAdditionalPaths(CollectionUtil.toList(value));
	}

	public Configuration withAdditionalPaths(List<File> value) {
		setAdditionalPaths(value);
		return this;
	}

	/**
	 * Additional paths to look for configuration XML-files.
	 */
	private List<File> iAdditionalPaths = null;

	public List<ConfigurationProviderAbstract> getConfigurationProviders() {
		// Read-only view; it does not trigger setup, so it may be empty before the first lookup.
		return Collections.unmodifiableList(iConfigurationProviders);
	}

	/**
	 * Add the provider to the end of the configurationproviders list.
	 * 
	 * @param configurationProvider
	 *            ConfigurationProvider
	 */
	public void addConfigurationProvider(ConfigurationProviderAbstract configurationProvider) {
		// The provider must have been created for this very instance.
		if (configurationProvider.getConfiguration() != this) {
			throw new IllegalArgumentException("Configuration set in the provider must be me");
		}
		// Added before setup, it comes ahead of the providers that setup appends, so it wins over
		// them.
		iConfigurationProviders.add(configurationProvider);
	}

	/**
	 * Remove the provider from the configurationproviders list.
	 * 
	 * @param configurationProvider
	 *            ConfigurationProvider
	 */
	public void removeConfigurationProvider(ConfigurationProviderAbstract configurationProvider) {
		iConfigurationProviders.remove(configurationProvider);
	}

	/**
	 * List of available ConfigurationProviders. They are consulted for each get() and the first one to find a value
	 * wins. Setting up appends the providers for the property files, the XML-files and the system properties, in that
	 * order.
	 */
	private final List<ConfigurationProviderAbstract> iConfigurationProviders = GenericsUtil.newArrayList();

	/**
	 * Add a ConfigurationProvider with highest priority.
	 * 
	 * @param args
	 *            Parameters from the main function
	 */
	public void addConfigurationProviderForMainArgs(String[] args) {
		// Index 0 is searched first; each later call goes ahead of earlier ones.
		iConfigurationProviders.add(0, new ConfigurationProviderMainArgs(this, args));
	}

	/**
	 * Add a ConfigurationProvider with highest priority.
	 * 
	 * @param file
	 *            URL of property file
	 */
	public void addConfigurationProviderForPropertyFile(URL file) {
		iConfigurationProviders.add(0, new ConfigurationProviderPropertyFile(this, file));
	}

	/**
	 * Adding the ConfigurationProvider for the propertyfiles, the XMLfiles and the system properties.
	 * 
	 * @return true if set up successfully performed, false if we were already set up.
	 */
	public synchronized boolean setupConfiguration() {
		// getAndSet lets only one caller perform setup until a change resets the flag.
		if (iSetup.getAndSet(true)) {
			return false;
		}
		// The append order fixes priority: property files, then XML files, then system properties.
		int lSize = iConfigurationProviders.size();
		iConfigurationProviders.addAll(ConfigurationProviderPropertyFile.findProviders(this));
		iConfigurationProviders.addAll(ConfigurationProviderXmlFile.findProviders(this));
		iConfigurationProviders.addAll(ConfigurationProviderSystemProperties.findProviders(this));
		iSetupProviders = new ArrayList<ConfigurationProviderAbstract>(iConfigurationProviders.subList(lSize, iConfigurationProviders.size()));
		// setupConfiguration now returns false inside this call, so listConfiguration logs instead
		// of recursing.
		listConfiguration();
		return true;
	}

	private final AtomicBoolean iSetup = new AtomicBoolean(false);

	/**
	 * The providers that the last setup added; an identifier change drops these only.
	 */
	private List<ConfigurationProviderAbstract> iSetupProviders = new ArrayList<ConfigurationProviderAbstract>();

	/**
	 * Log the configuration that is going to be used at INFO level.
	 */
	public void listConfiguration() {
		// Before setup this triggers setup, which calls back here to log; returning avoids logging
		// twice.
		if (setupConfiguration()) {
			return;// just setup; so this is done in the setupConfiguration
		}
		if (log4j.isInfoEnabled()) {
			log4j.info("Identifiers: " + iIdentifiers);
		}
		for (ConfigurationProviderAbstract lConfigurationProvider : iConfigurationProviders) {
			if (log4j.isInfoEnabled()) {
				log4j.info("Using: " + lConfigurationProvider.describe());
			}
		}
	}

	/**
	 * Describe the current configuration.
	 * 
	 * @return Description
	 */
	public String describe() {
		String lReport = iIdentifiers.toString();
		if (iConfigurationProviders != null) {
			for (ConfigurationProviderAbstract lConfigurationProvider : iConfigurationProviders) {
				lReport += "\n" + lConfigurationProvider.describe();
			}
		}
		return lReport;
	}

	// Methods to get a configuration property item in various ways >
	// string get(string:property) >
	public String get(String propertyName) {
		setupConfiguration();
		if (log4j.isDebugEnabled()) {
			log4jDebug("get '" + propertyName + "'");
		}
		// Providers are asked in list order; the first non-null value wins.
		for (ConfigurationProviderAbstract lConfigurationProvider : iConfigurationProviders) {
			String lValue = lConfigurationProvider.get(propertyName);
			if (lValue != null) {
				if (log4j.isDebugEnabled()) {
					log4jDebug("get '" + propertyName + "'=" + lValue + " in " + lConfigurationProvider.describe());
				}
				return lValue;
			} else {
				if (log4j.isDebugEnabled()) {
					log4jDebug("get '" + propertyName + "' not found in " + lConfigurationProvider.describe());
				}
			}
		}
		if (log4j.isDebugEnabled()) {
			log4jDebug("get '" + propertyName + "' not found");
		}

		return null;
	}

	// string get(string:context, string:property, string:default) : >
	public String get(String context, String propertyName, String defaultValue) {
		String lValue = null;
		// Example: context "db" and property "url" try "db.url", then "url", then the default.
		if (lValue == null && context != null) {
			lValue = get(context + "." + propertyName);
		}
		if (lValue == null) {
			lValue = get(propertyName);
		}
		return lValue == null ? defaultValue : lValue;
	}

	public String get(String context, String propertyName) {
		return get(context, propertyName, null);
	}

	// string get(class:context, string:property, string:default) : >
	public String get(Class contextClass, String propertyName, String defaultValue) {
		String lValue = null;
		// Most specific first: for class a.b.Foo and "size" this tries "a.b.Foo.size", "Foo.size",
		// then "size".
		if (lValue == null && contextClass != null) {
			lValue = get(contextClass.getName() + "." + propertyName);
		}
		if (lValue == null && contextClass != null) {
			lValue = get(contextClass.getSimpleName() + "." + propertyName);
		}
		if (lValue == null) {
			lValue = get(propertyName);
		}
		return lValue == null ? defaultValue : lValue;
	}

	public String get(Class contextClass, String propertyName) {
		return get(contextClass, propertyName, null);
	}

	// string get(object:context, string:property, string:default) : >
	public String get(Object contextObject, String propertyName, String defaultValue) {
		// contextObject must not be null.
		return get((Class) contextObject.getClass(), propertyName, defaultValue);
	}

	public String get(Object contextObject, String propertyName) {
		return get(contextObject, propertyName, null);
	}

	// string get : <
	// Map<string,string> getCollection >
	public Map<String, String> getCollection(String prefix) {
		setupConfiguration();
		Map<String, String> lResult = GenericsUtil.<String, String> newTreeMap();
		if (log4j.isDebugEnabled()) {
			log4jDebug("get " + prefix);
		}
		// Unlike get(), entries from every provider are merged; for a key present in several, the
		// provider earlier in the list wins, as in get().
		for (ConfigurationProviderAbstract lConfigurationProvider : iConfigurationProviders) {
			Map<String, String> lValue = lConfigurationProvider.getCollection(prefix);
			if (log4j.isDebugEnabled()) {
				log4jDebug("getCollection " + prefix + " found " + (lValue == null ? 0 : lValue.size()) + " entries in " + lConfigurationProvider.describe());
			}
			if (lValue != null) {
				lValue.forEach(lResult::putIfAbsent);
			}
		}
		if (log4j.isDebugEnabled()) {
			log4jDebug("getCollection " + prefix + " found " + lResult.size() + " entries");
		}
		return lResult;
	}

	// Map<string,string> getCollection(string:context, string:property) >
	public Map<String, String> getCollection(String context, String propertyName) {
		Map<String, String> lValue = GenericsUtil.<String, String> newTreeMap();
		// Entries under context.propertyName overwrite those under propertyName alone.
		lValue.putAll(lValue = getCollection(propertyName));
		lValue.putAll(getCollection(context + "." + propertyName));
		return lValue;
	}

	public Map<String, String> getCollection(Class contextClass, String propertyName) {
		Map<String, String> lValue = GenericsUtil.<String, String> newTreeMap();
		// Put from least to most specific so the full class name wins, the same winner as in
		// get(Class, ...).
		lValue.putAll(getCollection(propertyName));
		lValue.putAll(getCollection(contextClass.getSimpleName() + "." + propertyName));
		lValue.putAll(getCollection(contextClass.getName() + "." + propertyName));
		return lValue;
	}

	public Map<String, String> getCollection(Object contextObject, String propertyName) {
		return getCollection((Class) contextObject.getClass(), propertyName);
	}

	// Map<string,Map<string,string>> getGroupedCollection >
	public Map<String, Map<String, String>> getGroupedCollection(String prefix) {
		Map<String, Map<String, String>> lResult = GenericsUtil.<String, Map<String, String>> newTreeMap();
		Map<String, String> lCollection = getCollection(prefix);
		String lKey;
		String lValue;
		String lFirstLevel;
		int lIdx;
		for (String lKey_ : lCollection.keySet()) {
			lKey = lKey_;
			lValue = lCollection.get(lKey);
			lFirstLevel = lKey;
			// Splits at the first dot: "a.b.c" goes to group "a" as key "b.c". A key without a
			// dot, starting with a dot (index 0), or whose first dot is its last character, like
			// "a.", keeps its full text as both group and key.
			lIdx = lKey.indexOf(".");
			if (lIdx > 0) {
				if (lIdx < lKey.length() - 1) {
					lFirstLevel = lKey.substring(0, lIdx);
					lKey = lKey.substring(lIdx + 1);
				}
			}
			if (!lResult.containsKey(lFirstLevel)) {
				lResult.put(lFirstLevel, new TreeMap<String, String>());
			}
			lResult.get(lFirstLevel).put(lKey, lValue);
		}
		if (log4j.isDebugEnabled()) {
			log4jDebug("getGroupedCollection " + prefix + " found " + lResult.size() + " entries");
		}
		return lResult;
	}

	// Various >
	public void log4jDebug(String s) {
		if (log4j.isDebugEnabled()) {
			// The instance hash code tells apart log lines of different configurations.
			log4j.debug("[" + hashCode() + "] " + s);
		}
	}

	// Various <
}
