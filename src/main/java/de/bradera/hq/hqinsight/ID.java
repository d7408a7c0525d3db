/*
 * Holds six fixed named identities, a protocol identity and a service identity each for locations,
 * properties and registry; the private constructor keeps the class from being instantiated.
 */
package de.bradera.hq.hqinsight;

import de.bradera.hq.identity.Identity;
import de.bradera.hq.identity.NamedIdentity;

/**
 * The identities of the protocols and services HQ Insight talks to.
 */
public class ID {

	/**
	 * These match by name, so any NamedIdentity built elsewhere from the same string is equal to
	 * the constant and finds what was keyed under it.
	 */
	public static final Identity LOCATIONS = new NamedIdentity("hq.locations");
	public static final Identity LOCATIONS_SERVICE = new NamedIdentity("hq.locations.service");
	public static final Identity PROPERTY = new NamedIdentity("hq.property");
	public static final Identity PROPERTY_SERVICE = new NamedIdentity("hq.property.service");
	public static final Identity REGISTRY = new NamedIdentity("hq.registry");
	public static final Identity REGISTRY_SERVICE = new NamedIdentity("hq.registry.service");

	private ID() {
	}
}
