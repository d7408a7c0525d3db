/*
 * Turns registry events into bus tickets and bus tickets back into registry calls. The constructor
 * registers the client with the station, for the protocol identity, and with the registry, so
 * close has to undo both. Each ticket carries a kind byte and the identity of the set. All kinds
 * but ELIMINATED then carry a member or subset identity, and arrived reads these fields in the
 * order send writes them. Incoming additions create any set they name, while removals and
 * eliminations that name an unknown set are dropped.
 */
package de.bradera.hq.registry.client;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.objectbus.BusLine;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.hq.objectbus.BusTicket;
import de.bradera.hq.objectbus.BusTicketListener;
import de.bradera.hq.registry.IdentitySet;
import de.bradera.hq.registry.Registry;
import de.bradera.hq.registry.RegistryListener;

/**
 * Mirrors a {@link Registry} with the registry service over the bus. Changes by others than this
 * client are entered into the station's lines as tickets of the protocol; arriving tickets are
 * applied with this client as initiator.
 */
public class RegistryClient implements RegistryListener, BusTicketListener {

	/**
	 * The first byte of every protocol ticket. send writes these codes and arrived compares
	 * against them, so a peer on the same protocol must use the same numbers.
	 */
	private static final byte ADDED_MEMBER = 1;
	private static final byte REMOVED_MEMBER = 2;
	private static final byte ADDED_SUBSET = 3;
	private static final byte REMOVED_SUBSET = 4;
	private static final byte ELIMINATED = 5;

	private final BusStation mStation;
	private final Identity mProtocolID;
	private final Identity mServiceID;
	private final Registry mRegistry;

	/**
	 * Listening starts here, so registry changes made before construction are never sent.
	 */
	public RegistryClient(BusStation station, Identity protocolID, Identity serviceID, Registry registry) {
		mStation = station;
		mProtocolID = protocolID;
		mServiceID = serviceID;
		mRegistry = registry;
		mStation.add(protocolID, this);
		mRegistry.addListener(this);
	}

	/**
	 * Asks the service for the whole registry. The answer arrives after the next flush.
	 */
	public void download() {
		// The ticket goes to the service identity, not the protocol identity, and carries no
		// fields: the request itself is the whole message.
		mStation.broadcast(new BusTicket(mServiceID), null);
	}

	public void close() {
		mStation.remove(mProtocolID, this);
		mRegistry.removeListener(this);
	}

	public void addedMember(IdentitySet where, Identity what, Object initiator) {
		send(ADDED_MEMBER, where, what, initiator);
	}

	public void removedMember(IdentitySet where, Identity what, Object initiator) {
		send(REMOVED_MEMBER, where, what, initiator);
	}

	public void addedSubset(IdentitySet where, IdentitySet what, Object initiator) {
		send(ADDED_SUBSET, where, what.getIdentity(), initiator);
	}

	public void removedSubset(IdentitySet where, IdentitySet what, Object initiator) {
		send(REMOVED_SUBSET, where, what.getIdentity(), initiator);
	}

	public void eliminated(IdentitySet which, Object initiator) {
		send(ELIMINATED, which, null, initiator);
	}

	private void send(byte kind, IdentitySet where, Identity what, Object initiator) {
		// Changes that arrived applies pass this client as initiator. Dropping them here keeps a
		// received change from being broadcast back, which would echo it between peers.
		if (initiator == this) {
			return;
		}
		BusTicket t = new BusTicket(mProtocolID);
		t.putByte(kind);
		t.putID(where.getIdentity());
		// eliminated passes null, so an ELIMINATED ticket ends after the set identity, and arrived
		// reads no second identity for that kind.
		if (null != what) {
			t.putID(what);
		}
		mStation.broadcast(t, null);
	}

	public void arrived(BusLine line, BusTicket ticket) {
		byte kind = ticket.getByte();
		Identity where = ticket.getID();
		if (kind == ADDED_MEMBER) {
			// createSet makes the set if it is unknown, so a member may arrive before anything
			// else about its set. A repeated addition changes nothing and notifies nobody.
			mRegistry.createSet(where).add(ticket.getID(), this);
		}
		else if (kind == ADDED_SUBSET) {
			// Both ends are created on demand. For example, a ticket for wing and squad on an
			// empty registry leaves two sets, with squad as a subset of wing.
			mRegistry.createSet(where).addSubset(mRegistry.createSet(ticket.getID()), this);
		}
		else {
			// resolve, not createSet, so a removal for an unknown set does not leave an empty set
			// behind.
			IdentitySet set = mRegistry.resolve(where);
			if (null == set) {
				return;
			}
			if (kind == REMOVED_MEMBER) {
				set.remove(ticket.getID(), this);
			}
			else if (kind == REMOVED_SUBSET) {
				// A subset this registry never knew cannot be a member of set, so the ticket is
				// ignored.
				IdentitySet subset = mRegistry.resolve(ticket.getID());
				if (null != subset) {
					set.removeSubset(subset, this);
				}
			}
			else if (kind == ELIMINATED) {
				// This also drops the set from every set that holds it as a subset. The listener
				// call comes back to this client with itself as initiator and is not resent.
				mRegistry.eliminate(set, this);
			}
		}
	}
}
