package nl.zenvaro.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

public class ThreadUtil
{
   public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";

   static Logger log4j = Logger.getLogger(ThreadUtil.class.getName());

   /**
    * Return the inverse of the stop flag of the current thread
    *
    * @return true if the current thread may continue
    */
   public static boolean mayContinue()
   {
      return !mustStop();
   }

   /**
    * Return the boolean value of the stop flag of the current thread
    *
    * @return value of the stop flag of the current thread
    */
   public static boolean mustStop()
   {
      return getStopFlag();
   }

   /**
    * Return the boolean value of the stop flag of the current thread
    *
    * @return value of the stop flag of the current thread
    */
   public static boolean getStopFlag()
   {
      return getStopFlag(Thread.currentThread());
   }

   /**
    * Set the stop flag of the current thread
    *
    * @param pStop Value of the stop flag of the current thread
    */
   public static void setStopFlag(boolean pStop)
   {
      setStopFlag(Thread.currentThread(), pStop);
   }

   /**
    * Store the stop flag for the given runnable
    */
   private static final Map cStopFlags = Collections.synchronizedMap(new WeakHashMap());

   public static boolean getStopFlag(Runnable pRunnable)
   {
      // Returns false for a null runnable or an unknown one, so a flag never set reads as "may
      // continue".
      if(pRunnable == null || cStopFlags == null)
      {
         return false;
      }
      Boolean lBoolean = (Boolean)cStopFlags.get(pRunnable);
      return (lBoolean == null ? false : lBoolean.booleanValue());
   }

   public static void setStopFlag(Runnable pRunnable, boolean pStop)
   {
      if(pRunnable == null)
      {
         return;
      }
      // The map holds keys weakly, so an entry goes away once the thread or runnable is no longer
      // reachable elsewhere; the caller never has to clear it.
      cStopFlags.put(pRunnable, new Boolean(pStop));
   }

   /**
    * Per-runnable key/value stores, keyed weakly like the stop flags so a finished thread's store
    * can be collected.
    */
   private static final Map cThreadStore = Collections.synchronizedMap(new WeakHashMap());

   /**
    * The per-runnable map is a plain HashMap; every access to it goes through these
    * class-synchronized methods, which keeps it consistent across threads.
    */
   public synchronized static void store(Runnable runnable, String key, Object value)
   {
      Map lStore = (Map)cThreadStore.get(runnable);
      if(lStore == null)
      {
         lStore = new HashMap();
         // Only the first put for a runnable is logged, when its store is created.
         if(log4j.isDebugEnabled())
         {
            log4j.debug("Threadstore put " + key + " @ " + runnable + " = " + value);
         }
         cThreadStore.put(runnable, lStore);
      }
      lStore.put(key, value);
   }

   public synchronized static void store(String key, Object value)
   {
      store(Thread.currentThread(), key, value);
   }

   public synchronized static Object get(Runnable runnable, String key)
   {
      Map lStore = (Map)cThreadStore.get(runnable);
      if(lStore == null)
      {
         return null;
      }
      Object lValue = lStore.get(key);
      if(log4j.isDebugEnabled())
      {
         log4j.debug("Threadstore get " + key + " @ " + runnable + " = " + lValue);
      }
      return lValue;
   }

   public synchronized static Object get(String key)
   {
      return get(Thread.currentThread(), key);
   }

   /**
    * Returns null both when the key was absent and when the runnable has no store yet.
    */
   public synchronized static Object remove(Runnable runnable, String key)
   {
      Map lStore = (Map)cThreadStore.get(runnable);
      if(lStore == null)
      {
         return null;
      }
      return lStore.remove(key);
   }

   public synchronized static Object remove(String key)
   {
      return remove(Thread.currentThread(), key);
   }

   /**
    * Same scheme as the thread store, keyed weakly by thread group instead of by runnable.
    */
   private static final Map cThreadGroupStore = Collections.synchronizedMap(new WeakHashMap());

   public synchronized static void store(ThreadGroup threadGroup, String key, Object value)
   {
      Map lStore = (Map)cThreadGroupStore.get(threadGroup);
      if(lStore == null)
      {
         lStore = new HashMap();
         cThreadGroupStore.put(threadGroup, lStore);
      }
      lStore.put(key, value);
   }

   public synchronized static Object get(ThreadGroup threadGroup, String key)
   {
      Map lStore = (Map)cThreadGroupStore.get(threadGroup);
      if(lStore == null)
      {
         return null;
      }
      return lStore.get(key);
   }

   public synchronized static void remove(ThreadGroup threadGroup, String key)
   {
      Map lStore = (Map)cThreadGroupStore.get(threadGroup);
      if(lStore == null)
      {
         return;
      }
      lStore.remove(key);
   }

   /**
    * Sleep the current thread. Don't throw an InterruptedException.
    *
    * @param milliseconds Number of milliseconds to sleep
    */
   public static void sleep(int milliseconds)
   {
      sleep((long)milliseconds);
   }

   /**
    * Sleep the current thread. Don't throw an InterruptedException.
    *
    * @param milliseconds Number of milliseconds to sleep
    */
   public static void sleep(long milliseconds)
   {
      try
      {
         //sleep now
         Thread.sleep(milliseconds);
      } catch(InterruptedException ie)
      {
         //ignore
      }
   }

   /**
    * Force the current thread to sleep the
    * number of milliseconds.
    *
    * @param sleeptime Number of milliseconds to sleep
    */
   public static void sleepForced(int sleeptime)
   {
      sleepForced((long)sleeptime);
   }

   /**
    * Keeps sleeping until the full time has passed by the wall clock, even across interrupts.
    * Example: 1000 ms asked, interrupted after 300, so it sleeps another 700.
    */
   public static void sleepForced(long sleeptime)
   {
      long lStartTime = System.currentTimeMillis();
      long lCurrentTime = System.currentTimeMillis();

      // A zero or negative sleeptime returns at once without sleeping.
      while(lCurrentTime - lStartTime < sleeptime)
      {
         try
         {
            //sleep now
            Thread.sleep(sleeptime - (lCurrentTime - lStartTime));
         } catch(InterruptedException ie)
         {
            //ignore
         }

         lCurrentTime = System.currentTimeMillis();
      }
   }

   /**
    * Wait for thread to finish. While waiting, the name of the
    * current thread is temporarily extended with a waiting notice.
    */
   public static void waitForThreadToFinish(Thread thread)
   {
      if(thread != null)
      {
         // Loops because an interrupt ends join early; the name is set and restored around each
         // join so it is never left with the notice.
         while(thread.isAlive())
         {
            String lName = Thread.currentThread().getName();
            Thread.currentThread().setName(lName + " [waiting for thread " + thread.hashCode() + " to finish]");

            try
            {
               // join(0) waits with no timeout.
               thread.join(0);
            }
            catch(InterruptedException ie)
            {
            }

            Thread.currentThread().setName(lName);
         }
      }
   }

   /**
    * Generate a stacktrace
    */
   public static String getStackTrace()
   {
      return ExceptionUtil.getStacktrace(new Throwable("for obtaining stacktrace"));
   }

   /**
    * Set the stop flag of the given thread and start a new thread that
    * waits for the original one to finish before running the new runnable.
    */
   public static Thread replaceThread(final Thread originalThread, String name, final Runnable newRunnable)
   {
      // Flags the old thread to stop; it only stops if its own code polls the flag. A null
      // original thread is ignored.
      setStopFlag(originalThread, true);

      Thread lNewThread = new Thread(name)
      {
         public void run()
         {
            waitForThreadToFinish(originalThread);

            // Skip if this thread was replaced in the meantime
            if(ThreadUtil.mustStop())
            {
               return;
            }

            newRunnable.run();
         }
      };

      lNewThread.start();

      return lNewThread;
   }

   public void runDelayed(final int milleseconds, final Runnable runnable)
   {
      new Thread(new Runnable()
      {
         public void run()
         {
            sleep(milleseconds);

            runnable.run();
         }
      }).start();
   }


   /**
    * Each replacement flags the previous thread. Only the second task polls the flag, so it ends
    * early, while the first runs its full 3 s sleep.
    */
   public static void main(String[] args)
   {
      Thread lThread = null;

      lThread = replaceThread(lThread, "force sleep 1", new Runnable()
      {
         public void run()
         {
            System.out.println(Thread.currentThread().getName() + " commences");
            ThreadUtil.sleep(3000);
            System.out.println(Thread.currentThread().getName() + " is done");
         }
      });

      lThread = replaceThread(lThread, "interruptable sleep 2", new Runnable()
      {
         public void run()
         {
            System.out.println(Thread.currentThread().getName() + " commences");

            // Sleeps in 100 ms steps so the stop flag is seen within about 100 ms instead of after
            // the full 3 s.
            for(int i = 0; i < 30 && !ThreadUtil.getStopFlag(); i++)
            {
               ThreadUtil.sleep(100);
            }

            System.out.println(Thread.currentThread().getName() + " is done");
         }
      });

      lThread = replaceThread(lThread, "force sleep 3", new Runnable()
      {
         public void run()
         {
            System.out.println(Thread.currentThread().getName() + " commences");
            ThreadUtil.sleep(3000);
            System.out.println(Thread.currentThread().getName() + " is done");
         }
      });
   }
}
