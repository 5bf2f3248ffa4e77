// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** An error reported by the catalog. */
public class XDException extends Exception {
	public XDException(String message) {
		super(message);
	}
}
