// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Base of the type-safe constant classes: singletons compared with ==, named by toString. */
abstract class XDEnum {
	private final String name;

	XDEnum(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
