package de.bradera.hq.objectbus;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.WritableByteChannel;

/**
 * A <code>NetLine</code> is the connection between two {@link NetStation}s.
 * The basis for a <code>NetLine</code> is a WritableByteChannel. This implies
 * that no {@link BusTicket}s will arrive on this side of the line.
 * 
 * @see BusStation
 * @see BusTicket
 */
public class NetLine implements BusLine {

    /**
     * Buffer for writing <code>BusTicket</code>s to the <code>ByteChannel</code>.
     */
    private final ByteBuffer mBuffer;

    private final WritableByteChannel mChannel;

	private final NetStation mStation;

    /**
     * The capacity of the allocated buffer.
     */
    public final static int DEFAULT_BUFFER_SIZE = 10240;

    private boolean mIsOperational = false;

    /**
     * Creates a line writing to the given channel. The line registers itself
     * at the station if the channel is open.
     */
    NetLine(NetStation station, WritableByteChannel c) {
    	mStation = station;
		mChannel = c;
		mBuffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
    	// A line on a closed channel is never registered and never becomes operational.
    	mIsOperational = mChannel.isOpen();
        if (isOperational()) {
        	mStation.notifyEstablishedLine(this);
        }
    }
    
    /* (non-Javadoc)
     * @see de.bradera.hq.objectbus.BusLine#getBusStation()
     */
    public BusStation getBusStation() {
    	return mStation;
    }
    	
    /* (non-Javadoc)
	 * @see de.bradera.hq.objectbus.BusLine#isOperational()
	 */
	public boolean isOperational() {
		return mIsOperational;
	}
	
	/**
	 * Requesting to close this <code>NetLine</code>.
	 */
	public void close() {
		Log.logger.fine("Line is closing.");
		try {
			// A failure to close the channel is ignored, and the drop is reported anyway.
			mChannel.close();
		} catch (IOException ioex) {
		}
		mStation.notifyDroppedLine(this);
		mIsOperational = false;
	}

	/* (non-Javadoc)
	 * @see de.bradera.hq.objectbus.BusLine#enter(de.bradera.hq.objectbus.BusTicket)
	 */
	public synchronized void enter(BusTicket ticket) {
		try {
			storeTicket(ticket);
		} catch (BufferOverflowException bof) {
			// The buffer is full: send what is stored and try again
			// The buffer is empty after the send, so a ticket needing more than 10240 bytes with
			// its 2-byte prefix still overflows, is not stored and the caller gets the exception.
			sendBus();
			storeTicket(ticket);
		}
	}

	private final synchronized void storeTicket(BusTicket t) throws BufferOverflowException {
		// As a side effect, this rewinds the ticket and caps its payload limit at its size.
		ByteBuffer cont = t.getTotalTicketBuffer();

		final int remaining = mBuffer.limit() - mBuffer.position();

		// The check comes before writing, so a partial frame never stays in the buffer. A frame is
		// a 2-byte length followed by header and payload, so a 110-byte ticket needs 112 bytes.
		if (remaining < cont.limit() + 2)
			throw new BufferOverflowException();

		mBuffer.putShort((short) cont.limit());
		mBuffer.put(cont);
	}

    /* (non-Javadoc)
	 * @see de.bradera.hq.objectbus.BusLine#sendBus()
	 */
	public synchronized void sendBus() {
		try {
			// This switches to reading what storeTicket wrote, and an empty buffer sends nothing.
			mBuffer.flip();
			while (mBuffer.hasRemaining()) {
				mChannel.write(mBuffer);
				if (mBuffer.hasRemaining()) {
					// Buffer could not be transferred at once, wait a bit
					Log.logger.finer( "Could not write buffer at once. Sleeping...." );
					// The loop repeats until a channel that accepts partial writes has taken every
					// byte.
					Thread.sleep(1);
				}
			}
		} catch (AsynchronousCloseException acex) {
			Log.logger.fine("Channel has been closed asynchronously, closing line.");
			close();
		} catch (ClosedChannelException ccex) {
			Log.logger.fine("Channel has been closed, closing line.");
			close();
		} catch (IOException ioex) {
			Log.logger.fine("Problem sending bus, closing line.");
			close();
		} catch (InterruptedException iex) {
			Log.logger.warning("Received unexpected InterruptedException.");
			Thread.currentThread().interrupt();
		}
		// Bytes left unsent by an interrupt are kept for the next sendBus, ahead of later tickets.
		mBuffer.compact();
	}
    
}
