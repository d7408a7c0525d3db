package de.bradera.hq.location;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * The state of a location at a time: its position (rotation = heading, translation = place),
 * velocity, acceleration and spin, in world units and milliseconds. The parts are live objects
 * that callers write into. The bit masks name parts for {@link Location#setData(LocationData, int)}.
 */
public class LocationData {

	public static final int POSITION = 1;
	public static final int VELOCITY = 2;
	public static final int ACCELERATION = 4;
	public static final int SPIN = 8;
	public static final int ALL = POSITION | VELOCITY | ACCELERATION | SPIN;

	private final Matrix4f mPosition = new Matrix4f();
	private final Vector3f mVelocity = new Vector3f();
	private final Vector3f mAcceleration = new Vector3f();
	private final Vector3f mSpin = new Vector3f();
	private long mTimeStamp = 0;

	/**
	 * Starts at rest at the origin, facing -Z.
	 */
	public LocationData() {
		mPosition.setIdentity();
	}

	public Matrix4f position() {
		return mPosition;
	}

	public Vector3f velocity() {
		return mVelocity;
	}

	public Vector3f acceleration() {
		return mAcceleration;
	}

	public Vector3f spin() {
		return mSpin;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(long time) {
		mTimeStamp = time;
	}

	/**
	 * Copies the parts of <code>src</code> that the mask <code>what</code> names; the timestamp
	 * stays.
	 */
	public void set(LocationData src, int what) {
		if (0 != (what & POSITION)) {
			mPosition.set(src.mPosition);
		}
		if (0 != (what & VELOCITY)) {
			mVelocity.set(src.mVelocity);
		}
		if (0 != (what & ACCELERATION)) {
			mAcceleration.set(src.mAcceleration);
		}
		if (0 != (what & SPIN)) {
			mSpin.set(src.mSpin);
		}
	}
}
