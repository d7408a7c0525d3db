package de.bradera.hq.objectbus;

/**
 * A <code>BusTicketListener</code> will be attended to the {@link BusStation#add(Identity, BusTicketListener)}
 * and will receive all arriving {@link BusTicket}s of a specific {@link Identity}
 * from the attached {@link BusStation}.
 */
public interface BusTicketListener {

	/**
	 * This method is called for an arrived {@link BusTicket}. An implementor of this
	 * method can decide how to react for the communication-partner. It is up
	 * to the implementor to synchronize an answer to the same {@link BusLine}
	 * with the thread which called this method.
	 * @param line the line the ticket arrived by
	 * @param ticket the ticket just arrived.
	 */
	public void arrived(BusLine line, BusTicket ticket);
}
