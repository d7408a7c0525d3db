package de.bradera.hq.identity;

/**
 * An <code>Identity</code> names a thing on the bus: a ticket's receiver, a location, a
 * property set or a member of the registry. Implementations agree in equals and hashCode with
 * {@link #isSameAs(Identity)}, so an identity read off a ticket finds the one registered.
 */
public interface Identity {

	/**
	 * @return <tt>true</tt> if the passed identity names the same thing as this one
	 */
	public boolean isSameAs(Identity other);
}
