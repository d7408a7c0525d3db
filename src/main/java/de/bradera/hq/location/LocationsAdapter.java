package de.bradera.hq.location;

/**
 * An implementation of {@link LocationsListener} which ignores all events.
 */
public class LocationsAdapter implements LocationsListener {

	public void created(Location location, Object initiator) {
	}

	public void changed(Location location, Object initiator) {
	}
}
