package nl.zenvaro.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import nl.zenvaro.util.jdbc.SqlBuilder;

import org.apache.log4j.Logger;

/**
 * Different methods to query upon a jdbc-db.
 */
public class JdbcUtil
{

    //
    // *************************************************************************
    // Serializable interface
    // *************************************************************************

    private static final long serialVersionUID = 1L;

    //
    // *************************************************************************
    // Version control
    // *************************************************************************

    public static final String SOURCECODE_VERSION = "$Revision: 1.22 $";

    //
    // *************************************************************************
    // Logging
    // *************************************************************************

    static Logger log4j = Logger.getLogger( JdbcUtil.class.getName() );

    static Logger log4jClose = Logger.getLogger( JdbcUtil.class.getName() + ".close" );

    static Logger log4jSql = Logger.getLogger( JdbcUtil.class.getName() + ".sql" );

    //
    // *************************************************************************
    // build SQL strings
    // *************************************************************************

    public static String buildSqlSelectAllStatement(String tablename,
            String[] fields,
            String[] keys,
            String whereclause)
    {
      StringBuffer lStringBuffer = new StringBuffer();

      lStringBuffer.append( "select " );
      for ( int i = 0; i < keys.length; i++ )
      {
        if ( i != 0 )
          lStringBuffer.append( ", " );
        lStringBuffer.append( keys[i] );
      }
      if ( fields != null )
      {
        for ( int i = 0; i < fields.length; i++ )
        {
          // A field needs a separator when a key was written before it, or when it is not the first.
          if ( keys.length > 0 || i != 0 )
            lStringBuffer.append( ", " );
          lStringBuffer.append( fields[i] );
        }
      }
      lStringBuffer.append( " from " );
      lStringBuffer.append( tablename );
      if ( whereclause != null )
      {
        // The "1=1 and" prefix lets the caller's clause be appended as a plain condition.
        lStringBuffer.append( " where 1=1 and " );
        lStringBuffer.append( whereclause );
      }
      // Order by uses column positions 1..n. This works because the keys are selected first, so
      // the positions refer to the keys.
      if ( keys.length > 0 )
        lStringBuffer.append( " order by " );
      for ( int i = 0; i < keys.length; i++ )
      {
        if ( i != 0 )
          lStringBuffer.append( ", " );
        lStringBuffer.append( i + 1 );
        lStringBuffer.append( " desc" );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "build: " + lStringBuffer.toString() );

      return lStringBuffer.toString();
    }

    public static String buildSqlSelectAllStatement(String tablename,
            String[] fields,
            String[] keys)
    {
      return buildSqlSelectAllStatement( tablename, fields, keys, null );
    }

    public static String buildSqlSelectStatement(String tablename,
            String[] fields,
            String[] keys)
    {
      StringBuffer lStringBuffer = new StringBuffer();

      lStringBuffer.append( "select " );
      for ( int i = 0; i < fields.length; i++ )
      {
        if ( i != 0 )
          lStringBuffer.append( ", " );
        lStringBuffer.append( fields[i] );
      }
      lStringBuffer.append( " from " );
      lStringBuffer.append( tablename );
      lStringBuffer.append( " where " );
      for ( int i = 0; i < keys.length; i++ )
      {
        if ( i != 0 )
          lStringBuffer.append( " and " );
        lStringBuffer.append( keys[i] );
        lStringBuffer.append( "=?" );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "build: " + lStringBuffer.toString() );

      return lStringBuffer.toString();
    }

    public static String buildSqlSelectExistsStatement(String tablename,
            String[] keys,
            String whereclause)
    {
      StringBuffer lStringBuffer = new StringBuffer();

      lStringBuffer.append( "select 1 from " );
      lStringBuffer.append( tablename );
      lStringBuffer.append( " where " );
      for ( int i = 0; i < keys.length; i++ )
      {
        if ( i != 0 )
          lStringBuffer.append( " and " );
        lStringBuffer.append( keys[i] );
        lStringBuffer.append( "=?" );
      }
      if ( whereclause != null )
      {
        lStringBuffer.append( " and " );
        lStringBuffer.append( whereclause );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "build: " + lStringBuffer.toString() );

      return lStringBuffer.toString();
    }

    public static String buildSqlSelectExistsStatement(String tablename,
            String[] keys)
    {
      return buildSqlSelectExistsStatement( tablename, keys, null );
    }

    public static String buildSqlInsertStatement(String tablename,
            String[] fields,
            String[] keys)
    {
      StringBuffer lStringBuffer = new StringBuffer();

      lStringBuffer.append( "insert into " );
      lStringBuffer.append( tablename );
      lStringBuffer.append( "(" );
      // fields first, then keys ...
      if ( fields != null )
      {
        for ( int i = 0; i < fields.length; i++ )
        {
          if ( i != 0 )
            lStringBuffer.append( ", " );
          lStringBuffer.append( fields[i] );
        }
      }
      for ( int i = 0; i < keys.length; i++ )
      {
        // A key needs a separator when any field was written before it. With no fields, only keys
        // after the first need one.
        if ( (fields != null && fields.length != 0) || i != 0 )
          lStringBuffer.append( ", " );
        lStringBuffer.append( keys[i] );
      }
      lStringBuffer.append( ") values (" );
      // fields first, then keys ...
      if ( fields != null )
      {
        for ( int i = 0; i < fields.length; i++ )
        {
          if ( i != 0 )
            lStringBuffer.append( ", " );
          lStringBuffer.append( "?" );
        }
      }
      for ( int i = 0; i < keys.length; i++ )
      {
        if ( (fields != null && fields.length != 0) || i != 0 )
          lStringBuffer.append( ", " );
        lStringBuffer.append( "?" );
      }
      lStringBuffer.append( ")" );
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "build: " + lStringBuffer.toString() );

      return lStringBuffer.toString();
    }

    public static String buildSqlUpdateStatement(String tablename,
            String[] fields,
            String[] keys)
    {
      StringBuffer lStringBuffer = new StringBuffer();

      lStringBuffer.append( "update " );
      lStringBuffer.append( tablename );
      lStringBuffer.append( " set " );
      if ( fields != null )
      {
        for ( int i = 0; i < fields.length; i++ )
        {
          if ( i != 0 )
            lStringBuffer.append( ", " );
          lStringBuffer.append( fields[i] );
          lStringBuffer.append( "=?" );
        }
      }
      // With no keys, no where clause is written and the update hits every row.
      if ( keys.length > 0 )
        lStringBuffer.append( " where " );
      for ( int i = 0; i < keys.length; i++ )
      {
        if ( i != 0 )
          lStringBuffer.append( " and " );
        lStringBuffer.append( keys[i] );
        lStringBuffer.append( "=?" );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "build: " + lStringBuffer.toString() );

      return lStringBuffer.toString();
    }

    public static String buildSqlDeleteStatement(String tablename,
            String[] keys)
    {
      // An empty key array would produce a delete of every row, so it is refused.
      if ( keys.length == 0 )
        throw new IllegalArgumentException( "As a security precaution you cannot delete without fields" );
      StringBuffer lStringBuffer = new StringBuffer();

      lStringBuffer.append( "delete from " );
      lStringBuffer.append( tablename );
      lStringBuffer.append( " where " );
      for ( int i = 0; i < keys.length; i++ )
      {
        if ( i != 0 )
          lStringBuffer.append( " and " );
        lStringBuffer.append( keys[i] );
        lStringBuffer.append( "=?" );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "build: " + lStringBuffer.toString() );

      return lStringBuffer.toString();
    }

    public static String buildSqlSelectChangedStatement(String tablename,
            String[] fields,
            String[] keys)
    {
      StringBuffer lStringBuffer = new StringBuffer();

      lStringBuffer.append( "select * from " );
      lStringBuffer.append( tablename );
      // Fields are OR-ed inside the parentheses and keys are AND-ed after them.
      lStringBuffer.append( " where (" );
      for ( int i = 0; i < fields.length; i++ )
      {
        if ( i != 0 )
          lStringBuffer.append( " or " );
        lStringBuffer.append( fields[i] );
        lStringBuffer.append( "<>?" );
      }
      lStringBuffer.append( " ) " );
      for ( int i = 0; i < keys.length; i++ )
      {
        if ( fields.length > 0 || i != 0 )
          lStringBuffer.append( " and " );
        lStringBuffer.append( keys[i] );
        lStringBuffer.append( "=?" );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "build: " + lStringBuffer.toString() );

      // trim removes the trailing space after " ) " when there are no keys.
      return lStringBuffer.toString().trim();
    }

    //
    // *************************************************************************
    // Constants
    // *************************************************************************

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    //
    // *************************************************************************
    // close jdbc objects
    // *************************************************************************

    /**
     * Close a {java.sql.Connection} and logs the closing.
     * 
     * @param c
     *            The object to close.
     * @return null
     */
    public static Connection close(Connection c)
    {
      // Every close accepts null and returns null, so callers can write x = close(x) in a finally
      // block.
      if ( c == null )
        return null;
      try
      {
        if ( log4jClose.isDebugEnabled() )
          log4jClose.debug( "closing " + c );

        c.close();
        return null;
      } catch ( java.sql.SQLException e )
      {
        // The checked SQLException is wrapped so close can be called from finally blocks without a
        // throws clause.
        throw new RuntimeException( e );
      }
    }

    /**
     * Close a {java.sql.Statement} and logs the closing.
     * 
     * @param c
     *            The object to close.
     * @return null
     */
    public static Statement close(Statement c)
    {
      if ( c == null )
        return null;
      try
      {
        if ( log4jClose.isDebugEnabled() )
          log4jClose.debug( "closing " + c );

        c.close();
        return null;
      } catch ( java.sql.SQLException e )
      {
        throw new RuntimeException( e );
      }
    }

    /**
     * Close a {java.sql.PreparedStatement} and logs the closing.
     * 
     * @param c
     *            The object to close.
     * @return null
     */
    public static PreparedStatement close(PreparedStatement c)
    {
      if ( c == null )
        return null;
      try
      {
        if ( log4jClose.isDebugEnabled() )
          log4jClose.debug( "closing " + c );

        c.close();
        return null;
      } catch ( java.sql.SQLException e )
      {
        throw new RuntimeException( e );
      }
    }

    /**
     * Close a {java.sql.ResultSet} and logs the closing.
     * 
     * @param c
     *            The object to close.
     * @return null
     */
    public static ResultSet close(ResultSet c)
    {
      if ( c == null )
        return null;
      try
      {
        if ( log4jClose.isDebugEnabled() )
          log4jClose.debug( "closing " + c );

        c.close();
        return null;
      } catch ( java.sql.SQLException e )
      {
        throw new RuntimeException( e );
      }
    }

    //
    // *************************************************************************
    // execute
    // *************************************************************************

    /**
     * Execute an SQL string without parameters.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @return The number of rows added, updated etc.
     */
    public static int execute(Connection connection,
            String sql)
            throws SQLException
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      if ( sql == null || sql.length() == 0 )
        throw new IllegalArgumentException( "SQL is null or empty" );

      Statement lStatement = null;
      try
      {
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "statement " + sql );

        lStatement = connection.createStatement();
        return lStatement.executeUpdate( sql );
      } finally
      {
        // The statement is closed even when executeUpdate throws.
        close( lStatement );
      }
    }

    /**
     * Execute an SQL string with parameters on a PreparedStatement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return The number of rows added, updated etc.
     */
    public static int execute(Connection connection,
            String sql,
            Object... parameters)
            throws SQLException
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      if ( sql == null || sql.length() == 0 )
        throw new IllegalArgumentException( "SQL is null or empty" );

      PreparedStatement lStatement = null;
      try
      {
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "prepareStatement " + sql );

        lStatement = connection.prepareStatement( sql );
        return execute( lStatement, parameters );
      } finally
      {
        close( lStatement );
      }
    }

    /**
     * Execute an SQL string with parameters on a PreparedStatement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @param parameter
     *            One parameter to the PreparedStatement
     * @return The number of rows added, updated etc.
     */
    public static int execute(Connection connection,
            String sql,
            Object parameter)
            throws SQLException
    {
      // The parameter is wrapped in an array so that a single Object is not taken as the varargs
      // array itself.
      return execute( connection, sql, new Object[]
      { parameter } );
    }

    /**
     * Execute a PreparedStatement with parameters.
     * 
     * @param preparedStatement
     *            The PreparedStatement to execute.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return The number of rows added, updated etc.
     */
    public static int execute(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      if ( preparedStatement == null )
        throw new IllegalArgumentException( "preparedStatement is null" );

      //
      // Execute
      setParameters( preparedStatement, parameters );
      return preparedStatement.executeUpdate();
    }

    /**
     * Execute a PreparedStatement with one parameter.
     * 
     * @param preparedStatement
     *            The PreparedStatement to execute.
     * @param parameter
     *            One parameter to the PreparedStatement
     * @return The number of rows added, updated etc.
     */
    public static int execute(PreparedStatement preparedStatement,
            Object parameter)
            throws SQLException
    {
      return execute( preparedStatement, new Object[]
      { parameter } );
    }

    /**
     * Execute a PreparedStatement without setting parameters.
     * 
     * @param preparedStatement
     *            The PreparedStatement to execute.
     * @return The number of rows added, updated etc.
     */
    public static int execute(PreparedStatement preparedStatement)
            throws SQLException
    {
      // Null parameters leave the bindings already set on the statement in place.
      return execute( preparedStatement, null );
    }

    /**
     * Execute a parameterized SQL string.
     * 
     * @param connection
     *            The connection to the database.
     * @param sqlBuilder
     *            The parameterized SQL string.
     * @return The number of rows added, updated etc.
     */
    public static int execute(Connection connection,
            SqlBuilder sqlBuilder)
            throws SQLException
    {
      PreparedStatement lPreparedStatement = null;
      try
      {
        // The statement created by the SqlBuilder is owned and closed here.
        lPreparedStatement = sqlBuilder.createPreparedStatement( connection );
        return execute( lPreparedStatement );
      } finally
      {
        close( lPreparedStatement );
      }
    }

    //
    // *************************************************************************
    // rollback, commit
    // *************************************************************************

    /**
     * Execute 'connection.rollback' and wrap SQLException into
     * RuntimeException.
     * 
     * @param connection
     */
    public static void rollback(Connection connection)
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      try
      {
        connection.rollback();
      } catch ( java.sql.SQLException e )
      {
        throw new RuntimeException( e );
      }
    }

    /**
     * Execute 'connection.commit' and wrap SQLException into
     * RuntimeException.
     * 
     * @param connection
     */
    public static void commit(Connection connection)
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      try
      {
        connection.commit();
      } catch ( java.sql.SQLException e )
      {
        throw new RuntimeException( e );
      }
    }

    //
    // *************************************************************************
    // Number of records
    // *************************************************************************

    /**
     * Checks whether at least one record is available.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasAtLeastOneRecord(Connection connection,
            String sql,
            Object... parameters)
            throws SQLException
    {
      return hasEnoughRecords( connection, sql, parameters, 1 );
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @param parameter
     *            One parameter to the PreparedStatement
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasAtLeastOneRecord(Connection connection,
            String sql,
            Object parameter)
            throws SQLException
    {
      return hasAtLeastOneRecord( connection, sql, new Object[]
      { parameter } );
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasAtLeastOneRecord(Connection connection,
            String sql)
            throws SQLException
    {
      return hasAtLeastOneRecord( connection, sql, new Object[0] );
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param preparedStatement
     *            The SQL string and its parameters in a PreparedStatement
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasAtLeastOneRecord(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      return hasEnoughRecords( preparedStatement, parameters, 1 );
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param preparedStatement
     *            The SQL string and its parameters in a PreparedStatement
     * @param parameter
     *            One parameter to the PreparedStatement
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasAtLeastOneRecord(PreparedStatement preparedStatement,
            Object parameter)
            throws SQLException
    {
      return hasAtLeastOneRecord( preparedStatement, new Object[]
      { parameter } );
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param preparedStatement
     *            The SQL string and its parameters in a PreparedStatement
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasAtLeastOneRecord(PreparedStatement preparedStatement)
            throws SQLException
    {
      return hasAtLeastOneRecord( preparedStatement, null );
    }

    /**
     * Check if there's at least one record in the result of the
     * sqlBuilder.
     * 
     * @param connection
     *            The connection to the database
     * @param sqlBuilder
     *            The SQL string and its parameters
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasAtLeastOneRecord(Connection connection,
            SqlBuilder sqlBuilder)
            throws SQLException
    {
      PreparedStatement lPreparedStatement = null;
      try
      {
        lPreparedStatement = sqlBuilder.createPreparedStatement( connection );
        return hasAtLeastOneRecord( lPreparedStatement );
      } finally
      {
        close( lPreparedStatement );
      }
    }

    /**
     * Checks whether a specified number of records is available. Note that only
     * the first numberOfRecords records are tested for better performance.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @param numberOfRecords
     *            The number of records expected.
     * @return Does at least numberOfRecords record fit this where clause?
     */
    public static boolean hasEnoughRecords(Connection connection,
            String sql,
            Object[] parameters,
            int numberOfRecords)
            throws SQLException
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      if ( sql == null || sql.length() == 0 )
        throw new IllegalArgumentException( "SQL is null or empty" );

      PreparedStatement lStatement = null;
      try
      {
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "prepareStatement " + sql );

        lStatement = connection.prepareStatement( sql );
        return hasEnoughRecords( lStatement, parameters, numberOfRecords );
      } finally
      {
        close( lStatement );
      }
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @param parameter
     *            One parameter to the PreparedStatement
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasEnoughRecords(Connection connection,
            String sql,
            Object parameter)
            throws SQLException
    {
      return hasEnoughRecords( connection, sql, new Object[]
      { parameter }, 1 );
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasEnoughRecords(Connection connection,
            String sql)
            throws SQLException
    {
      return hasEnoughRecords( connection, sql, null, 1 );
    }

    /**
     * Checks whether a specified number of records is available. Note that only
     * the first numberOfRecords records are tested for better performance.
     * 
     * @param preparedStatement
     *            The SQL string and its parameters in a PreparedStatement
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @param numberOfRecords
     *            The number of records expected.
     * @return Does at least numberOfRecords record fit this where clause?
     */
    public static boolean hasEnoughRecords(PreparedStatement preparedStatement,
            Object[] parameters,
            int numberOfRecords)
            throws SQLException
    {
      if ( preparedStatement == null )
        throw new IllegalArgumentException( "preparedStatement is null" );

      ResultSet lResultSet = null;
      try
      {
        setParameters( preparedStatement, parameters );
        lResultSet = preparedStatement.executeQuery();
        // Counting stops at zero, so at most numberOfRecords rows are read. For example, asking
        // for 3 with only 2 rows leaves 1 and returns false; 5 rows stop at 0 and return true.
        while ( lResultSet.next() && numberOfRecords > 0 )
          numberOfRecords--;
      } finally
      {
        close( lResultSet );
      }
      // True only when the countdown reached exactly zero. A numberOfRecords of 0 or less returns
      // true only if it was already exactly 0.
      return numberOfRecords == 0;
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param preparedStatement
     *            The SQL string and its parameters in a PreparedStatement
     * @param parameter
     *            One parameter to the PreparedStatement
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasEnoughRecords(PreparedStatement preparedStatement,
            Object parameter)
            throws SQLException
    {
      return hasEnoughRecords( preparedStatement, new Object[]
      { parameter }, 1 );
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param preparedStatement
     *            The SQL string and its parameters in a PreparedStatement
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasEnoughRecords(PreparedStatement preparedStatement)
            throws SQLException
    {
      return hasEnoughRecords( preparedStatement, null, 1 );
    }

    /**
     * Checks whether at least one record is available.
     * 
     * @param connection
     *            The connection to the database.
     * @param sqlBuilder
     *            The SQL string and its parameters
     * @return Does at least one record fit this where clause?
     */
    public static boolean hasEnoughRecords(Connection connection,
            SqlBuilder sqlBuilder)
            throws SQLException
    {
      PreparedStatement lPreparedStatement = null;
      try
      {
        lPreparedStatement = sqlBuilder.createPreparedStatement( connection );
        return hasEnoughRecords( lPreparedStatement );
      } finally
      {
        close( lPreparedStatement );
      }
    }

    //
    // *************************************************************************
    // Does a table exist
    // *************************************************************************

    /**
     * Does a specific table-name exist in the current database.
     * 
     * @param connection
     *            The connection to the database.
     * @param tableName
     *            The tablename to check on.
     * @return Does the tablename exist in the current database.
     */
    public static boolean tableExists(Connection connection,
            String tableName)
    {
      if ( tableName == null || tableName.length() == 0 )
        throw new IllegalArgumentException( "Tablename is null or empty" );

      try
      {
        // The two literals differ, so no row is returned. Only whether the statement runs at all
        // is tested.
        query( connection, "select 1 from " + tableName + " where 'question' = 'does table exist?'" );
        return true;
      } catch ( SQLException e )
      {
        if ( log4j.isDebugEnabled() )
          log4j.debug( "Checking if table exists has exception, assuming table does not exist: " +
              e.getMessage() );
        return false;
      }
    }

    //
    // *************************************************************************
    // Get one field from a SQL statement
    // *************************************************************************

    /**
     * Executes an SQL query and returns a single row with a single
     * field. If there is more than one row, only the first row is
     * used. If there are no rows, 'null' is returned.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @return Anything that JDBC returns
     */
    public static Object query(Connection connection,
            String sql)
            throws SQLException
    {
      return query( connection, sql, null );
    }

    /**
     * Executes an SQL query and returns a single row with a single
     * field. If there is more than one row, only the first row is
     * used. If there are no rows, 'null' is returned.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @return Anything that JDBC returns
     */
    public static Object selectOneRowOneField(Connection connection,
            String sql)
            throws SQLException
    {
      return query( connection, sql );
    }

    /**
     * Executes an SQL query and returns a single row with a single
     * field. If there is more than one row, only the first row is
     * used. If there are no rows, 'null' is returned.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return Anything that JDBC returns
     */
    public static Object query(Connection connection,
            String sql,
            Object[] parameters)
            throws SQLException
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      if ( sql == null || sql.length() == 0 )
        throw new IllegalArgumentException( "SQL is null or empty" );

      PreparedStatement lStatement = null;
      try
      {
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "prepareStatement " + sql );

        lStatement = connection.prepareStatement( sql );
        return query( lStatement, parameters );
      } finally
      {
        close( lStatement );
      }
    }

    /**
     * Executes an SQL query and returns a single row with a single
     * field. If there is more than one row, only the first row is
     * used. If there are no rows, 'null' is returned.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The SQL string.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return Anything that JDBC returns
     */
    public static Object selectOneRowOneField(Connection connection,
            String sql,
            Object... parameters)
            throws SQLException
    {
      return query( connection, sql, parameters );
    }

    /**
     * Execute an SQL string with parameters on a PreparedStatement.
     * 
     * @param preparedStatement
     *            The SQL string and its parameters in a PreparedStatement
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return Returns a single row with a single field. If there is more than
     *         one row, only the first row is used. If there are no rows, 'null'
     *         is returned.
     */
    public static Object query(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      if ( preparedStatement == null )
        throw new IllegalArgumentException( "preparedStatement is null" );

      // Get the results
      ResultSet lResultSet = null;
      Object lResult = null;
      try
      {
        setParameters( preparedStatement, parameters );
        lResultSet = preparedStatement.executeQuery();
        // Only the first row and first column are read; further rows are ignored, and no row gives
        // null.
        if ( lResultSet.next() )
        {
          lResult = lResultSet.getObject( 1 );
        }
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "return: " + lResult );
      } finally
      {
        close( lResultSet );
      }
      return lResult;
    }

    /**
     * Executes an SQL query and returns a single row with a single
     * field. If there is more than one row, only the first row is
     * used. If there are no rows, 'null' is returned.
     * 
     * @param preparedStatement
     *            The SQL string in a PreparedStatement.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return Anything that JDBC returns
     */
    public static Object selectOneRowOneField(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      return query( preparedStatement, parameters );
    }

    /**
     * Executes an SQL query and returns a single row with a single
     * field. If there is more than one row, only the first row is
     * used. If there are no rows, 'null' is returned.
     * 
     * @param preparedStatement
     *            The SQL string in a PreparedStatement.
     * @param parameter
     *            One parameter to the PreparedStatement
     * @return Anything that JDBC returns
     */
    public static Object selectOneRowOneField(PreparedStatement preparedStatement,
            Object parameter)
            throws SQLException
    {
      return query( preparedStatement, new Object[]
      { parameter } );
    }

    /**
     * Executes an SQL query and returns a single row with a single
     * field. If there is more than one row, only the first row is
     * used. If there are no rows, 'null' is returned.
     * 
     * @param preparedStatement
     *            The SQL string in a PreparedStatement.
     */
    public static Object selectOneRowOneField(PreparedStatement preparedStatement)
            throws SQLException
    {
      return query( preparedStatement, null );
    }

    /**
     * Executes an SQL query and returns a single row with a single
     * field. If there is more than one row, only the first row is
     * used. If there are no rows, 'null' is returned.
     * 
     * @param connection
     *            The connection to the database.
     * @param sqlBuilder
     *            The SQL string and its parameters.
     * @return Anything that JDBC returns
     */
    public static Object selectOneRowOneField(Connection connection,
            SqlBuilder sqlBuilder)
            throws SQLException
    {
      PreparedStatement lPreparedStatement = null;
      try
      {
        lPreparedStatement = sqlBuilder.createPreparedStatement( connection );
        return selectOneRowOneField( lPreparedStatement );
      } finally
      {
        close( lPreparedStatement );
      }
    }

    //
    // *************************************************************************
    // Get one field from many rows in database
    // *************************************************************************

    /**
     * Execute a query to one field.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            A query to one field with 0 or more returned records.
     * @return A list with the value per record.
     */
    public static List queryAsList(Connection connection,
            String sql)
            throws SQLException
    {
      return queryAsList( connection, sql, null );
    }

    /**
     * Execute a query to one field.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            A query to one field with 0 or more returned records.
     * @return A list with the value per record.
     */
    public static List selectManyRowsFirstField(Connection connection,
            String sql)
            throws SQLException
    {
      return queryAsList( connection, sql );
    }

    /**
     * Execute a query to one field with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            A query to one field with 0 or more returned records.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A list with the value per record.
     */
    public static List queryAsList(Connection connection,
            String sql,
            Object[] parameters)
            throws SQLException
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      if ( sql == null || sql.length() == 0 )
        throw new IllegalArgumentException( "SQL is null or empty" );

      PreparedStatement lStatement = null;
      try
      {
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "prepareStatement " + sql );

        lStatement = connection.prepareStatement( sql );
        return queryAsList( lStatement, parameters );
      } finally
      {
        close( lStatement );
      }
    }

    /**
     * Execute a query to one field with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            A query to one field with 0 or more returned records.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A list with the value per record.
     */
    public static List selectManyRowsFirstField(Connection connection,
            String sql,
            Object[] parameters)
            throws SQLException
    {
      return queryAsList( connection, sql, parameters );
    }

    /**
     * Execute a query to one field with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            A query to one field with 0 or more returned records.
     * @param parameter
     *            One parameter to the PreparedStatement. If you want
     *            more parameters, use
     *            selectManyRowsFirstField(Object[])
     * @return A list with the value per record.
     */
    public static List selectManyRowsFirstField(Connection connection,
            String sql,
            Object parameter)
            throws SQLException
    {
      return queryAsList( connection, sql, new Object[]
      { parameter } );
    }

    /**
     * Execute a query to one field with a where statement.
     * 
     * @param preparedStatement
     *            A query to one field with 0 or more returned records.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A list with the value per record.
     */
    public static List queryAsList(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      if ( preparedStatement == null )
        throw new IllegalArgumentException( "preparedStatement is null" );

      // Get the results
      ResultSet lResultSet = null;
      List lResult = new ArrayList();
      try
      {
        setParameters( preparedStatement, parameters );
        lResultSet = preparedStatement.executeQuery();
        while ( lResultSet.next() )
        {
          // One entry per row, taken from column 1; SQL NULL gives a null element.
          lResult.add( lResultSet.getObject( 1 ) );
        }
      } finally
      {
        close( lResultSet );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "SQL result: a list with " + lResult.size() + " entries" );
      return lResult;
    }

    /**
     * Execute a query to one field with a where statement.
     * 
     * @param preparedStatement
     *            A query to one field with 0 or more returned records.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A list with the value per record.
     */
    public static List selectManyRowsFirstField(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      return queryAsList( preparedStatement, parameters );
    }

    /**
     * Execute a query to one field with a where statement.
     * 
     * @param preparedStatement
     *            A query to one field with 0 or more returned records.
     * @param parameter
     *            One parameter to the PreparedStatement. If you want more
     *            parameters, use
     *            selectManyRowsFirstField(Object[])
     * @return A list with the value per record.
     */
    public static List selectManyRowsFirstField(PreparedStatement preparedStatement,
            Object parameter)
            throws SQLException
    {
      return queryAsList( preparedStatement, new Object[]
      { parameter } );
    }

    /**
     * Execute a query to one field with a where statement.
     * 
     * @param preparedStatement
     *            A query to one field with 0 or more returned records.
     * @return A list with the value per record.
     */
    public static List selectManyRowsFirstField(PreparedStatement preparedStatement)
            throws SQLException
    {
      return queryAsList( preparedStatement, null );
    }

    /**
     * Execute a query to one field with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sqlBuilder
     *            The SQL string and its parameters.
     * @return A list with the value per record.
     */
    public static List selectManyRowsFirstField(Connection connection,
            SqlBuilder sqlBuilder)
            throws SQLException
    {
      PreparedStatement lPreparedStatement = null;
      try
      {
        lPreparedStatement = sqlBuilder.createPreparedStatement( connection );
        return selectManyRowsFirstField( lPreparedStatement );
      } finally
      {
        close( lPreparedStatement );
      }
    }

    //
    // *************************************************************************
    // Get many fields from a single row
    // *************************************************************************

    /**
     * Execute a query.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @return A map with field name/value pairs.
     */
    public static JdbcMap queryAsMap(Connection connection,
            String sql)
            throws SQLException
    {
      return queryAsMap( connection, sql, null );
    }

    /**
     * Execute a query.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @return A map with field name/value pairs.
     */
    public static JdbcMap selectOneRowAllFields(Connection connection,
            String sql)
            throws SQLException
    {
      return queryAsMap( connection, sql );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A map with field name/value pairs.
     */
    public static JdbcMap queryAsMap(Connection connection,
            String sql,
            Object[] parameters)
            throws SQLException
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      if ( sql == null || sql.length() == 0 )
        throw new IllegalArgumentException( "SQL is null or empty" );

      PreparedStatement lStatement = null;
      try
      {
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "prepareStatement " + sql );

        lStatement = connection.prepareStatement( sql );
        return queryAsMap( lStatement, parameters );
      } finally
      {
        close( lStatement );
      }
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A map with field name/value pairs.
     */
    public static JdbcMap selectOneRowAllFields(Connection connection,
            String sql,
            Object[] parameters)
            throws SQLException
    {
      return queryAsMap( connection, sql, parameters );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @param parameter
     *            One parameter to the PreparedStatement. If you want more
     *            parameters, use
     *            selectOneRowAllFields(String,Object[])
     * @return A map with field name/value pairs.
     */
    public static JdbcMap selectOneRowAllFields(Connection connection,
            String sql,
            Object parameter)
            throws SQLException
    {
      return queryAsMap( connection, sql, new Object[]
      { parameter } );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param preparedStatement
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A map with field name/value pairs.
     */
    public static JdbcMap queryAsMap(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      if ( preparedStatement == null )
        throw new IllegalArgumentException( "preparedStatement is null" );

      // Get the results
      ResultSet lResultSet = null;
      JdbcMap lResult = new JdbcMap();
      try
      {
        setParameters( preparedStatement, parameters );
        lResultSet = preparedStatement.executeQuery();
        ResultSetMetaData lResultSetMetaData = lResultSet.getMetaData();
        // Only the first row is mapped; no row gives an empty map.
        if ( lResultSet.next() )
        {
          for ( int i = 1; i <= lResultSetMetaData.getColumnCount(); i++ )
            lResult.put( lResultSetMetaData.getColumnName( i ).toLowerCase(), lResultSet.getObject( i ) );
        }
      } finally
      {
        close( lResultSet );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "SQL result: a map with " + lResult.size() + " entries" );
      return lResult;
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param preparedStatement
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A map with field name/value pairs.
     */
    public static JdbcMap selectOneRowAllFields(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      return queryAsMap( preparedStatement, parameters );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param preparedStatement
     *            The query.
     * @param parameter
     *            One parameter to the PreparedStatement. If you want more
     *            parameters, use
     *            selectOneRowAllFields(PreparedStatement,Object[])
     * @return A map with field name/value pairs.
     */
    public static JdbcMap selectOneRowAllFields(PreparedStatement preparedStatement,
            Object parameter)
            throws SQLException
    {
      return queryAsMap( preparedStatement, new Object[]
      { parameter } );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param preparedStatement
     *            The query.
     * @return A map with field name/value pairs.
     */
    public static JdbcMap selectOneRowAllFields(PreparedStatement preparedStatement)
            throws SQLException
    {
      return queryAsMap( preparedStatement, null );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sqlBuilder
     *            The SQL string and its parameters.
     * @return A map with field name/value pairs.
     */
    public static JdbcMap selectOneRowAllFields(Connection connection,
            SqlBuilder sqlBuilder)
            throws SQLException
    {
      PreparedStatement lPreparedStatement = null;
      try
      {
        lPreparedStatement = sqlBuilder.createPreparedStatement( connection );
        return selectOneRowAllFields( lPreparedStatement );
      } finally
      {
        close( lPreparedStatement );
      }
    }

    //
    // *************************************************************************
    // Get many fields from many rows, represented as many maps in a list
    // *************************************************************************

    /**
     * Execute a query.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList queryAsListOfMaps(Connection connection,
            String sql)
            throws SQLException
    {
      return queryAsListOfMaps( connection, sql, null );
    }

    /**
     * Execute a query.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList selectManyRowsAllFieldsAsListOfMap(Connection connection,
            String sql)
            throws SQLException
    {
      return queryAsListOfMaps( connection, sql );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList queryAsListOfMaps(Connection connection,
            String sql,
            Object[] parameters)
            throws SQLException
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      if ( sql == null || sql.length() == 0 )
        throw new IllegalArgumentException( "SQL is null or empty" );

      PreparedStatement lStatement = null;
      try
      {
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "prepareStatement " + sql );

        lStatement = connection.prepareStatement( sql );
        return queryAsListOfMaps( lStatement, parameters );
      } finally
      {
        close( lStatement );
      }
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList selectManyRowsAllFieldsAsListOfMap(Connection connection,
            String sql,
            Object[] parameters)
            throws SQLException
    {
      return queryAsListOfMaps( connection, sql, parameters );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @param parameter
     *            One parameter to the PreparedStatement. If you want more
     *            parameters, use
     *            selectManyRowsAllFieldsAsListOfMap(Connection,Object[])
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList selectManyRowsAllFieldsAsListOfMap(Connection connection,
            String sql,
            Object parameter)
            throws SQLException
    {
      return queryAsListOfMaps( connection, sql, new Object[]
      { parameter } );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param preparedStatement
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList queryAsListOfMaps(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      if ( preparedStatement == null )
        throw new IllegalArgumentException( "preparedStatement is null" );

      // Get the results
      ResultSet lResultSet = null;
      JdbcList lResult = new JdbcList();
      try
      {
        setParameters( preparedStatement, parameters );
        lResultSet = preparedStatement.executeQuery();
        ResultSetMetaData lResultSetMetaData = lResultSet.getMetaData();
        while ( lResultSet.next() )
        {
          Map lMap = new JdbcMap();
          for ( int i = 1; i <= lResultSetMetaData.getColumnCount(); i++ )
            lMap.put( lResultSetMetaData.getColumnName( i ).toLowerCase(), lResultSet.getObject( i ) );
          lResult.add( lMap );
        }
      } finally
      {
        close( lResultSet );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "SQL result: a list with " + lResult.size() + " maps" +
            (lResult.size() == 0 ? "" : ", each map with " + lResult.getRecord( 0 ).size() + " entries") );
      return lResult;

    }

    /**
     * Execute a query with a where statement.
     * 
     * @param preparedStatement
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList selectManyRowsAllFieldsAsListOfMap(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException
    {
      return queryAsListOfMaps( preparedStatement, parameters );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param preparedStatement
     *            The query.
     * @param parameter
     *            One parameter to the PreparedStatement. If you want more
     *            parameters, use
     *            selectManyRowsAllFieldsAsListOfMap(PreparedStatement,Object[])
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList selectManyRowsAllFieldsAsListOfMap(PreparedStatement preparedStatement,
            Object parameter)
            throws SQLException
    {
      return queryAsListOfMaps( preparedStatement, new Object[]
      { parameter } );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param preparedStatement
     *            The query.
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList selectManyRowsAllFieldsAsListOfMap(PreparedStatement preparedStatement)
            throws SQLException
    {
      return queryAsListOfMaps( preparedStatement, null );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sqlBuilder
     *            The SQL string and its parameters.
     * @return A List of Maps with field name/value pairs.
     */
    public static JdbcList selectManyRowsAllFieldsAsListOfMap(Connection connection,
            SqlBuilder sqlBuilder)
            throws SQLException
    {
      PreparedStatement lPreparedStatement = null;
      try
      {
        lPreparedStatement = sqlBuilder.createPreparedStatement( connection );
        return selectManyRowsAllFieldsAsListOfMap( lPreparedStatement );
      } finally
      {
        close( lPreparedStatement );
      }
    }

    //
    // *************************************************************************
    // Get first two fields from many rows, represented as a key-value map
    // *************************************************************************

    /**
     * Execute a query.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A Map with per record the first field as the key and the second
     *         field as the value.
     */
    public static Map queryAsKeyValueMap(Connection connection,
            String sql,
            Object[] parameters)
            throws SQLException
    {
      if ( connection == null )
        throw new IllegalArgumentException( "Connection is null" );

      if ( sql == null || sql.length() == 0 )
        throw new IllegalArgumentException( "SQL is null or empty" );

      PreparedStatement lStatement = null;
      try
      {
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "prepareStatement " + sql );

        lStatement = connection.prepareStatement( sql );
        return queryAsKeyValueMap( lStatement, parameters );
      } finally
      {
        close( lStatement );
      }
    }

    /**
     * Execute a query.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A Map with per record the first field as the key and the second
     *         field as the value.
     */
    public static Map selectManyRowsFirstTwoFieldsAsKeyValueMap(Connection connection,
            String sql,
            Object[] parameters)
            throws SQLException
    {
      return queryAsKeyValueMap( connection, sql, parameters );
    }

    /**
     * Execute a query.
     * 
     * @param connection
     *            The connection to the database.
     * @param sql
     *            The query.
     * @param parameter
     *            One parameter to the PreparedStatement. If you want more
     *            parameters, use
     *            selectManyRowsFirstTwoFieldsAsKeyValueMap(Connection,Object[])
     * @return A Map with per record the first field as the key and the second
     *         field as the value.
     */
    public static Map selectManyRowsFirstTwoFieldsAsKeyValueMap(Connection connection,
            String sql,
            Object parameter)
            throws SQLException
    {
      return queryAsKeyValueMap( connection, sql, new Object[]
      { parameter } );
    }

    /**
     * Execute a query.
     * 
     * @param preparedStatement
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A Map with per record the first field as the key and the second
     *         field as the value.
     */
    public static Map queryAsKeyValueMap(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException

    {
      if ( preparedStatement == null )
        throw new IllegalArgumentException( "preparedStatement is null" );

      // Get the results
      ResultSet lResultSet = null;
      Map lResult = new LinearMap();
      try
      {
        setParameters( preparedStatement, parameters );
        lResultSet = preparedStatement.executeQuery();
        while ( lResultSet.next() )
        {
          // Column 1 becomes the key and column 2 the value, so the query must return at least two
          // columns.
          lResult.put( lResultSet.getObject( 1 ), lResultSet.getObject( 2 ) );
        }
      } finally
      {
        close( lResultSet );
      }
      if ( log4jSql.isDebugEnabled() )
        log4jSql.debug( "SQL result: a map with " + lResult.size() + " entries" );

      return lResult;
    }

    /**
     * Execute a query.
     * 
     * @param preparedStatement
     *            The query.
     * @param parameters
     *            Zero or more parameters to the PreparedStatement
     * @return A Map with per record the first field as the key and the second
     *         field as the value.
     */
    public static Map selectManyRowsFirstTwoFieldsAsKeyValueMap(PreparedStatement preparedStatement,
            Object[] parameters)
            throws SQLException

    {
      return queryAsKeyValueMap( preparedStatement, parameters );
    }

    /**
     * Execute a query.
     * 
     * @param preparedStatement
     *            The query.
     * @param parameter
     *            One parameter to the PreparedStatement. If you want more
     *            parameters, use
     *            selectManyRowsFirstTwoFieldsAsKeyValueMap(PreparedStatement,Object[])
     * @return A Map with per record the first field as the key and the second
     *         field as the value.
     */
    public static Map selectManyRowsFirstTwoFieldsAsKeyValueMap(PreparedStatement preparedStatement,
            Object parameter)
            throws SQLException

    {
      return queryAsKeyValueMap( preparedStatement, new Object[]
      { parameter } );
    }

    /**
     * Execute a query.
     * 
     * @param preparedStatement
     *            The query.
     * @return A Map with per record the first field as the key and the second
     *         field as the value.
     */
    public static Map selectManyRowsFirstTwoFieldsAsKeyValueMap(PreparedStatement preparedStatement)
            throws SQLException

    {
      return queryAsKeyValueMap( preparedStatement, null );
    }

    /**
     * Execute a query with a where statement.
     * 
     * @param connection
     *            The connection to the database.
     * @param sqlBuilder
     *            The SQL string and its parameters.
     * @return A Map with per record the first field as the key and the second
     *         field as the value.
     */
    public static Map selectManyRowsFirstTwoFieldsAsKeyValueMap(Connection connection,
            SqlBuilder sqlBuilder)
            throws SQLException
    {
      PreparedStatement lPreparedStatement = null;
      try
      {
        lPreparedStatement = sqlBuilder.createPreparedStatement( connection );
        return selectManyRowsFirstTwoFieldsAsKeyValueMap( lPreparedStatement );
      } finally
      {
        close( lPreparedStatement );
      }
    }

    //
    // *************************************************************************
    // Convenience methods to assist PreparedStatements
    // *************************************************************************

    /**
     * Set parameter values on a PreparedStatement;
     * 
     * @param preparedStatement
     *            The PreparedStatement to set the values for.
     * @param parameters
     *            Values for the existing parameters on the PreparedStatement.
     *            You can pass a single Object or an array with objects.
     */
    public static void setParameters(PreparedStatement preparedStatement,
            Object... parameters)
            throws SQLException
    {
      if ( preparedStatement == null )
        throw new IllegalArgumentException( "preparedStatement is null" );

      // A null array sets nothing. Wrappers that pass null therefore keep any values already bound
      // to the statement.
      if ( parameters != null )
        for ( int i = 0; i < parameters.length; i++ )
        {
          // JDBC parameter indices are 1-based, so array element 0 binds to placeholder 1.
          int lParameterIndex = i + 1;
          Object lParameterObject = sanatizeParameter( parameters[i] );
          if ( log4jSql.isDebugEnabled() )
            log4jSql.debug( "prepareStatement parameter " + lParameterIndex + "=" + lParameterObject );

          // BigInteger is passed on as BigDecimal
          if ( lParameterObject instanceof BigInteger )
            lParameterObject = new BigDecimal( (BigInteger) lParameterObject );

          // BigInteger has already become a BigDecimal at this point, so only types that setObject
          // maps to SQL reach it.
          if ( lParameterObject != null )
            preparedStatement.setObject( lParameterIndex, lParameterObject );
          else
          {
            // setNull needs a SQL type. The statement's parameter metadata supplies it when the
            // driver offers it; otherwise Types.OTHER is used.
            int lParameterType = java.sql.Types.OTHER;
            try
            {
              ParameterMetaData lParameterMetaData = preparedStatement.getParameterMetaData();
              lParameterType = lParameterMetaData.getParameterType( lParameterIndex );
            } catch ( SQLException e )
            {
              // no parameter metadata available, fall back to Types.OTHER
              if ( log4j.isDebugEnabled() )
                log4j.debug( ExceptionUtil.describe( e ) );
            }
            preparedStatement.setNull( lParameterIndex, lParameterType );
          }
        }
    }

    /**
     * Convert e.g. java.util.Date to java.sql.Timestamp, keeping the time of day.
     * 
     * @param p
     *            The object to sanatize
     * @return The converted object.
     */
    public static Object sanatizeParameter(Object p)
    {
      // A null parameter stays null; setParameters then binds it with setNull.
      if ( p == null )
        return p;
      /**
       * Are we already in a java.sql namespace
       */
      if ( p.getClass() != null &&
          p.getClass().getPackage() != null &&
          p.getClass().getPackage().getName() != null &&
          p.getClass().getPackage().getName().startsWith( "java.sql" ) )
        return p;
      // java.sql types pass through unchanged above; java.sql.Timestamp and java.sql.Time extend
      // java.util.Date and would otherwise be converted here.
      if ( p instanceof Calendar )
      {
        // A Calendar is not a java.util.Date, so it is tested before the Date branch and turned
        // into a java.sql.Timestamp through its millisecond time.
        Object o = new java.sql.Timestamp( ((Calendar) p).getTime().getTime() );
        if ( log4jSql.isDebugEnabled() )
          log4jSql.debug( "sanatizeParameter java.util.Calendar: " + p + " -> " + o );
        return o;
      } else
        if ( p instanceof java.util.Date )
        {
          // A plain java.util.Date becomes a java.sql.Timestamp holding the same milliseconds.
          Object o = new java.sql.Timestamp( ((java.util.Date) p).getTime() );
          if ( log4jSql.isDebugEnabled() )
            log4jSql.debug( "sanatizeParameter java.util.Date: " + p + " -> " + o );
          return o;
        } else
          return p;
    }

    //
    // *************************************************************************
    // Helper classes
    // *************************************************************************

    /**
     * A single record from JDBC.
     * All keys are lower case; values are exactly as JDBC returns them.
     * Fields may be accessed with any combination of capital and small letters.
     * The typed getters throw a NullPointerException for NULL values.
     */
    public static class JdbcMap
            extends LinearMap
    {

      //
      // *********************************************************************
      // serializableinterface
      // *********************************************************************

      private static final long serialVersionUID = 1L;

      //
      // *********************************************************************
      // Get specific elements
      // *********************************************************************

      private Object getNotNull(String name)
      {
        // The caller passes an already lower-cased name.
        Object lObject = get( name );
        if ( lObject == null )
          throw new NullPointerException( "The value for '" +
              name +
              "' is NULL and cannot be converted to the requested type" );
        return lObject;
      }

      public Object getObject(String name)
      {
        // Lookups are case-insensitive because both stored keys and the requested name are
        // lower-cased.
        return get( name.toLowerCase() );
      }

      public byte getByte(String name)
      {
        // The stored value must be a Number; any other type throws a ClassCastException.
        return ((Number) getNotNull( name.toLowerCase() )).byteValue();
      }

      public short getShort(String name)
      {
        return ((Number) getNotNull( name.toLowerCase() )).shortValue();
      }

      public int getInt(String name)
      {
        return ((Number) getNotNull( name.toLowerCase() )).intValue();
      }

      public long getLong(String name)
      {
        return ((Number) getNotNull( name.toLowerCase() )).longValue();
      }

      public double getDouble(String name)
      {
        return ((Number) getNotNull( name.toLowerCase() )).doubleValue();
      }

      public double getFloat(String name)
      {
        return ((Number) getNotNull( name.toLowerCase() )).floatValue();
      }

      public java.util.Date getDate(String name)
      {
        // Unlike the numeric getters, a NULL value returns null here instead of throwing.
        return (java.util.Date) get( name.toLowerCase() );
      }

      public String getString(String name)
      {
        // A NULL value gives null rather than the text "null".
        if ( name == null || get( name.toLowerCase() ) == null )
          return null;
        else
          return "" + get( name.toLowerCase() );
      }

      public java.util.GregorianCalendar getGregorianCalendar(String name)
      {
        java.util.GregorianCalendar lGregorianCalendar = new java.util.GregorianCalendar();
        // A NULL value throws a NullPointerException, like the numeric getters.
        lGregorianCalendar.setTime( (java.util.Date) getNotNull( name.toLowerCase() ) );
        return lGregorianCalendar;
      }
    }

    /**
     * Return many records from JDBC
     */
    public static class JdbcList
            extends ArrayList
    {

      //
      // *********************************************************************
      // serializableinterface
      // *********************************************************************

      private static final long serialVersionUID = 1L;

      //
      // *********************************************************************
      // Get specific elements
      // *********************************************************************

      public JdbcMap getRecord(int i)
      {
        // The cast assumes every element is a JdbcMap, which holds for lists built by
        // queryAsListOfMaps.
        return (JdbcMap) super.get( i );
      }
    }

    //
    // *************************************************************************
    // chain of stuff to replicate tables of another or the same
    // database.
    // *************************************************************************

    /**
     * Full one way synchronization of a table with the same name, keys and
     * fields on both connections: records missing in the source are deleted
     * from the destination, the others are inserted or updated.
     * Commits every commitEvery records, unless commitEvery is negative.
     */
    public static void synchronizeTableFullOneWay(Connection fromConnection,
            Connection toConnection,
            String fromTablename,
            String[] fromKeys,
            String[] fromFields,
            int commitEvery,
            Logger log4j)
            throws SQLException
    {
      synchronizeTableFullOneWay( fromConnection,
          fromTablename,
          fromKeys,
          fromFields,
          toConnection,
          fromTablename,
          fromKeys,
          fromFields,
          commitEvery,
          log4j );
    }

    /**
     * Full one way synchronization of a table with the same name, keys and
     * fields on both connections: records missing in the source are deleted
     * from the destination, the others are inserted or updated.
     * Commits every commitEvery records, unless commitEvery is negative.
     * If logExceptionButContinue is set, an SQLException on a record is
     * logged and the next record is processed; otherwise it is rethrown.
     */
    public static void synchronizeTableFullOneWay(Connection fromConnection,
            Connection toConnection,
            String fromTablename,
            String[] fromKeys,
            String[] fromFields,
            int commitEvery,
            boolean logExceptionButContinue,
            Logger log4j)
            throws SQLException
    {
      synchronizeTableFullOneWay( fromConnection,
          fromTablename,
          fromKeys,
          fromFields,
          toConnection,
          fromTablename,
          fromKeys,
          fromFields,
          commitEvery,
          logExceptionButContinue,
          log4j );
    }

    /**
     * Full one way synchronization of a table: records missing in the
     * source are deleted from the destination, the others are inserted or
     * updated.
     * Commits every commitEvery records, unless commitEvery is negative.
     */
    public static void synchronizeTableFullOneWay(Connection fromConnection,
            String fromTablename,
            String[] fromKeys,
            String[] fromFields,
            Connection toConnection,
            String toTablename,
            String[] toKeys,
            String[] toFields,
            int commitEvery,
            Logger log4j)
            throws SQLException
    {
      synchronizeTableFullOneWay( fromConnection,
          fromTablename,
          fromKeys,
          fromFields,
          toConnection,
          toTablename,
          toKeys,
          toFields,
          commitEvery,
          false,
          log4j );
    }

    /**
     * Full one way synchronization of a table: records missing in the
     * source are deleted from the destination, the others are inserted or
     * updated.
     * Commits every commitEvery records, unless commitEvery is negative.
     * If logExceptionButContinue is set, an SQLException on a record is
     * logged and the next record is processed; otherwise it is rethrown.
     */
    public static void synchronizeTableFullOneWay(Connection fromConnection,
            String fromTablename,
            String[] fromKeys,
            String[] fromFields,
            Connection toConnection,
            String toTablename,
            String[] toKeys,
            String[] toFields,
            int commitEvery,
            boolean logExceptionButContinue,
            Logger log4j)
            throws SQLException
    {
      if ( log4j.isInfoEnabled() )
        log4j.info( "------------------------------------------------------------" );

      if ( log4j.isInfoEnabled() )
        log4j.info( "Syncing " + fromTablename );

      // *****************************************************************
      // find records that are present in the destination table but not
      // in the source table
      // *****************************************************************

      synchronizeTableFullOneWay_Delete( fromConnection,
          fromTablename,
          fromKeys,
          fromFields,
          toConnection,
          toTablename,
          toKeys,
          toFields,
          commitEvery,
          logExceptionButContinue,
          log4j );

      // *****************************************************************
      // find records in the src that have to be inserted in the
      // destination table
      // *****************************************************************

      synchronizeTableFullOneWay_InsertUpdate( fromConnection,
          fromTablename,
          fromKeys,
          fromFields,
          toConnection,
          toTablename,
          toKeys,
          toFields,
          commitEvery,
          logExceptionButContinue,
          log4j );
    }

    /**
     * Full one way synchronization as described by a SyncDescriptor:
     * first the source records are inserted or updated in the destination,
     * then the destination records missing in the source are deleted.
     * 
     * @param syncDescriptor
     *            The SyncDescriptor
     * @param log4j The log4j logger to log to.
     */
    public static void synchronizeTableFullOneWay(SyncDescriptor syncDescriptor,
            Logger log4j)
            throws SQLException
    {
      // *****************************************************************
      // find records that are present in the source table but not
      // in the destination table
      // *****************************************************************

      if ( log4j.isInfoEnabled() )
        log4j.info( "Syncing InsertUpdate " + syncDescriptor.getId() + "..." );

      // The descriptor variant inserts and updates first and deletes afterwards. The
      // connection-based variant runs the delete pass first.
      synchronizeTableFullOneWay_InsertUpdate( syncDescriptor, log4j );

      // *****************************************************************
      // find records that are present in the destination table but not
      // in the source table
      // *****************************************************************

      if ( log4j.isInfoEnabled() )
        log4j.info( "Syncing Delete " + syncDescriptor.getId() + "..." );

      synchronizeTableFullOneWay_Delete( syncDescriptor, log4j );

    }

    public static void synchronizeTableFullOneWay_Insert(Connection fromConnection,
            Connection toConnection,
            String tablename,
            String[] keys,
            String[] fields,
            int commitEvery,
            Logger log4j)
            throws SQLException
    {
      synchronizeTableFullOneWay_Insert( fromConnection,
          toConnection,
          tablename,
          tablename,
          keys,
          fields,
          commitEvery,
          log4j );
    }

    public static void synchronizeTableFullOneWay_Insert(Connection fromConnection,
            Connection toConnection,
            String fromTablename,
            String toTablename,
            String[] keys,
            String[] fields,
            int commitEvery,
            Logger log4j)
            throws SQLException
    {
      synchronizeTableFullOneWay_Insert( fromConnection,
          toConnection,
          fromTablename,
          toTablename,
          keys,
          fields,
          commitEvery,
          log4j,
          null );

    }

    public static void synchronizeTableFullOneWay_Copy(Connection fromConnection,
            Connection toConnection,
            String fromTablename,
            String toTablename,
            String[] keys,
            String[] fields,
            int commitEvery,
            Logger log4j,
            Preprocess preprocess)
            throws SQLException
    {
      if ( log4j.isDebugEnabled() )
        log4j.debug( "Checking " + fromTablename + " for insert only" );

      PreparedStatement lSelectAllStmt = null;
      PreparedStatement lInsertStmt = null;
      ResultSet lRecords = null;
      try
      {
        lSelectAllStmt = fromConnection.prepareStatement( buildSqlSelectAllStatement( fromTablename, fields, keys ) );
        lInsertStmt = toConnection.prepareStatement( buildSqlInsertStatement( toTablename, fields, keys ) );
        // The destination table is emptied first, and every non-rejected source record is then
        // inserted without an existence check.
        execute( toConnection, "delete from " + toTablename );

        int lCommitCountdown = commitEvery;
        lRecords = lSelectAllStmt.executeQuery();
        while ( lRecords.next() )
        {
          // *******************************************************************
          // ask the preprocessor whether to insert this record
          // *******************************************************************

          List lParameters = new ArrayList();
          for ( int i = 0; i < keys.length; i++ )
            lParameters.add( lRecords.getObject( keys[i] ) );

          // The preprocessor sees only the key values. Returning false skips the record before any
          // value is converted.
          if ( preprocess != null && !preprocess.isOkToInsert( keys, lParameters.toArray() ) )
          {
            if ( log4j.isDebugEnabled() )
            {
              StringBuffer lKeysStringBuffer = new StringBuffer();
              for ( int i = 0; i < keys.length; i++ )
              {
                if ( i != 0 )
                  lKeysStringBuffer.append( "," );
                lKeysStringBuffer.append( lRecords.getObject( keys[i] ) );
              }
              log4j.debug( "Preprocess " + fromTablename + " " + lKeysStringBuffer + " => says: no insert" );
            }
            continue;
          }

          // *****************************************************************
          // insert
          // *****************************************************************

          List lParameters2 = new ArrayList();
          for ( int i = 0; i < fields.length; i++ )
          {
            String lName = fields[i];
            Object lValue = lRecords.getObject( lName );
            // Each value may be replaced by the preprocessor. The index i counts separately within
            // fields and within keys.
            if ( preprocess != null )
              lValue = preprocess.addParameter( i, lName, "field", lValue );
            lParameters2.add( lValue );
          }
          for ( int i = 0; i < keys.length; i++ )
          {
            String lName = keys[i];
            Object lValue = lRecords.getObject( lName );
            if ( preprocess != null )
              lValue = preprocess.addParameter( i, lName, "key", lValue );
            lParameters2.add( lValue );
          }
          setParameters( lInsertStmt, lParameters2.toArray() );
          lInsertStmt.execute();

          // *****************************************************************
          // execution and commit
          // *****************************************************************

          if ( commitEvery >= 0 )
          {
            if ( --lCommitCountdown <= 0 )
            {
              // Commits happen only without autocommit; with autocommit each statement is already
              // committed.
              if ( !toConnection.getAutoCommit() )
                toConnection.commit();
              lCommitCountdown = commitEvery;
            }
          }
        }
        if ( commitEvery >= 0 )
        {
          if ( !toConnection.getAutoCommit() )
            toConnection.commit();
        }
      } finally
      {
        // Each close returns null, so the variables are cleared after closing.
        lSelectAllStmt = JdbcUtil.close( lSelectAllStmt );
        lInsertStmt = JdbcUtil.close( lInsertStmt );
        lRecords = JdbcUtil.close( lRecords );
      }

    }

    public static void synchronizeTableFullOneWay_Insert(Connection fromConnection,
            Connection toConnection,
            String fromTablename,
            String toTablename,
            String[] keys,
            String[] fields,
            int commitEvery,
            Logger log4j,
            Preprocess preprocess)
            throws SQLException
    {
      if ( log4j.isDebugEnabled() )
        log4j.debug( "Checking " + fromTablename + " for insert only" );

      PreparedStatement lSelectInFrom = null;
      PreparedStatement lExistsInTo = null;
      PreparedStatement lInsertInTo = null;
      ResultSet lRecords = null;
      try
      {
        // *****************************************************************
        // build sql
        // *****************************************************************

        lSelectInFrom = fromConnection.prepareStatement( buildSqlSelectAllStatement( fromTablename, fields, keys ) );
        lExistsInTo = toConnection.prepareStatement( buildSqlSelectExistsStatement( toTablename, keys ) );
        lInsertInTo = toConnection.prepareStatement( buildSqlInsertStatement( toTablename, fields, keys ) );

        int lCommitCountdown = commitEvery;
        lRecords = lSelectInFrom.executeQuery();
        while ( lRecords.next() )
        {
          StringBuffer lKeysStringBuffer = new StringBuffer();
          for ( int i = 0; i < keys.length; i++ )
          {
            if ( i != 0 )
              lKeysStringBuffer.append( "," );
            lKeysStringBuffer.append( lRecords.getObject( keys[i] ) );
          }

          // *******************************************************************
          // if exists, do not insert
          // *******************************************************************

          List lParameters = new ArrayList();
          for ( int i = 0; i < keys.length; i++ )
            lParameters.add( lRecords.getObject( keys[i] ) );
          setParameters( lExistsInTo, lParameters.toArray() );
          // This overload passes null parameters, so the key values bound on lExistsInTo just
          // above stay in effect.
          if ( hasAtLeastOneRecord( lExistsInTo ) )
          {
            if ( log4j.isDebugEnabled() )
              log4j.debug( "Checking " +
                  fromTablename +
                  " " +
                  lKeysStringBuffer +
                  " => exists, skipping because this is insert only" );
            continue;
          }
          if ( log4j.isDebugEnabled() )
            log4j.debug( "Checking " + fromTablename + " " + lKeysStringBuffer + " => insert" );

          // The preprocessor is asked only for records that do not already exist in the
          // destination.
          if ( preprocess != null && !preprocess.isOkToInsert( keys, lParameters.toArray() ) )
          {
            if ( log4j.isDebugEnabled() )
              log4j.debug( "Preprocess " + fromTablename + " " + lKeysStringBuffer + " => says: no insert" );
            continue;
          }

          // *****************************************************************
          // insert
          // *****************************************************************

          List lParameters2 = new ArrayList();
          for ( int i = 0; i < fields.length; i++ )
          {
            String lName = fields[i];
            Object lValue = lRecords.getObject( lName );
            if ( preprocess != null )
              lValue = preprocess.addParameter( i, lName, "field", lValue );
            lParameters2.add( lValue );
          }
          for ( int i = 0; i < keys.length; i++ )
          {
            String lName = keys[i];
            Object lValue = lRecords.getObject( lName );
            if ( preprocess != null )
              lValue = preprocess.addParameter( i, lName, "key", lValue );
            lParameters2.add( lValue );
          }
          setParameters( lInsertInTo, lParameters2.toArray() );
          lInsertInTo.execute();

          // *****************************************************************
          // execution and commit
          // *****************************************************************

          if ( commitEvery >= 0 )
          {
            if ( --lCommitCountdown <= 0 )
            {
              if ( !toConnection.getAutoCommit() )
                toConnection.commit();
              lCommitCountdown = commitEvery;
            }
          }
        }
        if ( commitEvery >= 0 )
        {
          if ( !toConnection.getAutoCommit() )
            toConnection.commit();
        }
      } finally
      {
        lSelectInFrom = JdbcUtil.close( lSelectInFrom );
        lExistsInTo = JdbcUtil.close( lExistsInTo );
        lInsertInTo = JdbcUtil.close( lInsertInTo );
        lRecords = JdbcUtil.close( lRecords );
      }

    }

    /**
     * Hook for the insert routines: records can be rejected and values
     * can be converted before they are inserted.
     */
    public static class Preprocess
    {
      /**
       * Is it ok to go ahead with this record?
       * 
       * @param keys
       *            The names of the keys
       * @param values
       *            The values of the keys
       */
      public boolean isOkToInsert(String[] keys,
              Object[] values)
      {
        // The default accepts every record; override to reject records.
        return true;
      }

      /**
       * Called for every field and key value before it is added to the
       * insert; returns the value to use. i is the zero-based index within
       * the fields or the keys, type is "field" or "key".
       */
      public Object addParameter(int i,
              String name,
              String type,
              Object value)
      {
        // The default passes the value through unchanged.
        return value;
      }
    }

    /**
     * Inserts or updates the records of the source table in the destination
     * table with the same name, keys and fields.
     * Commits every commitEvery records, unless commitEvery is negative.
     */
    public static void synchronizeTableFullOneWay_InsertUpdate(Connection fromConnection,
            Connection toConnection,
            String tablename,
            String[] keys,
            String[] fields,
            int commitEvery,
            Logger log4j)
            throws SQLException
    {
      synchronizeTableFullOneWay_InsertUpdate( fromConnection,
          tablename,
          keys,
          fields,
          toConnection,
          tablename,
          keys,
          fields,
          commitEvery,
          false,
          log4j );
    }

    /**
     * Inserts or updates the records of the source table in the destination
     * table.
     * Commits every commitEvery records, unless commitEvery is negative.
     * If logExceptionButContinue is set, an SQLException on a record is
     * logged and the next record is processed; otherwise it is rethrown.
     */
    public static void synchronizeTableFullOneWay_InsertUpdate(Connection fromConnection,
            String fromTablename,
            String[] fromKeys,
            String[] fromFields,
            Connection toConnection,
            String toTablename,
            String[] toKeys,
            String[] toFields,
            int commitEvery,
            boolean logExceptionButContinue,
            Logger log4j)
            throws SQLException
    {
      if ( log4j.isDebugEnabled() )
        log4j.debug( "Checking " + fromTablename + " for insert or update" );

      PreparedStatement lSelectInFrom = null;
      PreparedStatement lExistsInTo = null;
      PreparedStatement lInsertInTo = null;
      PreparedStatement lUpdateInTo = null;
      ResultSet lRecords = null;
      try
      {
        // *****************************************************************
        // build sql
        // *****************************************************************

        lSelectInFrom =
            fromConnection.prepareStatement( buildSqlSelectAllStatement( fromTablename, fromFields, fromKeys ) );
        lExistsInTo = toConnection.prepareStatement( buildSqlSelectExistsStatement( toTablename, toKeys ) );
        lInsertInTo = toConnection.prepareStatement( buildSqlInsertStatement( toTablename, toFields, toKeys ) );
        lUpdateInTo = toConnection.prepareStatement( buildSqlUpdateStatement( toTablename, toFields, toKeys ) );

        int lCommitCountdown = commitEvery;
        lRecords = lSelectInFrom.executeQuery();
        while ( lRecords.next() )
        {
          try
          {
            StringBuffer lKeysStringBuffer = new StringBuffer();
            for ( int i = 0; i < fromKeys.length; i++ )
            {
              if ( i != 0 )
                lKeysStringBuffer.append( "," );
              lKeysStringBuffer.append( lRecords.getObject( fromKeys[i] ) );
            }

            // *******************************************************************
            // insert or update as required
            // *******************************************************************

            List lParameters = new ArrayList();
            for ( int i = 0; i < fromKeys.length; i++ )
              lParameters.add( lRecords.getObject( fromKeys[i] ) );

            setParameters( lExistsInTo, lParameters.toArray() );
            PreparedStatement lInsertOrUpdate = null;

            // The exists statement is re-executed with the key values bound just above and is not
            // rebound here.
            if ( hasAtLeastOneRecord( lExistsInTo ) )
            {
              lInsertOrUpdate = lUpdateInTo;
              if ( log4j.isDebugEnabled() )
                log4j.debug( "Checking " + fromTablename + " " + lKeysStringBuffer + " => update" );
            } else
            {
              lInsertOrUpdate = lInsertInTo;
              if ( log4j.isDebugEnabled() )
                log4j.debug( "Checking " + fromTablename + " " + lKeysStringBuffer + " => insert" );
            }

            // Fields first, then keys. This matches both the insert column order and the update
            // "set fields where keys" order, so one parameter list serves either statement.
            List lParameters2 = new ArrayList();
            for ( int i = 0; i < fromFields.length; i++ )
              lParameters2.add( lRecords.getObject( fromFields[i] ) );
            for ( int i = 0; i < fromKeys.length; i++ )
              lParameters2.add( lRecords.getObject( fromKeys[i] ) );
            // lInsertOrUpdate is either the insert or the update statement. Both take the same
            // count and order of parameters.
            setParameters( lInsertOrUpdate, lParameters2.toArray() );
            lInsertOrUpdate.execute();

            // *****************************************************************
            // execution and commit
            // *****************************************************************

            if ( commitEvery >= 0 )
            {
              // The countdown starts at commitEvery and commits when it reaches zero. With
              // commitEvery 100 the first commit follows record 100; with 0, every record is
              // committed.
              if ( --lCommitCountdown <= 0 )
              {
                if ( !toConnection.getAutoCommit() )
                  toConnection.commit();
                lCommitCountdown = commitEvery;
              }
            }
          } catch ( java.sql.SQLException e )
          {
            // When logExceptionButContinue is set, a failed record is logged and skipped; other
            // records in the same uncommitted batch are kept.
            if ( !logExceptionButContinue )
              throw e;
            else
              log4j.error( ExceptionUtil.describe( e ) );
          }
        }
        // A final commit covers the records after the last intermediate commit. When commitEvery
        // is negative the caller owns the transaction.
        if ( commitEvery >= 0 )
        {
          if ( !toConnection.getAutoCommit() )
            toConnection.commit();
        }
      } finally
      {
        lSelectInFrom = JdbcUtil.close( lSelectInFrom );
        lExistsInTo = JdbcUtil.close( lExistsInTo );
        lInsertInTo = JdbcUtil.close( lInsertInTo );
        lUpdateInTo = JdbcUtil.close( lUpdateInTo );
        lRecords = JdbcUtil.close( lRecords );
      }

    }

    /**
     * Inserts or updates the records of the source table in the destination
     * table as described by the SyncDescriptor.
     */
    public static void synchronizeTableFullOneWay_InsertUpdate(SyncDescriptor syncDescriptor,
            Logger log4j)
            throws SQLException
    {
      if ( log4j.isInfoEnabled() )
        log4j.info( "Checking " + syncDescriptor.getId() + " for insert or update" );

      PreparedStatement lSelectInFrom = null;
      PreparedStatement lExistsInTo = null;
      PreparedStatement lInsertInTo = null;
      PreparedStatement lUpdateInTo = null;
      ResultSet lRecords = null;
      try
      {
        syncDescriptor.beforeInsertUpdate();

        // *****************************************************************
        // build sql
        // *****************************************************************

        if ( log4j.isDebugEnabled() )
          log4j.debug( "SelectInFrom: " + syncDescriptor.getSelectInFromSql() );
        lSelectInFrom = syncDescriptor.getFromConnection().prepareStatement( syncDescriptor.getSelectInFromSql() );

        if ( log4j.isDebugEnabled() )
          log4j.debug( "ExistsInTo: " + syncDescriptor.getExistsInToSql() );
        lExistsInTo = syncDescriptor.getToConnection().prepareStatement( syncDescriptor.getExistsInToSql() );

        if ( log4j.isDebugEnabled() )
          log4j.debug( "InsertInTo: " + syncDescriptor.getInsertInToSql() );
        lInsertInTo = syncDescriptor.getToConnection().prepareStatement( syncDescriptor.getInsertInToSql() );

        if ( log4j.isDebugEnabled() )
          log4j.debug( "UpdateInTo: " + syncDescriptor.getUpdateInToSql() );
        // Without destination fields no update statement is prepared. Records that already exist
        // are then left untouched, because the null check below skips them.
        lUpdateInTo =
            syncDescriptor.getToFields().length == 0 ? null : syncDescriptor.getToConnection().prepareStatement( syncDescriptor.getUpdateInToSql() );

        // *****************************************************************
        // execute for each src record, or commit every commitEvery records
        // *****************************************************************

        long lCnt = 0;
        long t = System.currentTimeMillis();
        int lCommitCountdown = syncDescriptor.getCommitEvery();
        lRecords = lSelectInFrom.executeQuery();
        while ( lRecords.next() )
        {
          lCnt++;
          // Progress is logged at most once per 10000 ms, that is, every 10 seconds, whatever the
          // record count.
          if ( t + 10000 < System.currentTimeMillis() )
          {
            if ( log4j.isInfoEnabled() )
              log4j.info( "Syncing InsertUpdate " + syncDescriptor.getId() + " " + lCnt + "..." );
            t = System.currentTimeMillis();
          }

          LinearMap<String, Object> lExistsInToValues = syncDescriptor.getExistsInToValues( lRecords );
          // A null value map from the descriptor skips this source record completely.
          if ( lExistsInToValues == null )
            continue;

          setParameters( lExistsInTo, lExistsInToValues.values().toArray() );
          PreparedStatement lInsertOrUpdate = null;
          LinearMap<String, Object> lInsertOrUpdateValues = null;

          if ( hasAtLeastOneRecord( lExistsInTo ) )
          {
            lInsertOrUpdate = lUpdateInTo;
            lInsertOrUpdateValues = syncDescriptor.getUpdateInToValues( lRecords );
            if ( log4j.isDebugEnabled() )
              log4j.debug( "Checking " +
                  syncDescriptor.getId() +
                  " to:" +
                  (lInsertOrUpdateValues == null ? "null => skip" : lInsertOrUpdateValues + " => update") );

          } else
          {
            lInsertOrUpdate = lInsertInTo;
            lInsertOrUpdateValues = syncDescriptor.getInsertInToValues( lRecords );
            if ( log4j.isDebugEnabled() )
              log4j.debug( "Checking " +
                  syncDescriptor.getId() +
                  " to:" +
                  (lInsertOrUpdateValues == null ? "null => skip" : lInsertOrUpdateValues + " => insert") );
          }
          // The descriptor can veto a single insert or update by returning null values.
          if ( lInsertOrUpdate != null && lInsertOrUpdateValues != null )
          {
            setParameters( lInsertOrUpdate, lInsertOrUpdateValues.values().toArray() );
            lInsertOrUpdate.execute();
          }

          // *****************************************************************
          // commit every commitEvery records when not in autocommit
          // *****************************************************************

          if ( syncDescriptor.getCommitEvery() >= 0 )
          {
            // With commitEvery 100 the commit follows record 100 exactly. A commitEvery of 0
            // commits after every record.
            if ( --lCommitCountdown <= 0 )
            {
              if ( !syncDescriptor.getToConnection().getAutoCommit() )
              {
                if ( log4j.isDebugEnabled() )
                  log4j.debug( "Commit " + syncDescriptor.getId() );
                syncDescriptor.getToConnection().commit();
              }
              lCommitCountdown = syncDescriptor.getCommitEvery();
            }
          }
        }

        // *****************************************************************
        // at the end commit in case not done yet in case the last number of
        // checks was not a multiple of commit
        // *****************************************************************

        if ( syncDescriptor.getCommitEvery() >= 0 )
        {
          if ( !syncDescriptor.getToConnection().getAutoCommit() )
          {
            if ( log4j.isDebugEnabled() )
              log4j.debug( "Commit " + syncDescriptor.getId() );
            syncDescriptor.getToConnection().commit();
          }
        }

        syncDescriptor.afterInsertUpdate();
      } finally
      {
        lSelectInFrom = JdbcUtil.close( lSelectInFrom );
        lExistsInTo = JdbcUtil.close( lExistsInTo );
        lInsertInTo = JdbcUtil.close( lInsertInTo );
        lUpdateInTo = JdbcUtil.close( lUpdateInTo );
        lRecords = JdbcUtil.close( lRecords );
      }

    }

    /**
     * Deletes the records from the destination table with the same name,
     * keys and fields that do not exist in the source table.
     * Commits every commitEvery records, unless commitEvery is negative.
     */
    public static void synchronizeTableFullOneWay_Delete(Connection fromConnection,
            Connection toConnection,
            String tablename,
            String[] keys,
            String[] fields,
            int commitEvery,
            Logger log4j)
            throws SQLException
    {
      synchronizeTableFullOneWay_Delete( fromConnection, tablename, keys, fields, toConnection, tablename, keys,
          fields,
          commitEvery, false, log4j );
    }

    /**
     * Deletes the records from the destination table that do not exist in
     * the source table.
     * Commits every commitEvery records, unless commitEvery is negative.
     * If logExceptionButContinue is set, an SQLException on a record is
     * logged and the next record is processed; otherwise it is rethrown.
     */
    public static void synchronizeTableFullOneWay_Delete(Connection fromConnection,
            String fromTablename,
            String[] fromKeys,
            String[] fromFields,
            Connection toConnection,
            String toTablename,
            String[] toKeys,
            String[] toFields,
            int commitEvery,
            boolean logExceptionButContinue,
            Logger log4j)
            throws SQLException
    {
      if ( log4j.isInfoEnabled() )
        log4j.info( "Checking " + fromTablename + " for delete" );

      // *****************************************************************
      // prepare for faster calls
      // *****************************************************************

      PreparedStatement lSelectInTo = null;
      PreparedStatement lExistsInFrom = null;
      PreparedStatement lDeleteInTo = null;
      ResultSet lRecords = null;
      try
      {
        // *****************************************************************
        // build sql
        // *****************************************************************

        lSelectInTo = toConnection.prepareStatement( buildSqlSelectAllStatement( toTablename,
            EMPTY_STRING_ARRAY,
            toKeys ) );
        lExistsInFrom =
            fromConnection.prepareStatement( buildSqlSelectExistsStatement( fromTablename, fromKeys ) );
        lDeleteInTo = toConnection.prepareStatement( buildSqlDeleteStatement( toTablename, toKeys ) );

        // *****************************************************************
        // execute for each dest record, or commit every commitEvery records
        // *****************************************************************

        int lCommitCountdown = commitEvery;
        lRecords = lSelectInTo.executeQuery();
        while ( lRecords.next() )
        {
          try
          {
            StringBuffer lKeysStringBuffer = new StringBuffer();
            for ( int i = 0; i < toKeys.length; i++ )
            {
              if ( i != 0 )
                lKeysStringBuffer.append( "," );
              lKeysStringBuffer.append( lRecords.getObject( toKeys[i] ) );
            }

            // *****************************************************************
            // find dest record in src table based on key. If found then nothing,
            // if not found then delete
            // *****************************************************************

            List lParameters = new ArrayList();
            for ( int i = 0; i < toKeys.length; i++ )
              lParameters.add( lRecords.getObject( toKeys[i] ) );
            setParameters( lExistsInFrom, lParameters.toArray() );
            if ( hasAtLeastOneRecord( lExistsInFrom ) )
            {
              if ( log4j.isDebugEnabled() )
                log4j.debug( "Checking " + fromTablename + " " + lKeysStringBuffer + " => not delete" );
            } else
            {
              if ( log4j.isDebugEnabled() )
                log4j.debug( "Checking " + fromTablename + " " + lKeysStringBuffer + " => is deleted" );
              List lParameters2 = new ArrayList();
              for ( int i = 0; i < toKeys.length; i++ )
                lParameters2.add( lRecords.getObject( toKeys[i] ) );
              setParameters( lDeleteInTo, lParameters2.toArray() );
              lDeleteInTo.execute();
            }

            // *****************************************************************
            // execution and commit
            // *****************************************************************

            if ( commitEvery >= 0 )
            {
              if ( --lCommitCountdown <= 0 )
              {
                if ( !toConnection.getAutoCommit() )
                  toConnection.commit();
                lCommitCountdown = commitEvery;
              }
            }
          } catch ( java.sql.SQLException e )
          {
            if ( !logExceptionButContinue )
              throw e;
            else
              log4j.error( ExceptionUtil.describe( e ) );
          }
        }

        // *****************************************************************
        // at the end commit in case not done yet in case the last number of
        // checks was not a multiple of commit
        // *****************************************************************

        if ( commitEvery >= 0 )
        {
          if ( !toConnection.getAutoCommit() )
            toConnection.commit();
        }
      } finally
      {
        lSelectInTo = JdbcUtil.close( lSelectInTo );
        lExistsInFrom = JdbcUtil.close( lExistsInFrom );
        lDeleteInTo = JdbcUtil.close( lDeleteInTo );
        lRecords = JdbcUtil.close( lRecords );
      }
    }

    /**
     * Deletes the records from the destination table that do not exist in
     * the source table, as described by the SyncDescriptor.
     */
    public static void synchronizeTableFullOneWay_Delete(SyncDescriptor syncDescriptor,
            Logger log4j)
            throws SQLException
    {
      if ( log4j.isDebugEnabled() )
        log4j.debug( "Checking " + syncDescriptor.getId() + " for delete" );

      PreparedStatement lSelectInTo = null;
      PreparedStatement lExistsInFrom = null;
      PreparedStatement lDeleteInTo = null;
      ResultSet lRecords = null;
      try
      {
        syncDescriptor.beforeDelete();

        // *****************************************************************
        // build sql
        // *****************************************************************

        if ( log4j.isDebugEnabled() )
          log4j.debug( "SelectSrcForDelete: " + syncDescriptor.getSelectInToSql() );
        lSelectInTo = syncDescriptor.getToConnection().prepareStatement( syncDescriptor.getSelectInToSql() );

        if ( log4j.isDebugEnabled() )
          log4j.debug( "ExistsInFrom: " + syncDescriptor.getExistsInFromSql() );
        lExistsInFrom = syncDescriptor.getFromConnection().prepareStatement( syncDescriptor.getExistsInFromSql() );

        if ( log4j.isDebugEnabled() )
          log4j.debug( "DeleteInTo: " + syncDescriptor.getDeleteInToSql() );
        lDeleteInTo = syncDescriptor.getToConnection().prepareStatement( syncDescriptor.getDeleteInToSql() );

        // *****************************************************************
        // execute for each dest record, or commit every commitEvery records
        // *****************************************************************

        long lCnt = 0;
        long t = System.currentTimeMillis();
        int lCommitCountdown = syncDescriptor.getCommitEvery();
        lRecords = lSelectInTo.executeQuery();
        while ( lRecords.next() )
        {
          lCnt++;
          if ( t + 10000 < System.currentTimeMillis() )
          {
            if ( log4j.isInfoEnabled() )
              log4j.info( "Syncing Delete " + syncDescriptor.getId() + " " + lCnt + "..." );
            t = System.currentTimeMillis();
          }

          LinearMap<String, Object> lExistsInFromValues = syncDescriptor.getExistsInFromValues( lRecords );
          if ( lExistsInFromValues != null )
            setParameters( lExistsInFrom, lExistsInFromValues.values().toArray() );

          // When the descriptor returns no exists values, it vetoes the delete and the
          // destination record is kept.
          if ( lExistsInFromValues == null || hasAtLeastOneRecord( lExistsInFrom ) )
          {
            if ( log4j.isDebugEnabled() )
              log4j.debug( "Checking " + syncDescriptor.getId() + " from:" + lExistsInFromValues + " => not deleted" );
            continue;
          } else
          {
            // The delete parameters come from the destination keys of the current destination row.
            LinearMap<String, Object> lDeleteInToValues = syncDescriptor.getDeleteInToValues( lRecords );
            setParameters( lDeleteInTo, lDeleteInToValues.values().toArray() );
            if ( log4j.isDebugEnabled() )
              log4j.debug( "Checking " +
                  syncDescriptor.getId() +
                  " from:" +
                  lExistsInFromValues + " to:" +
                  lDeleteInToValues +
                  " => is deleted" );

            // The hooks run around each single delete and receive the bound key values.
            syncDescriptor.beforeDeleteRecord( lDeleteInToValues );
            lDeleteInTo.execute();
            syncDescriptor.afterDeleteRecord( lDeleteInToValues );
          }

          // *****************************************************************
          // commit every commitEvery deleted records when not in autocommit
          // *****************************************************************

          if ( syncDescriptor.getCommitEvery() >= 0 )
          {
            // The countdown counts every destination record checked, not only deleted ones.
            if ( --lCommitCountdown <= 0 )
            {
              if ( !syncDescriptor.getToConnection().getAutoCommit() )
              {
                if ( log4j.isDebugEnabled() )
                  log4j.debug( "Commit " + syncDescriptor.getId() );
                syncDescriptor.getToConnection().commit();
              }
              lCommitCountdown = syncDescriptor.getCommitEvery();
            }
          }
        }

        // *****************************************************************
        // at the end commit in case not done yet in case the last number of
        // checks was not a multiple of commit
        // *****************************************************************

        if ( syncDescriptor.getCommitEvery() >= 0 )
        {
          if ( !syncDescriptor.getToConnection().getAutoCommit() )
          {
            if ( log4j.isDebugEnabled() )
              log4j.debug( "Commit " + syncDescriptor.getId() );
            syncDescriptor.getToConnection().commit();
          }
        }

        syncDescriptor.afterDelete();
      } finally
      {
        lSelectInTo = JdbcUtil.close( lSelectInTo );
        lExistsInFrom = JdbcUtil.close( lExistsInFrom );
        lDeleteInTo = JdbcUtil.close( lDeleteInTo );
        lRecords = JdbcUtil.close( lRecords );
      }
    }

    public static void synchronizeTableFullOneWay(Connection fromConnection,
            Connection toConnection,
            String fromSchemaName,
            String fromTablename,
            int commitEvery,
            Logger log4j)
            throws SQLException
    {
      PreparedStatement lSrcMetaStmt = null;
      ResultSet lSrcMetaRS = null;
      ResultSetMetaData lSrcResultSetMetaData = null;
      DatabaseMetaData iDatabaseMetaData = null;

      try
      {
        // "where 1=0" returns no rows but still delivers the column metadata.
        lSrcMetaStmt = fromConnection.prepareStatement( "select * from " + fromTablename + " where 1=0" );
        lSrcMetaRS = lSrcMetaStmt.executeQuery();
        lSrcResultSetMetaData = lSrcMetaRS.getMetaData();

        List lKeyList = new ArrayList();
        List lFieldList = new ArrayList();
        for ( int i = 1; i <= lSrcResultSetMetaData.getColumnCount(); i++ )
        {
          String lColumnName = lSrcResultSetMetaData.getColumnName( i );
          lFieldList.add( lColumnName );
        }
        iDatabaseMetaData = fromConnection.getMetaData();
        // Primary keys are looked up in the given schema, in any catalog.
        ResultSet lPrimaryKeysRs = iDatabaseMetaData.getPrimaryKeys( null, fromSchemaName, fromTablename );
        while ( lPrimaryKeysRs.next() )
        {
          // The key leaves the field list as the metadata spells it.
          String lColumnName = lPrimaryKeysRs.getString( /* column 4 */"COLUMN_NAME" );
          lKeyList.add( lColumnName );
          lFieldList.remove( lColumnName );
        }
        if ( log4j.isInfoEnabled() )
          log4j.info( fromTablename + ": keys=" + lKeyList + ", fields=" + lFieldList );

        // A table without a primary key uses all columns as keys and has no fields. Records are
        // then matched on every column.
        if ( lKeyList.size() == 0 )
        {
          lKeyList.addAll( lFieldList );
          lFieldList.clear();
        }

        // All destination rows are removed before the insert-only pass, which then inserts every
        // source row. Without autocommit, the delete becomes visible only with the first commit.
        execute( toConnection, "delete from " + fromTablename );
        JdbcUtil.synchronizeTableFullOneWay_Insert( fromConnection,
            toConnection,
            fromTablename,
            (String[]) lKeyList.toArray( new String[]
            {} ),
            (String[]) lFieldList.toArray( new String[]
            {} ),
            commitEvery,
            log4j );
      } finally
      {
        close( lSrcMetaStmt );
        close( lSrcMetaRS );
      }
    }

    //
    // *************************************************************************
    // Sync descriptor
    // *************************************************************************

    public static class SyncDescriptor
    {

      //
      // ************************************************************************
      // A name to identify this sync job in log files
      // ************************************************************************

      public String getId()
      {
        // Without an explicit id, the log name is "fromTable->toTable".
        if ( iId == null )
          return getFromTablename() + "->" + getToTablename();
        else
          return iId;
      }

      public void setId(String value)
      {
        iId = value;
      }

      public SyncDescriptor withId(String value)
      {
        this.setId( value );
        return this;
      }

      private volatile String iId = null;

      public static final String ID_PROPERTY_ID = "id";

      //
      // *************************************************************************
      // FROM
      // *************************************************************************

      public Connection getFromConnection()
      {
        return iFromConnection;
      }

      public void setFromConnection(Connection value)
      {
        iFromConnection = value;
      }

      public SyncDescriptor withFromConnection(Connection value)
      {
        this.setFromConnection( value );
        return this;
      }

      private volatile Connection iFromConnection = null;

      public static final String FROMCONNECTION_PROPERTY_ID = "fromConnection";

      public String getFromTablename()
      {
        return iFromTablename;
      }

      public void setFromTablename(String value)
      {
        iFromTablename = value;
      }

      public SyncDescriptor withFromTablename(String value)
      {
        this.setFromTablename( value );
        return this;
      }

      private volatile String iFromTablename = null;

      public static final String FROMTABLENAME_PROPERTY_ID = "fromTablename";

      // ************************************************************************
      // The fields to take from the source
      // ************************************************************************

      public String[] getFromFields()
      {
        return iFromFields;
      }

      public void setFromFields(String... value)
      {
        iFromFields = value;
      }

      public SyncDescriptor withFromFields(String... value)
      {
        this.setFromFields( value );
        return this;
      }

      /**
       * Empty arrays rather than null let the SQL builders and value loops run without null
       * checks.
       */
      private volatile String[] iFromFields = new String[0];

      public static final String FROMFIELDS_PROPERTY_ID = "fromFields";

      public LinearMap<String, Object> getFromFieldValues(ResultSet resultSet)
              throws SQLException
      {
        LinearMap<String, Object> lValues = GenericsUtil.newLinearMap();
        for ( int i = 0; i < iFromFields.length; i++ )
        {
          String lKey = iFromFields[i];
          // Duplicate names get "_" appended so the map keeps one entry per column in order. For
          // example, keys "id","id" become "id","id_", which keeps the parameter count equal to
          // the placeholder count.
          while ( lValues.containsKey( lKey ) )
            lKey += "_";
          lValues.put( lKey, resultSet.getObject( iFromFields[i] ) );
        }
        return lValues;
      }

      // ************************************************************************
      // The keys to select the from and to table
      // ************************************************************************

      public String[] getFromKeys()
      {
        return iFromKeys;
      }

      public void setFromKeys(String... value)
      {
        iFromKeys = value;
      }

      public SyncDescriptor withFromKeys(String... value)
      {
        this.setFromKeys( value );
        return this;
      }

      private volatile String[] iFromKeys = new String[0];

      public static final String FROMKEYS_PROPERTY_ID = "fromKeys";

      public LinearMap<String, Object> getFromKeyValues(ResultSet resultSet)
              throws SQLException
      {
        LinearMap<String, Object> lValues = GenericsUtil.newLinearMap();
        for ( int i = 0; i < iFromKeys.length; i++ )
        {
          String lKey = iFromKeys[i];
          while ( lValues.containsKey( lKey ) )
            lKey += "_";
          lValues.put( lKey, resultSet.getObject( iFromKeys[i] ) );
        }
        return lValues;
      }

      //
      // *************************************************************************
      // TO
      // *************************************************************************

      public Connection getToConnection()
      {
        return iToConnection;
      }

      public void setToConnection(Connection value)
      {
        iToConnection = value;
      }

      public SyncDescriptor withToConnection(Connection value)
      {
        this.setToConnection( value );
        return this;
      }

      private volatile Connection iToConnection = null;

      public static final String TOCONNECTION_PROPERTY_ID = "toConnection";

      public String getToTablename()
      {
        return iToTablename;
      }

      public void setToTablename(String value)
      {
        iToTablename = value;
      }

      public SyncDescriptor withToTablename(String value)
      {
        this.setToTablename( value );
        return this;
      }

      private volatile String iToTablename = null;

      public static final String TOTABLENAME_PROPERTY_ID = "toTablename";

      // ************************************************************************
      // The fields to write in the destination
      // ************************************************************************

      public String[] getToFields()
      {
        return iToFields;
      }

      public void setToFields(String... value)
      {
        iToFields = value;
      }

      public SyncDescriptor withToFields(String... value)
      {
        this.setToFields( value );
        return this;
      }

      private volatile String[] iToFields = new String[0];

      public static final String TOFIELDS_PROPERTY_ID = "toFields";

      public LinearMap<String, Object> getToFieldValues(ResultSet resultSet)
              throws SQLException
      {
        LinearMap<String, Object> lValues = GenericsUtil.newLinearMap();
        for ( int i = 0; i < iToFields.length; i++ )
        {
          String lKey = iToFields[i];
          while ( lValues.containsKey( lKey ) )
            lKey += "_";
          lValues.put( lKey, resultSet.getObject( iToFields[i] ) );
        }
        return lValues;
      }

      // ************************************************************************
      // The keys to select the from and to table
      // ************************************************************************

      public String[] getToKeys()
      {
        return iToKeys;
      }

      public void setToKeys(String... value)
      {
        iToKeys = value;
      }

      public SyncDescriptor withToKeys(String... value)
      {
        this.setToKeys( value );
        return this;
      }

      private volatile String[] iToKeys = new String[0];

      public static final String TOKEYS_PROPERTY_ID = "toKeys";

      public LinearMap<String, Object> getToKeyValues(ResultSet resultSet)
              throws SQLException
      {
        LinearMap<String, Object> lValues = GenericsUtil.newLinearMap();
        for ( int i = 0; i < iToKeys.length; i++ )
        {
          String lKey = iToKeys[i];
          while ( lValues.containsKey( lKey ) )
            lKey += "_";
          lValues.put( lKey, resultSet.getObject( iToKeys[i] ) );
        }
        return lValues;
      }

      //
      // *************************************************************************
      // SQL
      // *************************************************************************

      public String getSelectInFromSql(String whereclause)
      {
        return JdbcUtil.buildSqlSelectAllStatement( getFromTablename(),
            getFromFields(),
            getFromKeys(),
            whereclause );
      }

      public String getSelectInFromSql()
      {
        return getSelectInFromSql( null );
      }

      public String getSelectInToSql(String whereclause)
      {
        return JdbcUtil.buildSqlSelectAllStatement( getToTablename(), getToFields(), getToKeys(), whereclause );
      }

      public String getSelectInToSql()
      {
        return getSelectInToSql( null );
      }

      public String getExistsInToSql()
      {
        return JdbcUtil.buildSqlSelectExistsStatement( getToTablename(), getToKeys() );
      }

      /**
       * The parameter values for the exists-in-TO statement, in order.
       * Duplicate names get a "_" suffix.
       */
      public LinearMap<String, Object> getExistsInToValues(ResultSet resultSet)
              throws SQLException
      {
        // The exists-in-TO statement is built from the TO keys but bound with FROM key values. The
        // two key arrays must have the same length and order.
        return getFromKeyValues( resultSet );
      }

      // Does a TO record exist in the FROM table?

      public String getExistsInFromSql(String whereclause)
      {
        return JdbcUtil.buildSqlSelectExistsStatement( getFromTablename(), getFromKeys(), whereclause );
      }

      public String getExistsInFromSql()
      {
        return getExistsInFromSql( null );
      }

      /**
       * The parameter values for the exists-in-FROM statement, in order.
       * Duplicate names get a "_" suffix.
       */
      public LinearMap<String, Object> getExistsInFromValues(ResultSet resultSet)
              throws SQLException
      {
        // The exists-in-FROM statement is built from the FROM keys but bound with values read by
        // TO key names from the destination row.
        return getToKeyValues( resultSet );
      }

      // Are selected records in TO table to be deleted?

      public String getDeleteInToSql()
      {
        return JdbcUtil.buildSqlDeleteStatement( getToTablename(), getToKeys() );
      }

      /**
       * The parameter values for the delete statement, in order.
       * Duplicate names get a "_" suffix.
       */
      public LinearMap<String, Object> getDeleteInToValues(ResultSet resultSet)
              throws SQLException
      {
        return getToKeyValues( resultSet );
      }

      // Insert selected FROM record in TO table

      public String getInsertInToSql()
      {
        return JdbcUtil.buildSqlInsertStatement( getToTablename(), getToFields(), getToKeys() );
      }

      /**
       * The parameter values for the insert statement, in order: first the
       * FROM fields, then the FROM keys. Duplicate names get a "_" suffix.
       */
      public LinearMap<String, Object> getInsertInToValues(ResultSet resultSet)
              throws SQLException
      {
        LinearMap<String, Object> lValues = GenericsUtil.newLinearMap();
        LinearMap<String, Object> lFromFieldValues = getFromFieldValues( resultSet );
        for ( String lFromKey : lFromFieldValues.keySet() )
        {
          String lKey = lFromKey;
          // The field names and key names share one map, so a key named like a field gets a "_"
          // suffix instead of overwriting the field's value.
          while ( lValues.containsKey( lKey ) )
            lKey += "_";
          lValues.put( lKey, lFromFieldValues.get( lFromKey ) );
        }
        LinearMap<String, Object> lFromKeyValues = getFromKeyValues( resultSet );
        for ( String lFromKey : lFromKeyValues.keySet() )
        {
          String lKey = lFromKey;
          while ( lValues.containsKey( lKey ) )
            lKey += "_";
          lValues.put( lKey, lFromKeyValues.get( lFromKey ) );
        }
        return lValues;
      }

      // Update selected FROM record in TO table

      public String getUpdateInToSql()
      {
        return JdbcUtil.buildSqlUpdateStatement( getToTablename(), getToFields(), getToKeys() );
      }

      /**
       * The parameter values for the update statement, in order: first the
       * FROM fields, then the FROM keys. Duplicate names get a "_" suffix.
       */
      public LinearMap<String, Object> getUpdateInToValues(ResultSet resultSet)
              throws SQLException
      {
        LinearMap<String, Object> lValues = GenericsUtil.newLinearMap();
        LinearMap<String, Object> lFromFieldValues = getFromFieldValues( resultSet );
        for ( String lFromKey : lFromFieldValues.keySet() )
        {
          String lKey = lFromKey;
          while ( lValues.containsKey( lKey ) )
            lKey += "_";
          lValues.put( lKey, lFromFieldValues.get( lFromKey ) );
        }
        LinearMap<String, Object> lFromKeyValues = getFromKeyValues( resultSet );
        for ( String lFromKey : lFromKeyValues.keySet() )
        {
          String lKey = lFromKey;
          while ( lValues.containsKey( lKey ) )
            lKey += "_";
          lValues.put( lKey, lFromKeyValues.get( lFromKey ) );
        }
        return lValues;
      }

      //
      // *************************************************************************
      // Prop: the commit rate
      // *************************************************************************

      public int getCommitEvery()
      {
        return iCommitEvery;
      }

      public void setCommitEvery(int value)
      {
        iCommitEvery = value;
      }

      public SyncDescriptor withCommitEvery(int value)
      {
        this.setCommitEvery( value );
        return this;
      }

      /** Number of records after which to commit; negative means no commits. */
      private volatile int iCommitEvery = 100;

      public static final String COMMITEVERY_PROPERTY_ID = "commitEvery";

      //
      // *************************************************************************
      // Hooks
      // *************************************************************************

      public void beforeInsertUpdate()
              throws SQLException
      {
      }

      public void afterInsertUpdate()
              throws SQLException
      {
      }

      public void beforeDelete()
              throws SQLException
      {
      }

      public void afterDelete()
              throws SQLException
      {
      }

      public void beforeDeleteRecord(LinearMap<String, Object> resultset)
              throws SQLException
      {
      }

      public void afterDeleteRecord(LinearMap<String, Object> resultset)
              throws SQLException
      {
      }
    }

    //
    // *************************************************************************
    // Sequence Manager tables
    // *************************************************************************

    public static Number getNextValueFromSequenceTable(Connection connection,
            String tableName,
            String idColumnName,
            String id,
            String valueColumnName,
            int increment)
            throws SQLException
    {
      // Incrementing in the UPDATE before reading locks the sequence row within the caller's
      // transaction.
      int lNumberOfRows =
          JdbcUtil.execute( connection, "UPDATE " +
              tableName +
              " SET " +
              valueColumnName +
              " = " +
              valueColumnName +
              " + " +
              increment +
              " WHERE " +
              idColumnName +
              " = ?", id );
      // The value is read back only when exactly one sequence row was updated. A missing id gives
      // null.
      if ( lNumberOfRows == 1 )
        return (Number) JdbcUtil.selectOneRowOneField( connection, "SELECT " +
            valueColumnName +
            " FROM " +
            tableName +
            " WHERE " +
            idColumnName +
            " = ?", id );
      else
        return null;
    }

    /**
     * The application specifies the tablename and the names of the columns,
     * so you can have several sequence tables in your database.
     */
    public static Number getNextValueFromSequenceTable(Connection connection,
            String tableName,
            String idColumnName,
            String id,
            String valueColumnName)
            throws SQLException
    {
      return getNextValueFromSequenceTable( connection, tableName, idColumnName, id, valueColumnName, 1 );
    }

    /**
     * Uses the sequence table 'seq' with the columns 'seq_id' and 'seq_val'.
     */
    public static Number getNextValueFromSequenceTable(Connection connection,
            String id)
            throws SQLException
    {
      return JdbcUtil.getNextValueFromSequenceTable( connection, "seq", "seq_id", id, "seq_val", 1 );
    }

    /**
     * Gets the next sequence value as long as the given sql, with the value
     * as parameter, finds a record. Throws an SQLException after maxTries.
     */
    public static Number getNextValueFromSequenceTableAndCheck(Connection connection,
            String tableName,
            String idColumnName,
            String id,
            String valueColumnName,
            String sql,
            int maxTries)
            throws SQLException
    {
      Number lNumber = getNextValueFromSequenceTable( connection, tableName, idColumnName, id, valueColumnName, 1 );
      int lCnt = 0;
      // Each retry takes a new sequence value. With maxTries 3, at most 3 values are fetched, and
      // a third value still in use throws.
      while ( JdbcUtil.hasAtLeastOneRecord( connection, sql, lNumber ) )
      {
        lCnt++;
        if ( lCnt >= maxTries )
          throw new SQLException( "Sequence " + id + " is already used " + maxTries + " times." );
        lNumber = getNextValueFromSequenceTable( connection, tableName, idColumnName, id, valueColumnName, 1 );
      }
      return lNumber;
    }

    /**
     * Find the java.sql.Types type of a column.
     * 
     * @param connection
     *            The SQL JDBC connection.
     * @param tableAndColumnName
     *            The tablename and the columnname separated by a
     *            period. No whitespace!
     */
    public static int determineColumnType(Connection connection,
            String tableAndColumnName)
    {
      String[] lTableAndColumn = StringUtil.tokenizeDelimitedToArray( tableAndColumnName, "." );
      // The name must split into exactly a table and a column; with no period, element 1 does not
      // exist.
      return determineColumnType( connection, lTableAndColumn[0], lTableAndColumn[1] );
    }

    /**
     * Find the java.sql.Types type of a column.
     * 
     * @param connection
     *            The SQL JDBC connection.
     * @param tableName
     *            A table that contains the variable columnName.
     * @param columnName
     *            A variable with value columnname.
     */
    public static int determineColumnType(Connection connection,
            String tableName,
            String columnName)
    {
      Statement lStatement = null;
      ResultSet lResultSet = null;
      try
      {
        lStatement =
            connection.createStatement( java.sql.ResultSet.TYPE_FORWARD_ONLY,
                java.sql.ResultSet.CONCUR_READ_ONLY );
        // "where 1=0" gives the column type from the metadata without reading rows.
        lResultSet = lStatement.executeQuery( "select " + columnName + " from " + tableName + " where 1=0" );
        int lType = lResultSet.getMetaData().getColumnType( 1 );
        return lType;
      } catch ( java.sql.SQLException e )
      {
        throw new RuntimeException( e );
      } finally
      {
        JdbcUtil.close( lResultSet );
        JdbcUtil.close( lStatement );
      }
    }

    /**
     * Is the type a numeric type.
     * 
     * @see java.sql.Types
     */
    public static boolean isColumnTypeNumber(int type)
    {
      boolean isNumber =
          type == java.sql.Types.BIGINT || type == java.sql.Types.BIT ||
          type == java.sql.Types.DECIMAL || type == java.sql.Types.DOUBLE || type == java.sql.Types.FLOAT ||
          type == java.sql.Types.INTEGER || type == java.sql.Types.NUMERIC || type == java.sql.Types.REAL ||
          type == java.sql.Types.SMALLINT;
      return isNumber;
    }

    /**
     * Is the value a java.sql.Date or Time.
     * 
     * @see java.sql.Types
     */
    public static boolean isColumnTypeDateOrTime(int type)
    {
      return type == java.sql.Types.DATE || type == java.sql.Types.TIME ||
          type == java.sql.Types.TIMESTAMP;
    }

    /**
     * Is the type a string type.
     * 
     * @see java.sql.Types
     */
    public static boolean isColumnTypeString(int type)
    {
      return type == java.sql.Types.CHAR ||
          type == java.sql.Types.VARCHAR ||
          type == java.sql.Types.LONGVARCHAR ||
          type == java.sql.Types.CLOB;
    }

    /**
     * @see java.sql.Types
     */
    public static Object getDefaultValueFor(int lType)
    {
      if ( lType == java.sql.Types.INTEGER )
        return new Integer( 0 );
      else
        if ( lType == java.sql.Types.DECIMAL )
          return new Double( 0 );
        else
          if ( lType == java.sql.Types.DOUBLE )
            return new Double( 0 );
          else
            if ( lType == java.sql.Types.BIT )
              return new Byte( "1" );
            else
              if ( lType == java.sql.Types.BIGINT )
                return new Integer( 0 );
              else
                if ( lType == java.sql.Types.TINYINT )
                  return new Integer( 0 );
                else
                  if ( lType == java.sql.Types.SMALLINT )
                    return new Integer( 0 );
                  else
                    if ( lType == java.sql.Types.REAL )
                      return new Double( 0 );
                    else
                      if ( lType == java.sql.Types.FLOAT )
                        return new Double( 0 );
                      else
                        if ( lType == java.sql.Types.NUMERIC )
                          return new Double( 0 );
                        else
                          if ( lType == java.sql.Types.DECIMAL )
                            return new Double( 0 );
                          else
                            if ( lType == java.sql.Types.CHAR )
                              return "";
                            else
                              if ( lType == java.sql.Types.VARCHAR )
                                return "";
                              else
                                if ( lType == java.sql.Types.LONGVARCHAR )
                                  return "";
                                else
                                  if ( lType == java.sql.Types.DATE )
                                    return new java.util.Date();
                                  else
                                    if ( lType == java.sql.Types.TIME )
                                      return new java.util.Date();
                                    else
                                      if ( lType == java.sql.Types.TIMESTAMP )
                                        return new java.util.GregorianCalendar();
                                      else
                                        if ( lType == java.sql.Types.LONGVARBINARY )
                                          return new byte[0];
                                        else
                                          if ( lType == java.sql.Types.BINARY )
                                            return new byte[0];
                                          else
                                            if ( lType == java.sql.Types.VARBINARY )
                                              return new byte[0];
                                            else
                                              if ( lType == java.sql.Types.NULL )
                                                return new Double( 0 );
                                              else
                                                if ( lType == java.sql.Types.BOOLEAN )
                                                  return new Boolean( false );
                                                else
                                                  if ( lType == java.sql.Types.BLOB )
                                                    return new byte[0];
                                                  else
                                                    if ( lType == java.sql.Types.CLOB )
                                                      return "";
      // Types not listed above also default to an empty string.
      return "";
    }

    //
    // *************************************************************************
    // Introspection into database to get column lengths etc
    // *************************************************************************

    /**
     * Find the maximum length of a field.
     * 
     * @param connection
     *            The connection to the database.
     * @param tablename
     *            The tablename to check on.
     * @param columnname
     *            The columnname to check on.
     * @return The column length or -1 (if an exception does not occur).
     */
    public static int getFieldLength(Connection connection,
            String tablename,
            String columnname)
    {
      if ( StringUtil.isEmpty( tablename ) || StringUtil.isEmpty( columnname ) )
      {
        // Empty names give -1 without touching the database.
        return -1;
      }
      ResultSet lResultSet = null;
      try
      {
        lResultSet = connection.getMetaData().getColumns( null, null, tablename, columnname );
        // Only the first matching column is used. The table and column names are passed as JDBC
        // metadata patterns.
        if ( lResultSet.next() )
        {
          int lSize = lResultSet.getInt( "COLUMN_SIZE" );
          return lSize;
        }
        lResultSet.close();
      } catch ( SQLException e )
      {
        throw new RuntimeException( e );
      } finally
      {
        close( lResultSet );
      }
      return -1;
    }

    /**
     * Find the maximum length of a field.
     * 
     * @param connection
     *            The connection to the database.
     * @param tablenamePlusColumnname
     *            The tablenamePlusColumnname to check on, in the form
     *            tablename.columnname.
     * @return The column length or -1 (if an exception does not occur).
     */
    public static int getFieldLength(Connection connection,
            String tablenamePlusColumnname)
    {
      // Without a period, the tokenizer cannot yield a column name, so -1 is returned.
      if ( StringUtil.isEmpty( tablenamePlusColumnname ) || !tablenamePlusColumnname.contains( "." ) )
      {
        return -1;
      }
      String[] lTableAndFieldname =
          StringUtil.tokenizeDelimitedToArray( tablenamePlusColumnname, "." );
      return getFieldLength( connection, lTableAndFieldname[0], lTableAndFieldname[1] );
    }

    //
    // *************************************************************************
    // test suite
    // *************************************************************************

    public static void main(String[] args)
    {
      String[] lFields = new String[]
      { "field1", "field2", "field3" };
      String[] lKeys = new String[]
      { "key1", "key2" };
      if ( !buildSqlSelectStatement( "myTable", lFields, lKeys )
          .equals( "select field1, field2, field3 from myTable where key1=? and key2=?" ) )
        throw new RuntimeException( "outcome not correct" );

      if ( !buildSqlSelectExistsStatement( "myTable", lKeys )
          .equals( "select 1 from myTable where key1=? and key2=?" ) )
        throw new RuntimeException( "outcome not correct" );

      if ( !buildSqlInsertStatement( "myTable", lFields, lKeys )
          .equals( "insert into myTable(field1, field2, field3, key1, key2) values (?, ?, ?, ?, ?)" ) )
        throw new RuntimeException( "outcome not correct" );

      if ( !buildSqlInsertStatement( "myTable", lFields, EMPTY_STRING_ARRAY )
          .equals( "insert into myTable(field1, field2, field3) values (?, ?, ?)" ) )
        throw new RuntimeException( "outcome not correct" );

      if ( !buildSqlInsertStatement( "myTable", EMPTY_STRING_ARRAY, lKeys )
          .equals( "insert into myTable(key1, key2) values (?, ?)" ) )
        throw new RuntimeException( "outcome not correct" );

      if ( !buildSqlUpdateStatement( "myTable", lFields, lKeys )
          .equals( "update myTable set field1=?, field2=?, field3=? where key1=? and key2=?" ) )
        throw new RuntimeException( "outcome not correct" );

      if ( !buildSqlUpdateStatement( "myTable", lFields, EMPTY_STRING_ARRAY )
          .equals( "update myTable set field1=?, field2=?, field3=?" ) )
        throw new RuntimeException( "outcome not correct" );

      if ( !buildSqlSelectChangedStatement( "myTable", lFields, lKeys )
          .equals( "select * from myTable where (field1<>? or field2<>? or field3<>? )  and key1=? and key2=?" ) )
        throw new RuntimeException( "outcome not correct" );

      if ( !buildSqlSelectChangedStatement( "myTable", lFields, EMPTY_STRING_ARRAY )
          .equals( "select * from myTable where (field1<>? or field2<>? or field3<>? )" ) )
        throw new RuntimeException( "outcome not correct" );

      if ( !buildSqlSelectChangedStatement( "myTable", EMPTY_STRING_ARRAY, lKeys )
          .equals( "select * from myTable where ( ) key1=? and key2=?" ) )
        throw new RuntimeException( "outcome not correct" );

      JdbcMap lJdbcMap = new JdbcMap();
      lJdbcMap.put( "one", new Integer( 1 ) );
      lJdbcMap.put( "two", null );
      if ( lJdbcMap.getInt( "one" ) != 1 )
        throw new RuntimeException( "outcome not correct" );

      try
      {
        lJdbcMap.getInt( "two" );
        throw new RuntimeException( "outcome not correct" );
      } catch ( NullPointerException e )
      {
        System.out.println( "tests ok" );
      }
    }
}
