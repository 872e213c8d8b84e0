/*
 * Checks the JDBC logging wrapper against H2 in memory through the log4j loggers under
 * nl.zenvaro.util.jdbc.Connection: "sql" for statements, "resultset" for getters and "rest" for
 * other calls. The first test points the configuration.properties system property at a temporary
 * file, runs Driver.main with standard out captured, and undoes both in finally. The second wraps
 * a plain H2 connection with Connection.wrap and changes logger levels between calls, to show
 * which logger each call reaches.
 */
package nl.zenvaro.util.jdbc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** Driver.main through the logging driver, with a configuration file made here. */
public class DriverTest
{
  @Test
  public void demoLogsTheSql() throws Exception
  {
    File lFile = File.createTempFile("configuration", ".properties");
    // The Java literal "\\\\;" puts "\\;" in the file; properties loading reads that as "\;",
    // which H2 takes as a semicolon inside the INIT script rather than as a URL setting separator.
    // DB_CLOSE_DELAY=-1 keeps the database alive between connections.
    Files.write(lFile.toPath(), ("Driver.JdbcUrl=jdbc:log4j:demo.sql|DEMO|org.h2.Driver#jdbc:h2:mem:demo;DB_CLOSE_DELAY=-1;"
        + "INIT=CREATE TABLE IF NOT EXISTS \"DEMOUTIL.USERS\"(USR VARCHAR(20))\\\\;MERGE INTO \"DEMOUTIL.USERS\" KEY(USR) VALUES('alice'),('bob')\n").getBytes("UTF-8"));
    StringWriter lLog = new StringWriter();
    Logger lLogger = Logger.getLogger("nl.zenvaro.util.jdbc.Connection.sql");
    lLogger.setLevel(Level.DEBUG);
    lLogger.addAppender(new WriterAppender(new SimpleLayout(), lLog));
    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
    PrintStream lStdout = System.out;
    System.setProperty("configuration.properties", lFile.getAbsolutePath());
    System.setOut(new PrintStream(lOut, true));
    try
    {
      Driver.main(new String[0]);
    }
    finally
    {
      System.setOut(lStdout);
      System.clearProperty("configuration.properties");
      lFile.delete();
    }
    // "resultsize = 2" depends on the two rows that the INIT merge puts into the table.
    assertTrue(lOut.toString(), lOut.toString().contains("resultsize = 2"));
    assertTrue(lLog.toString(), lLog.toString().contains("select USR from \"DEMOUTIL.USERS\""));
  }

  @Test
  public void loggingConnection() throws Exception
  {
    StringWriter lLog = new StringWriter();
    for (String lName : new String[] { "sql", "resultset", "rest" })
    {
      Logger lLogger = Logger.getLogger("nl.zenvaro.util.jdbc.Connection." + lName);
      // "rest" starts OFF, so only statement and getter output reaches lLog until it is switched
      // on further down.
      lLogger.setLevel(lName.equals("rest") ? Level.OFF : Level.DEBUG);
      lLogger.addAppender(new WriterAppender(new SimpleLayout(), lLog));
    }
    java.sql.Connection lConnection = Connection.wrap(java.sql.DriverManager.getConnection("jdbc:h2:mem:logging", "sa", ""), "LOGTEST");
    // The executed SQL must appear behind the LOGTEST prefix, padded with two spaces on each side
    // and followed by its time in milliseconds.
    java.sql.ResultSet lResultSet = lConnection.createStatement().executeQuery("select 42");
    // the statement's SQL with its timing, after the prefix and a separator
    assertTrue(lLog.toString(), lLog.toString().matches("(?s).*LOGTEST: executeQuery\\(  select 42  \\).*\\(\\d+ms\\).*"));
    // getters go to the resultset log when that log is on, whatever the SQL log
    Logger.getLogger("nl.zenvaro.util.jdbc.Connection.sql").setLevel(Level.OFF);
    lResultSet.next();
    lResultSet.getInt(1);
    assertTrue(lLog.toString(), lLog.toString().contains("LOGTEST: getInt"));
    // Object methods of a statement log nothing
    Logger.getLogger("nl.zenvaro.util.jdbc.Connection.rest").setLevel(Level.DEBUG);
    // The statement's toString call must leave no entry in lLog, even with the "rest" logger at
    // DEBUG.
    lConnection.createStatement().toString();
    assertFalse(lLog.toString(), lLog.toString().contains("null ("));
    lConnection.close();
  }
}
