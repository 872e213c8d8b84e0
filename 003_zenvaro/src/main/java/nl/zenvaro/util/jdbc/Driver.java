/*
 * Registers a JDBC driver that claims URLs of the form
 * jdbc:log4j:[logger|[prefix|]]driver-class#real-url. connect parses the part between the prefix
 * and the first '#', loads the named driver class, and obtains a real connection for the rest of
 * the URL through DriverManager. It returns that connection wrapped by the logging Connection,
 * with the parsed prefix and logger. The class registers itself with DriverManager when it is
 * loaded.
 */
package nl.zenvaro.util.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import nl.zenvaro.util.ConfigurationProperties;
import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.JdbcUtil;
import nl.zenvaro.util.StringUtil;

import org.apache.log4j.Logger;

public class Driver implements java.sql.Driver
{
	public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";
	public static Logger log4j = Logger.getLogger(Driver.class.getName());
	public static final String PREFIX = "jdbc:log4j:";
	static
	{
		// Loading this class, for instance with Class.forName, is enough to make it available to
		// DriverManager.
		register();
	}
	public Driver()
	{
	}
	// -------------------------------------------------------------------------
	public static void register()
	{
		try
		{
			if (log4j.isDebugEnabled())
				log4j.debug("registering driver with the DriverManager");
			java.sql.DriverManager.registerDriver(new Driver());
		}
		catch (SQLException ex)
		{
			throw new RuntimeException("JDBC driver can't be registered: " + ex);
		}
	}

	// -------------------------------------------------------------------------
	@Override
	public java.sql.Connection connect(String pUrl, java.util.Properties info)
		throws SQLException
	{
if (log4j.isDebugEnabled()) log4j.debug("Connect " + pUrl);
		// Returning null for a URL that is not its own lets DriverManager try the other registered
		// drivers.
		if (!pUrl.startsWith(PREFIX))
		{
if (log4j.isDebugEnabled()) log4j.debug("Prefix does not match, this driver cannot connect: " + pUrl);
			return null;
		}
		// Only the first '#' splits the URL, so the real URL may contain '#' but the token part
		// may not.
		int lIndexOfSeparator = pUrl.indexOf('#');
		if (lIndexOfSeparator < 0)
		{
if (log4j.isDebugEnabled()) log4j.debug("Separator missing");
			return null;
		}
		String lUrl = pUrl.substring(lIndexOfSeparator+1);
if (log4j.isDebugEnabled()) log4j.debug("lUrl = " + lUrl);
		String lTokenString = pUrl.substring(PREFIX.length(), lIndexOfSeparator);
if (log4j.isDebugEnabled()) log4j.debug("lTokenString = " + lTokenString);
		// The tokens are split on '|', and the last token is always the driver class.
		// "my.log|app|a.b.Drv#jdbc:x:db" gives logger my.log, prefix app and driver a.b.Drv;
		// "my.log|a.b.Drv#..." gives only a logger; a single token gives neither a logger nor a
		// prefix.
		String[] lTokens = StringUtil.tokenizeDelimitedToArray(lTokenString, "|");
		String lLog4jClass = lTokens.length > 1 ? lTokens[0] : null;
if (log4j.isDebugEnabled()) log4j.debug("lLog4jClass = " + lLog4jClass);
		String lPrefix = lTokens.length > 2 ? lTokens[1] : null;
if (log4j.isDebugEnabled()) log4j.debug("lPrefix = " + lPrefix);
		String lDriver = lTokens[lTokens.length - 1];
if (log4j.isDebugEnabled()) log4j.debug("lDriver = " + lDriver);
		Logger lLog4j = null;
		if (lLog4jClass != null)
		{
			lLog4j = Logger.getLogger(lLog4jClass);
		}
		try
		{
if (log4j.isDebugEnabled()) log4j.debug("loading driver: " + lDriver);
			// Loading the class lets the real driver register itself, so DriverManager can resolve
			// the inner URL. This driver returns null for that URL, so the lookup does not come
			// back here.
			Class.forName(lDriver);
if (log4j.isDebugEnabled()) log4j.debug("creating connection: " + lUrl);
			java.sql.Connection lConnection = DriverManager.getConnection(lUrl, info);
if (log4j.isDebugEnabled()) log4j.debug("created connection #" + lConnection.hashCode());
			lConnection = nl.zenvaro.util.jdbc.Connection.wrap(lConnection, lPrefix, lLog4j);
			return lConnection;
		}
		catch(java.lang.ClassNotFoundException e)
		{
			throw new SQLException("Actual driver class not found: " + e.getMessage());
		}
	}

	// -------------------------------------------------------------------------
	@Override
	public boolean acceptsURL(String pUrl)
		throws SQLException
	{
		// Only the prefix is checked here; connect additionally needs a '#' and returns null
		// without one.
		if (!pUrl.startsWith(PREFIX))
		{
if (log4j.isDebugEnabled()) log4j.debug("Prefix does not match, this driver cannot connect: " + pUrl);
			return false;
		}
if (log4j.isDebugEnabled()) log4j.debug("acceptsURL " + pUrl);
		return true;
	}

	// -------------------------------------------------------------------------
	@Override
	public java.sql.DriverPropertyInfo[] getPropertyInfo(String pUrl, java.util.Properties pInfo)
		throws SQLException
	{
		return null;
	}

	@Override
	public int getMajorVersion()
	{
		// Reads the digits between "$Revision: " and the first dot, which gives 1 for "$Revision:
		// 1.2 $".
		return Integer.parseInt(SOURCECODE_VERSION.substring(
			"$Revision: ".length(),
			SOURCECODE_VERSION.indexOf(".", "$Revision: ".length())));
	}

	@Override
	public int getMinorVersion()
	{
		// Reads the digits between that dot and the next space, which gives 2 for "$Revision: 1.2
		// $".
		return Integer.parseInt(SOURCECODE_VERSION.substring(
			SOURCECODE_VERSION.indexOf(".", "$Revision: ".length()) + 1,
			SOURCECODE_VERSION.indexOf(" ", "$Revision: ".length())));
	}

	@Override
	public boolean jdbcCompliant()
	{
		return true;
	}

	// -------------------------------------------------------------------------
	public static void main(String pArgs[])
	{
		// Reads a JDBC URL from configuration, connects through DriverManager, prints the row
		// count of one query and closes the connection. Any throwable is printed rather than
		// propagated.
		try
		{
			ConfigurationProperties lConfigurationProperties = new ConfigurationProperties();
			String lJdbcUrl = lConfigurationProperties.get2(Driver.class, "JdbcUrl");
			System.out.println("lJdbcUrl = " + lJdbcUrl);
			java.sql.Connection lConnection = DriverManager.getConnection(
				lJdbcUrl, "DEMOUTIL", "<password>");
			System.out.println("resultsize = " + JdbcUtil.queryAsList(
				lConnection, "select USR from \"DEMOUTIL.USERS\"").size());
			JdbcUtil.close(lConnection);
		}
		catch(Throwable t)
		{
			System.out.println(ExceptionUtil.describe(t));
		}
		System.out.println("done");
	}

	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
