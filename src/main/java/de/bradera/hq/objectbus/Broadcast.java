package de.bradera.hq.objectbus;

/**
 * {@link BusTicket}s, which are sent to this listener are
 * broadcasted to all connections of the {@link BusStation} of the {@link BusLine}
 * the ticket arrived by.
 */
public class Broadcast implements BusTicketListener {

	public static final Broadcast BROADCAST = new Broadcast();

	protected Broadcast() {
	}

	/**
	 * The arrival line is skipped, so the sender does not get its own ticket back.
	 */
	public void arrived(BusLine line, BusTicket ticket) {
		line.getBusStation().broadcast(ticket, line);
	}
}
