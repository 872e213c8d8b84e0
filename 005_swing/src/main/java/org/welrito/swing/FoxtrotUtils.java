/*
 * Runs the callable on a new daemon thread and returns its result or rethrows its failure. When
 * the caller is the event dispatch thread, a secondary loop keeps dispatching events until the
 * worker exits it; other callers simply block on the future.
 */
package org.welrito.swing;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a callable on a thread of its own and waits for its result. On the EDT the events keep
 * being dispatched meanwhile (a secondary loop), so the screen stays alive and several waits may
 * be nested.
 */
public class FoxtrotUtils {

	public static <T> T invokeAndWaitConcurrent(Callable<T> aCallable) throws Exception {
		final FutureTask<T> lFutureTask = new FutureTask<T>(aCallable);
		final SecondaryLoop lSecondaryLoop = EventQueue.isDispatchThread() ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
		Thread lThread = new Thread(new Runnable() {
			public void run() {
				lFutureTask.run();
				// The worker thread ends the secondary loop, which lets enter return on the event
				// dispatch thread.
				if (lSecondaryLoop != null) lSecondaryLoop.exit();
			}
		}, "invokeAndWaitConcurrent");
		// a wait that never ends keeps no program alive
		lThread.setDaemon(true);
		lThread.start();
		if (lSecondaryLoop != null) lSecondaryLoop.enter();
		try {
			// The task has finished by now on the event dispatch thread; any other caller waits
			// here.
			return lFutureTask.get();
		}
		catch (ExecutionException e) {
			// The task's own Error or Exception is rethrown unwrapped, so callers catch the real
			// cause and not an ExecutionException.
			if (e.getCause() instanceof Error) throw (Error)e.getCause();
			throw (Exception)e.getCause();
		}
	}
}
