package de.bradera.hq.location;

/**
 * Is told by {@link Locations} of each created and each changed {@link Location}, together with
 * the initiator that made the change.
 */
public interface LocationsListener {

	public void created(Location location, Object initiator);

	public void changed(Location location, Object initiator);
}
