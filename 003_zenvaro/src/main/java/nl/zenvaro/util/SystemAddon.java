package nl.zenvaro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 *
 * Additional System methods
 */
public class SystemAddon
{
    /**
     * Versioning info, to be filled in with the revision information when the
     * class (file) is checked in.
     */
    public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";
    static Logger cLog4J = Logger.getLogger( SystemAddon.class.getName() );

    /**
     * Returns the system properties. System properties are overloaded with
     * properties which can be set in a system properties file:
     * <java.home>/system.properties or, if that does not exist, a
     * system.properties located via the ResourceLoader. If such a properties
     * file exists, its properties will be added to the value of
     * <code>System.getProperties()</code>. If a key already exists, its value
     * will be overwritten.
     *
     * @return This list of system properties and the additional properties
     * described in the introduction of this method.
     */
    public static java.util.Properties getProperties()
    {
        // This is the live System properties object, so loaded file values change global JVM
        // properties for every caller.
        java.util.Properties lProperties = System.getProperties();

        try
        {
            // The file under java.home takes priority; the resource lookup is used only when that
            // file does not exist.
            String lFileName = System.getProperty( "java.home" ) + File.separator + "system.properties";
            File lFile = new File( lFileName );

            if (lFile.exists())
            {
                if (true == cLog4J.isDebugEnabled())
                {
                    cLog4J.debug( "loading additional system properties from primary location '" + lFileName + "'" );
                }

                FileInputStream lFileInputStream = new FileInputStream( lFile );
                lProperties.load( lFileInputStream );
                // The stream is not closed when load throws; the IOException is only logged below.
                lFileInputStream.close();
            }
            else
            {
                if (true == cLog4J.isDebugEnabled())
                {
                    cLog4J.debug( "additional system properties file does not exist, looking in other places" );
                }

                URL lUrl = ResourceLoader.getResource( "system.properties" );
                if (null != lUrl)
                {
                    if (true == cLog4J.isDebugEnabled())
                    {
                        cLog4J.debug( "loading additional system properties from secondary location '" + lUrl + "'" );
                    }

                    InputStream lInputStream = null;

                    try
                    {
                        lInputStream = lUrl.openStream();

                        lProperties.load( lInputStream );
                    }
                    finally
                    {
                        if (null != lInputStream)
                        {
                            lInputStream.close();
                        }
                    }
                }
                else if (true == cLog4J.isDebugEnabled())
                {
                    cLog4J.debug( "additional system properties file not found" );
                }
            }
        }
        catch (IOException lException)
        {
            cLog4J.error( "Could not read additional system property file", lException );
        }

        // system.name
        // Sometimes in server-applications we need to know on which system we are running.
        // In order to facilate this, we implement the system name in a number of ways:
        if (lProperties.get( "system.name" ) == null && SystemUtil.isWindows())
        {
            String lSystemName = System.getenv("COMPUTERNAME");
            if( cLog4J.isDebugEnabled() )
            {
                cLog4J.debug( "ENVVAR 'COMPUTERNAME' = " + lSystemName );
            }
            if( (lSystemName!=null) && (lSystemName.length()>0))
            {
                lProperties.put( "system.name", lSystemName);
            }
        }

        // If not set use the HOSTNAME environment variable
        if (lProperties.get( "system.name" ) == null)
        {
            String lSystemName = System.getenv("HOSTNAME");
            if( cLog4J.isDebugEnabled() )
            {
                cLog4J.debug( "ENVVAR 'HOSTNAME' = " + lSystemName );
            }
            if( (lSystemName!=null) && (lSystemName.length()>0))
            {
                lProperties.put( "system.name", lSystemName);
            }
        }

        // Finally fall back on the KP_SYSTEMNAME environment variable
        if (lProperties.get( "system.name" ) == null)
        {
            String lSystemName = System.getenv("KP_SYSTEMNAME");
            if( cLog4J.isDebugEnabled() )
            {
                cLog4J.debug( "ENVVAR 'KP_SYSTEMNAME' = " + lSystemName );
            }
            if( (lSystemName!=null) && (lSystemName.length()>0))
            {
                lProperties.put( "system.name", lSystemName);
            }
        }

        return lProperties;
    }


    /**
     * Get a system property.
     *
     * @param name the name of the property
     */
    public static String getProperty( String name )
    {
        // no need to synchronize this; Properties is thread-safe
        // (it extends Hashtable)
        return (String)getProperties().get( name );
    }

    public static void main( String[] args )
    {
        System.err.println( SystemAddon.getProperty( "system.name" ) );
    }
}
