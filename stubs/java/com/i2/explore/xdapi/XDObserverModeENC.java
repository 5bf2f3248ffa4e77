// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** How a client observes catalog changes. */
public final class XDObserverModeENC {
	public static final XDObserverModeENC CONTAINER = new XDObserverModeENC("CONTAINER");

	private final String name;

	private XDObserverModeENC(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
