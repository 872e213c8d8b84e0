/*
 * Installs the handler, registers a listener that throws ahead of one that records, then raises
 * one exception through the event queue and one on a new plain thread; the test passes once both
 * messages are recorded.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Uncaught exceptions, on the EDT and elsewhere, reach the listeners, also past a failing one */
public class EDTExceptionHandlerTest {

	@Test
	public void uncaughtExceptionsReachTheListeners() throws Exception {
		// A thread-safe list, because the recording listener runs both for the event-queue failure
		// and for the plain thread's failure.
		final List<String> lMessages = new CopyOnWriteArrayList<String>();
		final CountDownLatch lLatch = new CountDownLatch(2);
		EDTExceptionHandler.install();
		EDTExceptionHandler.addThrowableListener(t -> {
			throw new IllegalStateException("listener fails");
		});
		EDTExceptionHandler.addThrowableListener(t -> {
			lMessages.add(t.getMessage());
			lLatch.countDown();
			return false;
		});
		EventQueue.invokeLater(() -> {
			throw new IllegalStateException("on the EDT");
		});
		new Thread(() -> {
			throw new IllegalArgumentException("elsewhere");
		}).start();
		// Five seconds bound the wait for both countdowns.
		assertTrue(lLatch.await(5, TimeUnit.SECONDS));
		assertEquals(2, lMessages.size());
		assertTrue(lMessages.contains("on the EDT"));
		assertTrue(lMessages.contains("elsewhere"));
	}
}
