// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** A unit of measure (or currency) of a property's values. */
public class XDUOM {
	private final String name;

	XDUOM(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return name;
	}

	public String getObjectID() {
		return "UOM:" + name;
	}

	public String toString() {
		return name;
	}

	public boolean equals(Object o) {
		return o instanceof XDUOM && ((XDUOM) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}
}
