package de.bradera.hq.objectbus;

import java.util.logging.Logger;

/**
 * Holds the logger of this package.
 */
public class Log {
	
	/**
	 * The logger is named after this package, so its level can be set for the whole package.
	 */
	public final static Logger logger = Logger.getLogger(Log.class.getPackage().getName());	
	
	private Log() {
	}
}
