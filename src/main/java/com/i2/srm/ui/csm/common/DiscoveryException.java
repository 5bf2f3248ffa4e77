package com.i2.srm.ui.csm.common;

/** A failure of the discovery configuration, e.g. a configured form that is missing. */
public class DiscoveryException extends Exception {
	/**
	 * Only a message is kept; there is no cause.
	 */
	public DiscoveryException(String message) {
		super(message);
	}
}
