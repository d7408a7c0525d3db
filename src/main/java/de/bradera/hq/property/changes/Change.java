package de.bradera.hq.property.changes;

import de.bradera.hq.property.Value;

/**
 * One value set in an update of a property set.
 */
public class Change {

	private final Value mValue;

	public Change(Value value) {
		mValue = value;
	}

	public Value getValue() {
		return mValue;
	}
}
