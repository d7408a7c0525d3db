/*
 * Identifies by a string: equality, hash code and isSameAs all rest on the name, so two instances
 * with equal names serve as the same map key.
 */
package de.bradera.hq.identity;

/**
 * An {@link Identity} made of a name.
 */
public class NamedIdentity implements Identity {

	private final String mName;

	public NamedIdentity(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public boolean isSameAs(Identity other) {
		// Never the same as a LongIdentity, whatever its value; a null name throws a
		// NullPointerException here and in hashCode.
		return (other instanceof NamedIdentity) && ((NamedIdentity) other).mName.equals(mName);
	}

	public boolean equals(Object o) {
		return (o instanceof Identity) && isSameAs((Identity) o);
	}

	public int hashCode() {
		return mName.hashCode();
	}

	public String toString() {
		return mName;
	}
}
