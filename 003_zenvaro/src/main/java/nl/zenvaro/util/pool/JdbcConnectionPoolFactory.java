package nl.zenvaro.util.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nl.zenvaro.util.ConfigurationProperties;
import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.JdbcUtil;

import org.apache.log4j.Logger;

/**
 * <p>
 * The JdbcConnectionPoolFactory creates JDBC connections for an object pool
 * and creates connection pools configured from ConfigurationProperties.
 * </p>
 *
 */

public class JdbcConnectionPoolFactory implements PoolableObjectFactory
{
  private static final long serialVersionUID = 1L;

/**
 * CVS/RCS update revision. Format: $Revision: 1.2 $
 */

  public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

/**
 * Log4j Logger.
 */

  static Logger log4j = Logger.getLogger( JdbcConnectionPoolFactory.class.getName() );

/**
 * Constructor with poolname and application name.
 */

  public JdbcConnectionPoolFactory
  (
    String poolname,
    String applicationname
  )
  {
    // A null application name falls back to the shared ConfigurationProperties.get() instance
    // instead of building a new one.
    this
    (
      poolname,
      applicationname == null ? ConfigurationProperties.get() : new ConfigurationProperties( applicationname )
    );
  }

/**
 * Constructor with poolname and configuration properties.
 */

  public JdbcConnectionPoolFactory
  (
    String poolname,
    ConfigurationProperties configurationProperties
  )
  {
    // The exception is thrown and caught at once only to capture a stack trace, so the log shows
    // which caller created this factory; it is logged at error level although it is guarded by the
    // info check.
    if ( log4j.isInfoEnabled() )
    {
      try
      {
        throw( new Exception( "Tracking JdbcConnectionPoolFactory, poolname = [" + poolname + "]" ) );
      }
      catch ( Exception e ) 
      {
        log4j.error( "Tracking JdbcConnectionPoolFactory, poolname = [" + poolname + "]", e );
      }
    }
    
    setPoolname( poolname );

    // Keys are looked up as "<poolname>.JdbcDriver", or plain "JdbcDriver" when poolname is null,
    // e.g. pool "crm" reads "crm.JdbcDriver".
    iJdbcDriver = configurationProperties.get2( JdbcConnectionPoolFactory.class.getName(), ( iPoolname == null ? "" : iPoolname + "." ) + "JdbcDriver" );

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( this.getPoolnameDescription() + "JdbcDriver=" + iJdbcDriver );
    }

    // Each of driver, URL, user and password is required; the first missing one stops construction
    // with an IllegalArgumentException, so later settings are never read.
    if ( iJdbcDriver == null )
    {
      throw( new IllegalArgumentException( this.getPoolnameDescription() + "No JDBC driver specified, check your configuration" ) );
    }

    iJdbcUrl = configurationProperties.get2( JdbcConnectionPoolFactory.class.getName(), ( iPoolname == null ? "" : iPoolname + "." ) + "JdbcUrl" );

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( this.getPoolnameDescription() + "JdbcUrl=" + iJdbcUrl );
    }

    if ( iJdbcUrl == null )
    {
      throw( new IllegalArgumentException( this.getPoolnameDescription() + "No JDBC URL specified, check your configuration" ) );
    }

    iJdbcUser = configurationProperties.get2( JdbcConnectionPoolFactory.class.getName(), ( iPoolname == null ? "" : iPoolname + "." ) + "JdbcUser" );

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( this.getPoolnameDescription() + "JdbcUser=" + iJdbcUser );
    }

    if ( iJdbcUser == null )
    {
      throw( new IllegalArgumentException( this.getPoolnameDescription() + "No JDBC user specified, check your configuration" ) );
    }

    iJdbcPassword = configurationProperties.get2( JdbcConnectionPoolFactory.class.getName(), ( iPoolname == null ? "" : iPoolname + "." ) + "JdbcPassword" );

    if ( log4j.isDebugEnabled() )
    {
      // the password itself is never written to the log
      log4j.debug( this.getPoolnameDescription() + "JdbcPassword=" + ( iJdbcPassword == null ? null : "********" ) );
    }

    // An empty password is accepted; only a missing setting is rejected.
    if ( iJdbcPassword == null )
    {
      throw( new IllegalArgumentException( this.getPoolnameDescription() + "No JDBC password specified, check your configuration" ) );
    }
    
    if ( log4j.isInfoEnabled() )
    {
      log4j.info( "Created a new pool " + ( iPoolname == null ? "" : "named " + iPoolname ) + " connecting to " + iJdbcUrl + " as " + iJdbcUser );
    }
  }

  /**
   * These defaults are always overwritten by the constructor, which either sets all four or
   * throws.
   */
  private String iJdbcDriver = "";

  private String iJdbcUrl = "";

  private String iJdbcUser = "";

  private String iJdbcPassword = "";

/**
 * Name of the pool. By default it is null. 
 * It is used in log messages and to look up the configuration settings.
 */

  public String getPoolname()
  {
    return( iPoolname );
  }

/**
 * protected setter for the Poolname property.
 */

  protected void setPoolname( String value )
  {
    iPoolname = value;

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( "Poolname=" + getPoolname() );
    }
  }

  /**
   * Declared after the constructor but initialised before its body runs, so setPoolname in the
   * constructor is not overwritten by this null.
   */
  private String iPoolname = null;

/**
 * Generate a description string for the Poolname property. If Poolname=null, this method will return "".
 * Otherwise, this method will return getPoolname() + ": "
 */

  public String getPoolnameDescription()
  {
    return( getPoolname() == null ? "" : getPoolname() + ": " );
  }

  @Override
  public Object makeObject()
  {
    try
    {
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( getPoolnameDescription() + "makeObject" );
      }

      // The driver class is loaded on every new connection so that older drivers register
      // themselves with DriverManager before getConnection.
      Class.forName( iJdbcDriver );

      Connection lConnection = DriverManager.getConnection( iJdbcUrl, iJdbcUser, iJdbcPassword );
      if ( getLogging() ) lConnection = nl.zenvaro.util.jdbc.Connection.wrap( lConnection );

      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( getPoolnameDescription() + "makeObject=" + lConnection );
      }

      return( lConnection );
    }
    catch ( SQLException lException )
    {
      // Checked failures are wrapped because the PoolableObjectFactory methods declare no checked
      // exceptions.
      throw( new RuntimeException( lException ) );
    }
    catch ( ClassNotFoundException lException )
    {
      throw( new RuntimeException( lException ) );
    }
  }

  @Override
  public void destroyObject( Object object )
  {
    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( getPoolnameDescription() + "destroyObject=" + object );
    }

    // Callers must pass a Connection; any other object fails with ClassCastException here.
    JdbcUtil.close( (Connection) object );
  }

  /**
   * Reports false for a closed connection or when resetting its read-only and auto-commit flags
   * fails; no query is sent to the database.
   */
  @Override
  public boolean validateObject( Object object )
  {
    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( getPoolnameDescription() + "validateObject=" + object );
    }

    Connection lConnection = (Connection) object;

    Statement lStatement = null;
    ResultSet lResultSet = null;

    try
    {
      if ( lConnection.isClosed() )
      {
        return( false );
      }
      else
      {
        // Validation also re-applies the factory's ReadOnly and AutoCommit settings, so a borrowed
        // connection always starts with them even if a previous user changed them.
        prepare( lConnection );

        return( true );
      }
    }
    catch ( Throwable e )
    {
      log4j.error( ExceptionUtil.describe( e ) );

      return( false );
    }
    finally
    {
      // lResultSet and lStatement are never assigned, so these closes receive null.
      JdbcUtil.close( lResultSet );
      JdbcUtil.close( lStatement );
    }
  }

  @Override
  public void activateObject( Object object )
  {
  }

  @Override
  public void passivateObject( Object object )
  {
    try
    {
      Connection lConnection = (Connection) object;

      // Work left uncommitted by the previous borrower is rolled back so it cannot leak into the
      // next use of the connection.
      if ( ! lConnection.getAutoCommit() )
      {
        if ( log4j.isDebugEnabled() )
        {
          log4j.debug( getPoolnameDescription() + "not autocommit mode, so we do a just-in-case rollback to clear the connection for future use (" + object + ")" );
        }

        lConnection.rollback();
      }

      lConnection.clearWarnings();
    }
    catch ( SQLException lException )
    {
      throw( new RuntimeException( lException ) );
    }
  }

  /**
   * Order matters for some drivers: read-only is set before auto-commit as the validation step
   * expects.
   */
  private void prepare( Connection connection )
  throws
    Exception
  {
    connection.setReadOnly( getReadOnly() );
    connection.setAutoCommit( getAutoCommit() );
  }

/**
 * The getter for the AutoCommit property.
 */
  
  public boolean getAutoCommit()
  {
    return( iAutoCommit );
  }

/**
 * The setter for the AutoCommit property.
 */

  public void setAutoCommit( boolean value )
  {
    iAutoCommit = value;

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( getPoolnameDescription() + "AutoCommit=" + getAutoCommit() );
    }
  }

  /**
   * Defaults to false, so pooled connections run in manual-commit mode unless a caller changes it.
   */
  private boolean iAutoCommit = false;

/**
 * The getter for the ReadOnly property.
 */
  
  public boolean getReadOnly()
  {
    return( iReadOnly );
  }

/**
 * The setter for the ReadOnly property.
 */

  public void setReadOnly( boolean value )
  {
    iReadOnly = value;

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( getPoolnameDescription() + "ReadOnly=" + getReadOnly() );
    }
  }

  private boolean iReadOnly = false;

/**
 * The getter for the Logging property.
 */
  
  public boolean getLogging()
  {
    return( iLogging );
  }

/**
 * The setter for the Logging property.
 */

  public void setLogging( boolean value )
  {
    iLogging = value;

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( getPoolnameDescription() + "Logging=" + getLogging() );
    }
  }

  /**
   * New connections are wrapped by the logging driver when set.
   */
  private boolean iLogging = false;

/**
 * Create a new ObjectPool configured with configuration settings specified
 * by poolname and application name.
 * @param poolname The poolname describing the configuration settings to be read by this factory. If this parameter is null, it is ignored.
 * @param applicationname The application name describing the configuration settings to be read by this factory. If this parameter is null, it is ignored.
 */

  public static JdbcConnectionPool createConnectionPool
  (
    String poolname,
    String applicationname
  )
  {
    return
    (
      createConnectionPool
      (
        poolname,
        applicationname,
        new JdbcConnectionPoolFactory( poolname, applicationname )
      )
    );
  }

/**
 * Create a new ObjectPool configured with configuration settings specified
 * by poolname and ConfigurationProperties. This factory reads the following
 * parameters from ConfigurationProperties:
 *   poolname + ".maxActive" - maximum number of active objects
 *   poolname + ".maxIdle" - maximum number of idle objects
 *   poolname + ".exhaustedWaitMax" - maximum wait for an exhausted pool to yield a connection
 *   poolname + ".whenExhaustedAction" - one of BLOCK, FAIL, GROW
 * @param poolname The poolname describing the configuration settings to be read by this factory. If this parameter is null, it is ignored.
 * @param configurationProperties The object with configuration settings for this connection pool factory.
 */

  public static JdbcConnectionPool createConnectionPool
  (
    String poolname,
    ConfigurationProperties configurationProperties
  )
  {
    return
    (
      createConnectionPool
      (
        poolname,
        configurationProperties,
        new JdbcConnectionPoolFactory( poolname, configurationProperties )
      )
    );
  }

/**
 * Create a new generic ObjectPool configured with configuration settings specified
 * by poolname and application name.
 * @param poolname The poolname describing the configuration settings to be read by this factory. If this parameter is null, it is ignored.
 * @param applicationname The application name describing the configuration settings to be read by this factory. If this parameter is null, it is ignored.
 */

  public static JdbcConnectionPool createConnectionPool
  (
    String poolname,
    String applicationname,
    JdbcConnectionPoolFactory jdbcConnectionPoolFactory
  )
  {
    return
    (
      createConnectionPool
      (
        poolname,
        applicationname == null ? ConfigurationProperties.get() : new ConfigurationProperties( applicationname ),
        jdbcConnectionPoolFactory
      )
    );
  }

/**
 * Create a new generic ObjectPool configured with configuration settings specified
 * by poolname and ConfigurationProperties. This factory reads the following
 * parameters from ConfigurationProperties:
 *   poolname + ".maxActive" - maximum number of active objects
 *   poolname + ".maxIdle" - maximum number of idle objects
 *   poolname + ".exhaustedWaitMax" - maximum wait for an exhausted pool to yield a connection
 *   poolname + ".whenExhaustedAction" - one of BLOCK, FAIL, GROW
 * @param poolname The poolname describing the configuration settings to be read by this factory. If this parameter is null, it is ignored.
 * @param configurationProperties The object with configuration settings for this connection pool factory.
 */

  public static JdbcConnectionPool createConnectionPool
  (
    String poolname,
    ConfigurationProperties configurationProperties,
    JdbcConnectionPoolFactory jdbcConnectionPoolFactory
  )
  {
    // -1 is the fallback when a setting is missing or unparsable, handed to parseInt below.
    int lMaxActive = -1;
    int lMaxIdle = -1;
    int lExhaustedWaitMax = -1;
    byte lWhenExhaustedAction = BaseObjectPool.WHEN_EXHAUSTED_FAIL;

    String lKey = null;

    lKey = "maxActive";
    lMaxActive =
      ConfigurationProperties.parseInt
      (
        configurationProperties.get2( JdbcConnectionPoolFactory.class, ( poolname == null ? "" : poolname + "." ) + lKey ),
        -1,
        log4j,
        ( poolname == null ? "" : poolname ) + ": " + lKey
      );

    lKey = "maxIdle";
    lMaxIdle =
      ConfigurationProperties.parseInt
      (
        configurationProperties.get2( JdbcConnectionPoolFactory.class, ( poolname == null ? "" : poolname + "." ) + lKey ),
        -1,
        log4j,
        ( poolname == null ? "" : poolname ) + ": " + lKey
      );

    lKey = "exhaustedWaitMax";
    lExhaustedWaitMax =
      ConfigurationProperties.parseInt
      (
        configurationProperties.get2( JdbcConnectionPoolFactory.class, ( poolname == null ? "" : poolname + "." ) + lKey ),
        -1,
        log4j,
        ( poolname == null ? "" : poolname ) + ": " + lKey
      );

    // A missing setting means GROW: the pool makes a new connection beyond maxActive instead of
    // failing or blocking.
    lKey = "whenExhaustedAction";
    {
      String lWhenExhaustedActionDescription =
        configurationProperties.get2( JdbcConnectionPoolFactory.class, ( poolname == null ? "" : poolname + "." ) + lKey );

      if ( lWhenExhaustedActionDescription == null )
      {
        lWhenExhaustedActionDescription = "GROW";
      }

      if (  lWhenExhaustedActionDescription.equalsIgnoreCase( "BLOCK" ) )
      {
        lWhenExhaustedAction = BaseObjectPool.WHEN_EXHAUSTED_BLOCK;
      }
      else if (  lWhenExhaustedActionDescription.equalsIgnoreCase( "FAIL" ) )
      {
        lWhenExhaustedAction = BaseObjectPool.WHEN_EXHAUSTED_FAIL;
      }
      else if (  lWhenExhaustedActionDescription.equalsIgnoreCase( "GROW" ) )
      {
        lMaxActive = -1;
      }

      if ( log4j.isDebugEnabled() ) log4j.debug( ( poolname == null ? "" : poolname ) + ": " + lKey + " = " + lWhenExhaustedActionDescription );
    }
    
    StackObjectPool lObjectPool = new StackObjectPool( jdbcConnectionPoolFactory );

    lObjectPool.setMaxActive( lMaxActive );
    lObjectPool.setMaxIdle( lMaxIdle );
    // Every borrow runs validateObject, which both checks the connection and resets its ReadOnly
    // and AutoCommit flags.
    lObjectPool.setTestOnBorrow( true );
    lObjectPool.setWhenExhaustedAction( lWhenExhaustedAction );
    lObjectPool.setMaxWait( lExhaustedWaitMax );

    // Reads the same keys as the constructor, but via get2 with the class object rather than its
    // name.
    lObjectPool.setName( poolname );

    // Callers receive the wrapper, not the StackObjectPool itself.
    return( new JdbcConnectionPoolWrapper( lObjectPool ) );
  }

/**
 * Create a new generic ObjectPool by poolname only.
 * This is convenience method. It is identical to calling
 * createConnectionPool( poolname, configurationProperties ) where
 * configurationProperties is ConfigurationProperties.get().
 */

  public static JdbcConnectionPool createConnectionPool
  (
    String poolname
  )
  {
    return( createConnectionPool( poolname, (String) null ) );
  }

  /**
   * Returns the pool cached in storage under poolname, creating and caching one on first use; null
   * is a valid key in a HashMap.
   */
  public static JdbcConnectionPool getConnectionPool
  (
    Map<String, JdbcConnectionPool> storage,
    String poolname,
    String applicationname
  )
  {
    JdbcConnectionPool lObjectPool = null;

    // Always true, so the lookup in storage always runs.
    if ( lObjectPool == null )
    {
      // Lookup and insert are separate calls, so two threads missing at once can each create a
      // pool and the later put replaces the earlier one.
      lObjectPool = storage.get( poolname );
    }

    if ( lObjectPool != null )
    {
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": JdbcConnectionPool found" );
      }
    }
    else
    {
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": Creating new JdbcConnectionPool" );
      }
      
      lObjectPool = createConnectionPool( poolname, applicationname );
      
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": JdbcConnectionPool created" );
      }

      storage.put( poolname, lObjectPool );
    }

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( ( poolname == null ? "" : poolname ) + ": Using JdbcConnectionPool " + lObjectPool.hashCode() );
    }

    return( lObjectPool );
  }

  public static JdbcConnectionPool getConnectionPool
  (
    Map<String, JdbcConnectionPool> storage,
    String poolname,
    ConfigurationProperties configurationProperties
  )
  {
    JdbcConnectionPool lObjectPool = storage.get( poolname );

    if ( lObjectPool != null )
    {
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": JdbcConnectionPool found" );
      }
    }
    else
    {
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": Creating new JdbcConnectionPool" );
      }
      
      lObjectPool = createConnectionPool( poolname, configurationProperties );
      
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": JdbcConnectionPool created" );
      }

      storage.put( poolname, lObjectPool );
    }

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( ( poolname == null ? "" : poolname ) + ": Using JdbcConnectionPool " + lObjectPool.hashCode() );
    }

    return( lObjectPool );
  }

  public static JdbcConnectionPool getConnectionPool
  (
    Map<String, JdbcConnectionPool> storage,
    String poolname
  )
  {
    return( getConnectionPool( storage, poolname, (String) null ) );
  }

  public static JdbcConnectionPool getConnectionPool
  (
    String poolname,
    String applicationname
  )
  {
    // Logged without an isDebugEnabled guard, so the message string is built on every call.
    log4j.debug( "cJdbcConnectionPools size" + cJdbcConnectionPools.size() + ", object: " + cJdbcConnectionPools );
    
    return( getConnectionPool( cJdbcConnectionPools, poolname, applicationname ) );
  }

  public static JdbcConnectionPool getConnectionPool
  (
    String poolname,
    ConfigurationProperties configurationProperties
  )
  {
    log4j.debug( "cJdbcConnectionPools size" + cJdbcConnectionPools.size() + ", object: " + cJdbcConnectionPools );

    return( getConnectionPool( cJdbcConnectionPools, poolname, configurationProperties ) );
  }

  /**
   * Synchronized per call only; a get followed by a put is not atomic.
   */
  public static Map<String, JdbcConnectionPool> cJdbcConnectionPools = Collections.synchronizedMap( new HashMap<String, JdbcConnectionPool>() ); 

  public static JdbcConnectionPool getConnectionPool
  (
    String poolname
  )
  {
    return( getConnectionPool( poolname, (String) null ) );
  }
}
