package de.bradera.hq.property;

import de.bradera.hq.identity.Identifyable;
import de.bradera.hq.identity.Identity;
import de.bradera.hq.property.changes.Change;
import de.bradera.hq.property.changes.Changes;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of named {@link Value}s. Values are set in an update, which begins with
 * {@link #startUpdate(Object)} and ends with {@link #finishUpdate()}, telling the listeners of the
 * {@link Properties} which values were set.
 */
public class PropertySet implements Identifyable {

	private final Properties mProperties;
	private final Identity mIdentity;
	private final ArrayList mValues = new ArrayList();
	private final Changes mChanges = new Changes();
	private Object mInitiator;

	PropertySet(Properties props, Identity id) {
		mProperties = props;
		mIdentity = id;
	}

	public Identity getIdentity() {
		return mIdentity;
	}

	public synchronized Iterator getValues() {
		return new ArrayList(mValues).iterator();
	}

	/**
	 * @return the values set in the update that the listeners are told of
	 */
	public Changes getChanges() {
		return mChanges;
	}

	public synchronized Value getValue(Identity id) {
		for (int i=0; i<mValues.size(); i++) {
			Value v = (Value) mValues.get(i);
			if (v.getIdentity().isSameAs(id)) {
				return v;
			}
		}
		return null;
	}

	public synchronized void startUpdate(Object initiator) {
		mInitiator = initiator;
		mChanges.clear();
	}

	/**
	 * Sets the value of that identity, in place when the set holds it already.
	 */
	public synchronized void setValue(Identity id, String value) {
		Value v = getValue(id);
		if (null == v) {
			v = new Value(id, value);
			mValues.add(v);
		}
		else {
			v.setValue(value);
		}
		mChanges.add(new Change(v));
	}

	public synchronized void finishUpdate() {
		mProperties.notifyChanged(this, mInitiator);
	}
}
