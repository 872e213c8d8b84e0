package nl.zenvaro.util.pool;

import java.sql.Connection;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

/**
 * <p>
 * Wraps an Apache commons ObjectPool, keeps track of the objects it handed out
 * and supports a graceful shutdown.
 * </p>
 */
public class ApacheObjectPoolWrapper
                implements org.apache.commons.pool.ObjectPool {
    private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

    /**
     * @param pool the pool to wrap
     */
    public ApacheObjectPoolWrapper(org.apache.commons.pool.ObjectPool pool) {
        // With a null name, log lines carry no prefix.
        this(null, pool);
    }

    /**
     * @param name the name of this pool
     * @param pool the pool to wrap
     */
    public ApacheObjectPoolWrapper(String name,
                    org.apache.commons.pool.ObjectPool pool) {
        setName(name);
        setPool(pool);
    }

    /**
     * @return the wrapped pool
     */
    public org.apache.commons.pool.ObjectPool getPool() {
        return iPool;
    }

    protected void setPool(org.apache.commons.pool.ObjectPool value) {
        iPool = value;

        if (log4j.isDebugEnabled()) {
            log4j.debug("Pool=" + getPool());
        }
    }

    private org.apache.commons.pool.ObjectPool iPool = null;

    /**
     * <p>
     * The name of this pool.
     * </p>
     * 
     * @return the name of this pool
     */
    public String getName() {
        return iName;
    }

    protected void setName(String value) {
        iName = value;

        if (log4j.isDebugEnabled()) {
            log4j.debug("Name=" + getName());
        }
    }

    private String iName = null;

    /**
     * Returns the name of this pool, or "" if it is unset.
     * 
     * @return the name description of this pool
     */
    public String getNameDescription() {
        // For example, the name "db" gives "db: ", which prefixes every debug line.
        return getName() == null
                        ? ""
                        : getName() + ": ";
    }

    public Object borrowObject() {
        // After shutdown no new objects are handed out, but objects already borrowed can still be
        // returned.
        if (iShutdown) {
            throw new IllegalStateException("Pool is shutting down");
        }

        try {
            Object lObject = getPool().borrowObject();
            if (log4j.isDebugEnabled()) {
                log4j.debug(getNameDescription() + "borrowObject=" + lObject);
            }
            // Only the key matters; the value is always null. Weak keys mean a borrowed object
            // that is dropped and collected without being returned no longer counts as handed out.
            // Lookups use the object's equals and hashCode.
            synchronized (iHandedOutObjects) {
                iHandedOutObjects.put(lObject, null);
            }
            return lObject;
        }
        catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged. Checked exceptions from the wrapped pool
            // are wrapped so callers need not declare them. The other delegating methods follow
            // the same pattern.
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private WeakHashMap iHandedOutObjects = new WeakHashMap();

    public void clear() throws UnsupportedOperationException {
        try {
            if (log4j.isDebugEnabled()) {
                log4j.debug(getNameDescription() + "clear");
            }
            getPool().clear();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        try {
            if (log4j.isDebugEnabled()) {
                log4j.debug(getNameDescription() + "close");
            }
            getPool().close();
            iShutdown = false;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getNumActive() throws UnsupportedOperationException {
        try {
            int i = getPool().getNumActive();
            if (log4j.isDebugEnabled()) {
                log4j.debug(getNameDescription() + "getNumActive=" + i);
            }
            return i;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getNumIdle() throws UnsupportedOperationException {
        try {
            int i = getPool().getNumIdle();
            if (log4j.isDebugEnabled()) {
                log4j.debug(getNameDescription() + "getNumIdle=" + i);
            }
            return i;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param object the object to invalidate; null is ignored
     */
    public void invalidateObject(Object object) {
        // A null object is ignored and never reaches the wrapped pool.
        if (object == null) {
            return;
        }

        try {
            if (log4j.isDebugEnabled()) {
                log4j.debug(getNameDescription() + "invalidateObject=" + object);
            }
            getPool().invalidateObject(object);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void addObject() {
        if (iShutdown) {
            throw new IllegalStateException("Pool is shutting down");
        }

        try {
            if (log4j.isDebugEnabled()) {
                log4j.debug(getNameDescription() + "addObject");
            }
            getPool().addObject();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an object that was handed out by this pool. While shutting down,
     * the object is invalidated and the pool is closed once no objects are
     * active anymore.
     */
    public void returnObject(Object object) {
        if (object == null) {
            return;
        }

        try {
            // Rejects objects this wrapper never handed out. Because the entry is removed on the
            // first return, it also rejects an object that is returned twice.
            synchronized (iHandedOutObjects) {
                if (!iHandedOutObjects.containsKey(object)) {
                    throw new IllegalArgumentException("Object " + object + " was not handed out by this pool!");
                }

                iHandedOutObjects.remove(object);
            }
            if (log4j.isDebugEnabled()) {
                log4j.debug(getNameDescription() + "returnObject=" + object);
            }
            // During shutdown the object is invalidated below instead of going back to the
            // wrapped pool.
            if (!iShutdown) {
                getPool().returnObject(object);
            }

            if (iShutdown) {
                if (log4j.isDebugEnabled()) {
                    log4j.debug(getNameDescription() + "pool is shutting down, so invalidate the object");
                }
                invalidateObject(object);

                // The pool closes only once the wrapped pool reports no active objects. Every
                // return made during shutdown repeats this check, so the last one closes the pool.
                if (getNumActive() <= 0) {
                    if (log4j.isDebugEnabled()) {
                        log4j.debug(getNameDescription() + "all objects have been returned, close the pool");
                    }
                    close();
                }
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shutdown this pool. All objects that are currently being used will be
     * invalidated, so that attempts to return them will not return them to the
     * pool. After all objects have been returned, the pool will close.
     */
    public void shutdown() {
        if (log4j.isDebugEnabled()) {
            log4j.debug(getNameDescription() + "shutdown");
        }

        // Closing happens in returnObject, or here when nothing is borrowed.
        iShutdown = true;
        if (getNumActive() <= 0) {
            close();
        }
    }

    private boolean  iShutdown = false;

    static Logger log4j = Logger.getLogger(ApacheObjectPoolWrapper.class.getName());

    /**
     * <p>
     * Test program.
     * </p>
     * 
     * @param args not used
     */
    public static void main(String[] args) {
        ObjectPool lConnectionObjectPool = null;
        Connection lConnection = null;

        lConnectionObjectPool = JdbcConnectionPoolFactory.createConnectionPool("TEST");
        // Borrows one connection, shuts down, expects a second borrow to fail, returns the first
        // connection, and expects the next borrow to fail too.
        lConnection = (Connection) lConnectionObjectPool.borrowObject();

        lConnectionObjectPool.shutdown();

        try {
            // Expected to throw IllegalStateException because shutdown was called. lConnection
            // then still holds the first connection.
            lConnection = (Connection) lConnectionObjectPool.borrowObject();
        }
        catch (IllegalStateException e) {
            System.out.println("Exception caught: " + e.getMessage());
        }

        if (lConnection != null) {
            // This is the only active connection, so returning it reaches the close path.
            lConnectionObjectPool.returnObject(lConnection);
        }

        try {
            lConnection = (Connection) lConnectionObjectPool.borrowObject();
        }
        catch (IllegalStateException e) {
            System.out.println("Exception caught: " + e.getMessage());
        }

        System.out.println("done");
    }

    public void setFactory(org.apache.commons.pool.PoolableObjectFactory value)
                    throws IllegalStateException, UnsupportedOperationException {
        try {
            getPool().setFactory(value);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
