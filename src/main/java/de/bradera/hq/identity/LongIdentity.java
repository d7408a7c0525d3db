package de.bradera.hq.identity;

import java.util.Random;

/**
 * An {@link Identity} made of a 64 bit number.
 */
public class LongIdentity implements Identity {

	/**
	 * The generator used by {@link #createRandom(Random)} when none is passed.
	 */
	private static final Random RANDOM = new Random();

	private final long mValue;

	public LongIdentity(long value) {
		mValue = value;
	}

	/**
	 * @param random the generator to draw from, or <code>null</code> for a shared one
	 */
	public static LongIdentity createRandom(Random random) {
		if (null == random) {
			random = RANDOM;
		}
		return new LongIdentity(random.nextLong());
	}

	public long getValue() {
		return mValue;
	}

	public boolean isSameAs(Identity other) {
		return (other instanceof LongIdentity) && ((LongIdentity) other).mValue == mValue;
	}

	public boolean equals(Object o) {
		return (o instanceof Identity) && isSameAs((Identity) o);
	}

	public int hashCode() {
		return (int) (mValue ^ (mValue >>> 32));
	}
}
