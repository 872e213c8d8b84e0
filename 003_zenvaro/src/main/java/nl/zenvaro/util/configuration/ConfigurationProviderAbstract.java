/*
 * Base class for configuration sources. Each instance keeps the Configuration it serves, and
 * subclasses answer single lookups (get), prefixed groups (getCollection) and a description. The
 * static findUrls turns a Configuration and a file suffix into an ordered list of file URLs in one
 * of three ways: the forced file list if set, else the configuration.<suffix> system property,
 * else a search over names built from the prefix and the system, user and application identifiers.
 * The property-file provider builds one instance per URL returned.
 */
package nl.zenvaro.util.configuration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.ResourceLoader;

import org.apache.log4j.Logger;

/**
 * Abstract base Configuration Provider.
 */
public abstract class ConfigurationProviderAbstract
{
static final long serialVersionUID = 0L;
public static final String SOURCECODE_VERSION = "$Revision: 1.7 $";
/**
 * These loggers are static and shared by all subclasses. log4jHit keeps its Configuration-based
 * name, while every constructor renames log4j and log4jTrace.
 */
protected static Logger log4j = Logger.getLogger(Configuration.class.getName());
protected static Logger log4jHit = Logger.getLogger(Configuration.class.getName() + ".hit");
protected static Logger log4jTrace = Logger.getLogger(Configuration.class.getName() + ".trace");

/**
 * Creates a ConfigurationProviderAbstract instance.
 */
public ConfigurationProviderAbstract(Configuration parConfiguration)
{
// These assignments replace the shared static loggers. After any provider is constructed, log4j
// logs under that subclass's name, including its use in the static findUrls and discoverURLs.
log4j = Logger.getLogger(getClass().getName());
log4jTrace = Logger.getLogger(getClass().getName() + ".trace");
setConfiguration(parConfiguration);
}

/**
 * @association <{nl.zenvaro.util.configuration.Configuration}>
 * @associates <{nl.zenvaro.util.configuration.Configuration}>
 */
protected Configuration getConfiguration()
{ return iConfiguration; }
/**
 * Only the constructor sets the configuration; subclasses reach the identifiers through
 * getConfiguration.
 */
private void setConfiguration(Configuration parValue)
{ iConfiguration = parValue; }
private ConfigurationProviderAbstract withConfiguration(Configuration parValue)
{ setConfiguration(parValue); return this; }
private Configuration iConfiguration = null;

/**
 * Returns a new list that may be empty; no path through this method returns null.
 */
public static List<URL> findUrls(Configuration parConfiguration, String parSuffix)
{
List<URL> lURLs = GenericsUtil.newArrayList();

List<File> lForcedFiles = parConfiguration.getForcedFiles();
// A non-null forced list ends the method here, even if it is empty or none of its files exist, so
// neither the system property nor the name search is consulted. Forced files keep their given
// order and are not checked for duplicates.
if (lForcedFiles != null)
   {
   if (log4j.isDebugEnabled()) { log4j.debug("using forced files!"); }
   for (File lFile : lForcedFiles)
      {
      // A forced file is taken only if it exists and its name ends with the suffix, e.g.
      // app.properties for suffix "properties". Any other file is only logged.
      if (lFile.exists() && lFile.getName().endsWith(parSuffix))
         {
         try
            {
            if (log4j.isDebugEnabled()) { log4j.debug("Loading: " + lFile.getAbsolutePath() + "  ->  " + lFile.exists()); }
            // A MalformedURLException from this conversion is rethrown unchecked.
            lURLs.add(lFile.toURL());
            }
         catch (MalformedURLException e)
            { throw new RuntimeException(e); }
         }
      else if (log4j.isDebugEnabled()) { log4j.debug("Examining: " + lFile.getAbsolutePath() + "  ->  " + lFile.exists()); }
      }
   if (log4j.isDebugEnabled()) { log4j.debug("configuration files: " + lURLs); }
   return lURLs;
   }

if (log4j.isDebugEnabled()) { log4j.debug(ConfigurationProviderAbstract.SOURCECODE_VERSION); }
if (log4j.isDebugEnabled()) { log4j.debug("determining files " + parSuffix); }

Map<String,String> lIdentifiers = parConfiguration.getIdentifiers();
if (log4j.isDebugEnabled()) { log4j.debug("using Identifiers: " + lIdentifiers); }
// An absent identifier key yields null, which skips every name variant below that uses it.
final String lSystemName = lIdentifiers.get("system");
final String lUserName = lIdentifiers.get("user");
final String lApplicationName = lIdentifiers.get("application");
List<File> lAdditionalPaths = parConfiguration.getAdditionalPaths();
if (lAdditionalPaths != null)
   {
   if (log4j.isDebugEnabled())
      for (File lFile : lAdditionalPaths)
         { log4j.debug("using AdditionalPath: " + lFile.getAbsolutePath()); }
   }
String lPrefix = parConfiguration.getPrefix();
// A null or empty prefix falls back to "configuration".
if (lPrefix == null || lPrefix.length() == 0) lPrefix = "configuration";
if (log4j.isDebugEnabled()) { log4j.debug("using Prefix: " + lPrefix); }

// a configuration.[suffix] system property names the one configuration file to use
String lCommandLineSetting = System.getProperty("configuration." + parSuffix);
if (log4j.isDebugEnabled()) { log4j.debug("Commandline setting is '" + lCommandLineSetting + "'"); }
// When the property is set, it alone decides the result: one URL if the lookup finds it, otherwise
// an empty list, and the name search is skipped.
if (lCommandLineSetting != null)
   {
   URL lURL = ResourceLoader.getResource(lCommandLineSetting, lAdditionalPaths);
   if (lURL != null)
      if (!lURLs.contains(lURL))
         lURLs.add(lURL);
   if (log4j.isDebugEnabled()) { log4j.debug("configuration files: " + lURLs); }
   return lURLs;
   }

// Search runs from generic to specific names. For example, prefix "configuration", system "Host",
// user "bob" and suffix "properties" give configuration.properties, then
// configuration_Host.properties, configuration_host.properties, configuration_HOST.properties,
// configuration_bob.properties, and so on. Each name's files go ahead of those found before, so
// the most specific name comes first and wins in get(); within one name the found order stays
// (working directory, additional paths, classpath).
discoverURLs(lURLs, lPrefix + "." + parSuffix, lAdditionalPaths);
// Each system-name variant is searched as given, in lower case and in upper case. When two
// spellings are equal, the repeated lookup finds URLs already listed, and discoverURLs leaves
// those in place.
if (lSystemName != null)
   {
   discoverURLs(lURLs, lPrefix + "_" + lSystemName + "." + parSuffix, lAdditionalPaths);
   discoverURLs(lURLs, lPrefix + "_" + lSystemName.toLowerCase() + "." + parSuffix, lAdditionalPaths);
   discoverURLs(lURLs, lPrefix + "_" + lSystemName.toUpperCase() + "." + parSuffix, lAdditionalPaths);
   }
if (lUserName != null)
   {
   discoverURLs(lURLs, lPrefix + "_" + lUserName + "." + parSuffix, lAdditionalPaths);
   }
if (lSystemName != null && lUserName != null)
   {
   discoverURLs(lURLs, lPrefix + "_" + lSystemName + "_" + lUserName + "." + parSuffix, lAdditionalPaths);
   discoverURLs(lURLs, lPrefix + "_" + lSystemName.toLowerCase() + "_" + lUserName + "." + parSuffix, lAdditionalPaths);
   discoverURLs(lURLs, lPrefix + "_" + lSystemName.toUpperCase() + "_" + lUserName + "." + parSuffix, lAdditionalPaths);
   }
if (lApplicationName != null)
   {
   discoverURLs(lURLs, lPrefix + "_" + lApplicationName + "." + parSuffix, lAdditionalPaths);
   // The application name is tried both after and before the prefix, e.g.
   // configuration_shop.properties and shop_configuration.properties.
   discoverURLs(lURLs, lApplicationName + "_" + lPrefix + "." + parSuffix, lAdditionalPaths);
   }
if (lApplicationName != null && lSystemName != null)
   {
   discoverURLs(lURLs, lPrefix + "_" + lApplicationName + "_" + lSystemName + "." + parSuffix, lAdditionalPaths);
   discoverURLs(lURLs, lPrefix + "_" + lApplicationName + "_" + lSystemName.toLowerCase() + "." + parSuffix, lAdditionalPaths);
   discoverURLs(lURLs, lPrefix + "_" + lApplicationName + "_" + lSystemName.toUpperCase() + "." + parSuffix, lAdditionalPaths);
   }
if (lApplicationName != null && lUserName != null)
   { discoverURLs(lURLs, lPrefix + "_" + lApplicationName + "_" + lUserName + "." + parSuffix, lAdditionalPaths); }
// Names using all three identifiers are searched last, so their files end up at the head of the
// list.
if (lApplicationName != null && lSystemName != null && lUserName != null)
   {
   discoverURLs(lURLs, lPrefix + "_" + lApplicationName + "_" + lSystemName + "_" + lUserName + "." + parSuffix, lAdditionalPaths);
   discoverURLs(lURLs, lPrefix + "_" + lApplicationName + "_" + lSystemName.toLowerCase() + "_" + lUserName + "." + parSuffix, lAdditionalPaths);
   discoverURLs(lURLs, lPrefix + "_" + lApplicationName + "_" + lSystemName.toUpperCase() + "_" + lUserName + "." + parSuffix, lAdditionalPaths);
   }
if (log4j.isDebugEnabled()) { log4j.debug("determined configuration files: " + lURLs); }
return lURLs;
}

/**
 * Puts every resource found for parFileName that is not already in parURLs at the front, keeping
 * the order of discovery among them.
 */
private static void discoverURLs(List<URL> parURLs, String parFileName, List<File> parAdditionalPaths)
{
// lIndex counts insertions so that newly found URLs go to the front in discovery order. Example:
// list [a] and found [b, c] give [b, c, a]. List [a] and found [a, b] skip a and give [b, a].
int lIndex = 0;
for (URL lURL : ResourceLoader.getResources(parFileName, parAdditionalPaths))
   {
   if (log4j.isDebugEnabled()) { log4j.debug("checking for '" + parFileName + "', found=" + (lURL != null)); }
   if (lURL != null)
      {
      // A URL already listed keeps its earlier place and does not advance lIndex.
      if (!parURLs.contains(lURL))
         parURLs.add(lIndex++, lURL);
      }
   }
}

public abstract String describe();
public abstract String get(String parPropertyName);
/**
 * The shown implementations return the entries under parPrefix plus a dot, with that part cut from
 * each key, in a sorted map.
 */
public abstract Map<String, String> getCollection(String parPrefix);

}
