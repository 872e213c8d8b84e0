package nl.zenvaro.util.pool;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import nl.zenvaro.util.ConfigurationProperties;

import org.apache.log4j.Logger;

/**
 * Keeps one pool per poolname as a ServletContext attribute, so all sessions and requests of a web
 * application share it.
 */
public class JdbcConnectionPoolFactoryServletUtils
{
  private static final long serialVersionUID = 1L;

/**
 * CVS/RCS update revision. Format: $Revision: 1.2 $
 */

  public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

/**
 * Log4j Logger.
 */

  static Logger log4j = Logger.getLogger( JdbcConnectionPoolFactoryServletUtils.class.getName() );

/**
 * Get the JdbcConnectionPool registered for this poolname on ServletContext.
 * If no JdbcConnectionPool is found, a new one is created and registered on ServletContext.
 * This method searches the ServletContext attribute named
 * JdbcConnectionPoolFactoryServletUtils.class.getName() + "." + poolname
 * and if not found, creates a new JdbcConnectionPool based on poolname and configuration properties, and sets it 
 * in that ServletContext under the same attribute name.
 * @param poolname - e.g. database name.
 * @param configurationProperties - the configuration settings for the connection pool.
 */

  public static ObjectPool getConnectionPool
  (
    ServletContext context,
    String poolname,
    ConfigurationProperties configurationProperties
  )
  {
    // Attribute name is the class name plus "." and the poolname, or the bare class name when
    // poolname is null, e.g. "...JdbcConnectionPoolFactoryServletUtils.crm".
    String lAttributeName = JdbcConnectionPoolFactoryServletUtils.class.getName() + ( poolname == null ? "" : "." + poolname );

    ObjectPool lObjectPool = null;

    if ( lObjectPool == null )
    {
      // Both overloads use the same attribute name, so a pool created from configuration
      // properties is later returned for an application-name call and vice versa.
      lObjectPool = (ObjectPool) context.getAttribute( lAttributeName );
    }

    // Check and set are separate, so concurrent first requests may each build a pool; the last
    // setAttribute wins.
    if ( lObjectPool != null )
    {
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": JdbcConnectionPool found under " + lAttributeName );
      }
    }
    else
    {
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": Creating new JdbcConnectionPool" );
      }
      
      lObjectPool = JdbcConnectionPoolFactory.createConnectionPool( poolname, configurationProperties );
      
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": JdbcConnectionPool created and stored in application context under " + lAttributeName );
      }

      context.setAttribute( lAttributeName, lObjectPool );
    }

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( ( poolname == null ? "" : poolname ) + ": Using JdbcConnectionPool " + lObjectPool.hashCode() );
    }

    return( lObjectPool );
  }

/**
 * Get the JdbcConnectionPool registered for this poolname on ServletContext.
 * If no JdbcConnectionPool is found, a new one is created and registered on ServletContext.
 * This method searches the ServletContext attribute named
 * JdbcConnectionPoolFactoryServletUtils.class.getName() + "." + poolname
 * and if not found, creates a new JdbcConnectionPool based on poolname and application name, and sets it 
 * in that ServletContext under the same attribute name.
 * @param poolname - e.g. database name.
 * @param applicationname - name of the application read with ConfigurationProperties( applicationname ). If null, this parameter is ignored.
 */

  public static ObjectPool getConnectionPool
  (
    ServletContext context,
    String poolname,
    String applicationname
  )
  {
    String lAttributeName = JdbcConnectionPoolFactoryServletUtils.class.getName() + ( poolname == null ? "" : "." + poolname );

    ObjectPool lObjectPool = null;

    if ( lObjectPool == null )
    {
      lObjectPool = (ObjectPool) context.getAttribute( lAttributeName );
    }

    if ( lObjectPool != null )
    {
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": JdbcConnectionPool found under " + lAttributeName );
      }
    }
    else
    {
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": Creating new JdbcConnectionPool" );
      }
      
      lObjectPool = JdbcConnectionPoolFactory.createConnectionPool( poolname, applicationname );
      
      if ( log4j.isDebugEnabled() )
      {
        log4j.debug( ( poolname == null ? "" : poolname ) + ": JdbcConnectionPool created and stored in application context under " + lAttributeName );
      }

      context.setAttribute( lAttributeName, lObjectPool );
    }

    if ( log4j.isDebugEnabled() )
    {
      log4j.debug( ( poolname == null ? "" : poolname ) + ": Using JdbcConnectionPool " + lObjectPool.hashCode() );
    }

    return( lObjectPool );
  }

/**
 * Get the JdbcConnectionPool registered for this poolname on ServletContext.
 * If no JdbcConnectionPool is found, a new one is created and registered on ServletContext.
 * This is convenience method. It is identical to calling
 * JdbcConnectionPoolFactoryServletUtils.getConnectionPool( context, poolname, (String) null );
 * @param poolname - e.g. database name.
 */

  public static ObjectPool getConnectionPool
  (
    ServletContext context,
    String poolname
  )
  {
    return
    (
      getConnectionPool
      (
        context,
        poolname,
        (String) null
      )
    );
  }

/**
 * Get the JdbcConnectionPool registered for this poolname on the ServletContext for the specified HttpSession.
 * If no JdbcConnectionPool is found, a new one is created and registered on ServletContext.
 * @param session - the HttpSession which is in a ServletContext for which the JdbcConnectionPool is
 * to be found.
 * @param poolname - e.g. database name.
 * @param applicationname - name of the application read with ConfigurationProperties( applicationname ). If null, this parameter is ignored.
 */

  public static ObjectPool getConnectionPool
  (
    HttpSession session,
    String poolname,
    String applicationname
  )
  {
    return
    (
      getConnectionPool
      (
        session.getServletContext(),
        poolname,
        applicationname
      )
    );
  }

/**
 * Get the JdbcConnectionPool registered for this poolname on the ServletContext for the specified HttpSession.
 * If no JdbcConnectionPool is found, a new one is created and registered on ServletContext.
 * This is convenience method. It is identical to calling
 * JdbcConnectionPoolFactoryServletUtils.getConnectionPool( session, poolname, (String) null );
 * @param session - the HttpSession which is in a ServletContext for which the JdbcConnectionPool is
 * to be found.
 * @param poolname - e.g. database name.
 */

  public static ObjectPool getConnectionPool
  (
    HttpSession session,
    String poolname
  )
  {
    // Resolves to the HttpSession overload with a null application name.
    return( getConnectionPool( session, poolname, null ) );
  }

/**
 * Get the JdbcConnectionPool registered for this poolname on the ServletContext for the specified HttpServletRequest.
 * If no JdbcConnectionPool is found, a new one is created and registered on ServletContext.
 * @param request - the HttpServletRequest which is in a ServletContext for which the JdbcConnectionPool is
 * to be found.
 * @param poolname - e.g. database name.
 * @param applicationname - name of the application read with ConfigurationProperties( applicationname ). If null, this parameter is ignored.
 */

  public static ObjectPool getConnectionPool
  (
    HttpServletRequest request,
    String poolname,
    String applicationname
  )
  {
    // getSession() creates a session if the request has none, as a side effect of fetching the
    // pool.
    return
    (
      getConnectionPool
      (
        request.getSession(),
        poolname,
        applicationname
      )
    );
  }

/**
 * Get the JdbcConnectionPool registered for this poolname on the ServletContext for the specified HttpServletRequest.
 * If no JdbcConnectionPool is found, a new one is created and registered on ServletContext.
 * This is convenience method. It is identical to calling
 * JdbcConnectionPoolFactoryServletUtils.getConnectionPool( request, poolname, (String) null );
 * @param request - the HttpServletRequest which is in a ServletContext for which the JdbcConnectionPool is
 * to be found.
 * @param poolname - e.g. database name.
 */

  public static ObjectPool getConnectionPool
  (
    HttpServletRequest request,
    String poolname
  )
  {
    return( getConnectionPool( request, poolname, null ) );
  }

/**
 * Get the JdbcConnectionPool registered for this poolname on the ServletContext for the specified HttpServletRequest.
 * If no JdbcConnectionPool is found, a new one is created and registered on ServletContext.
 * This is convenience method. It is identical to calling
 * JdbcConnectionPoolFactoryServletUtils.getConnectionPool( request, poolname, applicationname );
 * @param request - the HttpServletRequest which is in a ServletContext for which the JdbcConnectionPool is
 * to be found.
 * @param poolname - e.g. database name.
 * @param applicationname - name of the application read with ConfigurationProperties( applicationname ). If null, this parameter is ignored.
 * @param autocommit - currently ignored
 */

  public static ObjectPool getConnectionPool
  (
    HttpServletRequest request,
    String poolname,
    String applicationname,
    boolean autocommit
  )
  {
    ObjectPool lObjectPool = getConnectionPool( request, poolname, applicationname );

    return( lObjectPool );
  }

}
