/*
 * Serves key=value program arguments as configuration values. setArgs parses the arguments into
 * iProperties when the instance is built. get and getCollection call readProperties first and then
 * read from iProperties.
 */
package nl.zenvaro.util.configuration;

import java.util.Enumeration;
import java.util.Map;

import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.Properties;

/**
 * Configuration Provider that looks after the program arguments from main.
 */
public class ConfigurationProviderMainArgs extends ConfigurationProviderAbstract
{
static final long serialVersionUID = 0L;
public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

/**
 * Creates a ConfigurationProviderMainArgs instance.
 */
public ConfigurationProviderMainArgs(Configuration parConfiguration, String[] parArgs)
{
super(parConfiguration);
setArgs(parArgs);
construct();
if (log4j.isDebugEnabled()) log4j.debug("created " + describe());
}
// optional ConfigurationProviderMainArgs setup code
private void construct()
{}

public String[] getArgs()
{ return iArgs; }
public void setArgs(String[] parValue)
{
iArgs = parValue;
// Each call replaces the parsed values, so withArgs drops everything from earlier arguments.
iProperties = new Properties();
for (String lArg : parValue)
   {
   int lEqualIdx = lArg.indexOf("=");
   // Only arguments with an '=' after at least one character count, so "-v" and "=x" are ignored.
   // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c".
   if (lEqualIdx > 0)
      {
      String lKey = lArg.substring(0, lEqualIdx);
      String lValue = lArg.substring(lEqualIdx + 1);
      iProperties.put(lKey, lValue);
      }
   }
}
public ConfigurationProviderMainArgs withArgs(String[] parValue)
{ setArgs(parValue); return this; }
private volatile String[] iArgs = null;
public static final String ARGS_PROPERTY_ID = "args";

/**
 * Builds iProperties only while it is still null; once set, it is reused as is.
 */
private void readProperties()
{
if (iProperties != null) return;
iProperties = new Properties();
iProperties.setIdentifiers(getConfiguration().getIdentifiers());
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
   // Cuts parPrefix plus the dot from each key. For example, prefix "db" and argument "db.url=x"
   // give "url" -> "x". The TreeMap keeps the keys sorted.
   lResult.put(lKey.substring(parPrefix.length() + 1), lGroupProperties.getProperty(lKey));
   }
return lResult;
}

@Override
public String describe()
{ return getClass().getSimpleName(); }

}
