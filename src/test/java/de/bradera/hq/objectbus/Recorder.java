/*
 * A test helper that turns every station event and every arrived ticket into a line of text on a
 * blocking queue. Tests on any thread can then wait for the next line. ticket() writes an int and
 * then a string, and arrived() reads them back in that order after the identity.
 */
package de.bradera.hq.objectbus;

import de.bradera.hq.identity.Identity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records station events and tickets (identity, int, string) as text, from any thread.
 */
class Recorder extends BusStationAdapter implements BusTicketListener {

	final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
	/**
	 * Written on the delivering thread and read by the test thread.
	 */
	volatile BusLine mLine;

	static BusTicket ticket(Identity id, int i, String s) {
		BusTicket t = new BusTicket(id);
		t.putInt(i);
		t.putString(s);
		return t;
	}

	/** @return the next event, or null after 3 seconds */
	String next() throws InterruptedException {
		return mEvents.poll(3, TimeUnit.SECONDS);
	}

	public void arrived(BusLine line, BusTicket t) {
		mLine = line;
		// The reads are relative, so they start at the ticket's current position.
		mEvents.add(t.getIdentity() + " " + t.getInt() + " " + t.getString());
	}

	public void startHandleIncoming() {
		mEvents.add("start");
	}

	public void finishedHandleIncoming() {
		mEvents.add("finished");
	}

	public void establishedLine(BusLine line) {
		mEvents.add("established");
	}

	public void droppedLine(BusLine line) {
		mEvents.add("dropped");
	}
}
