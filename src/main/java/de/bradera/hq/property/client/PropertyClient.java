package de.bradera.hq.property.client;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.objectbus.BusLine;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.hq.objectbus.BusTicket;
import de.bradera.hq.objectbus.BusTicketListener;
import de.bradera.hq.property.Properties;
import de.bradera.hq.property.PropertyListener;
import de.bradera.hq.property.PropertySet;
import de.bradera.hq.property.changes.Change;
import de.bradera.hq.property.changes.Changes;

/**
 * Mirrors a {@link Properties} with the property service over the bus. Sets made, values set and
 * sets eliminated by others than this client are entered into the station's lines as tickets of
 * the protocol; arriving tickets are applied with this client as initiator.
 */
public class PropertyClient implements PropertyListener, BusTicketListener {

	private static final byte CREATED = 1;
	private static final byte CHANGED = 2;
	private static final byte ELIMINATED = 3;

	private final BusStation mStation;
	private final Identity mProtocolID;
	private final Identity mServiceID;
	private final Properties mProperties;

	public PropertyClient(BusStation station, Identity protocolID, Identity serviceID, Properties properties) {
		mStation = station;
		mProtocolID = protocolID;
		mServiceID = serviceID;
		mProperties = properties;
		mStation.add(protocolID, this);
		mProperties.addListener(this);
	}

	/**
	 * Asks the service for every set and value it holds. The answer arrives after the next flush.
	 */
	public void download() {
		mStation.broadcast(new BusTicket(mServiceID), null);
	}

	public void close() {
		mStation.remove(mProtocolID, this);
		mProperties.removeListener(this);
	}

	public void created(PropertySet which, Object initiator) {
		if (initiator != this) {
			send(CREATED, which);
		}
	}

	public void eliminated(PropertySet which, Object initiator) {
		if (initiator != this) {
			send(ELIMINATED, which);
		}
	}

	/**
	 * Each value set goes in a ticket of its own.
	 */
	public void changed(PropertySet which, Object initiator) {
		if (initiator == this) {
			return;
		}
		Changes chgs = which.getChanges();
		for (int i=0; i<chgs.getChangeCount(); i++) {
			Change c = chgs.getChange(i);
			String value = c.getValue().getValue();
			// Each char of the value takes 2 bytes beyond the default room for the identities.
			BusTicket t = new BusTicket(mProtocolID, BusTicket.DEFAULT_BUFFER_SIZE + 2 * value.length());
			t.putByte(CHANGED);
			t.putID(which.getIdentity());
			t.putID(c.getValue().getIdentity());
			t.putString(value);
			mStation.broadcast(t, null);
		}
	}

	private void send(byte kind, PropertySet set) {
		BusTicket t = new BusTicket(mProtocolID);
		t.putByte(kind);
		t.putID(set.getIdentity());
		mStation.broadcast(t, null);
	}

	public void arrived(BusLine line, BusTicket ticket) {
		byte kind = ticket.getByte();
		Identity id = ticket.getID();
		if (kind == ELIMINATED) {
			PropertySet set = mProperties.getPropertySet(id);
			if (null != set) {
				mProperties.eliminate(set, this);
			}
			return;
		}
		PropertySet set = mProperties.createPropertySet(id, this);
		if (kind == CHANGED) {
			Identity valueID = ticket.getID();
			String value = ticket.getString();
			synchronized (set) {
				set.startUpdate(this);
				set.setValue(valueID, value);
				set.finishUpdate();
			}
		}
	}
}
