// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.util.Locale;

/** An error reported by the catalog. */
public class XDException extends Exception {
	public XDException(String message) {
		super(message);
	}

	/** The message in the given locale; the catalog has English messages only. */
	public String getLocalizedMessage(Locale locale) {
		return getMessage();
	}
}
