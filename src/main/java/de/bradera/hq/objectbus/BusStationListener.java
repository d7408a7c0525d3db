package de.bradera.hq.objectbus;

/**
 * Any listener which attended by {@link BusStation#add(BusStationListener)} 
 * will be triggered on the appearance the of corresponding <code>notify</code>-method.
 */
public interface BusStationListener {

	/**
	 * LocalLine calls this and finishedHandleIncoming around the delivery of one bus of tickets.
	 */
	public void startHandleIncoming();
	
	public void finishedHandleIncoming();
	
	public void establishedLine(BusLine line);
	
	public void droppedLine(BusLine line);
}
