package de.bradera.hq.identity;

/**
 * Anything which carries an {@link Identity}.
 */
public interface Identifyable {

	public Identity getIdentity();
}
