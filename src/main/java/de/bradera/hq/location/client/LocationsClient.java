package de.bradera.hq.location.client;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.location.Location;
import de.bradera.hq.location.LocationData;
import de.bradera.hq.location.Locations;
import de.bradera.hq.location.LocationsAdapter;
import de.bradera.hq.objectbus.BusLine;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.hq.objectbus.BusTicket;
import de.bradera.hq.objectbus.BusTicketListener;

import javax.vecmath.Vector3f;

/**
 * Keeps {@link Locations} in step over a {@link BusStation}. Each change of a location made by
 * another initiator than this client goes as a ticket of the protocol into all of the station's
 * lines, to be sent on the station's next flush. Each ticket of the protocol that arrives is
 * applied with this client as initiator, creating the location first if its identity is unknown,
 * so nothing is sent back.
 * <p>
 * A ticket holds the location's identity, the timestamp, the 16 elements of the position row by
 * row, then velocity, acceleration and spin.
 */
public class LocationsClient extends LocationsAdapter implements BusTicketListener {

	private final BusStation mStation;
	private final Identity mProtocolID;

	private final Locations mLocations;

	/**
	 * The locations protocol sends every change by itself, so no request goes to the service.
	 */
	public LocationsClient(BusStation station, Identity protocolID, Identity serviceID, Locations locations) {
		mStation = station;
		mProtocolID = protocolID;
		mLocations = locations;
		mStation.add(protocolID, this);
		mLocations.addListener(this);
	}

	public void changed(Location location, Object initiator) {
		if (initiator == this) {
			return;
		}
		LocationData data = new LocationData();
		location.getData(data);

		BusTicket ticket = new BusTicket(mProtocolID);
		ticket.putID(location.getIdentity());
		ticket.putLong(data.getTimeStamp());
		for (int i=0; i<4; i++) {
			for (int j=0; j<4; j++) {
				ticket.putFloat(data.position().getElement(i, j));
			}
		}
		put(ticket, data.velocity());
		put(ticket, data.acceleration());
		put(ticket, data.spin());
		mStation.broadcast(ticket, null);
	}

	public void arrived(BusLine line, BusTicket ticket) {
		Identity id = ticket.getID();
		long time = ticket.getLong();
		LocationData data = new LocationData();
		for (int i=0; i<4; i++) {
			for (int j=0; j<4; j++) {
				data.position().setElement(i, j, ticket.getFloat());
			}
		}
		get(ticket, data.velocity());
		get(ticket, data.acceleration());
		get(ticket, data.spin());

		Location location = mLocations.getLocation(id);
		if (null == location) {
			location = mLocations.createLocation(id, this);
		}
		location.startUpdate(this);
		location.setData(data, LocationData.ALL);
		location.finishUpdate(time);
	}

	private static void put(BusTicket ticket, Vector3f v) {
		ticket.putFloat(v.x);
		ticket.putFloat(v.y);
		ticket.putFloat(v.z);
	}

	private static void get(BusTicket ticket, Vector3f v) {
		v.set(ticket.getFloat(), ticket.getFloat(), ticket.getFloat());
	}
}
