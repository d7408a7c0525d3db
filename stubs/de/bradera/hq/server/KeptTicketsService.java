package de.bradera.hq.server;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.objectbus.BroadcastServerListener;
import de.bradera.hq.objectbus.BusLine;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.hq.objectbus.BusTicket;
import de.bradera.hq.objectbus.BusTicketListener;

import java.util.ArrayList;

/**
 * Stand-in for a service of the HQ server, which this project does not hold. Tickets of the
 * protocol are re-sent to the other lines and kept in order; a request under the service identity
 * is answered on its arrival line with the kept tickets, so that a client that downloads later
 * rebuilds the same state.
 */
public class KeptTicketsService extends BroadcastServerListener implements BusTicketListener {

	private final Identity mProtocolID;
	private final ArrayList mKept = new ArrayList();

	public KeptTicketsService(BusStation station, Identity protocolID, Identity serviceID) {
		super(station, protocolID);
		mProtocolID = protocolID;
		station.add(protocolID, this);
		station.add(serviceID, this);
	}

	public synchronized void arrived(BusLine line, BusTicket ticket) {
		if (ticket.getIdentity().isSameAs(mProtocolID)) {
			byte[] payload = new byte[ticket.getSize()];
			ticket.getBytes(payload);
			BusTicket kept = new BusTicket(mProtocolID, BusTicket.DEFAULT_BUFFER_SIZE + payload.length);
			kept.putBytes(payload);
			mKept.add(kept);
			return;
		}
		for (int i=0; i<mKept.size(); i++) {
			line.enter((BusTicket) mKept.get(i));
		}
	}
}
