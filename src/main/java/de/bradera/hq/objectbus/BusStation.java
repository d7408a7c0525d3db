package de.bradera.hq.objectbus;

import de.bradera.hq.identity.Identity;

/**
 * A <code>BusStation</code> is the end point of {@link BusLine}s. {@link BusTicket}s
 * can be dispatched to all so far established <code>BusLine</code>s, and arriving
 * <code>BusTicket</code>s are forwarded to the registered {@link BusTicketListener}s.
 */
public interface BusStation {

	
	/**
	 * This transmits all currently entered {@link BusTicket}s to their destination in
	 * all available {@link BusLine}s.
	 */
	public void flush();

	/**
	 * Station listeners receive line and incoming-bus events, not tickets.
	 */
	public void add(BusStationListener listener);
	
	public void remove(BusStationListener listener);
	
	/**
	 * Adds <code>BusTicketListener</code> which will receive all {@link BusTicket}s with
	 * a specified {@link Identity}.
	 *
	 * If a {@link BusTicketListener} is added for several {@link Identity}s, it has to be
	 * removed for each {@link Identity}, too.
	 * 
	 * @param id
	 * @param listener
	 */
	public void add(Identity id, BusTicketListener listener);
	
	/**
	 * Removes the listener for this identity only, and registrations for other identities stay.
	 */
	public void remove(Identity id, BusTicketListener listener);
	
	/**
	 * @return all currently established {@link BusLine}s of this <code>BusStation</code>
	 */
	public BusLine[] getLines();
	
	/**
	 * Broadcasts the passed {@link BusTicket} to all currently established
	 * {@link BusLine}s outgoing from this <code>BusStation</code> except
	 * for the one passed.
	 */
	public void broadcast(BusTicket ticket, BusLine except);
	
	public void close();
}
