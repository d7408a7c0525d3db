package de.bradera.hq.objectbus;

import de.bradera.hq.identity.Identity;

import java.util.ArrayList;

/**
 * A <code>LocalStation</code> is a helper modeling a {@link BusStation}. It is
 * connected only by {@link LocalLine}s so that all data
 * stays inside the same JVM.
 */
public class LocalStation implements BusStation {

	/**
	 * All currently registered {@link BusStationListener}s.
	 */
	private final ArrayList mStationListeners = new ArrayList();

	/**
	 * These snapshots are rebuilt on each change, and the notify methods iterate them instead of
	 * the list.
	 */
	private BusStationListener[] mListenersArray = new BusStationListener[0];

	private Object[] mListenersArrayCache = mStationListeners.toArray();

	private final ArrayList mLines = new ArrayList();

	private BusLine[] mLineArray = new BusLine[0];

	private Object[] mLineArrayCache = new Object[0];

	private final BusTicketListenerContainer mTicketListeners = new BusTicketListenerContainer();

	/**
	 * Creates a completely unconnected <code>LocalStation</code>.
	 */
	public LocalStation() {
	}
	
	public void close() {
		Log.logger.fine("Closing all BusLines.");
		// Queued tickets are delivered before the lines go away.
		flush();
		BusLine[] lines = getLines();
		// Each close() shrinks the line count, so mLineArray is reallocated and this local array
		// stays unchanged while the loop runs.
		for (int i=0; i<lines.length; i++) {
			lines[i].close();
		}		
	}

	/**
	 * Creates a bi-directional connection between two <code>BusStation</code>s.
	 * 
	 * @param to refers to the {@link BusStation} which is connected to this one.
	 */
	public final LocalLine createLine(LocalStation to) {
		// Two one-way lines are made, each registered with its own start station. The returned one
		// carries tickets from here to the passed station.
		LocalLine l = new LocalLine(this, to);
		LocalLine back = new LocalLine(to, this);
		l.setOpposite(back);
		back.setOpposite(l);
		return l;
	}

	protected void notifyStartHandleIncoming() {
		for (int i = 0; i < mListenersArray.length; i++) {
			mListenersArray[i].startHandleIncoming();
		}
	}

	protected void notifyFinishedHandleIncoming() {
		for (int i = 0; i < mListenersArray.length; i++) {
			mListenersArray[i].finishedHandleIncoming();
		}
	}

	protected void notifyEstablishedLine(BusLine line) {
		mLines.add(line);
		this.copyToLineArray();
		for (int i = 0; i < mListenersArray.length; i++) {
			mListenersArray[i].establishedLine(line);
		}
	}

	protected void notifyDroppedLine(BusLine line) {
		mLines.remove(line);
		this.copyToLineArray();
		for (int i = 0; i < mListenersArray.length; i++) {
			mListenersArray[i].droppedLine(line);
		}
	}

	protected void notifyIncomingBus(BusLine line, BusTicket ticket) {
		mTicketListeners.notifyIncomingBus(line, ticket);
	}

	/**
	 * @param listener
	 */
	public void add(BusStationListener listener) {
		synchronized (mStationListeners) {
			mStationListeners.add(listener);
			this.copyToListenersArray();
		}
	}

	public void remove(BusStationListener listener) {
		synchronized (mStationListeners) {
			mStationListeners.remove(listener);
			this.copyToListenersArray();
		}
	}

	/**
	 * @see de.bradera.hq.objectbus.BusStation#add(Identity, BusTicketListener)
	 */
	public void add(Identity id, BusTicketListener ticketlistener) {
		mTicketListeners.add(id, ticketlistener);
	}

	public void remove(Identity id, BusTicketListener ticketlistener) {
		mTicketListeners.remove(id, ticketlistener);
	}

	/* (non-Javadoc)
	 * @see de.bradera.hq.objectbus.BusStation#getLines()
	 */
	public BusLine[] getLines() {
		return mLineArray;
	}

	/**
	 * Broadcasts the passed {@link BusTicket} to all currently established
	 * {@link BusLine}s outgoing from this <code>BusStation</code> except
	 * for the one passed.
	 */
	public void broadcast(BusTicket ticket, BusLine except) {
		BusLine[] lines = getLines();
		for (int i=0; i<lines.length; i++) {
			BusLine line = lines[i];
			if (line != except) {
				// The ticket is only entered, and each line sends it on its next sendBus, for
				// example through flush().
				line.enter(ticket);
			}
		}
	}

	/**
	 * Sends the currently prepared buffer of every established {@link BusLine}.
	 * <p>
	 * This method does <code>not</code> block to wait for a reaction which may arrive
	 * at the calling host. It is the duty of the user to avoid deadlocks.
	 */
	public void flush() {
		for (int i = 0; i < mLineArray.length; i++) {
			mLineArray[i].sendBus();
		}
	}

	private final void copyToLineArray() {
		// The arrays are reallocated only when the count changes, and are otherwise refilled in
		// place.
		if (mLines.size() != mLineArrayCache.length) {
			mLineArrayCache = new Object[mLines.size()];
			mLineArray = new BusLine[mLines.size()];
		}
		mLines.toArray(mLineArrayCache);
		for (int i = 0; i < mLineArray.length; i++) {
			mLineArray[i] = (BusLine) mLineArrayCache[i];
		}
	}

	private final void copyToListenersArray() {
		if (mStationListeners.size() != mListenersArrayCache.length) {
			mListenersArrayCache = new Object[mStationListeners.size()];
			mListenersArray = new BusStationListener[mStationListeners.size()];
		}
		mStationListeners.toArray(mListenersArrayCache);
		for (int i = 0; i < mListenersArray.length; i++) {
			mListenersArray[i] = (BusStationListener) mListenersArrayCache[i];
		}
	}
}
