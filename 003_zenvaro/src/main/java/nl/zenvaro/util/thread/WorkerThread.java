/*
 * Runs queued Runnable objects one at a time, oldest first, on a single daemon thread. Each add
 * appends to a synchronized list and releases one permit on a counting Semaphore, so the permit
 * count tracks the number of queued items; run blocks on that semaphore, removes the list head and
 * executes it. A Throwable from a task is rethrown on a fresh ThrowThread, so the worker keeps
 * going. In override mode each add first discards everything still queued. Names given through
 * add(String, Runnable) feed getActivityDescription.
 */
package nl.zenvaro.util.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * A helper to execute multiple runnables on the same thread
 *
 */
public class WorkerThread
    extends Thread
{
    // ** Static attributes **
    /** Code version */
    public static final String SOURCECODE_VERSION =
        "$Revision: 1.4 $";

    /** The log4j Logger */
    static Logger log4j =
        Logger.getLogger(WorkerThread.class.getName());


    public WorkerThread()
    {
        // Prefixes "Worker" to the default thread name and names the semaphore after the thread,
        // so both appear in debug logs; daemon status keeps an idle worker from holding the JVM
        // open.
        setName("Worker"+super.getName());
        iSemaphore.setName(getName());
        this.setDaemon(true);
    }
    public WorkerThread(String name)
    {
        super(name);
        iSemaphore.setName(getName());
        this.setDaemon(true);
    }

    /**
     * Create a workerthread and start it.
     *
     * @return the thread
     */
    public static WorkerThread createAndStart()
    { return createAndStart(false); }

    /**
     * Create a workerthread and start it.
     *
     * @param override use override mode like {@link #setOverride(boolean)}
     * @return the thread
     */
    public static WorkerThread createAndStart(boolean override)
    { return createAndStart(null, override); }
    /**
     * Create a workerthread and start it.
     *
     * @param name the name of the thread
     * @param override use override mode like {@link #setOverride(boolean)}
     * @return the thread
     */
    public static WorkerThread createAndStart(String name, boolean override)
    {
        // A null name selects the constructor that keeps the default-based name.
        WorkerThread lWorkerThread =
            ((name != null)
             ?
             new WorkerThread(name)
             :
             new WorkerThread())
            ;

        // Runnables added before start are not lost either, because each one's permit waits in the
        // semaphore.
        lWorkerThread.setOverride(override);
        lWorkerThread.start();
        return lWorkerThread;
    }

    public void setOverride(boolean override)
    { this.iOverride = override; }
    public boolean getOverride()
    { return this.iOverride; }
    private boolean iOverride = false;

    /**
     * Add a runnable to execute if the thread is free, or add it to
     * the queue.
     *
     * @param r
     */
    public synchronized
    void add(Runnable r)
    {
        // Each successful non-blocking acquire takes one permit and drops the oldest queued
        // runnable, so list size and permit count stay equal; with three queued, three are removed
        // and the task already running is left alone.
        if (getOverride())
        {
            if (log4j.isDebugEnabled())
            { log4j.debug(getName()+" is set to override, clearing queue."); }

            // remove the queued runnables one by one, together with their permits
            while (iSemaphore.aquireNonBlocking())
            { iRunnables.remove(0); }
        }

        // The item is appended before its permit is released, so run never removes from an empty
        // list.
        iRunnables.add(r);
        iSemaphore.release();
        if (log4j.isDebugEnabled())
        { log4j.debug(getName()+" added runnable "+r+
                      ", semaphore value is "+
                      iSemaphore.getValue()); }
    }
    /**
     * Synchronized because isBusy reads it without holding this object's lock.
     */
    private List<Runnable> iRunnables =
        Collections.synchronizedList(new ArrayList<Runnable>());

    public synchronized
    void add(String name, Runnable r)
    {
        // WeakHashMap keys drop out once a runnable is no longer reachable elsewhere, so names
        // need no cleanup.
        iIds.put(r, name);
        add(r);
    }
    private Map<Runnable,String>
    iIds = new WeakHashMap<Runnable,String>();

    public synchronized
    String getActivityDescription(String prefix)
    {
        StringBuilder lStringBuilder = new StringBuilder();
        // Queued runnables are listed first, oldest first, then the one running now; each line is
        // prefix plus its name or "<unknown>".
        for (Runnable lRunnable : iRunnables)
        {
            String lDescription = iIds.get(lRunnable);
            lStringBuilder.append(prefix);
            lStringBuilder.append((lDescription != null)?lDescription:"<unknown>");
            lStringBuilder.append("\n");
        }
        if (iRunnable != null)
        {
            String lDescription = iIds.get(iRunnable);
            lStringBuilder.append(prefix);
            lStringBuilder.append((lDescription != null)?lDescription:"<unknown>");
            lStringBuilder.append("\n");
        }

        return lStringBuilder.toString();
    }

    public String getActivityDescription()
    { return getActivityDescription(""); }

    /**
     * Starts at zero so run blocks until the first add.
     */
    private Semaphore iSemaphore = new Semaphore(0);

    @Override
    public void run()
    {
        do
        {
            if (log4j.isDebugEnabled())
            { log4j.debug(getName()+" is acquiring semaphore"); }
            iSemaphore.acquire();

            // Checked only after a permit arrives, so a stop takes effect on the next wake-up and
            // that permit's runnable stays queued.
            if (ThreadUtil.getStopFlag())
            {
                if (log4j.isDebugEnabled())
                { log4j.debug(getName()+" is set to stop"); }

                return;
            }

            // Removing under this lock keeps it from interleaving with override clearing in add.
            synchronized (this)
            { iRunnable = iRunnables.remove(0); }

            if (log4j.isDebugEnabled())
            { log4j.debug(getName()+" is going the execute runnable "+
                          iRunnable); }
            try
            { iRunnable.run(); }
            catch (final Throwable t)
            {
                if (log4j.isDebugEnabled())
                { log4j.debug(getName()+" executing "+iRunnable+
                              " has caught a throwable and is passing it up "+t);
                }

                // The throwable is wrapped in a RuntimeException and thrown on its own thread, so
                // it surfaces as an uncaught exception there while this loop continues.
                new ThrowThread(t).start();
            }
            finally
            { iRunnable = null; }
        }
        while (!ThreadUtil.getStopFlag());

        if (log4j.isDebugEnabled())
        { log4j.debug(getName()+" is set to stop"); }
    }
    /**
     * The runnable executing now, null between tasks; read by isBusy and getActivityDescription.
     */
    Runnable iRunnable = null;

    /**
     * Thread that throws a runtime exception
     *
     */
    private class ThrowThread
        extends Thread
    {
        /** The exception to rethrow. */
        RuntimeException iException = null;
        public ThrowThread(final RuntimeException t) { iException = t; }
        public ThrowThread(final Throwable t)
        { this(new RuntimeException(t)); }
        /**
         * Rethrows the exception on this thread
         */
        @Override
        public void run()
        {
            // Ends this thread through the uncaught-exception path.
            throw iException;
        }
    }

    public boolean isBusy()
    {
        if (iRunnables.size() > 0)
        { return true; }
        if (iRunnable != null)
        { return true; }
        return false;
    }

    /**
     * With override on and these sleeps, the first task runs until about 1000 ms; the add at 600
     * ms drops the still-queued second task and the add at 900 ms drops TestRunnable2, so the
     * fourth runs next.
     */
    public static void main(String[] args)
    {
        WorkerThread lWorkerThread = new WorkerThread();
        System.out.println("0. busy "+lWorkerThread.isBusy());
        lWorkerThread.setOverride(true);

        lWorkerThread.add(new TestRunnable());
        lWorkerThread.start();
        ThreadUtil.sleep(300);
        lWorkerThread.add(new TestRunnable());
        System.out.println("1. busy "+lWorkerThread.isBusy());
        ThreadUtil.sleep(300);
        lWorkerThread.add(new TestRunnable2());
        ThreadUtil.sleep(300);
        lWorkerThread.add(new TestRunnable());

        ThreadUtil.sleep(2000);

        System.out.println("n. busy "+lWorkerThread.isBusy());

        System.out.println("main done");
    }
    private static class TestRunnable
        implements Runnable
    {
        public void run()
        {
            try
            {
                System.out.println("runnable running "+hashCode());
                Thread.sleep(1000);
                System.out.println("runnable done "+hashCode());
            }
            catch (Exception e)
            { e.printStackTrace(); }
        }
    }
    /**
     * Throws a RuntimeException after its sleep, which run passes to a ThrowThread whenever it
     * executes.
     */
    private static class TestRunnable2
        implements Runnable
    {
        public void run()
        {
            try
            {
                System.out.println("runnable running "+hashCode());
                Thread.sleep(1000);
                throw new RuntimeException("dummy exception "+hashCode());
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                return;
            }
        }
    }
}
