package bingo.util;

/**
 * A timer kept by the TimerManager in a list sorted by deadline. When the deadline has passed the
 * manager sets isExpired and calls alarm(); a periodic timer is then registered again interval
 * milliseconds later, any other timer is removed.
 */
public abstract class Timer {
	/** Time in milliseconds (System.currentTimeMillis) at which alarm() is due. */
	long deadline;
	/** Period in milliseconds of a periodic timer. */
	long interval;
	/** Set by the manager once the deadline has passed. */
	boolean isExpired = false;
	/** Whether the timer fires again every interval milliseconds. */
	boolean periodic;
	/** Neighbours in the manager's list. */
	Timer next, prev;

	/**
	 * @param interval period in milliseconds
	 * @param periodic true if the timer fires again after each alarm
	 */
	public Timer(long interval, boolean periodic) {
		// deadline is not set here, and isExpired starts false. For a periodic timer, interval is
		// also the distance between alarms.
		this.interval = interval;
		this.periodic = periodic;
	}

	/**
	 * Called by the TimerManager thread when the deadline has passed.
	 */
	public abstract void alarm();
}
