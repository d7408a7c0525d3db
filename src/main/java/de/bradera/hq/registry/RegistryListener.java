package de.bradera.hq.registry;

import de.bradera.hq.identity.Identity;

/**
 * Hears the changes of the {@link IdentitySet}s of a {@link Registry}.
 */
public interface RegistryListener {

	public void addedMember(IdentitySet where, Identity what, Object initiator);

	public void addedSubset(IdentitySet where, IdentitySet what, Object initiator);

	public void eliminated(IdentitySet which, Object initiator);

	public void removedMember(IdentitySet where, Identity what, Object initiator);

	public void removedSubset(IdentitySet where, IdentitySet what, Object initiator);
}
