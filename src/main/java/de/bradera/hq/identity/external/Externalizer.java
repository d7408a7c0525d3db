package de.bradera.hq.identity.external;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.identity.LongIdentity;
import de.bradera.hq.identity.NamedIdentity;

import java.nio.ByteBuffer;

/**
 * Writes {@link Identity}s into and reads them from {@link ByteBuffer}s. Each identity starts
 * with a byte telling its kind: a {@link LongIdentity} is followed by its 8 byte value, a
 * {@link NamedIdentity} by the 2 byte char count and the chars of its name.
 */
public class Externalizer {

	private static final byte LONG = 1;
	private static final byte NAMED = 2;

	private Externalizer() {
	}

	/**
	 * Writes the identity at the absolute index and leaves the buffer's position alone.
	 * @return the number of bytes written
	 */
	public static int toBytes(Identity id, ByteBuffer bb, int index) {
		if (id instanceof LongIdentity) {
			bb.put(index, LONG);
			bb.putLong(index + 1, ((LongIdentity) id).getValue());
			return 9;
		}
		if (id instanceof NamedIdentity) {
			String name = ((NamedIdentity) id).getName();
			bb.put(index, NAMED);
			bb.putShort(index + 1, (short) name.length());
			for (int i=0; i<name.length(); i++) {
				bb.putChar(index + 3 + i + i, name.charAt(i));
			}
			return 3 + name.length() * 2;
		}
		throw new IllegalArgumentException("Cannot externalize " + id);
	}

	/**
	 * Reads the identity at the absolute index and sets the buffer's position just after it.
	 */
	public static Identity createIdentity(ByteBuffer bb, int index) {
		byte kind = bb.get(index);
		if (kind == LONG) {
			bb.position(index + 9);
			return new LongIdentity(bb.getLong(index + 1));
		}
		if (kind == NAMED) {
			int len = bb.getShort(index + 1);
			StringBuffer sb = new StringBuffer(len);
			for (int i=0; i<len; i++) {
				sb.append(bb.getChar(index + 3 + i + i));
			}
			bb.position(index + 3 + len * 2);
			return new NamedIdentity(sb.toString());
		}
		throw new IllegalArgumentException("Unknown identity kind " + kind);
	}
}
