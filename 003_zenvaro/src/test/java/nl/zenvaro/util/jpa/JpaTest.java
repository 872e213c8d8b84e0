/*
 * Builds one EclipseLink EntityManagerFactory for all tests from a persistence.xml written to a
 * temporary directory and reached through the context class loader; the tables are created from
 * Customer. installEventListenerRouter then routes Customer events to its EntityManagerExtender
 * hooks. Each test gets its manager from createEntityManager, which wraps it with
 * EntityManagerExtender and makes it the one returned by EntityManagerFinderSingleton. The hooks
 * and EntityManagerChangeCount look the manager up through that finder. All tests share one
 * in-memory database, so each uses its own ids (1 to 5) and names.
 */
package nl.zenvaro.util.jpa;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

/** The JPA helpers with EclipseLink on HSQLDB in memory; persistence.xml is made here. */
public class JpaTest
{
  /**
   * Set once in createEntityManagerFactory and shared by every test.
   */
  static EntityManagerFactory cEntityManagerFactory;

  @BeforeClass
  public static void createEntityManagerFactory() throws Exception
  {
    File lDir = Files.createTempDirectory("jpa").toFile();
    new File(lDir, "META-INF").mkdir();
    Files.write(new File(lDir, "META-INF/persistence.xml").toPath(), ("<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\" version=\"2.0\">"
        + "<persistence-unit name=\"test\"><provider>org.eclipse.persistence.jpa.PersistenceProvider</provider>"
        + "<class>nl.zenvaro.util.jpa.Customer</class><exclude-unlisted-classes>true</exclude-unlisted-classes><properties>"
        + "<property name=\"javax.persistence.jdbc.driver\" value=\"org.hsqldb.jdbc.JDBCDriver\"/>"
        + "<property name=\"javax.persistence.jdbc.url\" value=\"jdbc:hsqldb:mem:jpa\"/>"
        + "<property name=\"javax.persistence.jdbc.user\" value=\"SA\"/><property name=\"javax.persistence.jdbc.password\" value=\"\"/>"
        + "<property name=\"eclipselink.ddl-generation\" value=\"create-tables\"/><property name=\"eclipselink.logging.level\" value=\"WARNING\"/>"
        + "</properties></persistence-unit></persistence>").getBytes("UTF-8"));
    ClassLoader lClassLoader = Thread.currentThread().getContextClassLoader();
    // Persistence looks for META-INF/persistence.xml through the context class loader, so a loader
    // over the temporary directory is set, and the old one is put back in finally.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new java.net.URL[] { lDir.toURI().toURL() }, JpaTest.class.getClassLoader()));
    try
    {
      cEntityManagerFactory = Persistence.createEntityManagerFactory("test");
      EclipselinkUtil.installEventListenerRouter(cEntityManagerFactory, Collections.<Class> singletonList(Customer.class));
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(lClassLoader);
    }
  }

  /** The program registers a finder that knows the entity manager; the event hooks ask it. */
  private static EntityManager createEntityManager()
  {
    EntityManager lEntityManager = EntityManagerExtender.wrap(cEntityManagerFactory.createEntityManager());
    // The finder is registered and then pointed at this wrapped manager, so event hooks reach the
    // manager the test uses.
    EntityManagerFinderSingleton.register();
    EntityManagerFinderSingleton.setEntityManager(lEntityManager);
    return lEntityManager;
  }

  /**
   * Counts rows whose name matches a LIKE pattern, bound as a parameter through
   * NativeQueryBuilder. The count comes back as some Number type, so it is read with longValue.
   */
  private static long count(EntityManager pEntityManager, String pName)
  {
    NativeQueryBuilder lNativeQueryBuilder = new NativeQueryBuilder();
    lNativeQueryBuilder.append("select count(*) from customer where name like ?", pName);
    return ((Number) lNativeQueryBuilder.createNativeQuery(pEntityManager).getSingleResult()).longValue();
  }

  @Test
  public void delayedActionsAndEventsAfterCommit()
  {
    EntityManager lEntityManager = createEntityManager();
    Customer lCustomer = new Customer(1, "Delayed");
    lEntityManager.persist(lCustomer);
    // Outside a transaction the persist is held back, so no row exists yet.
    assertEquals(0, count(lEntityManager, "Delayed"));
    lEntityManager.getTransaction().begin();
    // An empty begin and commit is enough to run the held-back persist and then the
    // outside-transaction event, which raises the counter from 0 to 1.
    lEntityManager.getTransaction().commit();
    assertEquals(1, count(lEntityManager, "Delayed"));
    assertEquals(1, lCustomer.iPostPersistOutsideTransaction);
    // clearing the delayed persist actions keeps the others
    lEntityManager.persist(new Customer(5, "Dropped"));
    lEntityManager.remove(lCustomer);
    EntityManagerExtender.clearDelayedPersistActions(lEntityManager);
    // After the persist of id 5 and the remove of id 1, two actions wait; clearing the persists
    // leaves only the remove. The queue is read from the proxy's invocation handler.
    assertEquals(1, ((EntityManagerExtender) Proxy.getInvocationHandler(lEntityManager)).getDelayedActions().size());
  }

  @Test
  public void immediateHelpersAndCriteria()
  {
    EntityManager lEntityManager = createEntityManager();
    // persistImmediately writes without a surrounding transaction, so the count sees the row at
    // once.
    JpaUtil.persistImmediately(lEntityManager, new Customer(2, "Acme"));
    JpaUtil.persistImmediately(lEntityManager, new Customer(3, "Other"));
    assertEquals(1, count(lEntityManager, "Acme%"));
    // A query that finds no row yields null rather than an exception.
    assertNull(JpaUtil.getSingleResultOrNull(lEntityManager.createQuery("select c from Customer c where c.name = 'none'")));
    assertEquals(Long.valueOf(2), new JpaCriteriaBuilder<Customer>(Customer.class, lEntityManager).isEqual(Customer.class, "name", "Acme").getSingleResult().id);
    assertEquals(Long.valueOf(3), new JpaCriteriaBuilder<Customer>(Customer.class, lEntityManager).isGreater(Customer.class, "name", "Acme").getSingleResult().id);
  }

  @Test
  public void changeCountAndDataChanges()
  {
    EntityManager lEntityManager = createEntityManager();
    Customer lCustomer = new Customer(4, "Dirty");
    // markAsDirty counts the customer as a pending change before any persist, so the description
    // already lists it.
    lCustomer.markAsDirty(true);
    assertTrue(EntityManagerChangeCount.describePendingChangesSimple(), EntityManagerChangeCount.describePendingChangesSimple().contains("1x Customer"));
    // the router hands the insert on to postInsert, which records a data change
    List<String> lDataChanges = new ArrayList<String>();
    EntityManagerChangeCount.DataChangeListener lListener = pDataChanges -> lDataChanges.addAll(pDataChanges);
    EntityManagerChangeCount.addDataChangeListener(lListener);
    JpaUtil.persistImmediately(lEntityManager, lCustomer);
    EntityManagerChangeCount.fireDataChanges();
    assertTrue(lDataChanges.contains("Customer"));
    // clearing another manager's changes tells that manager's changes
    EntityManager lOther = cEntityManagerFactory.createEntityManager();
    // While the finder returns lOther, addDataChange records "Other" as lOther's change; switching
    // back leaves the rest of the test on lEntityManager.
    EntityManagerFinderSingleton.setEntityManager(lOther);
    EntityManagerChangeCount.addDataChange("Other");
    EntityManagerFinderSingleton.setEntityManager(lEntityManager);
    lDataChanges.clear();
    // lDataChanges was emptied just before, so it must hold exactly what clearing lOther's changes
    // passes to the listeners.
    EntityManagerChangeCount.clearPendingChanges(lOther);
    assertEquals(Collections.singletonList("Other"), lDataChanges);
  }

  @Test
  public void finderUsesTheContext()
  {
    EntityManager lEntityManager = cEntityManagerFactory.createEntityManager();
    // The Swing finder looks up a manager from a component it was associated with.
    EntityManagerFinderSwing.register();
    JPanel lPanel = new JPanel();
    EntityManagerFinderSwing.associate(lPanel, lEntityManager);
    assertSame(lEntityManager, EntityManagerFinder.find(lPanel));
  }
}
