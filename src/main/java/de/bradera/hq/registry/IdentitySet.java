package de.bradera.hq.registry;

import de.bradera.hq.identity.Identifyable;
import de.bradera.hq.identity.Identity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of member {@link Identity}s and of subsets. Adding what the set already holds, or
 * removing what it does not, changes nothing and tells nobody.
 */
public class IdentitySet implements Identifyable {

	private final Registry mRegistry;
	private final Identity mIdentity;
	private final ArrayList mMembers = new ArrayList();
	private final ArrayList mSubsets = new ArrayList();

	IdentitySet(Registry registry, Identity id) {
		mRegistry = registry;
		mIdentity = id;
	}

	public Identity getIdentity() {
		return mIdentity;
	}

	public synchronized Iterator getMembers() {
		return new ArrayList(mMembers).iterator();
	}

	public synchronized Iterator getSubsets() {
		return new ArrayList(mSubsets).iterator();
	}

	public void add(Identity member, Object initiator) {
		synchronized (this) {
			if (mMembers.contains(member)) {
				return;
			}
			mMembers.add(member);
		}
		mRegistry.notifyAddedMember(this, member, initiator);
	}

	public void remove(Identity member, Object initiator) {
		synchronized (this) {
			if (!mMembers.remove(member)) {
				return;
			}
		}
		mRegistry.notifyRemovedMember(this, member, initiator);
	}

	public void addSubset(IdentitySet subset, Object initiator) {
		synchronized (this) {
			if (mSubsets.contains(subset)) {
				return;
			}
			mSubsets.add(subset);
		}
		mRegistry.notifyAddedSubset(this, subset, initiator);
	}

	public void removeSubset(IdentitySet subset, Object initiator) {
		synchronized (this) {
			if (!mSubsets.remove(subset)) {
				return;
			}
		}
		mRegistry.notifyRemovedSubset(this, subset, initiator);
	}

	/**
	 * Drops an eliminated set without telling anyone: the listeners hear of its elimination.
	 */
	synchronized void forget(IdentitySet subset) {
		mSubsets.remove(subset);
	}
}
