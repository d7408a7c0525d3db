package de.bradera.hq.property;

/**
 * Hears what happens to the {@link PropertySet}s of a {@link Properties}.
 */
public interface PropertyListener {

	/**
	 * Values of the set were set; {@link PropertySet#getChanges()} tells which.
	 */
	public void changed(PropertySet which, Object initiator);

	public void created(PropertySet which, Object initiator);

	public void eliminated(PropertySet which, Object initiator);
}
