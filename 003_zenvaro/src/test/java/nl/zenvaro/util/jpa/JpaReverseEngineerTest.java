/*
 * Runs JpaReverseEngineer against two tables created in an HSQLDB in-memory database, with its
 * settings in a properties file named through the configuration.properties system property. The
 * test compiles every generated source with the system Java compiler and copies the written
 * persistence.xml next to the classes. It then loads them through a URLClassLoader set as the
 * thread's context loader, where EclipseLink looks for the unit. A customer is persisted, the
 * manager is cleared, and the row is read back by id, to show that the generated mapping works end
 * to end.
 */
package nl.zenvaro.util.jpa;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.tools.ToolProvider;

import org.junit.Test;

/** JpaReverseEngineer on HSQLDB in memory, with its configuration file made here; the entities must compile, and persist and load through the written persistence.xml. */
public class JpaReverseEngineerTest
{
  @Test
  public void generatesCompilingEntities() throws Exception
  {
    // Underscores are dropped and the letters come out upper case, so "a_b_c" gives "ABC".
    assertEquals("ABC", JpaReverseEngineer.convertDbIdentifierToJavaNotationPure("a_b_c"));
    Connection lConnection = DriverManager.getConnection("jdbc:hsqldb:mem:gen", "SA", "");
    lConnection.createStatement().execute("create table customer(id bigint primary key, name varchar(40) not null, created timestamp)");
    // order_line references customer, so the generator meets a foreign key as well as plain
    // columns.
    lConnection.createStatement().execute("create table order_line(id bigint primary key, customer_id bigint references customer(id), amount decimal(10,2))");
    File lDir = Files.createTempDirectory("gen").toFile();
    File lFile = new File(lDir, "configuration_JpaReverseEngineer.properties");
    // poolname selects the GEN.* JDBC keys; baseDir, packageName and persistence.xml decide where
    // files are written, and the later paths under lDir/src depend on these values.
    Files.write(lFile.toPath(), ("poolname=GEN\nGEN.JdbcDriver=org.hsqldb.jdbc.JDBCDriver\nGEN.JdbcUrl=jdbc:hsqldb:mem:gen\nGEN.JdbcUser=SA\nGEN.JdbcPassword=\n"
        + "schemaPattern=PUBLIC\nbaseDir=" + lDir + "/src\npackageName=nl.zenvaro.gen\npersistence.xml=" + lDir + "/src/META-INF/persistence.xml\n"
        + "extends=nl.zenvaro.util.jpa.AbstractBeanEclipselink\nextendsAddGeneric=true\nstripIdPostfix=Id\nPrimaryKeyValueProperty=PrimaryKeyValue_\n").getBytes("UTF-8"));
    System.setProperty("configuration.properties", lFile.getAbsolutePath());
    try
    {
      new JpaReverseEngineer().go();
    }
    finally
    {
      System.clearProperty("configuration.properties");
    }
    // Each generated entity also gets an internationalization XML file next to its source.
    assertTrue(new File(lDir, "src/nl/zenvaro/gen/Customer.internationalization.xml").exists());
    List<String> lSources = Files.walk(lDir.toPath()).map(Object::toString).filter(s -> s.endsWith(".java")).collect(Collectors.toList());
    // Counts every .java file under the temporary directory; a different number means files were
    // added or lost.
    assertEquals(4, lSources.size());
    // javac takes its arguments as "-d", the output directory, and then the source paths, hence
    // these two insertions at the front.
    lSources.add(0, "-d");
    lSources.add(1, lDir + "/classes");
    // The compiler returns 0 only when every source compiles; the null arguments mean the default
    // System streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, lSources.toArray(new String[0])));
    // EclipseLink finds the unit of the written persistence.xml (named by its placeholder) and its entities
    new File(lDir, "classes/META-INF").mkdir();
    Files.copy(new File(lDir, "src/META-INF/persistence.xml").toPath(), new File(lDir, "classes/META-INF/persistence.xml").toPath());
    URLClassLoader lClassLoader = new URLClassLoader(new URL[] { new File(lDir, "classes").toURI().toURL() }, getClass().getClassLoader());
    ClassLoader lContextClassLoader = Thread.currentThread().getContextClassLoader();
    // Restored in finally, so a failure here does not leave later tests with this loader.
    Thread.currentThread().setContextClassLoader(lClassLoader);
    try
    {
      Map<String, String> lProperties = new HashMap<String, String>();
      lProperties.put("javax.persistence.jdbc.url", "jdbc:hsqldb:mem:gen");
      lProperties.put("javax.persistence.jdbc.user", "SA");
      // The properties given here supply the URL and user when the factory is created, alongside
      // the written persistence.xml.
      EntityManager lEntityManager = Persistence.createEntityManagerFactory("insert name here", lProperties).createEntityManager();
      Class<?> lClass = lClassLoader.loadClass("nl.zenvaro.gen.Customer");
      Object lCustomer = lClass.getConstructor().newInstance();
      // The setter takes BigInteger, so the bigint primary key is mapped to BigInteger in the
      // generated entity.
      lClass.getMethod("setId", BigInteger.class).invoke(lCustomer, BigInteger.ONE);
      lClass.getMethod("setName", String.class).invoke(lCustomer, "Acme");
      lEntityManager.getTransaction().begin();
      lEntityManager.persist(lCustomer);
      lEntityManager.getTransaction().commit();
      // clear detaches the persisted object, so find must read the row from the database rather
      // than return the same instance.
      lEntityManager.clear();
      assertEquals("Acme", lClass.getMethod("getName").invoke(lEntityManager.find(lClass, BigInteger.ONE)));
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(lContextClassLoader);
    }
  }
}
