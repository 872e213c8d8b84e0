/*
 * Builds configuration files in fresh temporary directories and checks how
 * ConfigurationProperties, Properties and Configuration merge them. A user-specific file overrides
 * the general one key by key. Keys may carry [identifier|value] conditions that are matched
 * against the set identifiers. XML elements become dotted keys, with if-attributes acting as
 * conditions, and main args win over files. The write helper overwrites a file when its name
 * repeats, which the reload test relies on.
 */
package nl.zenvaro.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.zenvaro.util.configuration.Configuration;

import org.junit.Test;

/** Configuration files made here: the most specific file wins, conditions and XML filters. */
public class ConfigurationTest
{
  private static File write(File pDir, String pName, String pText) throws Exception
  {
    // Writes the text as UTF-8, replacing any file of that name, and returns the file so the
    // caller can change its modification time.
    File lFile = new File(pDir, pName);
    Files.write(lFile.toPath(), pText.getBytes("UTF-8"));
    return lFile;
  }

  @Test
  public void configurationPropertiesSpecificWins() throws Exception
  {
    File lDir = Files.createTempDirectory("cfg").toFile();
    File lGeneral = write(lDir, "configuration.properties", "a=general\nb=general\n");
    File lUser = write(lDir, "configuration_tester.properties", "a=user\n");
    // The general file is given first and the user file second. A key in both takes the user
    // value, and a key only in the general file stays visible.
    ConfigurationProperties lConfigurationProperties = new ConfigurationProperties(lGeneral, lUser);
    assertEquals("user", lConfigurationProperties.get("a"));
    // getProperties must show the same merged view as get.
    assertEquals("user", lConfigurationProperties.getProperties().get("a"));
    assertEquals("general", lConfigurationProperties.getProperties().get("b"));
  }

  @Test
  public void configurationPropertiesCollectionAndReload() throws Exception
  {
    File lDir = Files.createTempDirectory("cfg").toFile();
    File lFile = write(lDir, "configuration.properties", "mail.host=h\nmailx.y=z\nmail=m\n");
    ConfigurationProperties lConfigurationProperties = new ConfigurationProperties(lFile);
    // the prefix takes only keys that go on with a dot
    assertEquals("{host=h}", lConfigurationProperties.getCollection("mail").toString());
    // a changed file is read again and the listeners are told
    CountDownLatch lChanged = new CountDownLatch(1);
    // The listener only counts the latch down, so the test waits on the event and does not sleep.
    lConfigurationProperties.addConfigurationChangedListener(pEvent -> lChanged.countDown());
    // The 20 ms delay keeps the polling short, and checking is switched on only once the listener
    // is registered.
    lConfigurationProperties.setTimerDelay(20);
    lConfigurationProperties.setCheckForUpdates(true);
    // The modification time is set five seconds ahead so it differs from the first write even on a
    // coarse file-system clock.
    write(lDir, "configuration.properties", "mail.host=changed\n").setLastModified(System.currentTimeMillis() + 5000);
    // Waits at most five seconds for the change event before the test fails.
    assertTrue(lChanged.await(5, TimeUnit.SECONDS));
    // Polling is switched off before the assertion so the timer stops with the test.
    lConfigurationProperties.setCheckForUpdates(false);
    assertEquals("changed", lConfigurationProperties.get("mail.host"));
  }

  @Test
  public void conditionalProperties() throws Exception
  {
    // The map sets identifier os to Linux, and bracketed conditions are matched against it.
    Properties lProperties = new Properties(Collections.singletonMap("os", "Linux"));
    lProperties.load(new StringReader("db.url=plain\ndb.url[os|Linux]=linux\nmail.url[os|Windows]=windows\n"));
    // The key whose condition holds wins over the plain key. mail.url has only a Windows variant,
    // so it has no value.
    assertEquals("linux", lProperties.getProperty("db.url"));
    assertNull(lProperties.getProperty("mail.url"));
    // identifiers and conditions with spaces, as setIdentifier takes them
    lProperties.setIdentifiers(Collections.singletonMap("os", "Windows XP"));
    // An identifier value given through setIdentifiers loses its spaces, as the expected WindowsXP
    // shows.
    assertEquals("WindowsXP", lProperties.getIdentifier("os"));
    // setIdentifier keeps the spaced value, which must then match a condition written with the
    // same spaces.
    lProperties.setIdentifier("os", "Windows XP");
    lProperties.put("mail.url[os|Windows XP]", "xp");
    assertEquals("xp", lProperties.getProperty("mail.url"));
  }

  @Test
  public void configurationWithProviders() throws Exception
  {
    File lDir = Files.createTempDirectory("cfg").toFile();
    write(lDir, "configuration.properties", "mail.host=general.host\npool.size=5\npoolx.y=z\n");
    write(lDir, "configuration_tester.properties", "mail.host=user.host\n");
    // ifUser matches the user identifier tester, ifOs x matches nothing that is set, and the plain
    // srv is the fallback. Nested elements become the keys a.b.c and a.b.d.
    write(lDir, "configuration.xml", "<configuration><srv ifUser=\"tester\">user-srv</srv><srv ifOs=\"x\">os-srv</srv><srv>plain-srv</srv>"
        + "<a><b><c>1</c><d>2</d></b></a><e>5<!-- five --></e></configuration>");
    // Only the user identifier is set, which selects configuration_tester.properties over the
    // general file.
    Configuration lConfiguration = new Configuration(Collections.singletonMap("user", "tester"));
    lConfiguration.setAdditionalPaths(lDir);
    // Main args are key=value pairs. pool=m has no dot after the prefix, so getCollection of pool
    // leaves it out.
    lConfiguration.addConfigurationProviderForMainArgs(new String[] { "a=fromargs", "pool=m" });
    assertEquals("fromargs", lConfiguration.get("a"));
    assertEquals("user.host", lConfiguration.get("mail.host"));
    assertEquals("user-srv", lConfiguration.get("srv"));
    assertEquals("{c=1, d=2}", lConfiguration.getCollection("a.b").toString());
    // a comment is no value, and a leaf has no collection
    assertEquals("5", lConfiguration.get("e"));
    // a.b.c is a leaf holding 1, so its collection is empty.
    assertEquals("{}", lConfiguration.getCollection("a.b.c").toString());
    // the prefix takes only keys that go on with a dot
    assertEquals("{size=5}", lConfiguration.getCollection("pool").toString());
    // an identifier change keeps the main args
    lConfiguration.setIdentifier("user", "other");
    // Changing the user identifier must keep the main-args provider and its value for a.
    assertEquals("fromargs", lConfiguration.get("a"));
  }

  @Test
  public void configurationFileOrder() throws Exception
  {
    // the most specific name wins; within one name the first place searched wins
    File lFirst = Files.createTempDirectory("cfg").toFile();
    File lSecond = Files.createTempDirectory("cfg").toFile();
    write(lFirst, "configuration.properties", "a=first\nb=general\n");
    write(lSecond, "configuration.properties", "a=second\n");
    write(lSecond, "configuration_tester.properties", "b=user\n");
    Configuration lConfiguration = new Configuration(Collections.singletonMap("user", "tester"));
    // lFirst is searched before lSecond. The general a from the first place wins, but b comes from
    // the user file in the second place, because name specificity outranks place.
    lConfiguration.setAdditionalPaths(lFirst, lSecond);
    assertEquals("first", lConfiguration.get("a"));
    assertEquals("user", lConfiguration.get("b"));
  }
}
