package de.bradera.hq.objectbus;

import de.bradera.hq.identity.Identity;

/**
 * Registers {@link Broadcast#BROADCAST} at a {@link BusStation} for the given
 * protocol {@link Identity}, so that client {@link BusTicket}s of that protocol
 * are broadcast to all other connected clients.
 */
public class BroadcastServerListener {

	private final BusStation mStation;
	private final Identity mIdentity;

	public BroadcastServerListener(BusStation station, Identity protocolID) {
		mStation = station;
		mIdentity = protocolID;
		// The broadcast is registered as soon as the object exists, so no start call is needed.
		mStation.add(protocolID, Broadcast.BROADCAST);
	}

	/**
	 * Closes this <code>BroadcastServerListener</code>.
	 */
	public void close() {
		// Removes only this identity's registration of the shared BROADCAST instance.
		mStation.remove(mIdentity, Broadcast.BROADCAST);
	}

	public BusStation getBusStation() {
		return mStation;
	}
}
