package de.bradera.time;

/**
 * The time source of the activities, in milliseconds.
 */
public class Clock {

	/**
	 * @return the system time in milliseconds
	 */
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
