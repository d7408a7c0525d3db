package de.bradera.hq.location.motion;

import de.bradera.hq.location.LocationData;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * Moves under constant acceleration and spin: the place by v·dt + ½·a·dt², the velocity by a·dt,
 * and the heading turned by spin·dt about the spin's axis, all in world axes.
 */
public class EulerMotion implements Motion {

	private final Vector3f mPlace = new Vector3f();
	private final AxisAngle4f mTurn = new AxisAngle4f();
	private final Matrix3f mTurnMatrix = new Matrix3f();
	private final Matrix3f mRotation = new Matrix3f();

	public void move(LocationData data, long time, long dt) {
		Matrix4f position = data.position();
		Vector3f spin = data.spin();

		position.get(mPlace);
		mPlace.scaleAdd(dt, data.velocity(), mPlace);
		mPlace.scaleAdd(0.5f * dt * dt, data.acceleration(), mPlace);
		position.setTranslation(mPlace);
		data.velocity().scaleAdd(dt, data.acceleration(), data.velocity());

		float angle = spin.length() * dt;
		if (0 != angle) {
			// A spin of (0, s, 0) turns a heading rotY(alpha) into rotY(alpha + s·dt).
			mTurn.set(spin.x, spin.y, spin.z, angle);
			mTurnMatrix.set(mTurn);
			position.getRotationScale(mRotation);
			mRotation.mul(mTurnMatrix, mRotation);
			position.setRotationScale(mRotation);
		}
		data.setTimeStamp(time);
	}
}
