package nl.zenvaro.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Collections;

import nl.zenvaro.util.configuration.Configuration;

import org.junit.Test;

/** Configuration files made here: the most specific file wins, conditions and XML filters. */
public class ConfigurationTest
{
  private static File write(File pDir, String pName, String pText) throws Exception
  {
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
    ConfigurationProperties lConfigurationProperties = new ConfigurationProperties(lGeneral, lUser);
    assertEquals("user", lConfigurationProperties.get("a"));
    assertEquals("user", lConfigurationProperties.getProperties().get("a"));
    assertEquals("general", lConfigurationProperties.getProperties().get("b"));
  }

  @Test
  public void conditionalProperties() throws Exception
  {
    Properties lProperties = new Properties(Collections.singletonMap("os", "Linux"));
    lProperties.load(new StringReader("db.url=plain\ndb.url[os|Linux]=linux\nmail.url[os|Windows]=windows\n"));
    assertEquals("linux", lProperties.getProperty("db.url"));
    assertNull(lProperties.getProperty("mail.url"));
  }

  @Test
  public void configurationWithProviders() throws Exception
  {
    File lDir = Files.createTempDirectory("cfg").toFile();
    write(lDir, "configuration.properties", "mail.host=general.host\n");
    write(lDir, "configuration_tester.properties", "mail.host=user.host\n");
    write(lDir, "configuration.xml", "<configuration><srv ifUser=\"tester\">user-srv</srv><srv ifOs=\"x\">os-srv</srv><srv>plain-srv</srv>"
        + "<a><b><c>1</c><d>2</d></b></a></configuration>");
    Configuration lConfiguration = new Configuration(Collections.singletonMap("user", "tester"));
    lConfiguration.setAdditionalPaths(lDir);
    lConfiguration.addConfigurationProviderForMainArgs(new String[] { "a=fromargs" });
    assertEquals("fromargs", lConfiguration.get("a"));
    assertEquals("user.host", lConfiguration.get("mail.host"));
    assertEquals("user-srv", lConfiguration.get("srv"));
    assertEquals("{c=1, d=2}", lConfiguration.getCollection("a.b").toString());
  }
}
