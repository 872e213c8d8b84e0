package nl.zenvaro.util.pool;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * Servlet context listener that runs the periodic maintenance of the registered pools and closes them when the
 * context is destroyed.
 */
public class BaseObjectPoolListener implements ServletContextListener {
	/** Logger reference */
	private Logger log4j = Logger.getLogger(BaseObjectPool.class.getName());
	
	/**
	 * Thread to perform periodic maintenance on the pool.
	 */
	private static class MaintenanceThread extends Thread {
		/** Logger reference */
		private Logger log = null;
		
		/**
		 * Set the logger for this thread.
		 * 
		 * @param logger Logger
		 */
		public void setLogger(Logger logger) {
			this.log = logger;
		}
		
		/**
		 * Creates a new instance.
		 */
		public MaintenanceThread() {
			// Daemon, so this thread alone never keeps the JVM from exiting.
			setDaemon(true);
		}
		
		/**
		 * Every now and then performs maintenance on the pools.
		 */
		@Override
		public void run() {
			// Loops until ThreadUtil reports the stop flag; the flag is only seen after the
			// current sleep ends, so stopping can take up to one full MAINTENANCE_PERIOD.
			while (! ThreadUtil.mustStop()) {
				ThreadUtil.sleep(MAINTENANCE_PERIOD);
				//
				// When the time is there, execute the maintenance for each
				// of the pools.
				//
				if (cPools != null) {
					// Iterates a copy taken while holding the list's lock, so a pool registering or
					// being removed concurrently does not disturb the iteration.
					List<Reference<ObjectPool>> lSnapshot;
					synchronized (cPools) {
						lSnapshot = new ArrayList<Reference<ObjectPool>>(cPools);
					}
					Iterator lIter = lSnapshot.iterator();
					while (lIter.hasNext()) {
						WeakReference<BaseObjectPool> lWeakReference = (WeakReference) lIter.next();
						// Cleared references are only logged here and never removed; closePools()
						// is where dead entries are pruned.
						if (lWeakReference.get() == null) {
							//
							// This reference apparently is not needed anymore
							//
							log.debug("should remove!");
						} else {
							// get() is read a second time, so the pool can be collected between
							// the null check and this line.
							BaseObjectPool lBaseObjectPool = lWeakReference.get();
							lBaseObjectPool.maintenance();
						}
					}
				}
			}
		}
	}//MaintenanceThread
	
	/** The maintenance thread */
	Thread iMaintenanceThread = new MaintenanceThread();
	
	/** The period of maintenance thread workload */
	public static final int MAINTENANCE_PERIOD = 1 * 5 * 1000;
	
	/** The {@link BaseObjectPool} objects */
	public static List<Reference<ObjectPool>> cPools = Collections.synchronizedList(new ArrayList<Reference<ObjectPool>>());
	
	/**
	 * Implementation of ServletContextListener interface - stops the maintenance thread and closes the pools
	 * 
	 * @param pEvent The servlet context event
	 * 
	 * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent pEvent) {
		// Throwing and catching builds a stack trace showing who triggered the event; it is logged
		// at error level although gated on info.
		if (log4j.isInfoEnabled()) {
			try {
				throw new Exception("Tracking contextDestroyed");
			} catch (Exception e) {
				log4j.error("Tracking contextDestroyed", e);
			}
		}
		//
		// Stop the maintenance thread
		//
		ThreadUtil.setStopFlag(iMaintenanceThread, true);
		ThreadUtil.waitForThreadToFinish(iMaintenanceThread);
		closePools();
		//
		// Clean up references
		//
		iMaintenanceThread = null;
	}
	
	/**
	 * Winds the whole database pool mechanism down and closes all pools.
	 */
	private void closePools() {
		if (cPools != null) {
			//
			// Now close down all the pools
			//
			Iterator lIter = cPools.iterator();
			while (lIter.hasNext()) {
				WeakReference<ObjectPool> lWeakReference = (WeakReference) lIter.next();
				if (lWeakReference.get() == null) {
					//
					// This reference apparently is not needed anymore, so remove it from the queue
					//
					lIter.remove();
				} else {
					BaseObjectPool lBaseObjectPool = (BaseObjectPool) lWeakReference.get();
					// Switched to synchronized mode before close(), presumably so close does not
					// race other callers of the pool.
					lBaseObjectPool.setSynchronized(true);
					lBaseObjectPool.close();
				}
			}//while
			
		}//if
		
		    // Only drivers whose class loader is the context class loader are deregistered, so
		    // drivers loaded by the container or another webapp stay registered.
		    ClassLoader cl = Thread.currentThread().getContextClassLoader();
		    Enumeration<Driver> drivers = DriverManager.getDrivers();
		    while (drivers.hasMoreElements()) {
		      Driver driver = drivers.nextElement();
		      if (driver.getClass().getClassLoader() == cl) {
		        // This driver was registered by the webapp's ClassLoader, so deregister it:
		        try {
		          log4j.info("Deregistering JDBC driver " + driver);
		          DriverManager.deregisterDriver(driver);  
		        } catch (SQLException ex) {
		        	log4j.error("Error deregistering JDBC driver " + driver, ex);          
		        }
		      } else {
		        // driver was not registered by the webapp's ClassLoader
		    	  log4j.debug("Not deregistering JDBC driver " + driver + " as it does not belong to this webapp's ClassLoader");
		      }
		    }		

	}
	
	/**
	 * Start the maintenance thread.
	 * 
	 * @param pEvent The ServletContentEvent
	 * 
	 * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
	 */
	public void contextInitialized(ServletContextEvent pEvent) {
		if (log4j.isInfoEnabled()) {
			try {
				throw new Exception("Tracking contextInitialized");
			} catch (Exception e) {
				log4j.error("Tracking contextInitialized", e);
			}
		}
		((MaintenanceThread) iMaintenanceThread).setLogger(log4j);
		iMaintenanceThread.setName(BaseObjectPool.class.getName() + "-Maintenance");
		iMaintenanceThread.setPriority(Thread.MIN_PRIORITY);
		// start() may only be called once per Thread object; a second contextInitialized on the
		// same listener would throw IllegalThreadStateException.
		iMaintenanceThread.start();
	}
	
	/**
	 * Get the {@link ObjectPool} that has the indicated name.
	 * 
	 * @param pName The name of the pool.
	 * @return The requested {@link ObjectPool} if there is such a pool; <code>null</code> otherwise.
	 */
	public static BaseObjectPool getPool(String pName) {
		BaseObjectPool lPool = null;
		
		// Null or empty names never match any pool.
		if ((pName == null) || (pName.isEmpty())) {
			return null;
		}
		if (cPools != null) {
			//
			// Search for the pool that has to fit the search criterium
			//
			Iterator lIter = cPools.iterator();
			while (lIter.hasNext()) {
				WeakReference<BaseObjectPool> lWeakReference = (WeakReference) lIter.next();
				if (lWeakReference.get() != null) {
					BaseObjectPool lBaseObjectPool = lWeakReference.get();
					// The first live pool with an equal name wins; pools with a null name are
					// skipped.
					if ((lBaseObjectPool.getName() != null) && (lBaseObjectPool.getName().equals(pName))) {
						lPool = lBaseObjectPool;
						break;
					}
				}//if
			}//while
			
		}
		
		return lPool;
	}
	
}
