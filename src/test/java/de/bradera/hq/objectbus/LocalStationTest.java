/*
 * Checks how LocalStation routes tickets between linked stations. An entered ticket waits until
 * its station flushes, and it then reaches listeners for its identity and listeners registered
 * under null. A Broadcast listener sends it on to the station's other lines but not back. The
 * station listeners hear line and handling events. A removal made by another thread during a
 * delivery does not change that delivery.
 */
package de.bradera.hq.objectbus;

import static de.bradera.hq.objectbus.Recorder.ticket;
import static org.junit.Assert.*;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.identity.NamedIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class LocalStationTest {

	@Test
	public void ticketsTravelBetweenLinkedStations() {
		Identity id = new NamedIdentity("chat");
		LocalStation a = new LocalStation(), b = new LocalStation(), c = new LocalStation();
		Recorder atA = new Recorder(), atB = new Recorder(), allB = new Recorder();
		Recorder atC = new Recorder(), events = new Recorder();
		// A null identity registers for tickets of every identity, as allB receiving both tickets
		// shows.
		a.add(null, atA);
		// Added without an identity, the Recorder hears station events, not tickets.
		b.add(events);
		b.add(id, atB);
		// With this, b passes "chat" tickets on to its other lines.
		b.add(id, Broadcast.BROADCAST);
		b.add(null, allB);
		c.add(null, atC);
		LocalLine ab = a.createLine(b);
		// b now holds two lines: the one from a and the one to c.
		b.createLine(c);

		ab.enter(ticket(id, 7, "hello"));
		ab.enter(ticket(new NamedIdentity("elsewhere"), 8, "other"));
		// enter only queues the tickets.
		assertTrue(atB.mEvents.isEmpty());
		a.flush();
		assertEquals(Arrays.asList("chat 7 hello"), new ArrayList<String>(atB.mEvents));
		assertSame(b, atB.mLine.getBusStation());
		assertEquals(Arrays.asList("chat 7 hello", "elsewhere 8 other"), new ArrayList<String>(allB.mEvents));

		// The broadcast went only to c, not back along the arrival line.
		b.flush();
		assertEquals(Arrays.asList("chat 7 hello"), new ArrayList<String>(atC.mEvents));
		assertTrue(atA.mEvents.isEmpty());

		Recorder eventsA = new Recorder();
		a.add(eventsA);
		// Closing ab leaves b with only its line to c.
		ab.close();
		assertEquals(1, b.getLines().length);
		// b reports one establishment per line (from a and to c), then start and finished around
		// the incoming tickets handled during a.flush(), then the drop of ab.
		assertEquals(Arrays.asList("established", "established", "start", "finished", "dropped"),
				new ArrayList<String>(events.mEvents));
		// Closing one of the two linked lines reports each line's drop once.
		assertEquals(Arrays.asList("dropped"), new ArrayList<String>(eventsA.mEvents));
	}

	@Test
	public void aListenerRemovedByAnotherThreadDuringDeliveryCallsNoOtherTwice() {
		Identity id = new NamedIdentity("chat");
		LocalStation a = new LocalStation(), b = new LocalStation();
		ArrayList<String> calls = new ArrayList<String>();
		BusTicketListener first = (line, t) -> calls.add("first");
		b.add(id, first);
		b.add(id, (line, t) -> calls.add("second"));
		b.add(id, (line, t) -> {
			calls.add("third");
			// The removal runs on another thread and is joined, so it is done before delivery
			// moves on.
			Thread other = new Thread(() -> b.remove(id, first));
			other.start();
			try {
				other.join();
			} catch (InterruptedException iex) {
				throw new AssertionError(iex);
			}
		});
		a.createLine(b).enter(ticket(id, 1, "x"));
		a.flush();
		// Listeners are called newest first, and first is still called once though it was removed
		// during the delivery.
		assertEquals(Arrays.asList("third", "second", "first"), calls);
	}
}
