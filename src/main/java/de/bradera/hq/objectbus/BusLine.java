package de.bradera.hq.objectbus;

/**
 * A <code>BusLine</code> is just the connection between two {@link BusStation}s.
 * <p>
 * It allows to bundles {@link BusTicket}s to a bus for transmission.
 */
public interface BusLine {

	int ATTRIBUTE = 0;

	/**
	 * @return <tt>true</tt> as long as this station will receive or transmit {@link BusTicket}s
	 */
	public boolean isOperational();
	
	/**
	 * This is the station the line belongs to. Broadcast uses it to find the other lines that an
	 * arrived ticket is forwarded to.
	 */
	public BusStation getBusStation();
	
	/**
	 * This method destroys the reference between the two {@link BusStation}s of this line.
	 * It does not call {@link BusStation#flush()}.
	 */
	public void close();

	/**
	 * Enters a new {@link BusTicket} into the backing implementation of this line. An
	 * implementation will copy the contents of the data so later modification of the
	 * <code>BusTicket</code> data will not modify the remote data.
	 * @param ticket
	 */
	public void enter(BusTicket ticket);

	/**
	 * Sends a bus of all {@link BusTicket}s entered to this station.
	 */
	public void sendBus();
}
