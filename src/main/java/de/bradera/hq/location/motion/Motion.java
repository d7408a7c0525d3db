package de.bradera.hq.location.motion;

import de.bradera.hq.location.LocationData;

/**
 * A rule that moves a {@link LocationData} on in time.
 */
public interface Motion {

	/**
	 * Advances <code>data</code> by <code>dt</code> milliseconds and stamps it with
	 * <code>time</code>.
	 */
	public void move(LocationData data, long time, long dt);
}
