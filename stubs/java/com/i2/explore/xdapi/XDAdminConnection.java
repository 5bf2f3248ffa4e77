// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** An administrator's session on one catalog database. */
public class XDAdminConnection {
	private final XDConnection connection;
	private boolean closed;

	XDAdminConnection(XDConnection connection) {
		this.connection = connection;
	}

	public void close() {
		closed = true;
	}
}
