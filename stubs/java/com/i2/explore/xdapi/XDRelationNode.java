// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** One class on a relation path. */
public class XDRelationNode {
	private final XDClass cls;

	XDRelationNode(XDClass cls) {
		this.cls = cls;
	}

	public XDClass getXDClass() {
		return cls;
	}
}
