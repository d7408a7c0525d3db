package de.bradera.hq.objectbus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * A <code>NetStation</code> is a {@link BusStation} whose {@link NetLine}s lead to other
 * programs. One daemon thread with a {@link Selector} reads all its channels and hands every
 * arriving {@link BusTicket} to the ticket listeners, with the connection's <code>NetLine</code>
 * as arrival line.
 */
public class NetStation extends LocalStation {

	private Selector mSelector;

	private Thread mThread;

	private volatile boolean mIsClosed = false;

	/**
	 * A connection's line and the bytes read so far. The buffer holds any whole frame, because
	 * NetLine writes none longer than its own buffer.
	 */
	private static final class Connection {
		final NetLine mLine;
		final ByteBuffer mIn = ByteBuffer.allocate(NetLine.DEFAULT_BUFFER_SIZE);

		Connection(NetLine line) {
			mLine = line;
		}
	}

	/**
	 * The thread starts with the first {@link #connect(String, int)} or {@link #listen(int)}.
	 */
	public NetStation() {
	}

	/**
	 * @return the line of the new connection
	 */
	public NetLine connect(String host, int port) throws IOException {
		return open(SocketChannel.open(new InetSocketAddress(host, port)));
	}

	/**
	 * Every client that connects to the port gets a {@link NetLine}.
	 * @param port the port to listen on, 0 for a free one
	 * @return the bound port
	 */
	public int listen(int port) throws IOException {
		ServerSocketChannel server = ServerSocketChannel.open();
		try {
			server.socket().bind(new InetSocketAddress(port));
			register(server, SelectionKey.OP_ACCEPT, null);
		} catch (IOException ioex) {
			server.close();
			throw ioex;
		}
		return server.socket().getLocalPort();
	}

	public void close() {
		super.close();
		Thread thread;
		synchronized (this) {
			mIsClosed = true;
			thread = mThread;
		}
		// The thread closes the listening channels and the selector when it ends.
		if (null != thread) {
			mSelector.wakeup();
			if (thread != Thread.currentThread()) {
				try {
					thread.join(1000);
				} catch (InterruptedException iex) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	protected synchronized void notifyEstablishedLine(BusLine line) {
		super.notifyEstablishedLine(line);
	}

	/**
	 * A line is dropped once, even if a failed send and the end of its stream both close it. The
	 * wakeup lets the selector release the closed channel.
	 */
	protected synchronized void notifyDroppedLine(BusLine line) {
		if (Arrays.asList(getLines()).contains(line)) {
			super.notifyDroppedLine(line);
		}
		if (null != mSelector) {
			mSelector.wakeup();
		}
	}

	private NetLine open(SocketChannel channel) throws IOException {
		NetLine line = null;
		try {
			channel.socket().setTcpNoDelay(true);
			line = new NetLine(this, channel);
			register(channel, SelectionKey.OP_READ, new Connection(line));
			return line;
		} catch (IOException ioex) {
			channel.close();
			if (null != line) {
				line.close();
			}
			throw ioex;
		}
	}

	/**
	 * The wakeup ends a blocking select(), and the thread waits for this lock before the next.
	 */
	private synchronized void register(SelectableChannel channel, int ops, Object attachment)
			throws IOException {
		if (mIsClosed) {
			throw new IOException("NetStation is closed.");
		}
		if (null == mThread) {
			mSelector = Selector.open();
			mThread = new Thread(new Runnable() {
				public void run() {
					serve();
				}
			}, "NetStation");
			mThread.setDaemon(true);
			mThread.start();
		}
		channel.configureBlocking(false);
		mSelector.wakeup();
		channel.register(mSelector, ops, attachment);
	}

	private void serve() {
		try {
			while (!mIsClosed) {
				synchronized (this) {
					// waits for a register() in progress
				}
				mSelector.select();
				Iterator keys = mSelector.selectedKeys().iterator();
				while (keys.hasNext() && !mIsClosed) {
					SelectionKey key = (SelectionKey) keys.next();
					keys.remove();
					try {
						if (key.isValid() && key.isAcceptable()) {
							SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();
							if (null != channel) {
								open(channel);
							}
						} else if (key.isValid() && key.isReadable()) {
							read((Connection) key.attachment(), (SocketChannel) key.channel());
						}
					} catch (IOException ioex) {
						// A client that connects while the station closes is dropped quietly.
						Log.logger.log(mIsClosed ? Level.FINE : Level.WARNING, "Accept failed.", ioex);
					}
				}
			}
			// Lines that close() missed and the listening channels are closed here.
			Object[] keys = mSelector.keys().toArray();
			for (int i=0; i<keys.length; i++) {
				Object attachment = ((SelectionKey) keys[i]).attachment();
				if (attachment instanceof Connection) {
					((Connection) attachment).mLine.close();
				}
				((SelectionKey) keys[i]).channel().close();
			}
			mSelector.close();
		} catch (IOException ioex) {
			Log.logger.log(Level.SEVERE, "Selector failed, station stops reading.", ioex);
		}
	}

	/**
	 * Every whole frame read becomes a ticket of one bus, and a partial one waits for the next
	 * read. End of stream or a read error closes the line.
	 */
	private void read(Connection c, SocketChannel channel) {
		ByteBuffer in = c.mIn;
		try {
			if (channel.read(in) < 0) {
				c.mLine.close();
				return;
			}
		} catch (IOException ioex) {
			Log.logger.fine("Problem reading bus, closing line.");
			c.mLine.close();
			return;
		}
		in.flip();
		if (hasFrame(in)) {
			notifyStartHandleIncoming();
			// A listener may close the line, and then the rest is not delivered.
			while (hasFrame(in) && c.mLine.isOperational()) {
				ByteBuffer frame = ByteBuffer.allocate(in.getShort() & 0xFFFF);
				int limit = in.limit();
				in.limit(in.position() + frame.capacity());
				frame.put(in);
				in.limit(limit);
				frame.flip();
				try {
					notifyIncomingBus(c.mLine, new BusTicket(frame));
				} catch (RuntimeException rex) {
					// The frame is consumed, so the next one is still found.
					Log.logger.log(Level.WARNING, "Ticket could not be handled.", rex);
				}
			}
			notifyFinishedHandleIncoming();
		}
		in.compact();
	}

	private static boolean hasFrame(ByteBuffer in) {
		return in.remaining() >= 2 && in.remaining() >= 2 + (in.getShort(in.position()) & 0xFFFF);
	}
}
