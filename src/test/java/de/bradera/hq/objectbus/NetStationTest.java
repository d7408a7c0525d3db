/*
 * Checks NetStation over loopback TCP. One test covers a request and reply round trip and the
 * events of connecting and closing. The other covers a length-prefixed stream that a raw socket
 * sends in pieces cut inside frames, which the server must join back into tickets. Waits go
 * through Recorder.next, which gives up after 3 seconds, inside a 20-second test timeout.
 */
package de.bradera.hq.objectbus;

import static de.bradera.hq.objectbus.Recorder.ticket;
import static org.junit.Assert.*;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.identity.NamedIdentity;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import org.junit.Test;

public class NetStationTest {

	static final Identity ASK = new NamedIdentity("ask");
	static final Identity ANSWER = new NamedIdentity("answer");

	@Test(timeout = 20000)
	public void ticketsAndRepliesTravelOverLoopback() throws Exception {
		NetStation server = new NetStation(), client = new NetStation();
		try {
			Recorder asked = new Recorder(), answered = new Recorder(), events = new Recorder();
			server.add(events);
			server.add(ASK, asked);
			server.add(ASK, (line, t) -> {
				line.enter(ticket(ANSWER, t.getInt(), "re " + t.getString()));
				// This server has no listener that flushes after incoming tickets, so the reply
				// would stay queued without this call.
				line.getBusStation().flush();
			});
			client.add(ANSWER, answered);
			// listen(0) takes a free port and returns its number for the client.
			NetLine line = client.connect("127.0.0.1", server.listen(0));
			assertEquals("established", events.next());

			for (int i = 0; i < 3; i++) {
				line.enter(ticket(ASK, i, "q" + i));
			}
			// All three requests go out on this one flush.
			client.flush();
			for (int i = 0; i < 3; i++) {
				// Each request is answered before the next is checked, and the order is kept.
				assertEquals("ask " + i + " q" + i, asked.next());
				assertEquals("answer " + i + " re q" + i, answered.next());
			}
			// The listener was handed the server's side of the line.
			assertSame(server.getLines()[0], asked.mLine);

			// Closing the client drops the line on the server. Start and finished events may come
			// before the drop, and the loop skips them.
			client.close();
			String e;
			while ((e = events.next()) != null && !e.equals("dropped")) {
				assertTrue(e, e.equals("start") || e.equals("finished"));
			}
			assertEquals("dropped", e);
			assertEquals(0, server.getLines().length);
		} finally {
			// The stations are closed again here so that a failed assertion does not leave them
			// open.
			client.close();
			server.close();
		}
	}

	@Test(timeout = 20000)
	public void framesSplitAcrossReadsAreJoined() throws Exception {
		NetStation server = new NetStation();
		Recorder asked = new Recorder();
		server.add(ASK, asked);
		ByteBuffer frames = ByteBuffer.allocate(100);
		for (int i = 0; i < 2; i++) {
			ByteBuffer t = ticket(ASK, i, "split").getTotalTicketBuffer();
			// Each frame is a 2-byte length followed by the ticket's whole buffer, header and
			// payload.
			frames.putShort((short) t.limit()).put(t);
		}
		byte[] bytes = frames.array();
		// one byte of the length, then the rest of frame 1 with the start of frame 2, then the rest
		int[] cuts = { 0, 1, frames.position() - 10, frames.position() };
		try (Socket socket = new Socket("127.0.0.1", server.listen(0))) {
			// No delay and a pause after each write make it likely that each piece arrives as its
			// own read.
			socket.setTcpNoDelay(true);
			OutputStream out = socket.getOutputStream();
			for (int i = 0; i < 3; i++) {
				out.write(bytes, cuts[i], cuts[i + 1] - cuts[i]);
				out.flush();
				Thread.sleep(200);
			}
			assertEquals("ask 0 split", asked.next());
			assertEquals("ask 1 split", asked.next());
		} finally {
			server.close();
		}
	}
}
