package nl.zenvaro.util;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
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
    Connection lConnection = DriverManager.getConnection("jdbc:h2:mem:" + pName + ";DB_CLOSE_DELAY=-1", "sa", "");
    JdbcUtil.execute(lConnection, "create table t1(id int primary key, name varchar(20), ts timestamp)");
    return lConnection;
  }

  @Test
  public void queries() throws Exception
  {
    Connection lConnection = connect("queries");
    JdbcUtil.execute(lConnection, "insert into t1(id,name,ts) values(?,?,?)", 1, "een", new java.util.Date(3600000L * 30 + 61000L));
    assertEquals("een", JdbcUtil.queryAsMap(lConnection, "select * from t1").get("name"));
    assertEquals("[een]", JdbcUtil.queryAsList(lConnection, "select name from t1").toString());
    assertTrue(JdbcUtil.hasAtLeastOneRecord(lConnection, "select 1 from t1 where id=?", 1));
    assertFalse(JdbcUtil.tableExists(lConnection, "t9"));
    assertEquals(20, JdbcUtil.getFieldLength(lConnection, "T1", "NAME"));
    assertEquals(Types.VARCHAR, JdbcUtil.determineColumnType(lConnection, "t1", "name"));
    // a java.util.Date keeps its time of day
    assertEquals(3600000L * 30 + 61000L, ((Timestamp) JdbcUtil.queryAsMap(lConnection, "select ts from t1").get("ts")).getTime());
    assertEquals(1, JdbcUtil.execute(lConnection, new SqlBuilder().append("insert into t1(id,name)", new Object[] { 3, "drie" }).appendValuesText()));
    lConnection.close();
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
    JdbcUtil.synchronizeTableFullOneWay(lFrom, lTo, "PUBLIC", "T1", 10, lLogger);
    lTo.commit();
    assertTrue(lLog.toString(), lLog.toString().contains("keys=[ID], fields=[NAME, TS]"));
    assertEquals("[1, 2]", JdbcUtil.queryAsList(lTo, "select id from t1 order by id").toString());
    lFrom.close();
    lTo.close();
  }

  @Test
  public void builders()
  {
    JdbcUtil.main(new String[0]);
    assertEquals("select f1 from t order by ", JdbcUtil.buildSqlSelectAllStatement("t", new String[] { "f1" }, new String[0]));
  }
}
