/*
 * Copies each arriving ticket of one protocol identity onto every other line of the station.
 */
package de.bradera.hq.location.server;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.objectbus.BroadcastServerListener;
import de.bradera.hq.objectbus.BusStation;

public class LocationsServer extends BroadcastServerListener  {

	public LocationsServer(BusStation station, Identity protocolID) {
		// The superclass registers the broadcasting listener here; close() removes it.
		super(station, protocolID);
	}
}
