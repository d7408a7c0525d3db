/*
 * Checks that Registry tells its listeners only about calls that change a set, and only once each.
 * It also checks that an eliminated set is gone from the registry and from its parent sets. The
 * listener writes "+m@a" for a member added, "-m@a" for one removed, "+b<a" and "-b<a" for
 * subsets, and "xb" for an elimination.
 */
package de.bradera.hq.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.identity.NamedIdentity;

import org.junit.Test;

public class RegistryTest {

	private final StringBuffer mHeard = new StringBuffer();

	private final RegistryListener mListener = new RegistryListener() {
		public void addedMember(IdentitySet where, Identity what, Object initiator) {
			mHeard.append("+" + what + "@" + where.getIdentity() + " ");
		}
		public void removedMember(IdentitySet where, Identity what, Object initiator) {
			mHeard.append("-" + what + "@" + where.getIdentity() + " ");
		}
		public void addedSubset(IdentitySet where, IdentitySet what, Object initiator) {
			mHeard.append("+" + what.getIdentity() + "<" + where.getIdentity() + " ");
		}
		public void removedSubset(IdentitySet where, IdentitySet what, Object initiator) {
			mHeard.append("-" + what.getIdentity() + "<" + where.getIdentity() + " ");
		}
		public void eliminated(IdentitySet which, Object initiator) {
			mHeard.append("x" + which.getIdentity() + " ");
		}
	};

	@Test
	public void changesAreToldOnceAndOnlyWhenTheyChangeSomething() {
		Registry reg = new Registry();
		reg.addListener(mListener);
		IdentitySet a = reg.createSet(new NamedIdentity("a"));
		IdentitySet b = reg.createSet(new NamedIdentity("b"));
		// An equal identity returns the existing set, not a new one.
		assertSame(a, reg.createSet(new NamedIdentity("a")));
		a.add(new NamedIdentity("m"), null);
		// A second add of the same member changes nothing and is not reported.
		a.add(new NamedIdentity("m"), null);
		// Removing a member that is not there is silent.
		a.remove(new NamedIdentity("n"), null);
		a.addSubset(b, null);
		a.addSubset(b, null);
		// c was never a subset of a, so removing it is silent.
		a.removeSubset(reg.createSet(new NamedIdentity("c")), null);
		a.remove(new NamedIdentity("m"), null);
		a.remove(new NamedIdentity("m"), null);
		a.removeSubset(b, null);
		assertEquals("+m@a +b<a -m@a -b<a ", mHeard.toString());
	}

	@Test
	public void eliminatedSetLeavesRegistryAndItsParents() {
		Registry reg = new Registry();
		IdentitySet a = reg.createSet(new NamedIdentity("a"));
		IdentitySet b = reg.createSet(new NamedIdentity("b"));
		a.addSubset(b, null);
		// The listener comes after addSubset, so only the elimination can be heard.
		reg.addListener(mListener);
		reg.eliminate(b, null);
		// A second elimination of the same set is not reported.
		reg.eliminate(b, null);
		// The removal of b from its parent a is not reported apart from the elimination.
		assertEquals("xb ", mHeard.toString());
		assertNull(reg.resolve(new NamedIdentity("b")));
		assertFalse(a.getSubsets().hasNext());
	}
}
