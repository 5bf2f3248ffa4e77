// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Names a form of a class without building it. */
public class XDFormDescriptor {
	final String name, label, owner;
	final XDFormTypeENC type;

	XDFormDescriptor(String name, String label, String owner, XDFormTypeENC type) {
		this.name = name;
		this.label = label;
		this.owner = owner;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getOwningXDClassDBName() {
		return owner;
	}
}
