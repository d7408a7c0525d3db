package de.bradera.hq.registry;

import de.bradera.hq.identity.Identity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds the {@link IdentitySet}s by their identities and tells its listeners of their changes.
 */
public class Registry {

	private final HashMap mSets = new HashMap();
	private final ArrayList mListeners = new ArrayList();

	/**
	 * @return the set of that identity, made if there is none
	 */
	public synchronized IdentitySet createSet(Identity id) {
		IdentitySet set = resolve(id);
		if (null == set) {
			set = new IdentitySet(this, id);
			mSets.put(id, set);
		}
		return set;
	}

	/**
	 * @return the set of that identity, or <code>null</code>
	 */
	public synchronized IdentitySet resolve(Identity id) {
		return (IdentitySet) mSets.get(id);
	}

	/**
	 * Removes the set, also from the sets it is a subset of, and tells the listeners.
	 */
	public void eliminate(IdentitySet set, Object initiator) {
		synchronized (this) {
			if (null == mSets.remove(set.getIdentity())) {
				return;
			}
			for (Iterator i = mSets.values().iterator(); i.hasNext();) {
				((IdentitySet) i.next()).forget(set);
			}
		}
		for (Iterator i = listeners(); i.hasNext();) {
			((RegistryListener) i.next()).eliminated(set, initiator);
		}
	}

	public synchronized void addListener(RegistryListener listener) {
		mListeners.add(listener);
	}

	public synchronized void removeListener(RegistryListener listener) {
		mListeners.remove(listener);
	}

	void notifyAddedMember(IdentitySet where, Identity what, Object initiator) {
		for (Iterator i = listeners(); i.hasNext();) {
			((RegistryListener) i.next()).addedMember(where, what, initiator);
		}
	}

	void notifyRemovedMember(IdentitySet where, Identity what, Object initiator) {
		for (Iterator i = listeners(); i.hasNext();) {
			((RegistryListener) i.next()).removedMember(where, what, initiator);
		}
	}

	void notifyAddedSubset(IdentitySet where, IdentitySet what, Object initiator) {
		for (Iterator i = listeners(); i.hasNext();) {
			((RegistryListener) i.next()).addedSubset(where, what, initiator);
		}
	}

	void notifyRemovedSubset(IdentitySet where, IdentitySet what, Object initiator) {
		for (Iterator i = listeners(); i.hasNext();) {
			((RegistryListener) i.next()).removedSubset(where, what, initiator);
		}
	}

	private synchronized Iterator listeners() {
		return new ArrayList(mListeners).iterator();
	}
}
