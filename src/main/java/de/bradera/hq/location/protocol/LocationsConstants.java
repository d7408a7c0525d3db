package de.bradera.hq.location.protocol;

/**
 * <code>LocationsConstants</code> defines ids for the locations protocol.
 */
public class LocationsConstants {

}
