package nl.zenvaro.util.debug;

/**
 * Utility class to report time since last call to tick...() on standard out.
 */
public class QuickIntervalTimer {

	/** Time of the previous tick */
	long t = System.currentTimeMillis();

	/** Number of ticks */
	int tickCount = 0;

	/**
	 * Write current interval to console, use previous tick() as start-interval
	 */
	public void tickToConsole() {
		// The counter is read and then incremented, so the first call prints 0 and each call after
		// it prints one more.
		tickToConsole("!!! " + tickCount++ + " ");
	}

	/**
	 * Write current interval to console, use previous tick() as start-interval
	 */
	public void tickToConsole(String aText) {
		long t2 = System.currentTimeMillis();
     	System.out.print("!!! ");
     	System.out.print(t2 - t);
		System.out.print(" -- ");
		System.out.println(aText);
		// Resetting the start here makes each printed value the time since the previous tick, not
		// since the timer was created.
		t = t2;
	}

}
