package de.bradera.hq.location;

import de.bradera.hq.identity.Identity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All known {@link Location}s by identity, and the listeners told of their creation and change.
 * Locations are created and changed from different threads, so listeners are called from a copy
 * of the list.
 */
public class Locations {

	private final HashMap mLocations = new HashMap();
	private final ArrayList mListeners = new ArrayList();

	/**
	 * @param initiator who creates the location; the listeners are told of it
	 */
	public Location createLocation(Identity id, Object initiator) {
		Location location = new Location(id, this);
		synchronized (this) {
			mLocations.put(id, location);
		}
		Object[] listeners = getListeners();
		for (int i=0; i<listeners.length; i++) {
			((LocationsListener) listeners[i]).created(location, initiator);
		}
		return location;
	}

	/**
	 * @return the location of this identity, or <code>null</code> if there is none
	 */
	public synchronized Location getLocation(Identity id) {
		return (Location) mLocations.get(id);
	}

	public synchronized void addListener(LocationsListener listener) {
		mListeners.add(listener);
	}

	void notifyChanged(Location location, Object initiator) {
		Object[] listeners = getListeners();
		for (int i=0; i<listeners.length; i++) {
			((LocationsListener) listeners[i]).changed(location, initiator);
		}
	}

	private synchronized Object[] getListeners() {
		return mListeners.toArray();
	}
}
