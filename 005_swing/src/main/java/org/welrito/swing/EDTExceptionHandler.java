/*
 * Sends every uncaught throwable of any thread to the registered listeners, and writes it to the
 * log unless every listener declines. Installing sets one shared instance as the JVM's default
 * uncaught exception handler. The listener list is copy-on-write, so listeners can be added from
 * any thread while a throwable is being handled.
 */
package org.welrito.swing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Catches the exceptions that nobody catches, on the event dispatch thread and on any other
 * thread, and hands them to the registered listeners.
 */
public class EDTExceptionHandler implements Thread.UncaughtExceptionHandler {
	static Logger log4j = Log4jUtil.createLogger();

	/** Told about every uncaught throwable */
	public interface ThrowableListener {
		/** @return true when the throwable should still be logged locally */
		boolean throwableThrown(Throwable t);
	}

	/** Installs the handler; calling it again changes nothing */
	public static synchronized void install() {
		if (Thread.getDefaultUncaughtExceptionHandler() == cInstance) return;
		// the event dispatch thread passes its uncaught exceptions to the default handler
		Thread.setDefaultUncaughtExceptionHandler(cInstance);
	}
	private static final EDTExceptionHandler cInstance = new EDTExceptionHandler();

	public static void addThrowableListener(ThrowableListener listener) {
		cThrowableListeners.add(listener);
	}
	private static final List<ThrowableListener> cThrowableListeners = new CopyOnWriteArrayList<ThrowableListener>();

	public void uncaughtException(Thread thread, Throwable throwable) {
		// With no listeners the throwable is always logged. Otherwise it is logged when at least
		// one listener returns true, or when a listener itself throws.
		boolean lLog = cThrowableListeners.isEmpty();
		for (ThrowableListener lThrowableListener : cThrowableListeners) {
			try {
				lLog |= lThrowableListener.throwableThrown(throwable);
			}
			catch (Throwable t) {
				log4j.error("ThrowableListener failed", t);
				lLog = true;
			}
		}
		if (lLog) log4j.error("Uncaught exception in thread " + thread.getName(), throwable);
	}
}
