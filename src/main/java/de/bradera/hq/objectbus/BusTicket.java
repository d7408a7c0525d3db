package de.bradera.hq.objectbus;

import de.bradera.hq.identity.Identifyable;
import de.bradera.hq.identity.Identity;
import de.bradera.hq.identity.external.Externalizer;

import java.nio.ByteBuffer;

/**
 * The <code>BusTicket</code> wraps a {@link ByteBuffer} together with the destination
 * {@link Identity} it is sent to. Its capacity is fixed when it is created.
 */
public class BusTicket implements Identifyable {

	/**
	 * This includes the identity header, so the payload room is smaller. For example, a 16-byte
	 * identity leaves 1008 bytes.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 1024;

	/**
	 * The {@link Identity} of the receiving {@link BusLine} listener.
	 */
	private final Identity mIdentity;

	/**
	 * The {@link BusTicket}s content.
	 */
	private ByteBuffer mBuffer;
	/**
	 * This is the whole buffer, identity header followed by payload. mBuffer is a slice of it
	 * starting at mHeaderSize, so all payload indices count from 0.
	 */
	private final ByteBuffer mTicketBuffer;
	private final int mHeaderSize;
	/**
	 * This is the high-water mark of written payload bytes, and only clear() lowers it.
	 */
	private int mSize = 0;

	/**
	 * A <code>BusTicket</code> entered into the {@link BusStation} is outgoing.
	 * A <code>BusTicket</code> received is incoming
	 */
	private final boolean mIsOutGoing;

	/**
	 * Incoming <code>BusTicket</code>s are prepared by the {@link NetStation}
	 * and they arrive with a clean {@link BusTicket#getIdentity()} from the
	 * net, too.
	 */
	BusTicket(ByteBuffer bb) {
		// mBuffer must refer to bb before getID(), which reads the identity through it.
		mBuffer = bb;
		mIdentity = getID();
		mTicketBuffer = mBuffer;
		// The payload view begins at bb's current position, and everything before it counts as
		// header.
		mBuffer = mTicketBuffer.slice();
		// An incoming ticket's payload is every byte up to the limit.
		mSize = mBuffer.limit();
		mHeaderSize = mTicketBuffer.position();
		mIsOutGoing = false;
	}
	
	/**
	 * Creates a copy of the passed <code>BusTicket</code> reading its
	 * {@link Identity} from the copied data.
	 */
	BusTicket(BusTicket bt) {
		ByteBuffer src = bt.getTotalTicketBuffer();
		// Only header plus written payload are copied, so the copy's capacity equals its total
		// size and it cannot grow.
		mBuffer = ByteBuffer.allocate( src.limit() );
		mBuffer.put(src);
		mBuffer.flip();
		// As in the ByteBuffer constructor, the identity is read from the whole buffer before
		// slicing.
		mIdentity = getID();
		mTicketBuffer = mBuffer;
		mBuffer = mTicketBuffer.slice();
		mSize = mBuffer.limit();
		mHeaderSize = mTicketBuffer.position();
		mIsOutGoing  = bt.mIsOutGoing;
	}

	/**
	 * {@link #BusTicket(Identity, int) Constructs} a <code>BusTicket</code>
	 * with {@link #DEFAULT_BUFFER_SIZE}. The capacity cannot be changed later.
	 */
	public BusTicket(Identity id) {
		this(id, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Creates a <code>BusTicket</code> with the {@link Identity} of the
	 * listener it will be sent to. The specified size is the maximum size of the new
	 * {@link BusTicket}.
	 */
	public BusTicket(Identity id, int capacity) {
		mIdentity = id;
		mBuffer = ByteBuffer.allocate(capacity);
		// putID also raises mSize to the header length, and mSize is reset to 0 below once the
		// header lies outside the payload view.
		this.putID(id);
		// The whole buffer is kept before mBuffer is replaced by the payload slice.
		mTicketBuffer = mBuffer;
		mBuffer = mTicketBuffer.slice();
		mSize = 0;
		mHeaderSize = mTicketBuffer.position();
		mIsOutGoing = true;
	}

	public final Identity getIdentity() {
		return mIdentity;
	}
	
	/**
	 * Returns the whole ticket buffer including the identity header. It is
	 * limited to the header plus the current size of the <code>BusTicket</code>
	 * and rewound.
	 */
	final ByteBuffer getTotalTicketBuffer() {
		// This also sets the payload position to 0 and its limit to mSize, so later relative
		// writes restart at 0 and cannot pass the current size until clear(). For example, a
		// 10-byte header with 5 written bytes gives a ticket buffer limit of 15.
		mBuffer.limit(mSize);
		mBuffer.rewind();
		mTicketBuffer.limit(mHeaderSize + mSize);
		mTicketBuffer.rewind();
		return mTicketBuffer;
	}
	
	public final int getSize() {
		return mSize;
	}
	
	public final void clear() {
		// This restores the payload limit to full capacity, and the identity header is untouched.
		mBuffer.clear();
		mSize = 0;
	}
	
	public final int getPosition() {
		return mBuffer.position();
	}

	public final void setPosition(int pos) {
		mBuffer.position(pos);
	}
	
	public final void rewind() {
		mBuffer.rewind();
	}
	
	/**
	 * A write below the current size leaves mSize unchanged, while a write past it counts any
	 * unwritten gap as payload. For example, putInt(8, x) on an empty ticket makes the size 12.
	 */
	private final void checkSize(int pos) {
		if (pos > mSize) {
			mSize = pos;
		}
	}

    public final void putByte(byte b) {
        mBuffer.put(b);
		checkSize( mBuffer.position() );
    }

    public final void putByte(int index, byte b) {
        mBuffer.put(index, b);
		checkSize( index + 1 );
    }

    public final void putBytes(byte[] src) {
        mBuffer.put(src);
		checkSize( mBuffer.position() );
    }

    /**
     * Transfers all bytes to the next index.
     * @param index the index at which the first byte of <code>src</code> is
     *    transmitted.
     * @param src the bytes to be written.
     * @return the first free index.
     */
    public final int putBytes(int index, byte[] src) {
    	// These are absolute writes, so the payload position does not move. For example, index 4
    	// with 3 bytes returns 7.
    	for (int i=0; i<src.length; i++) {
    		mBuffer.put(index++,src[i]);
    	}
		checkSize( index );
		return index;
    }

    public final void putBytes(byte[] src, int offset, int length) {
        mBuffer.put(src, offset, length);
		checkSize( mBuffer.position() );
    }

    public final void putBytes(ByteBuffer src) {
        mBuffer.put(src);
		checkSize( mBuffer.position() );
    }

    public final void putChar(char value) {
        mBuffer.putChar(value);
		checkSize( mBuffer.position() );
    }

    public final void putChar(int index, char value) {
        mBuffer.putChar(index, value);
		checkSize( index+2 );
    }

    public final void putDouble(double value) {
        mBuffer.putDouble(value);
		checkSize( mBuffer.position() );
    }

    public final void putDouble(int index, double value) {
        mBuffer.putDouble(index, value);
		checkSize( index+8 );
    }

    public final void putFloat(float value) {
        mBuffer.putFloat(value);
		checkSize( mBuffer.position() );
    }

    public final void putFloat(int index, float value) {
        mBuffer.putFloat(index, value);
		checkSize( index+4 );
    }

    public final void putInt(int value) {
        mBuffer.putInt(value);
		checkSize( mBuffer.position() );
    }

    public final void putInt(int index, int value) {
        mBuffer.putInt(index, value);
		checkSize( index+4 );
	}

    public final void putLong(long value) {
        mBuffer.putLong(value);
		checkSize( mBuffer.position() );
    }

    public final void putLong(int index, long value) {
        mBuffer.putLong(index, value);
		checkSize( index+8 );
    }

    public final void putShort(short value) {
        mBuffer.putShort(value);
		checkSize( mBuffer.position() );
    }

    public final void putShort(int index, short value) {
        mBuffer.putShort(index, value);
		checkSize( index+2 );
    }

	public final void putID(Identity id) {
		final int pos = mBuffer.position();
		final int len = Externalizer.toBytes(id, mBuffer, pos);
		mBuffer.position(pos + len);
		checkSize( pos + len );
	}
	
	public final int putID(int index, Identity id) {
		final int len = Externalizer.toBytes(id, mBuffer, index);
		checkSize( index + len );
		return index + len;
	}

    /**
     * Puts a {@link String} into the current <code>BusTicket</code>.
     * This is a convenience method to communicate object names in ASCII format.
     * The length of the string bytes occupies the first 2 bytes, followed by the
     * bytes of the string. It can be read back by {@link #getASCIIString()}.
     * @param s
     */
    public final void putASCIIString(String s) {
    	// getBytes() uses the platform default charset and getASCIIString reads each byte as one
    	// char, so only single-byte characters round-trip. The byte count must not exceed 32767 to
    	// fit the short prefix.
    	byte[] bytes = s.getBytes();
    	mBuffer.putShort((short)bytes.length);
    	mBuffer.put(bytes);
		checkSize( mBuffer.position() );
    }

    public final int putASCIIString(int index, String s) {
        byte[] bytes = s.getBytes();
        mBuffer.putShort(index, (short)bytes.length);
        this.putBytes(index + 2, bytes);
		checkSize( index + 2 + bytes.length );
		// For example, "abc" at index 0 occupies bytes 0 to 4 and returns 5.
		return index + 2 + bytes.length;
    }

    public final void putString(String s) {
        // The prefix holds the char count, not the byte count, and each char takes 2 bytes.
        mBuffer.putShort((short) s.length() );
        for (int i=0; i<s.length(); i++) {
            mBuffer.putChar(s.charAt(i));
        }
		checkSize( mBuffer.position() );
    }

    public final int putString(int index, String s) {
        mBuffer.putShort(index, (short) s.length());
        for (int i=0; i<s.length(); i++) {
            // Char i goes to index + 2 + 2i. For example, "abc" at index 4 fills bytes 4 to 11 and
            // returns 12.
            mBuffer.putChar(index+2+i+i,s.charAt(i));
        }
		checkSize( index + 2 + s.length()*2 );
		return index + 2 + s.length()*2;
    }

    public final byte getByte() {
        return mBuffer.get();
    }

    public final byte getByte(int index) {
        return mBuffer.get(index);
    }

    public final void getBytes(byte[] dst) {
        mBuffer.get(dst);
    }

    public final void getBytes(int index, byte[] dst) {
        getBytes(index, dst, 0, dst.length);
    }

    public final void getBytes(byte[] dst, int offset, int length) {
        mBuffer.get(dst, offset, length);
    }

    /**
     * Reads bytes starting at <code>index</code> into <code>dst</code> and restores the
     * current position afterwards. This method synchronizes to protect the position
     * of {@link BusTicket#mBuffer} from interim changes.
     */
    public synchronized final void getBytes(int index, byte[] dst, int offset, int length) {
		int savepos = mBuffer.position();
		mBuffer.position(index);
		mBuffer.get(dst, offset, length);
		mBuffer.position(savepos);    	
    }

    public final char getChar() {
        return mBuffer.getChar();
    }

    public final char getChar(int index) {
        return mBuffer.getChar(index);
    }

    public final double getDouble() {
        return mBuffer.getDouble();
    }

    public final double getDouble(int index) {
        return mBuffer.getDouble(index);
    }

    public final float getFloat() {
        return mBuffer.getFloat();
    }

    public final float getFloat(int index) {
        return mBuffer.getFloat(index);
    }

    public final int getInt() {
        return mBuffer.getInt();
    }

    public final int getInt(int index) {
        return mBuffer.getInt(index);
    }

    public final long getLong() {
        return mBuffer.getLong();
    }

    public final long getLong(int index) {
        return mBuffer.getLong(index);
    }

    public final short getShort() {
        return mBuffer.getShort();
    }

    public final short getShort(int index) {
        return mBuffer.getShort(index);
    }

	public final Identity getID() {
		// This reads at the current position of whichever buffer mBuffer refers to, which is the
		// whole buffer during construction and the payload afterwards.
		return Externalizer.createIdentity(mBuffer, mBuffer.position() );
	}
	
	public final Identity getID(int index) {
		return Externalizer.createIdentity(mBuffer, index);
	}

    /**
     * Retrieves a {@link String} from a {@link BusTicket} which was {@link #putASCIIString(String)} before.
     * Each byte is read as one <code>char</code>.
     */
    public final String getASCIIString() {
        // Reads the 2-byte count, then that many single bytes, leaving the position after the
        // string.
        final short len = mBuffer.getShort();
        StringBuffer sb = new StringBuffer(len);
        for (int i=0; i<len; i++) {
        	sb.append((char) mBuffer.get());
        }
        return sb.toString();
    }

    public final String getASCIIString(int index) {
        // This is an absolute read, so the payload position is unchanged.
        final short len = mBuffer.getShort(index);
        StringBuffer sb = new StringBuffer(len);
        for (int i=index+2; i<index+2+len; i++) {
        	sb.append((char) mBuffer.get(i));
        }
        return sb.toString();
    }

    public final String getString() {
        final short len = mBuffer.getShort();
        StringBuffer sb = new StringBuffer(len);
        for (int i=0; i<len; i++) {
        	sb.append(mBuffer.getChar());
        }
        return sb.toString();
    }

    public final String getString(int index) {
        final short len = mBuffer.getShort(index);
        StringBuffer sb = new StringBuffer(len);
        for (int i=0; i<len; i++) {
        	sb.append( mBuffer.getChar(index+2+i+i) );
        }
        return sb.toString();
    }       
    
}
