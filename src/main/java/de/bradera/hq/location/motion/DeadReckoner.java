package de.bradera.hq.location.motion;

import de.bradera.hq.location.LocationData;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * Decides when a moving location must be published. It keeps the last published state and moves
 * it on with the {@link Motion} that the receivers extrapolate with; as long as that stays close
 * to the actual state, the receivers see the location where it is and nothing needs sending.
 */
public class DeadReckoner {

	/**
	 * The largest distance, in world units, between the extrapolated and the actual place. The
	 * view's speeds reach 0.12 units per ms and its default scale shows 0.1 pixel per unit.
	 */
	private static final float MAX_DISTANCE = 1f;

	/**
	 * The cosine of the largest angle, 0.02 rad, between the extrapolated and the actual heading.
	 */
	private static final double MIN_COS = Math.cos(0.02);

	/**
	 * The state is published at least this often in ms, so that a receiver that joins later
	 * learns of a location at rest.
	 */
	private static final long PERIOD = 1000;

	private final Motion mMotion;
	private final LocationData mPublished = new LocationData();
	private boolean mHasPublished = false;
	private long mLastPublish;

	private final Vector3f mPlace = new Vector3f();
	private final Vector3f mActualPlace = new Vector3f();

	public DeadReckoner(Motion motion) {
		mMotion = motion;
	}

	/**
	 * @param actual the state at <code>time</code>
	 * @param dt the ms since the previous call
	 * @return 0 if nothing needs publishing, else the mask of the parts to publish; then
	 *    <code>actual</code> is kept as the published state
	 */
	public int eval(LocationData actual, long time, long dt) {
		if (mHasPublished) {
			mMotion.move(mPublished, time, dt);
			if (time - mLastPublish < PERIOD && isClose(actual)) {
				return 0;
			}
		}
		mPublished.set(actual, LocationData.ALL);
		mPublished.setTimeStamp(time);
		mLastPublish = time;
		mHasPublished = true;
		return LocationData.ALL;
	}

	private boolean isClose(LocationData actual) {
		Matrix4f published = mPublished.position();
		Matrix4f position = actual.position();
		published.get(mPlace);
		position.get(mActualPlace);
		mPlace.sub(mActualPlace);

		// The trace of P^T·A, the sum of the products of their elements, is 1 + 2·cos of the angle
		// that turns the one rotation into the other.
		double trace = 0;
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				trace += published.getElement(i, j) * position.getElement(i, j);
			}
		}
		return mPlace.length() <= MAX_DISTANCE && (trace - 1) / 2 >= MIN_COS;
	}
}
