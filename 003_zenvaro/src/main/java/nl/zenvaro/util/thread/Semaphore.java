package nl.zenvaro.util.thread;

import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * A counting semaphore on this object's monitor. The count is the number of permits still free.
 */
public class Semaphore
{
    // ** Static attributes **
    /** Code version */
    public static final String SOURCECODE_VERSION =
        "$Revision: 1.2 $";

    /** The log4j Logger */
    static Logger log4j =
        Logger.getLogger(Semaphore.class.getName());

    private int iCount;

    /** Construct a semaphore with given initial value. */
    public Semaphore(int n)
    { iCount = n; }

    /**
     * Create a Semaphore with optional initial value and optional early
     * exiting strategy.
     *
     * Note that because the parent-child relationships of runnables and
     * their threads is blurred, early exiting may not be very safe.
     *
     * @param n
     * @param exitOnStopFlag whether to exit or wait on setting of the
     * stop-flag of the parent thread
     */
    public Semaphore(int n, boolean exitOnStopFlag)
    { iCount = n; iExitOnStopFlag = exitOnStopFlag; }
    private boolean iExitOnStopFlag = false;

    public void setName(String Name)
    { this.iName = Name; }
    /**
     * Without a name, the hash code is used so that log lines still tell semaphores apart.
     */
    public String getName()
    { return ((iName!=null)?iName:(""+hashCode())); }
    private String iName = null;

    /**
     * Acquire 1 permit, block until possible
     *
     * @see #acquire(boolean) acquire(blocking)
     *
     */
    public synchronized
    void acquire()
    {
        acquire(true);
    }

    /**
     * Acquire 1 permit, nonblocking
     *
     * @see #acquire(boolean) acquire(blocking)
     *
     */
    public synchronized
    boolean aquireNonBlocking()
    {
        return acquire(false);
    }
    /**
     * Acquire 1 permit, operating in blocking or non-blocking mode.
     *
     * Acquires 1 permit if one is available, otherwise behaves
     * according to argument.
     *
     * @param blocking whether to wait for acquisition or not
     * @return whether a permit is acquired.
     */
    private
    synchronized boolean acquire(boolean blocking)
    {
        if (log4j.isDebugEnabled())
        { log4j.debug("Thread "+Thread.currentThread().getName()+
                      " acquiring semaphore "+
                      getName()); }
        // The count is rechecked after every wakeup, because the permit that caused a notify may
        // already have been taken by another thread.
        while (iCount == 0)
        {
            try
            {
                if (!blocking)
                { return false; }

                // An interrupt is swallowed and the loop simply waits again. Only the stop flag
                // below can end a blocking wait early.
                wait();
            }
            catch (InterruptedException e) { }
            // The stop flag is seen only after a wakeup, and leaving here takes no permit.
            if (iExitOnStopFlag && ThreadUtil.getStopFlag())
            {
                if (log4j.isDebugEnabled())
                { log4j.debug("Thread "+Thread.currentThread().getName()+
                              " is set to stop, exiting semaphore "+
                              getName()); }

                if (iCount > 0)
                { notify(); }
                return false;
            }
        }
        iCount--;
        if (log4j.isDebugEnabled())
        { log4j.debug("Thread "+Thread.currentThread().getName()+
                      " acquired semaphore "+
                      getName()); }
        return true;
    }

    /** Release 1 permit, increment the count of this Semaphore. */
    public synchronized
    void release()
    {
        iCount++;
        // One permit added wakes at most one waiter.
        notify();
    }

    /**
     * Return the number of permits held
     *
     * @return the number of permits held
     */
    public synchronized
    int getValue()
    { return iCount; }
}
