package de.bradera.hq.property;

import de.bradera.hq.identity.Identifyable;
import de.bradera.hq.identity.Identity;

/**
 * One named value of a {@link PropertySet}. A value that is set again keeps this object.
 */
public class Value implements Identifyable {

	private final Identity mIdentity;
	private String mValue;

	Value(Identity id, String value) {
		mIdentity = id;
		mValue = value;
	}

	public Identity getIdentity() {
		return mIdentity;
	}

	public String getValue() {
		return mValue;
	}

	void setValue(String value) {
		mValue = value;
	}

	public String toString() {
		return mIdentity + " = " + mValue;
	}
}
