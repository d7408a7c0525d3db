package de.bradera.hq.location;

import de.bradera.hq.identity.Identifyable;
import de.bradera.hq.identity.Identity;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * A located thing, known by its identity, holding one {@link LocationData}. An update runs from
 * {@link #startUpdate(Object)} through {@link #setData(LocationData, int)} to
 * {@link #finishUpdate(long)}; readers, which may run on other threads, see the data of the last
 * finished update only.
 */
public class Location implements Identifyable {

	private final Identity mIdentity;
	private final Locations mLocations;
	private final LocationData mData = new LocationData();

	/**
	 * The parts set since startUpdate, named by mWhat; finishUpdate moves them into mData.
	 */
	private final LocationData mUpdate = new LocationData();
	private int mWhat = 0;
	private Object mInitiator;

	Location(Identity id, Locations locations) {
		mIdentity = id;
		mLocations = locations;
	}

	public Identity getIdentity() {
		return mIdentity;
	}

	/**
	 * Copies all parts and the timestamp into <code>data</code>.
	 */
	public synchronized void getData(LocationData data) {
		data.set(mData, LocationData.ALL);
		data.setTimeStamp(mData.getTimeStamp());
	}

	public synchronized long getTimeStamp() {
		return mData.getTimeStamp();
	}

	public synchronized void getPosition(Matrix4f position) {
		position.set(mData.position());
	}

	public synchronized void getVelocity(Vector3f velocity) {
		velocity.set(mData.velocity());
	}

	public synchronized void getAcceleration(Vector3f acceleration) {
		acceleration.set(mData.acceleration());
	}

	public synchronized void getSpin(Vector3f spin) {
		spin.set(mData.spin());
	}

	/**
	 * @param initiator who makes the update; the listeners are told of it
	 */
	public synchronized void startUpdate(Object initiator) {
		mInitiator = initiator;
		mWhat = 0;
	}

	/**
	 * Takes the parts of <code>data</code> that the mask <code>what</code> names.
	 */
	public synchronized void setData(LocationData data, int what) {
		mUpdate.set(data, what);
		mWhat |= what;
	}

	/**
	 * Stores the parts set since startUpdate stamped with <code>time</code>, then tells the
	 * listeners of the {@link Locations}.
	 */
	public void finishUpdate(long time) {
		Object initiator;
		synchronized (this) {
			mData.set(mUpdate, mWhat);
			mData.setTimeStamp(time);
			initiator = mInitiator;
		}
		mLocations.notifyChanged(this, initiator);
	}
}
