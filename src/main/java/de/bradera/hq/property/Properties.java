package de.bradera.hq.property;

import de.bradera.hq.identity.Identity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All {@link PropertySet}s, in the order they were made, and the listeners told of them.
 */
public class Properties {

	private final ArrayList mSets = new ArrayList();
	private final ArrayList mListeners = new ArrayList();

	public synchronized Iterator getPropertySets() {
		return new ArrayList(mSets).iterator();
	}

	public synchronized void addListener(PropertyListener listener) {
		mListeners.add(listener);
	}

	public synchronized void removeListener(PropertyListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * @return the set of that identity, or <code>null</code>
	 */
	public synchronized PropertySet getPropertySet(Identity id) {
		for (int i=0; i<mSets.size(); i++) {
			PropertySet set = (PropertySet) mSets.get(i);
			if (set.getIdentity().isSameAs(id)) {
				return set;
			}
		}
		return null;
	}

	/**
	 * Returns the set of that identity, making it and telling the listeners when there is none.
	 */
	public PropertySet createPropertySet(Identity id, Object initiator) {
		PropertySet set;
		synchronized (this) {
			set = getPropertySet(id);
			if (null != set) {
				return set;
			}
			set = new PropertySet(this, id);
			mSets.add(set);
		}
		for (Iterator i = listeners(); i.hasNext();) {
			((PropertyListener) i.next()).created(set, initiator);
		}
		return set;
	}

	public void eliminate(PropertySet set, Object initiator) {
		synchronized (this) {
			if (!mSets.remove(set)) {
				return;
			}
		}
		for (Iterator i = listeners(); i.hasNext();) {
			((PropertyListener) i.next()).eliminated(set, initiator);
		}
	}

	void notifyChanged(PropertySet set, Object initiator) {
		for (Iterator i = listeners(); i.hasNext();) {
			((PropertyListener) i.next()).changed(set, initiator);
		}
	}

	private synchronized Iterator listeners() {
		return new ArrayList(mListeners).iterator();
	}
}
