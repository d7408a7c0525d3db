/*
 * Checks BusTicket's rules for size, position and capacity, and that a copy keeps the bytes it had
 * when made. The copy rule is also followed through a LocalLine, whose receiver must see the
 * ticket as it was when entered, not as it was later changed. Tickets are built directly or
 * through Recorder.ticket.
 */
package de.bradera.hq.objectbus;

import static de.bradera.hq.objectbus.Recorder.ticket;
import static org.junit.Assert.*;

import de.bradera.hq.identity.LongIdentity;
import de.bradera.hq.identity.NamedIdentity;

import java.nio.BufferOverflowException;
import org.junit.Test;

public class BusTicketTest {

	@Test
	public void sizeIsTheHighestWrittenByteAndCapacityIncludesTheHeader() {
		// The 9-byte LongIdentity header leaves 16 payload bytes.
		BusTicket t = new BusTicket(new LongIdentity(1), 25);
		assertEquals(0, t.getSize());
		// Writing bytes 8 to 11 makes the size 12, though bytes 0 to 7 were never written.
		t.putInt(8, 5);
		assertEquals(12, t.getSize());
		// The relative write lands at position 0, on bytes 0 and 1, below the size of 12, so the
		// size stays.
		t.putShort((short) 3);
		assertEquals(12, t.getSize());
		t.putInt(12, 9);
		assertEquals(16, t.getSize());
		try {
			// 25 minus the 9-byte header leaves payload offsets 0 to 15, so offset 16 is out of
			// range.
			t.putByte(16, (byte) 1);
			fail("payload room exceeded");
		} catch (IndexOutOfBoundsException expected) {
		}
		t.clear();
		assertEquals(0, t.getSize());
	}

	@Test
	public void absoluteWritesLeaveThePositionAndRelativeOnesMoveIt() {
		BusTicket t = new BusTicket(new NamedIdentity("t"));
		// The returned 12 is the offset just past the string, so "abc" took 8 bytes from offset 4.
		assertEquals(12, t.putString(4, "abc"));
		assertEquals(0, t.getPosition());
		t.putInt(1);
		assertEquals(4, t.getPosition());
		// A LongIdentity takes 9 bytes, 12 to 20, which matches its 9-byte header.
		assertEquals(21, t.putID(12, new LongIdentity(6)));
		assertEquals(21, t.getSize());
		// The int, string and ID lie next to each other at 0, 4 and 12, so relative reads from 0
		// return them in that order.
		t.rewind();
		assertEquals(1, t.getInt());
		assertEquals("abc", t.getString());
		assertEquals(new LongIdentity(6), t.getID());
		// After getID the position is 21, so the NamedIdentity takes bytes 21 to 25.
		t.putID(new NamedIdentity("x"));
		assertEquals(26, t.getSize());
		assertEquals(new NamedIdentity("x"), t.getID(21));
		// "ab" as an ASCII string takes 4 bytes, 26 to 29.
		assertEquals(30, t.putASCIIString(26, "ab"));
		assertEquals("ab", t.getASCIIString(26));
	}

	@Test
	public void copiesKeepTheContentOfTheMoment() {
		BusTicket t = ticket(new NamedIdentity("c"), 7, "hi");
		BusTicket copy = new BusTicket(t);
		assertEquals(t.getIdentity(), copy.getIdentity());
		assertEquals(t.getSize(), copy.getSize());
		t.putInt(0, 99);
		// The copy reads from offset 0 and still finds 7, not the 99 written to the original.
		assertEquals(7, copy.getInt());
		assertEquals("hi", copy.getString());
		try {
			// After the reads the position is at the end of the copied content, and a write there
			// has no room.
			copy.putByte((byte) 0);
			fail("a copy has no room to grow");
		} catch (BufferOverflowException expected) {
		}

		// LocalLine stores such a copy, so a change after enter() does not reach the receiver.
		LocalStation a = new LocalStation(), b = new LocalStation();
		Recorder r = new Recorder();
		b.add(t.getIdentity(), r);
		LocalLine line = a.createLine(b);
		t.clear();
		t.putInt(1);
		t.putString("before");
		line.enter(t);
		t.putInt(0, 2);
		// Nothing is delivered until the sending station flushes.
		a.flush();
		assertEquals("c 1 before", r.mEvents.poll());
	}
}
