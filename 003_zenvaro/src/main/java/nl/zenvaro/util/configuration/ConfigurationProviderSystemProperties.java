/*
 * Serves the JVM system properties as a single configuration source. findProviders always returns
 * a list with one new provider. On the first get or getCollection, readProperties copies
 * System.getProperties() into a Properties that carries the configuration identifiers, and the
 * copy is kept for later calls.
 */
package nl.zenvaro.util.configuration;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.Properties;

/**
 * Configuration Provider that looks after the java system properties.
 */
public class ConfigurationProviderSystemProperties extends ConfigurationProviderAbstract
{
static final long serialVersionUID = 0L;
public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

/**
 * Creates a ConfigurationProviderSystemProperties instance.
 */
public ConfigurationProviderSystemProperties(Configuration parConfiguration)
{
super(parConfiguration);
construct();
if (log4j.isDebugEnabled()) log4j.debug("created " + describe());
}
// optional ConfigurationProviderSystemProperties setup code
private void construct()
{}

public static List<ConfigurationProviderAbstract> findProviders(Configuration parConfiguration)
{
List<ConfigurationProviderAbstract> lList = GenericsUtil.newArrayList();
lList.add(new ConfigurationProviderSystemProperties(parConfiguration));
return lList;
}

private void readProperties()
{
if (iProperties != null) return;
iProperties = new Properties();
iProperties.setIdentifiers(getConfiguration().getIdentifiers());
// The copy is a snapshot: properties set with System.setProperty after the first lookup are not
// seen by this instance.
iProperties.putAll(System.getProperties());
}
private volatile Properties iProperties = null;

@Override
public String get(String parPropertyName)
{
readProperties();
String lValue = iProperties.getProperty(parPropertyName);
if (lValue != null && log4jHit.isDebugEnabled()) log4jHit.debug("'" + parPropertyName + "' found in " + describe() + " as '" + lValue + "'");
return lValue;
}

@Override
public Map<String, String> getCollection(String parPrefix)
{
readProperties();
Map<String, String> lResult = GenericsUtil.newTreeMap();
Properties lGroupProperties = iProperties.getCollection(parPrefix + ".");
Enumeration lEnum = lGroupProperties.keys();
while (lEnum.hasMoreElements())
   {
   String lKey = (String)lEnum.nextElement();
   // Example: prefix "http" with system property "http.proxyHost" yields key "proxyHost" in the
   // result.
   lResult.put(lKey.substring(parPrefix.length() + 1), lGroupProperties.getProperty(lKey));
   }
return lResult;
}

/**
 * Carries no instance detail, so every instance of this provider describes itself the same way in
 * the logs.
 */
@Override
public String describe()
{ return getClass().getSimpleName(); }

}
