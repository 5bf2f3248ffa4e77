// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** A signed-in user's session on one catalog database. */
public class XDConnection {
	final XDCatalog catalog;
	final String dbLabel;
	final XDCatalog.User user;

	XDConnection(XDCatalog catalog, String dbLabel, XDCatalog.User user) {
		this.catalog = catalog;
		this.dbLabel = dbLabel;
		this.user = user;
	}
}
