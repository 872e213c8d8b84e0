package nl.zenvaro.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Configuration lookup from layered property files chosen by identifiers (application, system,
 * user, os), with manual overrides and an optional chain consulted last.
 */
public class ConfigurationProperties {
  static final long serialVersionUID = 0;

  static public final String SOURCECODE_VERSION = "$Revision: 1.14 $";
  
  private static final Logger log4j = Log4jUtil.createLogger();
  private static final Logger log4jTrace = Logger.getLogger(ConfigurationProperties.class.getName() + ".trace");

  private java.util.List iURLs = new java.util.ArrayList();
  private java.util.Map iFileTimestamps = new java.util.HashMap();
  private java.util.List iProperties = new java.util.ArrayList();
  
  /**
   * A configuration stored for the current thread wins over the process-wide instance. The shared
   * instance is created lazily on first use and kept for later calls.
   */
  static public ConfigurationProperties get() {
    ConfigurationProperties lConfigurationProperties = getThreadRelatedConfigurationProperties();
    if (log4j.isDebugEnabled()) log4j.debug("ThreadRelatedConfigurationProperties = " + lConfigurationProperties);
    if (lConfigurationProperties != null) {
      if (log4j.isDebugEnabled()) log4j.debug("Using CP [" + lConfigurationProperties.hashCode() + "] in the threadstore");
      return lConfigurationProperties;
    }
    if (cConfigurationProperties == null) {
      cConfigurationProperties = new ConfigurationProperties();
    }
    if (log4j.isDebugEnabled()) log4j.debug("Using CP [" + cConfigurationProperties.hashCode() + "] singleton");
    return cConfigurationProperties;
  }
  
  /**
   * Replaces the process-wide instance. Threads that have their own thread-related configuration
   * keep using it.
   */
  static public void set(ConfigurationProperties configurationProperties) {
    cConfigurationProperties = configurationProperties;
  }
  private static volatile ConfigurationProperties cConfigurationProperties = null;
  
  /**
   * Stores the configuration for the current thread only. It stays in place until
   * removeThreadRelatedConfigurationProperties is called on the same thread.
   */
  static public void setThreadRelatedConfigurationProperties(ConfigurationProperties value) {
    if (log4j.isDebugEnabled()) log4j.debug("setThreadRelatedConfiguration to CP [" + (value == null ? "null" : value.hashCode()) + "]");
    ThreadUtil.store(THREADSTORE_CP, value);
  }
  static public ConfigurationProperties getThreadRelatedConfigurationProperties() {
    return (ConfigurationProperties)ThreadUtil.get(THREADSTORE_CP);
  }
  static public ConfigurationProperties removeThreadRelatedConfigurationProperties() {
    return (ConfigurationProperties)ThreadUtil.remove(THREADSTORE_CP);
  }
  private static final String THREADSTORE_CP = ConfigurationProperties.class.getName() + ".cp";

  public ConfigurationProperties() {
    construct();
  }
  /**
   * The explicit name is set before construct(), so construct() does not overwrite it with the
   * application.name system property.
   */
  public ConfigurationProperties(String pApplicationName) {
    setApplicationName(pApplicationName);
    construct();
  }
  public ConfigurationProperties(String pApplicationName, String pSystemName) {
    setApplicationName(pApplicationName);
    setSystemName(pSystemName);
    construct();
  }
  /**
   * Each explicit identifier is set first, so it takes priority over the matching system property
   * in construct().
   */
  public ConfigurationProperties(String pApplicationName, String pSystemName, String pUserName) {
    setApplicationName(pApplicationName);
    setSystemName(pSystemName);
    setUserName(pUserName);
    construct();
  }
  /**
   * this() fills identifiers from system properties first; putAll then replaces any of them that
   * the map also contains.
   */
  public ConfigurationProperties(Map identifiers) {
    this();
    iIdentifiers.putAll(identifiers);
  }

  /**
   * Forced files skip the identifier-based search in determinePropertyFiles. Only files that exist
   * at search time are used, and they are used in the order given.
   */
  public ConfigurationProperties(File... files) {
    construct();
    iForcedFiles = new ArrayList();
    for (File lFile : files) {
      iForcedFiles.add(lFile);
    }
  }
  private List<File> iForcedFiles = null;

  /**
   * Throws when this instance was not built from files, because iForcedFiles is then null.
   */
  public List<File> getForcedFiles() {
    return Collections.unmodifiableList(iForcedFiles);
  }
  
  /**
   * Fills each identifier from the system properties only when it is still unset. Explicitly set
   * identifiers always win.
   */
  private void construct() {
    java.util.Properties lProperties = SystemAddon.getProperties();
    // Only logs. A missing system.name just means the system-specific files are not searched.
    if (getSystemName() == null && lProperties.get("system.name") == null && log4j.isInfoEnabled()) {
      log4j.info("system.name not found in System properties, java.home = " + lProperties.get("java.home"));
    }
    if (getApplicationName() == null && lProperties.get("application.name") != null) {
      setApplicationName((String)lProperties.get("application.name"));
    }
    if (getSystemName() == null && lProperties.get("system.name") != null) {
      setSystemName((String)lProperties.get("system.name"));
    }
    if (getUserName() == null && lProperties.get("user.name") != null) {
      setUserName((String)lProperties.get("user.name"));
    }
    if (getOsName() == null && lProperties.get("os.name") != null) {
      setOsName((String)lProperties.get("os.name"));
    }
  }
  
  /**
   * The prefix of all property files 
   * @return Returns the prefix.
   */
  public String getPrefix() {
    return iPrefix;
  }
  /**
   * Sets the prefix of all property files
   * @param value The prefix to set.
   */
  public void setPrefix(String value) {
    iPrefix = value;
  }
  private String iPrefix = "configuration";

  /**
   * Returns the last set or read properties
   * 
   * @return
   */
  public java.util.Properties getManualProperties() {
    return iManualProperties;
  }

  /**
   * Set properties to this, overriding all properties that are read from files
   * 
   * @param value
   */
  public void setManualProperties(java.util.Properties value) {
    iManualProperties = value;
  }

  private java.util.Properties iManualProperties = null;

  public void setManualProperties(InputStream is) throws IOException {
    Properties lProperties = new Properties();
    lProperties.load(is);
    setManualProperties(lProperties);
  }

  public ConfigurationProperties getChain() {
    return iChain;
  }

  public void setChain(ConfigurationProperties value) {
    iChain = value;
  }

  private ConfigurationProperties iChain = null;

  public ConfigurationProperties chain(ConfigurationProperties value) {
    setChain(value);
    return value;
  }


  public List<File> getAdditionalPaths() {
    return iAdditionalPaths;
  }

  public void setAdditionalPaths(List<File> value) {
    iAdditionalPaths = value;
    if (log4j.isDebugEnabled()) log4j.debug("setAdditionalPaths = " + value);
  }
  public void setAdditionalPaths(File... value) {
    setAdditionalPaths(CollectionUtil.toList(value));
  }

  private List<File> iAdditionalPaths = null;

  // -----------------------------------------------------------------------
  
  /**
   * Get value of identifier
   * 
   * @param key
   * @return
   */
  public String getIdentifier(String key) {
    return (String)iIdentifiers.get(key);
  }
  /**
   * Set identifier value. 
   * If value changes, a forced reload of the properties will be performed upon next get
   * 
   * @param key
   * @param value
   */
  public void setIdentifier(String key, String value) {
    // While locked, every change is dropped silently, including removals.
    if (getIdentifierLock()) {
      if (log4j.isDebugEnabled()) log4j.debug("Identifiers are LOCKED! Not setting " + key + "=" + value);
      return;
    }
    if (value != null) {
      value = StringUtil.replace(value, " ", "");
    }
    if (log4j.isDebugEnabled()) log4j.debug("setIdentifier " + key + "=" + value);
    String lValue = (String)iIdentifiers.get(key);
    if (value != null) {
      iIdentifiers.put(key, value);
    } else {
      iIdentifiers.remove(key);
    }
    // A change after the first read only clears the read flag. The files are searched and read
    // again on the next get or collection call.
    if (iPropertiesReadAtLeastOnce && ! ObjectUtil.equals(value, lValue)) {
      if (log4j.isDebugEnabled()) log4j.debug("identifier has changed value (" + value +" -> " + lValue +"), force reload upon next get"); 
      
      forceReload();
    }
  }
  /**
   * Sorted, so logs and reportUsedIdentifiersAndFiles list the identifiers in a stable key order.
   */
  private SortedMap iIdentifiers = new TreeMap();

  static public final String CONFIGURATIONPROPERTY_ID_HOST = "host";
  static public final String CONFIGURATIONPROPERTY_ID_PORT = "port";
  static public final String CONFIGURATIONPROPERTY_ID_APPLICATIONNAME = "application";
  static public final String CONFIGURATIONPROPERTY_ID_SYSTEMNAME = "system";
  static public final String CONFIGURATIONPROPERTY_ID_OSNAME = "os";
  static public final String CONFIGURATIONPROPERTY_ID_USERNAME = "user";
  
  /**
   * If set to true, then the current identifiers are locked.
   *   Use this only if you are sure they won't be changing, otherwise properties
   *   for the second/third/... are refused to be read. 
   * If set to false, then the identifiers can again be changed.
   * @return
   */
  public boolean getIdentifierLock() {
    return iIdentifierLock;
  }

  public void setIdentifierLock(boolean value) {
    iIdentifierLock = value;
    if (log4j.isDebugEnabled()) log4j.debug("setIdentifierLock = " + iIdentifierLock);
  }

  private volatile boolean iIdentifierLock = false;

  /**
   * Convenience method
   */
  public String getApplicationName() {
    return getIdentifier(CONFIGURATIONPROPERTY_ID_APPLICATIONNAME);
  }

  public void setApplicationName(String value) {
    setIdentifier(CONFIGURATIONPROPERTY_ID_APPLICATIONNAME, value);
  }

  /**
   * Convenience method
   */
  public String getSystemName() {
    return getIdentifier(CONFIGURATIONPROPERTY_ID_SYSTEMNAME);
  }

  public void setSystemName(String value) {
    setIdentifier(CONFIGURATIONPROPERTY_ID_SYSTEMNAME, value);
  }

  /**
   * Convenience method
   */
  public String getOsName() {
    return getIdentifier(CONFIGURATIONPROPERTY_ID_OSNAME);
  }

  public void setOsName(String value) {
    setIdentifier(CONFIGURATIONPROPERTY_ID_OSNAME, value);
  }

  /**
   * Convenience method
   */
  public String getUserName() {
    return getIdentifier(CONFIGURATIONPROPERTY_ID_USERNAME);
  }

  public void setUserName(String value) {
    setIdentifier(CONFIGURATIONPROPERTY_ID_USERNAME, value);
  }

  // -----------------------------------------------------------------------

  /**
   * Search for the possibly involved property files
   *   according to configured identifiers and additionalpaths
   */
  synchronized public void determinePropertyFiles() {
    // Forced files are appended without clearing iURLs or iProperties first. The identifier search
    // below clears both.
    if (iForcedFiles != null) {
      if (log4j.isInfoEnabled()) log4j.info("using forced files!");
      for (File lFile : iForcedFiles) {
        try {
          if (log4j.isDebugEnabled()) log4j.debug("Loading: " + lFile.getAbsolutePath() + "  ->  " + lFile.exists());
          if (lFile.exists()) {
            iURLs.add(lFile.toURL());
          }
        } catch (MalformedURLException e) {
          log4j.error(ExceptionUtil.describe(e));
        }
      }
      if (log4j.isDebugEnabled()) log4j.debug("determined configuration files: " + iURLs);
      return;
    }
    
    if (log4j.isDebugEnabled()) log4j.debug(SOURCECODE_VERSION);
    if (log4j.isInfoEnabled()) log4j.info("determining property files");
    if (log4j.isInfoEnabled()) log4j.info("using identifiers: " + iIdentifiers);
    if (log4j.isInfoEnabled()) log4j.info("using AdditionalPaths: " + iAdditionalPaths);
    
    URL lURL = null;
    // iProperties is cleared together with iURLs because the two lists are read by the same index.
    iURLs.clear();
    iProperties.clear();
    /// a file given on the command line overrides the identifier based search
    
    String lCommandLineSetting = System.getProperty(getClass().getName());
    if (lCommandLineSetting == null) {
      lCommandLineSetting = System.getProperty("configuration.properties");
    }
    
    if (log4j.isDebugEnabled()) log4j.debug("Commandline setting is '" + lCommandLineSetting + "'");
    
    if (lCommandLineSetting != null) {
      lURL = ResourceLoader.getResource(lCommandLineSetting, iAdditionalPaths);
      // If the named resource cannot be found, the list stays empty and no identifier-based files
      // are tried.
      if (lURL != null) {
        iURLs.add(lURL);
      }
      if (log4j.isDebugEnabled()) log4j.debug("configuration files: " + iURLs);
      return;
    } 

    if (log4j.isDebugEnabled()) log4j.debug("configuration files settings: " + iIdentifiers);
    
    String lFileName = getPrefix() + ".properties";
    lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
    if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "', found=" + (lURL != null)); 
    if (lURL != null) {
      iURLs.add(lURL);
    }
    
    // The system name is tried as given, then lowercased, then uppercased. Only the first match is
    // added, so at most one system file is used.
    if (getSystemName() != null) {
      lFileName = getPrefix() + "_" + getSystemName() + ".properties";
      lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
      if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "', found=" + (lURL != null)); 
      if (lURL != null) {
        iURLs.add(lURL);
      } else {
        lFileName = getPrefix() + "_" + getSystemName().toLowerCase() + ".properties";
        lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths); // retry with a lowercase URL
        if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "' (forced lowercase), found=" + (lURL != null)); 
        if (lURL != null) {
          iURLs.add(lURL);
        } else {
          lFileName = getPrefix() + "_" + getSystemName().toUpperCase() + ".properties";
          lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths); // retry with a uppercase URL
          if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "' (forced uppercase), found=" + (lURL != null)); 
          if (lURL != null) {
            iURLs.add(lURL);
          }
        }
      }
      
    }
    
    if (getUserName() != null) {
      lFileName = getPrefix() + "_" + getUserName() + ".properties";
      lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
      if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "', found=" + (lURL != null)); 
      if (lURL != null) {
        iURLs.add(lURL);
      }
    }
    
    if (getSystemName() != null && getUserName() != null) {
      lFileName = getPrefix() + "_" + getSystemName() + "_" + getUserName() + ".properties";
      lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
      if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "', found=" + (lURL != null)); 
      if (lURL != null) {
        iURLs.add(lURL);
      }
      // lURL is still null here only when the exact-case name was missing. Each fallback runs only
      // while nothing has been found yet.
      if (lURL == null){
        lFileName = getPrefix() + "_" + getSystemName().toLowerCase() + "_" + getUserName() + ".properties";
        lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
        if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "' (forced lowercase), found=" + (lURL != null)); 
        if (lURL != null) {
          iURLs.add(lURL);
        }
      }
      if (lURL == null){
        lFileName = getPrefix() + "_" + getSystemName().toUpperCase() + "_" + getUserName() + ".properties";
        lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
        if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "' (forced uppercase), found=" + (lURL != null)); 
        if (lURL != null) {
          iURLs.add(lURL);
        }
      }
      
    }
    
    if (getApplicationName() != null) {
      lFileName = getPrefix() + "_" + getApplicationName() + ".properties";
      lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
      if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "', found=" + (lURL != null)); 
      if (lURL != null) {
        iURLs.add(lURL);
      } 
      // Both "configuration_web.properties" and "web_configuration.properties" are accepted. The
      // first form wins when both exist.
      if (lURL == null){
        // also try the application name in front of the prefix
        lFileName = getApplicationName() + "_" + getPrefix() + ".properties";
        lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths); // chek for both forms
        if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "', found=" + (lURL != null)); 
        if (lURL != null) {
          iURLs.add(lURL);
        }
      }
    }
    if (getApplicationName() != null && getSystemName() != null) {
      lFileName = getPrefix() + "_" + getApplicationName() + "_" + getSystemName() + ".properties";
      lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
      if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "', found=" + (lURL != null)); 
      if (lURL != null) {
        iURLs.add(lURL);
      }
      if (lURL == null){
        lFileName = getPrefix() + "_" + getApplicationName() + "_" + getSystemName().toLowerCase() + ".properties";
        lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths); // retry with a lowercase URL
        if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "' (forced lowercase), found=" + (lURL != null)); 
        if (lURL != null) {
          iURLs.add(lURL);
        }
      }
      if (lURL == null){
        lFileName = getPrefix() + "_" + getApplicationName() + "_" + getSystemName().toUpperCase() + ".properties";
        lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths); // retry with a uppercase URL
        if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "' (forced uppercase), found=" + (lURL != null)); 
        if (lURL != null) {
          iURLs.add(lURL);
        }
      }
    }
    if (getApplicationName() != null && getUserName() != null) {
      lFileName = getPrefix() + "_" + getApplicationName() + "_" + getUserName() + ".properties";
      lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
      if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "', found=" + (lURL != null)); 
      if (lURL != null) {
        iURLs.add(lURL);
      } 
    }
    // The most specific combination is added last, so its values override all other files.
    if (getApplicationName() != null && getSystemName() != null && getUserName() != null) {
      lFileName = getPrefix() + "_" + getApplicationName() + "_" + getSystemName() + "_" + getUserName() + ".properties";
      lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths);
      if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "', found=" + (lURL != null)); 
      if (lURL != null) {
        iURLs.add(lURL);
      } 
      if (lURL == null){
        lFileName = getPrefix() + "_" + getApplicationName() + "_" + getSystemName().toLowerCase() + "_" + getUserName() + ".properties";
        lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths); // retry with a lowercase URL
        if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "' (forced lowercase), found=" + (lURL != null)); 
        if (lURL != null) {
          iURLs.add(lURL);
        }
      }
      if (lURL == null){
        lFileName = getPrefix() + "_" + getApplicationName() + "_" + getSystemName().toUpperCase() + "_" + getUserName() + ".properties";
        lURL = ResourceLoader.getResource(lFileName, iAdditionalPaths); // retry with a uppercase URL
        if (log4j.isDebugEnabled()) log4j.debug("checking for '" + lFileName + "' (forced uppercase), found=" + (lURL != null)); 
        if (lURL != null) {
          iURLs.add(lURL);
        }
      }
    }
    
    if (log4j.isDebugEnabled()) log4j.debug("determined configuration files: " + iURLs);
   
  }

  /**
   * Read the properties files from the determined files
   */
  synchronized public void readPropertyFiles() {
    // The flag is set before reading, so a failing file does not cause a retry on every get.
    iPropertiesReadAtLeastOnce = true;
    iProperties.clear();
    iFileTimestamps.clear();
    
    if (log4j.isInfoEnabled()) log4j.info("reading property files: " + iURLs);
    if (log4j.isInfoEnabled()) log4j.info("using identifiers: " + iIdentifiers);
    if (log4jTrace.isDebugEnabled()) log4jTrace.debug(ExceptionUtil.describe(new java.lang.Throwable("This is not real exception, just for telling how we got here.")));
    
    for (int i = 0; i < iURLs.size(); i++) {
      URL lURL = (URL)iURLs.get(i);
      Properties lProperties = new Properties();
      if (log4j.isDebugEnabled()) log4j.debug("Reading " + lURL); 
      InputStream lInputStream = null;
      try {
        lInputStream = lURL.openStream();
        lProperties.load(lInputStream);
        
        // URLs with a file part get a timestamp for the update checker. URLs without one are
        // skipped by the checker as well.
        if (lURL.getFile().length() > 0) {
          // The path is decoded first, so for example "%20" in a file URL becomes a space before
          // File looks it up.
          File lFile = new File(URLDecoder.decode(lURL.getFile(), "UTF-8"));
          iFileTimestamps.put(lURL, new Long(lFile.lastModified()));
        }
      } catch (IOException lException) {
        // An unreadable file is logged and still gets an empty Properties added, which keeps the
        // list aligned with iURLs.
        log4j.error("Could not read property file\n" + ExceptionUtil.describe(lException));
      } finally {
        IOUtil.close(lInputStream);
      }
      iProperties.add(lProperties);
    }
  }

  synchronized public void determineAndReadPropertyFiles() {
    determinePropertyFiles();
    readPropertyFiles();
  }
  
  /**
   * The chained configuration is re-read too, even if it had already been read on its own.
   */
  synchronized public void determineAndReadPropertyFilesIfNotReadYet() {
    if (! iPropertiesReadAtLeastOnce) {
      if (log4j.isDebugEnabled()) log4j.debug("Automatic reading property files for the first time");
      determineAndReadPropertyFiles();
      if (getChain() != null) {
        getChain().determineAndReadPropertyFiles();
      }
    }
  }

  /**
   * Force a reload of the properties upon the next get
   */
  private void forceReload() { 
    if (log4j.isDebugEnabled()) log4j.debug("force reload");
    iPropertiesReadAtLeastOnce = false;
  }

  private volatile boolean iPropertiesReadAtLeastOnce = false;

  public String reportUsedIdentifiersAndFiles() {
    return iIdentifiers + "\n" + (iPropertiesReadAtLeastOnce ? iURLs : "[urls not determined yet]");
  }

//// Property retrieval
  
  /**
   * Retrieves the property value.
   * 
   * Returns the first value found in a set of prioritized properties, or null.
   * 
   * @param pPropertyName
   * @return
   */
  public String get(String pPropertyName) {
    // Read the properties files upon the first get;
    // We don't want these read upon each creation of a ConfigurationProperties
    // which is immature yet.
    
    determineAndReadPropertyFilesIfNotReadYet();
    
    if (getManualProperties() != null) {
      String lValue = get(pPropertyName, getManualProperties());
      
      // An empty manual value falls through to the files. An empty value in a file is returned as
      // is.
      if (lValue != null && lValue.length() > 0) {
        if (log4j.isDebugEnabled()) log4j.debug("[" + hashCode() + "]" + pPropertyName + "=" + lValue + " in MANUAL");
        return lValue; // an empty manual value is treated as not set
      }
      if (log4j.isDebugEnabled()) log4j.debug("[" + hashCode() + "]" + pPropertyName + " not found in MANUAL");
    } else {
      if (log4j.isDebugEnabled()) log4j.debug("[" + hashCode() + "]" + pPropertyName + " MANUAL properties not available");
    }
    
    // First look at the most specific set
    for (int i = iProperties.size() - 1; i >= 0; i--) {
      Properties lProperties = (Properties)iProperties.get(i);
      String lValue = get(pPropertyName, lProperties);
      
      if (lValue != null) {
        if (log4j.isDebugEnabled()) log4j.debug("[" + hashCode() + "]" + pPropertyName + "=" + lValue + " in " + iURLs.get(i));
        return lValue;
      }
      if (log4j.isDebugEnabled()) log4j.debug("[" + hashCode() + "]" + pPropertyName + " not found in " + iURLs.get(i));
    }

    if (getChain() != null) {
      if (log4j.isDebugEnabled()) log4j.debug("[" + hashCode() + "]" + pPropertyName + " pushing up in the chain...");
      // The chain does its own lazy read and manual lookup, and may itself be chained further.
      String lValue = getChain().get(pPropertyName);
      if (lValue != null) {
        if (log4j.isDebugEnabled()) log4j.debug("[" + hashCode() + "]" + pPropertyName + "=" + lValue + " in CHAIN");
        return lValue;
      }
      if (log4j.isDebugEnabled()) log4j.debug("[" + hashCode() + "]" + pPropertyName + " not found in CHAIN");
    } else {
      if (log4j.isDebugEnabled()) log4j.debug("[" + hashCode() + "]" + pPropertyName + " CHAIN not available");
    }
    // Logs "not found" only when there is no chain, because the chain already logged its own miss.
    if (log4j.isDebugEnabled() && getChain() == null) log4j.debug("[" + hashCode() + "]" + pPropertyName +": not found");
    return null;
  }

  /**
   * Get the configurationname belonging to a certain context,
   * and the configuration store.
   * 
   * @param pContextClass
   * @param pPropertyName
   * @return the property value
   */
  public String get(Class pContextClass, String pPropertyName) {
    return get(pContextClass.getName() + "." + pPropertyName);
  }

  /**
   * Get the configurationname belonging to a certain context,
   * and the configuration store.
   * 
   * @param pContextObject
   * @param pPropertyName
   * @return the property value
   */
  public String get(Object pContextObject, String pPropertyName) {
    return get(pContextObject.getClass(), pPropertyName);
  }

  /**
   * Get the configurationname belonging to a certain context,
   * and the configuration store.
   * Falls back to the property name only if the full name has no value.
   *                
   * @param pContext
   * @param pPropertyName
   * @return the property value
   */
  public String get2(String pContext, String pPropertyName) {
    String lValue = get(pContext + "." + pPropertyName);
    if (lValue == null) {
      if (log4j.isDebugEnabled()) log4j.debug("Fullname did not return a value, checking the property name only");
      lValue = get(pPropertyName);
    }
    return lValue;
  }

  /**
   * For configuration of a certain context, first look for the fullname,
   * then look for the simple class name, then for the property name only.
   * The simple name uses the classname without package prefix.
   * 
   * @param pContextClass
   * @param pPropertyName
   * @return the property value
   */
  public String get2(Class pContextClass, String pPropertyName) {
    String lName = pContextClass.getName() + "." + pPropertyName;
    String lValue = get(lName);
    if (log4j.isDebugEnabled()) log4j.debug("Checked the full name: " + lName + " = " + lValue);
    // Classes without a package skip the middle step, since their full name already is the simple
    // name.
    if (lValue == null && pContextClass.getPackage() != null) {
      lName = pContextClass.getName().substring(pContextClass.getPackage().getName().length() + 1) + "." + pPropertyName;
      lValue = get(lName);
      if (log4j.isDebugEnabled()) log4j.debug("Full name did not return a value, checked the simple name: " + lName + " = " + lValue);
    }
    if (lValue == null) {
      lName = pPropertyName;
      lValue = get(lName);
      if (log4j.isDebugEnabled()) log4j.debug("Simple name did not return a value, checked the property name only: " + lName + " = " + lValue);
    }
    return lValue;
  }

  /**
   * @see get2(Class, String).
   * @param pContextObject
   * @param pPropertyName
   * @return the property value
   */
  public String get2(Object pContextObject, String pPropertyName) {
    return get2(pContextObject.getClass(), pPropertyName);
  }
  
  private String get(String pPropertyName, java.util.Properties pProperties) {
    // Identifiers are handed to the Properties before every lookup, so a lookup can depend on the
    // current identifiers.
    if (pProperties instanceof Properties) {
      ((Properties)pProperties).setIdentifiers(iIdentifiers);
    }
    return pProperties.getProperty(pPropertyName);
  }
  
  /// Returns the location of the most specific property
  public URL getLocation(String pPropertyName) {
    for (int i = iProperties.size() - 1; i >= 0; i--) {
      Properties lProperties = (Properties)iProperties.get(i);
      if (lProperties.containsKey(pPropertyName)) {
        URL lURL = (URL)iURLs.get(i);
        if (log4j.isDebugEnabled()) log4j.debug("Location of property " + pPropertyName + "=" + lURL); 
        return lURL;
      }
    }
    if (log4j.isDebugEnabled()) log4j.debug("Location of property " + pPropertyName + ": not found"); 
    return null;
  }

 
  
  
  /**
   * Get properties with common prefix from all property files.
   * The names in the Collection are stripped from the prefix as well as a following dot
   * 
   * @param prefix
   * @return
   */
  public Properties getCollection(String prefix) {
    determineAndReadPropertyFilesIfNotReadYet();
    
    if (log4j.isDebugEnabled()) log4j.debug("Building a collection for " + prefix);
    Properties lResult = new Properties();
    for (int i = 0; i < iProperties.size(); i++) {
      Properties lProperties = (Properties)iProperties.get(i);
      lResult.putAll(getCollection(prefix, lProperties));
    }
    if (log4j.isDebugEnabled()) log4j.debug("Found " + lResult.size() + " matching properties");
    return lResult;
  }

  /**
   * Strips the prefix and the following dot from each key, so with prefix "mail" the key
   * "mail.host" becomes "host". Only keys that go on after the prefix with a dot are taken.
   */
  public Properties getCollection(String prefix, Properties properties) {
    properties.setIdentifiers(iIdentifiers);
    Properties lGroupProperties = properties.getCollection(prefix + ".");
    Properties lResult = new Properties();
    Enumeration lEnum = lGroupProperties.keys();
    while (lEnum.hasMoreElements()) {
      String lKey = (String)lEnum.nextElement();
      lResult.setProperty(lKey.substring(prefix.length() + 1), lGroupProperties.getProperty(lKey));
    }
    return lResult;
  }
  
  /**
   * Get grouped properties with common group name from all property files.
   * @param prefix
   * @return
   */
  public Properties getGroupedCollection(String prefix) {
    determineAndReadPropertyFilesIfNotReadYet();
    
    if (log4j.isDebugEnabled()) log4j.debug("Building a collection for " + prefix);
    Properties lResult = new Properties();
    for (int i = 0; i < iProperties.size(); i++) {
      Properties lProperties = (Properties)iProperties.get(i);
      lResult.putAll(lProperties.getGroupedCollection(prefix));
    }
    if (log4j.isDebugEnabled()) log4j.debug("Found " + lResult.size() + " matching properties");
    return lResult;
  }

  // ****************************************************************

  /**
   * @param value the value to parse
   * @param defaultValue the default value, used when value is not a number
   * @param log4j the logger
   * @param prefix the context string
   * @return
   */
  static public int parseInt(String value, int defaultValue, Logger log4j, String prefix) {
    int lValue = defaultValue;
    try {
      lValue = Integer.parseInt(value);
      if (log4j.isDebugEnabled()) log4j.debug(prefix + " = " + lValue);
    } catch (NumberFormatException e) {
      if (log4j.isDebugEnabled()) log4j.debug(prefix + " not defined in configuration, using default (" + lValue + ")");
    }
    return lValue;
  }
  
  // -----------------------------------------------------------------------
  public long getTimerDelay() {
    return iTimerDelay;
  }

  public void setTimerDelay(long value) {
    iTimerDelay = value;
  }

  /**
   * Delay in milliseconds between update checks: 30000, which is 30 seconds.
   */
  private long iTimerDelay = 30L * 1000L;
  
  /**
   * Setting true will start a thread that periodically checks for the files
   * to have been changed, in which case a reloadConfiguration will be triggered.
   * For setting this to false, give the timerdelay enough time to stop. Immediate setting to
   * true afterwards won't work.
   * @return true if the timer is active
   */
  public boolean getCheckForUpdates() {
    return iTimer != null;
  }

  /*
   * Set the checking for updates.
   * In case of false, give the timer time to expire
   */
  public void setCheckForUpdates(boolean value) {
    if (! value || iTimer != null) {
      if (iTimer != null) {
        ThreadUtil.setStopFlag(iTimer, true);
        iTimer.interrupt();
      }
      if (! value) {
        return; 
      }
    }

    iTimer = new Thread(
      new Runnable() {
        public void run() {
          try {
            while (true) {
              ThreadUtil.sleep(getTimerDelay());
              // The stop flag is checked after each sleep, so stopping can take up to one delay
              // unless the interrupt cuts the sleep short.
              if (ThreadUtil.getStopFlag()) {
                break;
              }
              if (log4j.isDebugEnabled()) log4j.debug("Timer fired, checking files for changes");
              /// Check if there is a changing file
              boolean lChanged = false;
              for (int i = 0; i < iURLs.size() && ! lChanged; i++) {
                URL lURL = (URL)iURLs.get(i);
                if (lURL.getFile().length() > 0) {
                  // Every URL with a file part received a timestamp in readPropertyFiles, so this
                  // lookup expects the files to have been read at least once.
                  long lOldLastModified = ((Long)iFileTimestamps.get(lURL)).longValue();
                  File lFile = new File(URLDecoder.decode(lURL.getFile(), "UTF-8"));
                  long lCurrentLastModifed = lFile.lastModified();
                  // Only a newer modification time counts. A file that is removed or replaced by
                  // an older copy is not detected.
                  if (lCurrentLastModifed > lOldLastModified) {
                    lChanged = true;
                  }
                  if (log4j.isDebugEnabled()) log4j.debug("Checking: " + lURL.getFile() + ", changed=" + lChanged);
                }
              }
              if (lChanged) {
                // The files are read again at once, so the listeners are told once per change.
                forceReload();
                determineAndReadPropertyFilesIfNotReadYet();
                fireConfigurationChanged();
              }
            }
          } catch (UnsupportedEncodingException e) {
            log4j.error(ExceptionUtil.getStacktrace(e));
          }
          // shutting down
          iTimer = null;
        }
      }
    );
    iTimer.start();
  }

  private Thread iTimer = null;

  // ***********************************************************************
  
  /**
   * Get a summarization of properties collected from all involved files
   * for use in certain constructors
   * @return
   */
  public Properties getProperties() {
    determineAndReadPropertyFilesIfNotReadYet();

    if (log4j.isDebugEnabled()) log4j.debug("Building a properties");
    Properties lResult = new Properties();
    for (int i = 0; i < iProperties.size(); i++) {
      lResult.putAll((Properties)iProperties.get(i));
    }
    if (log4j.isDebugEnabled()) log4j.debug("Resulting properties size=" + lResult.size());
    return lResult;
  }
  
  // ***********************************************************************

  /**
   * It is possible to register about change of configuration.
   * Listeners must implement this kind of listener.
   * 
   * @param pListener
   */
  public void addConfigurationChangedListener(ConfigurationChangedListener pListener) {
    iConfigurationChangedListeners.add(pListener);
  }
  public void removeConfigurationChangedListener(ConfigurationChangedListener pListener) {
    iConfigurationChangedListeners.remove(pListener);
  }

  private List iConfigurationChangedListeners = new ArrayList();
  
  /**
   * Send to all listeners the event about the changed configuration
   */
  public void fireConfigurationChanged() {
    if (log4j.isDebugEnabled()) log4j.debug("firing ConfigurationChangedEvent");
    ConfigurationChangedEvent lEvent = new ConfigurationChangedEvent();
    lEvent.configurationProperties = this;
    for (int i = 0; i < iConfigurationChangedListeners.size(); i++) {
      ((ConfigurationChangedListener)iConfigurationChangedListeners.get(i)).processConfigurationChanged(lEvent);
    } 
  }
  
  // -----------------------------------------------------------------------
  
  public static class ConfigurationChangedEvent {
    ConfigurationProperties configurationProperties = null;
  }
  public static interface ConfigurationChangedListener {
    public void processConfigurationChanged(ConfigurationChangedEvent pEvent);
  }
  
  // -----------------------------------------------------------------------
  
  @Override
  public String toString() {
    StringBuffer lStringBuffer = new StringBuffer();
    lStringBuffer.append(super.toString());
    for (int i = 0; i < iProperties.size(); i++) {
      lStringBuffer.append("\n");
      lStringBuffer.append(iURLs.get(i)).append("\n");
      lStringBuffer.append(iProperties.get(i));
    }
    return lStringBuffer.toString();
  }
  
  // -----------------------------------------------------------------------

  static public void setSystemWideApplicationName(String name) {
    // Only instances whose constructor runs after this call pick up the name, and only if they
    // have no application name set explicitly.
    System.setProperty("application.name", name);
  }
  
  // -----------------------------------------------------------------------
}
