/*
 * Runs JdbcUtil against named H2 in-memory databases, and each test opens fresh ones through
 * connect, which also creates table t1. The cases cover queries with bound parameters, metadata
 * lookups, sequence tables and the one-way table synchronizers. Commits are counted by a dynamic
 * proxy around the destination connection, and log output is captured from log4j.
 */
package nl.zenvaro.util;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import nl.zenvaro.util.jdbc.SqlBuilder;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** The JDBC helper jobs of JdbcUtil on H2 in memory. */
public class JdbcUtilTest
{
  private static Connection connect(String pName) throws Exception
  {
    // DB_CLOSE_DELAY=-1 keeps each in-memory database for the life of the JVM, even while no
    // connection is open.
    Connection lConnection = DriverManager.getConnection("jdbc:h2:mem:" + pName + ";DB_CLOSE_DELAY=-1", "sa", "");
    JdbcUtil.execute(lConnection, "create table t1(id int primary key, name varchar(20), ts timestamp)");
    return lConnection;
  }

  @Test
  public void queries() throws Exception
  {
    Connection lConnection = connect("queries");
    // 3600000 * 30 + 61000 ms is 30 hours and 61 seconds after the epoch, so the value has a time
    // of day that storing only the date would lose.
    JdbcUtil.execute(lConnection, "insert into t1(id,name,ts) values(?,?,?)", 1, "een", new java.util.Date(3600000L * 30 + 61000L));
    assertEquals("een", JdbcUtil.queryAsMap(lConnection, "select * from t1").get("name"));
    assertEquals("[een]", JdbcUtil.queryAsList(lConnection, "select name from t1").toString());
    assertTrue(JdbcUtil.hasAtLeastOneRecord(lConnection, "select 1 from t1 where id=?", 1));
    assertFalse(JdbcUtil.tableExists(lConnection, "t9"));
    // H2 stores unquoted names in upper case, so the metadata lookup takes T1 and NAME in that
    // form.
    assertEquals(20, JdbcUtil.getFieldLength(lConnection, "T1", "NAME"));
    assertEquals(Types.VARCHAR, JdbcUtil.determineColumnType(lConnection, "t1", "name"));
    // a java.util.Date keeps its time of day
    assertEquals(3600000L * 30 + 61000L, ((Timestamp) JdbcUtil.queryAsMap(lConnection, "select ts from t1").get("ts")).getTime());
    // The builder is executed directly and must report one row inserted.
    assertEquals(1, JdbcUtil.execute(lConnection, new SqlBuilder().append("insert into t1(id,name)", new Object[] { 3, "drie" }).appendValuesText()));
    // maxTries 3 fetches 3 sequence values, each in use, then throws
    JdbcUtil.execute(lConnection, "create table seq(seq_id varchar(10), seq_val int)");
    JdbcUtil.execute(lConnection, "insert into seq values('s', 0)");
    try
    {
      // The check query is true for any positive value bound to it, so each of the three tries
      // finds its value in use and the call throws SQLException.
      JdbcUtil.getNextValueFromSequenceTableAndCheck(lConnection, "seq", "seq_id", "s", "seq_val", "select 1 from seq where ? > 0", 3);
      fail();
    }
    catch (SQLException e) { }
    // The three tries moved the stored value from 0 to 3.
    assertEquals("[3]", JdbcUtil.queryAsList(lConnection, "select seq_val from seq").toString());
    lConnection.close();
  }

  @Test
  public void synchronizeCommitsAndVeto() throws Exception
  {
    Connection lFrom = connect("commitfrom");
    Connection lTo = connect("committo");
    // Auto-commit is off on the destination, so the commits counted are the synchronizer's own
    // calls.
    lTo.setAutoCommit(false);
    JdbcUtil.execute(lFrom, "insert into t1(id,name) values(1,'een'),(2,'twee')");
    JdbcUtil.execute(lTo, "insert into t1(id,name) values(9,'negen')");
    // commitEvery 1 commits after each record, and once at the end
    int[] lCommits = new int[1];
    // Forwards every call to lTo and counts the commit calls; the synchronizers get this proxy as
    // their destination.
    Connection lCounting = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (pProxy, pMethod, pArgs) -> {
      if (pMethod.getName().equals("commit")) lCommits[0]++;
      return pMethod.invoke(lTo, pArgs);
    });
    Logger lLogger = Logger.getLogger("sync");
    String[] lKeys = { "id" };
    String[] lFields = { "name" };
    // There are two source rows plus a destination-only row 9, and the test expects 2 + 3 commits
    // from this call.
    JdbcUtil.synchronizeTableFullOneWay(lFrom, lCounting, "t1", lKeys, lFields, 1, lLogger);
    assertEquals(2 + 3, lCommits[0]);
    JdbcUtil.execute(lTo, "delete from t1");
    // With the destination emptied first, the insert-only pass must bring the count to 5 + 3.
    JdbcUtil.synchronizeTableFullOneWay_Insert(lFrom, lCounting, "t1", lKeys, lFields, 1, lLogger);
    assertEquals(5 + 3, lCommits[0]);
    // The copy variant takes separate source and destination table names, and it brings the count
    // to 8 + 3.
    JdbcUtil.synchronizeTableFullOneWay_Copy(lFrom, lCounting, "t1", "t1", lKeys, lFields, 1, lLogger, null);
    assertEquals(8 + 3, lCommits[0]);
    // a descriptor that gives no exists values keeps the destination row
    JdbcUtil.execute(lTo, "insert into t1(id,name) values(9,'negen')");
    JdbcUtil.synchronizeTableFullOneWay_Delete(new JdbcUtil.SyncDescriptor()
    {
      // Returning null for every source row gives no exists values, so the delete pass keeps row
      // 9.
      public LinearMap<String, Object> getExistsInFromValues(ResultSet pResultSet) { return null; }
    }.withId("veto").withFromConnection(lFrom).withFromTablename("t1").withFromKeys(lKeys).withToConnection(lTo).withToTablename("t1").withToKeys(lKeys), lLogger);
    // Rows 1 and 2 from the earlier passes stay, and the vetoed 9 is kept as well.
    assertEquals("[1, 2, 9]", JdbcUtil.queryAsList(lTo, "select id from t1 order by id").toString());
    lFrom.close();
    lTo.close();
  }

  @Test
  public void synchronizeTableBySchema() throws Exception
  {
    Connection lFrom = connect("from");
    Connection lTo = connect("to");
    JdbcUtil.execute(lFrom, "insert into t1(id,name) values(1,'een'),(2,'twee')");
    JdbcUtil.execute(lTo, "insert into t1(id,name) values(9,'negen')");
    // the primary key is found in the schema and is no field
    StringWriter lLog = new StringWriter();
    Logger lLogger = Logger.getLogger("sync");
    lLogger.setLevel(Level.INFO);
    lLogger.addAppender(new WriterAppender(new SimpleLayout(), lLog));
    // This overload takes a schema and a table name and reads the keys and fields from the
    // metadata, in the upper-case form that H2 stores.
    JdbcUtil.synchronizeTableFullOneWay(lFrom, lTo, "PUBLIC", "T1", 10, lLogger);
    lTo.commit();
    // The log line must list ID as the key and the remaining columns as fields; the log text is
    // the failure message.
    assertTrue(lLog.toString(), lLog.toString().contains("keys=[ID], fields=[NAME, TS]"));
    // Row 9 is gone and rows 1 and 2 came over, so the full sync both inserts and deletes.
    assertEquals("[1, 2]", JdbcUtil.queryAsList(lTo, "select id from t1 order by id").toString());
    lFrom.close();
    lTo.close();
  }

  @Test
  public void builders()
  {
    // main runs with no arguments and must not throw.
    JdbcUtil.main(new String[0]);
    // An empty where-field array gives no where clause.
    assertEquals("select f1 from t", JdbcUtil.buildSqlSelectAllStatement("t", new String[] { "f1" }, new String[0]));
  }
}
