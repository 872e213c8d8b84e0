/*
 * Serves one property file as a configuration source. findProviders asks findUrls for the
 * "properties" URLs and wraps each in its own provider, keeping findUrls' order. The file is
 * opened and loaded on the first get or getCollection call, and the result is kept in iProperties
 * for all later calls.
 */
package nl.zenvaro.util.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.IOUtil;
import nl.zenvaro.util.Properties;

/**
 * Configuration Provider that looks after property files.
 */
public class ConfigurationProviderPropertyFile extends ConfigurationProviderAbstract
{
static final long serialVersionUID = 0L;
public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";

/**
 * Creates a ConfigurationProviderPropertyFile instance.
 */
public ConfigurationProviderPropertyFile(Configuration parConfiguration, URL parURL)
{
super(parConfiguration);
setURL(parURL);
construct();
if (log4j.isDebugEnabled()) log4j.debug("created " + describe());
}
// optional ConfigurationProviderPropertyFile setup code
private void construct()
{}

public URL getURL()
{ return iURL; }
/**
 * Setting another URL after the first lookup does not reload the file, because readProperties
 * returns as soon as iProperties is set.
 */
public void setURL(URL parValue)
{ iURL = parValue; }
public ConfigurationProviderPropertyFile withURL(URL parValue)
{ setURL(parValue); return this; }
private URL iURL = null;

public static List<ConfigurationProviderAbstract> findProviders(Configuration parConfiguration)
{
List<ConfigurationProviderAbstract> lResult = GenericsUtil.newArrayList();
for (URL lURL : findUrls(parConfiguration, "properties"))
   {
   ConfigurationProviderPropertyFile lConfigurationProviderPropertyFile
      = new ConfigurationProviderPropertyFile(parConfiguration, lURL);
   lResult.add(lConfigurationProviderPropertyFile);
   }
return lResult;
}

private void readProperties()
{
if (iProperties != null) return;
// iProperties is assigned before the stream is read. After an IOException, whatever was loaded so
// far stays, the error is only logged, and the file is not read again.
iProperties = new Properties();
iProperties.setIdentifiers(getConfiguration().getIdentifiers());
InputStream lInputStream = null;
try { lInputStream = getURL().openStream(); iProperties.load(lInputStream); }
catch (IOException lException)
   { log4j.error("Could not read property file\n" + ExceptionUtil.describe(lException)); return; }
finally
   { IOUtil.close(lInputStream); }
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
   // This is the same key cutting as in the other providers: prefix "mail" turns "mail.host" into
   // "host".
   lResult.put(lKey.substring(parPrefix.length() + 1), lGroupProperties.getProperty(lKey));
   }
return lResult;
}

/**
 * Includes the URL, so creation and hit log lines tell the individual files apart.
 */
@Override
public String describe()
{ return getClass().getSimpleName() + " " + getURL(); }

}
