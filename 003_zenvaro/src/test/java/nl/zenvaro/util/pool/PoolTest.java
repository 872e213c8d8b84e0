/*
 * Exercises the pool package. The object pools run over fixed lists: stack and round-robin order,
 * maxActive with the fail action, shutdown that waits for borrowed objects, failed activation, and
 * the fastest-first average. The JDBC pool is built from a temporary properties file on H2 in
 * memory, together with its jdbc:pool: driver, logging connections and the per-servlet-context
 * pool. ApacheObjectPoolWrapper is checked over commons-pool's GenericObjectPool. Each test builds
 * its own pools; only the pooltest database is shared by the calls of one test.
 */
package nl.zenvaro.util.pool;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import nl.zenvaro.util.ConfigurationProperties;
import nl.zenvaro.util.JdbcUtil;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.junit.Test;

/** The object pools, the JDBC pool on H2 in memory with its driver and servlet storage, and the commons-pool wrapper. */
public class PoolTest
{
  @Test
  public void objectPools()
  {
    // The stack pool hands out the last listed object first, while round robin goes through the
    // list in order.
    assertEquals("C", new StackObjectPool<String>(Arrays.asList("A", "B", "C")).borrowObject());
    RoundRobinObjectPool lRoundRobin = new RoundRobinObjectPool(Arrays.asList("A", "B", "C"));
    assertEquals("A", lRoundRobin.borrowObject());
    assertEquals("B", lRoundRobin.borrowObject());
    // maxActive is enforced
    StackObjectPool<String> lPool = new StackObjectPool<String>(new CollectionObjectPoolFactory<String>(new ArrayList<String>(Arrays.asList("x", "y", "z"))));
    lPool.setMaxActive(2);
    // With the fail action, a third borrow at maxActive 2 throws NoSuchElementException.
    lPool.setWhenExhaustedAction(BaseObjectPool.WHEN_EXHAUSTED_FAIL);
    String lFirst = lPool.borrowObject();
    String lSecond = lPool.borrowObject();
    try
    {
      lPool.borrowObject();
      fail();
    }
    catch (NoSuchElementException e) { }
    // after shutdown the pool closes at the return of the last object handed out
    lPool.shutdown();
    lPool.returnObject(lFirst);
    // One object is still out, so the pool stays open.
    assertFalse(lPool.isClosed());
    lPool.returnObject(lSecond);
    assertTrue(lPool.isClosed());
    // with nothing handed out, shutdown closes the pool at once
    StackObjectPool<String> lIdle = new StackObjectPool<String>(Arrays.asList("A"));
    lIdle.shutdown();
    assertTrue(lIdle.isClosed());
    // an object whose activation fails does not keep its maxActive slot
    StackObjectPool<String> lFailing = new StackObjectPool<String>(new CollectionObjectPoolFactory<String>(new ArrayList<String>(Arrays.asList("bad", "good")), false)
    {
      // Activation throws only for "bad", so the first borrow fails.
      public void activateObject(String pObject) { if ("bad".equals(pObject)) throw new IllegalStateException(pObject); }
    });
    lFailing.setMaxActive(1);
    lFailing.setWhenExhaustedAction(BaseObjectPool.WHEN_EXHAUSTED_FAIL);
    try
    {
      lFailing.borrowObject();
      fail();
    }
    catch (IllegalStateException e) { }
    // The failed borrow gave back its slot: with maxActive 1 the next borrow still succeeds, and
    // it gets "good".
    assertEquals("good", lFailing.borrowObject());
  }

  @Test
  public void fastestFirstAverage() throws Exception
  {
    // the average busy time keeps its fraction: compare it with the totals after each run
    FastestFirstObjectPool<String> lPool = new FastestFirstObjectPool<String>(Arrays.asList("A"), null);
    for (int i = 0; i < 20; i++)
    {
      String lObject = lPool.borrowObject();
      // Busy times of 1 to 3 ms give averages with fractions. The average must equal
      // totalTime/numberOfRuns exactly (delta 0), for example 5 ms over 3 runs must read 1.666…,
      // not 1.
      Thread.sleep(1 + i % 3);
      lPool.returnObject(lObject);
      // iAverageData is read through its entry's toString, whose field layout the pattern follows.
      Matcher lMatcher = Pattern.compile("totalTime=(\\d+), numberOfRuns=(\\d+), average=(.*)").matcher(((Map<?, ?>) lPool.iAverageData).get("A").toString());
      assertTrue(lMatcher.find());
      assertEquals(Double.parseDouble(lMatcher.group(1)) / Double.parseDouble(lMatcher.group(2)), Double.parseDouble(lMatcher.group(3)), 0);
    }
  }

  @Test
  public void jdbcPoolAndDriver() throws Exception
  {
    File lFile = File.createTempFile("configuration", ".properties");
    Files.write(lFile.toPath(), ("POOLTEST.JdbcDriver=org.h2.Driver\nPOOLTEST.JdbcUrl=jdbc:h2:mem:pooltest;DB_CLOSE_DELAY=-1\n"
        + "POOLTEST.JdbcUser=sa\nPOOLTEST.JdbcPassword=\nPOOLTEST.maxActive=1\n").getBytes("UTF-8"));
    JdbcConnectionPool lPool = JdbcConnectionPoolFactory.getConnectionPool("POOLTEST", new ConfigurationProperties(lFile));
    Connection lConnection = lPool.borrowConnection();
    // Connections come from the pool with autocommit off.
    assertFalse(lConnection.getAutoCommit());
    lPool.returnConnection(lConnection);
    // a connection closed while idle is not handed out again
    lConnection.close();
    Connection lNext = lPool.borrowConnection();
    // The pool notices the closed idle connection and hands out an open one instead.
    assertFalse(lNext.isClosed());
    lPool.returnConnection(lNext);
    // the pool driver hands out the pooled connection, and close returns it
    Class.forName(JdbcConnectionPoolDriver.class.getName());
    Connection lProxy = DriverManager.getConnection("jdbc:pool:POOLTEST", "", "");
    assertEquals(1, ((Number) JdbcUtil.queryAsList(lProxy, "select 1").get(0)).intValue());
    assertEquals(1, lPool.getNumActive());
    lProxy.close();
    assertEquals(0, lPool.getNumActive());
    assertTrue(lProxy.isClosed());
    // a second close does not return the connection that another caller has now
    Connection lOther = lPool.borrowConnection();
    lProxy.close();
    // lOther is still out, so the count stays at 1.
    assertEquals(1, lPool.getNumActive());
    // the default GROW makes a connection beyond maxActive 1
    Connection lMore = lPool.borrowConnection();
    lPool.returnConnection(lMore);
    lPool.returnConnection(lOther);
    // logging wraps the connections in the logging driver
    JdbcConnectionPoolFactory lFactory = new JdbcConnectionPoolFactory("POOLTEST", new ConfigurationProperties(lFile));
    lFactory.setLogging(true);
    // makeObject builds a new connection outside any pool; its proxy handler shows the logging
    // wrapper.
    assertTrue(Proxy.getInvocationHandler(lFactory.makeObject()) instanceof nl.zenvaro.util.jdbc.Connection);
    // a web application keeps one pool per name in its servlet context
    Map<String, Object> lAttributes = new HashMap<String, Object>();
    // The proxy stores setAttribute calls in lAttributes and answers every other call by looking
    // up its first argument, which covers getAttribute.
    ServletContext lServletContext = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
        (pProxy, pMethod, pArgs) -> pMethod.getName().equals("setAttribute") ? lAttributes.put((String) pArgs[0], pArgs[1]) : lAttributes.get(pArgs[0]));
    ObjectPool lServletPool = JdbcConnectionPoolFactoryServletUtils.getConnectionPool(lServletContext, "POOLTEST", new ConfigurationProperties(lFile));
    assertSame(lServletPool, JdbcConnectionPoolFactoryServletUtils.getConnectionPool(lServletContext, "POOLTEST", new ConfigurationProperties(lFile)));
    // The pool is stored under the utility class name, a dot, and the pool name.
    assertSame(lServletPool, lAttributes.get(JdbcConnectionPoolFactoryServletUtils.class.getName() + ".POOLTEST"));
    lFile.delete();
  }

  @Test
  public void apacheWrapperShutdown() throws Exception
  {
    List<Object> lDestroyed = new ArrayList<Object>();
    GenericObjectPool lGenericObjectPool = new GenericObjectPool(new BasePoolableObjectFactory()
    {
      int iCount = 0;
      // Objects are named obj0, obj1, … in creation order, and destroyObject records each one it
      // is given.
      public Object makeObject() { return "obj" + iCount++; }
      public void destroyObject(Object pObject) { lDestroyed.add(pObject); }
    });
    ApacheObjectPoolWrapper lWrapper = new ApacheObjectPoolWrapper("apache", lGenericObjectPool);
    Object lFirst = lWrapper.borrowObject();
    Object lSecond = lWrapper.borrowObject();
    // With two objects out, shutdown refuses new borrows and destroys each object as it comes
    // back; getNumActive falls with every return.
    lWrapper.shutdown();
    try
    {
      lWrapper.borrowObject();
      fail();
    }
    catch (IllegalStateException e) { }
    lWrapper.returnObject(lFirst);
    assertEquals(Arrays.asList(lFirst), lDestroyed);
    assertEquals(1, lWrapper.getNumActive());
    lWrapper.returnObject(lSecond);
    assertEquals(Arrays.asList(lFirst, lSecond), lDestroyed);
    // with nothing borrowed, shutdown closes the pool at once
    GenericObjectPool lIdle = new GenericObjectPool();
    // Nothing is borrowed, so the underlying pool is closed at once.
    new ApacheObjectPoolWrapper("idle", lIdle).shutdown();
    assertTrue(lIdle.isClosed());
  }
}
