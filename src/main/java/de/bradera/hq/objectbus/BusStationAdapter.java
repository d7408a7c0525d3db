package de.bradera.hq.objectbus;

/**
 * An implementation of {@link BusStationListener} which ignores all events.
 */
public class BusStationAdapter implements BusStationListener {

	/**
	 * Every method is empty, so a subclass overrides only the events it needs.
	 */
	public void startHandleIncoming() {
	}
	
	public void finishedHandleIncoming() {
	}
	
	public void establishedLine(BusLine line) {
	}
	
	public void droppedLine(BusLine line) {
	}
}
