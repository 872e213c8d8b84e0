/*
 * Runs everything inside one event dispatch task to show that invokeAndWaitConcurrent blocks its
 * caller while events keep flowing: a Swing timer keeps ticking, a queued event starts a nested
 * wait that completes, and a failing Callable's exception comes back out.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;

import org.junit.Test;

public class FoxtrotUtilsTest {

    @Test
    public void waitsOnTheEdtWhileEventsGoOnNestedAndRethrows() throws Exception {
        final AtomicInteger lTicks = new AtomicInteger();
        final Object[] lResults = new Object[3];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Timer lTimer = new Timer(50, e -> lTicks.incrementAndGet());
                lTimer.start();
                try {
                    // a nested wait, started by an event while the outer one waits
                    EventQueue.invokeLater(() -> {
                        try { lResults[1] = FoxtrotUtils.invokeAndWaitConcurrent(sleep(100, "inner")); } catch (Exception e) { lResults[1] = e; }
                    });
                    lResults[0] = FoxtrotUtils.invokeAndWaitConcurrent(sleep(300, "ok"));
                    FoxtrotUtils.invokeAndWaitConcurrent(() -> { throw new IllegalStateException("x"); });
                }
                catch (Exception e) {
                    lResults[2] = e;
                }
                lTimer.stop();
            }
        });
        assertEquals("ok", lResults[0]);
        assertEquals("inner", lResults[1]);
        // The cast shows the exception arrives as the original IllegalStateException, not wrapped.
        assertEquals("x", ((IllegalStateException)lResults[2]).getMessage());
        // A 300 ms wait allows about six 50 ms ticks; requiring three leaves room for scheduling.
        assertTrue("the timer fired during the wait: " + lTicks.get(), lTicks.get() >= 3);
    }

    private static Callable<String> sleep(final long aMillis, final String aResult) {
        return () -> { Thread.sleep(aMillis); return aResult; };
    }
}
