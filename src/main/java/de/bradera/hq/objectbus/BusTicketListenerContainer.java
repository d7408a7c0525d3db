package de.bradera.hq.objectbus;

import de.bradera.hq.identity.Identity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides multi-purpose handling of {@link BusTicketListener}s.
 */
class BusTicketListenerContainer {

	/**
	 * Maps an Identity, or null for registrations without one, to its listeners. A listener added
	 * twice is called twice, and remove() drops one occurrence.
	 */
	private final HashMap mMap = new HashMap();

	public BusTicketListenerContainer() {
	}

	synchronized void add(Identity id, BusTicketListener listener) {
		ArrayList list;
		list = (ArrayList) mMap.get(id);
		if (null == list) {
			list = new ArrayList();
			mMap.put(id, list);
		}
		list.add(listener);
	}

	synchronized void remove(Identity id, BusTicketListener listener) {
		ArrayList list;
		list = (ArrayList) mMap.get(id);
		if (null != list) {
			list.remove(listener);
		}
	}

	/**
	 * Notifies the {@link BusTicketListener}s registered without {@link Identity} and
	 * those registered for the {@link Identity} of the ticket. Logs a warning if
	 * there is no listener for the ticket.
	 * 
	 * @param line the connection this ticket came by
	 * @param ticket to be notified
	 */
	void notifyIncomingBus(BusLine line, BusTicket ticket) {

	final ArrayList listenersWithoutID;
	final ArrayList listenersForID;
	boolean isListened = false;
	
		// The lists are copied under the lock that add() and remove() take, so a change by another
		// thread during the delivery takes effect with the next ticket.
		synchronized (this) {
			listenersWithoutID = mMap.containsKey(null)
					? new ArrayList((ArrayList) mMap.get(null)) : null;
			listenersForID = mMap.containsKey(ticket.getIdentity())
					? new ArrayList((ArrayList) mMap.get(ticket.getIdentity())) : null;
		}

		// Listeners without an identity are called first, then those of the ticket's identity.
		if (null != listenersWithoutID) {
			isListened = true;
			// The loop runs backwards by index, so a listener removing itself during arrived()
			// does not make another one be skipped.
			for (int i=listenersWithoutID.size()-1; i>=0; i--) {
				// Each listener reads the payload from its start, whatever the previous listener
				// consumed.
				ticket.setPosition(0);
				((BusTicketListener) listenersWithoutID.get(i)).arrived(line, ticket);
			}
		}

		if (null != listenersForID) {
			isListened = true;
			for (int i=listenersForID.size()-1; i>=0; i--) {
				ticket.setPosition(0);
				((BusTicketListener) listenersForID.get(i)).arrived(line, ticket);
			}
		}		
		
		if (! isListened) {
			Log.logger.warning("No client for ticket " + ticket.getIdentity());
		}
	}	
}
