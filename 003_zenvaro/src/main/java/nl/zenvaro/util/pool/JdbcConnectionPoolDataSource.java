/*
 * Holds one shared log4j logger named after this class, for code that logs about pooled JDBC
 * connections.
 */
package nl.zenvaro.util.pool;

import org.apache.log4j.Logger;

/**
 * Holds the log category of the pooled JDBC connections.
 */
public class JdbcConnectionPoolDataSource {
    public static final Logger log4j = Logger.getLogger(JdbcConnectionPoolDataSource.class.getName());
}
