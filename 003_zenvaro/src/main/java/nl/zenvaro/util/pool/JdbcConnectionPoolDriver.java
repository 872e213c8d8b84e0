package nl.zenvaro.util.pool;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import nl.zenvaro.util.ConfigurationProperties;
import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.JdbcUtil;

import org.apache.log4j.Logger;

/**
 * A {@link Driver} implementation that makes use of the Pool mechanism of {@link ObjectPool}.
 * <p>
 * The pools are obtained through the {@link JdbcConnectionPoolFactory}. It offers pooled {@link Connection}
 * objects to applications.
 * </p>
 */
public class JdbcConnectionPoolDriver implements Driver {
	/** Version number */
	public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";
	
	/* variables */
	
	/** Logger reference */
	public static Logger log4j = Logger.getLogger(JdbcConnectionPoolDriver.class.getName());
	
	/* constructors */
	
	/**
	 * Static block that registers the driver, so that you can let the PoolingLayer serve out connections knowing that
	 * they are from a pool.
	 * <p>
	 * Note that you should create these connections only using {@link DriverManager} with a URL appropriate for this
	 * driver, otherwise you'll get back the "plain" JDBC connections that are <code>close</code>d once they should be
	 * returned to the pool!
	 * 
	 */
	static {
		register();
	}
	
	/**
	 * Register the driver with the {@link DriverManager}.
	 */
	public static void register() {
		try {
			if (log4j.isDebugEnabled()) {
				log4j.debug("registering driver with the DriverManager");
			}
			// A new instance is registered on each call, so calling register() again adds a second
			// entry to DriverManager.
			DriverManager.registerDriver(new JdbcConnectionPoolDriver());
		} catch (SQLException ex) {
			throw new RuntimeException("JDBC driver can't be registered: " + ex);
		}
	}
	
	/* methods */
	
	/**
	 * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
	 */
	@Override
	public synchronized java.sql.Connection connect(String url, Properties info) throws SQLException {
		if (log4j.isDebugEnabled()) {
			log4j.debug("Connect " + url);
		}
		// Returning null for a foreign URL is what DriverManager expects, so it can try the next
		// driver.
		if (!url.startsWith(iPrefix)) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("This URL was offered but is not for me (prefix is wrong): " + url);
			}
			return null;
		}
		// Everything after "jdbc:pool:" is the pool name, for example "jdbc:pool:main" gives
		// "main".
		String lPoolName = url.substring(iPrefix.length());
		if (log4j.isDebugEnabled()) {
			log4j.debug("lPoolName = " + lPoolName);
		}
		if (log4j.isDebugEnabled()) {
			log4j.debug("Fetching pool");
		}
		// The pool is not checked for null before borrowing.
		ObjectPool lConnectionObjectPool = JdbcConnectionPoolFactory.getConnectionPool(lPoolName);
		if (log4j.isDebugEnabled()) {
			log4j.debug("Borrowing connection from pool");
		}
		Connection lConnection = (Connection) lConnectionObjectPool.borrowObject();
		if (log4j.isDebugEnabled()) {
			log4j.debug("Wrapping the connection in a close-is-return-to-pool connection");
		}
		// The wrapper makes close() return the connection to this pool instead of closing it.
		lConnection = PooledJdbcConnection.wrap(lConnection, lConnectionObjectPool);
		return lConnection;
	}
	
	/**
	 * @see java.sql.Driver#acceptsURL(java.lang.String)
	 */
	@Override
	public boolean acceptsURL(String url) throws SQLException {
		if (log4j.isDebugEnabled()) {
			log4j.debug("acceptsURL " + url);
		}
		if (!url.startsWith(iPrefix)) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("Prefix wrong, this driver cannot connect: " + url);
			}
			return false;
		}
		return true;
	}
	
	String iPrefix = "jdbc:pool:";
	
	/**
	 * @see java.sql.Driver#getPropertyInfo(java.lang.String, java.util.Properties)
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return null;
	}
	
	/**
	 * Return the version information in $Revision: 1.2 $.
	 * 
	 * @see java.sql.Driver#getMajorVersion()
	 */
	@Override
	public int getMajorVersion() {
		// Index 11 is just past "$Revision: "; for "$Revision: 1.2 $" the text up to the first
		// dot, "1", is the major version.
		return Integer.parseInt(SOURCECODE_VERSION.substring(11, SOURCECODE_VERSION.indexOf(".", 11)));
	}
	
	/**
	 * Return the version information in $Revision: 1.2 $.
	 * 
	 * @see java.sql.Driver#getMinorVersion()
	 */
	@Override
	public int getMinorVersion() {
		// The text between the dot and the next space, "2", is the minor version.
		return Integer.parseInt(SOURCECODE_VERSION.substring(SOURCECODE_VERSION.indexOf(".", 11) + 1, SOURCECODE_VERSION.indexOf(" ", 11)));
	}
	
	/**
	 * @see java.sql.Driver#jdbcCompliant()
	 */
	@Override
	public boolean jdbcCompliant() {
		return true;
	}
	
	/* utility methods */
	
	/**
	 * Main routine that can be used for testing purposes only.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		//
		// Main routine for testing purposes only
		//
		try {
			ConfigurationProperties lConfigurationProperties = new ConfigurationProperties();
			String lJdbcUrl = lConfigurationProperties.get2(JdbcConnectionPoolDriver.class, "JdbcUrl");
			System.out.println("lJdbcUrl = " + lJdbcUrl);
			Connection lConnection = DriverManager.getConnection(lJdbcUrl, "dummy", "dummy");
			System.out.println("resultsize = " + (JdbcUtil.queryAsList(lConnection, "select USR from \"TBEEUTIL.USERS\"")).size());
			JdbcUtil.close(lConnection);
			lConnection = DriverManager.getConnection(lJdbcUrl, "dummy", "dummy");
			JdbcUtil.close(lConnection);
		} catch (Throwable t) {
			System.out.println(ExceptionUtil.describe(t));
		}
		System.out.println("done");
	}
	
	/**
	 * Standard required method.
	 *
	 * @see java.sql.Driver#getParentLogger()
	 */
	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
	
}
