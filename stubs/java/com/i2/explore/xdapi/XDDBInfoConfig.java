// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** One configured catalog database. */
public class XDDBInfoConfig {
	private final String label;

	XDDBInfoConfig(String label) {
		this.label = label;
	}

	public String getDataBaseLabel() {
		return label;
	}
}
