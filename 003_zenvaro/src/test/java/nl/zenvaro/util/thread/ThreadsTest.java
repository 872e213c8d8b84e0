/*
 * Tests the thread helpers: ThreadUtil.replaceThread, the WorkerThread queue, AnimatedTransition
 * chaining, and the package's SimpleDateFormat used from another thread. Results from other
 * threads go into CopyOnWriteArrayList. Joins and latch waits have timeouts, so a broken helper
 * fails the assertions instead of hanging the test.
 */
package nl.zenvaro.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.zenvaro.util.ThreadUtil;
import nl.zenvaro.util.text.SimpleDateFormat;

import org.junit.Test;

public class ThreadsTest {

    @Test
    public void replaceThreadStopsTheOldOneBeforeTheNewRuns() throws Exception {
        final List<String> lRuns = new CopyOnWriteArrayList<String>();
        // The old runnable loops until ThreadUtil.getStopFlag reports a stop. The test expects
        // replaceThread to stop lOld and wait for it before the new runnable runs, so "new" ends
        // up last and lOld is dead.
        Thread lOld = ThreadUtil.replaceThread(null, "old", new Runnable() {
            public void run() {
                while (!ThreadUtil.getStopFlag()) ThreadUtil.sleep(10);
                lRuns.add("old stopped");
            }
        });
        Thread lNew = ThreadUtil.replaceThread(lOld, "new", new Runnable() {
            public void run() {
                lRuns.add("new");
            }
        });
        lNew.join(5000);
        assertFalse(lOld.isAlive());
        assertEquals("new", lRuns.get(lRuns.size() - 1));
    }

    @Test
    public void workerRunsInOrderAndOverrideDropsTheQueued() throws Exception {
        final List<String> lRuns = new CopyOnWriteArrayList<String>();
        final CountDownLatch lStarted = new CountDownLatch(1), lRelease = new CountDownLatch(1), lDone = new CountDownLatch(1);
        WorkerThread lWorker = WorkerThread.createAndStart(true);
        lWorker.add(new Runnable() {
            public void run() {
                lStarted.countDown();
                try { lRelease.await(); } catch (InterruptedException e) { }
                lRuns.add("X");
            }
        });
        // Waiting for lStarted ensures X is already running, so the next two tasks queue behind it
        // instead of starting.
        lStarted.await();
        // Both tasks are queued while X blocks. Only Y may run and "dropped" is discarded, so
        // lDone reaches zero once.
        for (final String lName : new String[] { "dropped", "Y" }) {
            lWorker.add(new Runnable() {
                public void run() {
                    lRuns.add(lName);
                    lDone.countDown();
                }
            });
        }
        lRelease.countDown();
        assertTrue(lDone.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("X", "Y"), lRuns);
    }

    @Test
    public void appendTransitionContinuesWhereThePreviousStood() throws Exception {
        final List<Double> lValues = new CopyOnWriteArrayList<Double>();
        AnimatedTransition lFirst = AnimatedTransition.newTransition(null, new AnimatedTransition() {
            protected void progress(double v) { }
        }, 0, 1, 0.5, 0);
        AnimatedTransition lSecond = AnimatedTransition.appendTransition(lFirst, new AnimatedTransition() {
            protected void progress(double v) { lValues.add(v); }
        }, Double.MIN_VALUE, 2, 0.5, 0);
        lSecond.join(5000);
        assertEquals(1.0, lValues.get(0), 0.0);
    }

    @Test
    public void simpleDateFormatSettersReachEveryThread() throws Exception {
        final SimpleDateFormat lFormat = new SimpleDateFormat("yyyy");
        // The pattern is applied in this thread, and another thread must then read "MM" through
        // toPattern.
        lFormat.applyPattern("MM");
        final List<String> lPatterns = new CopyOnWriteArrayList<String>();
        Thread lThread = new Thread(() -> lPatterns.add(lFormat.toPattern()));
        lThread.start();
        lThread.join(5000);
        assertEquals(java.util.Arrays.asList("MM"), lPatterns);
    }
}
