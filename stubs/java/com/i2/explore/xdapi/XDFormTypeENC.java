// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Type of a form. */
public final class XDFormTypeENC extends XDEnum {
	public static final XDFormTypeENC SEARCH = new XDFormTypeENC("SEARCH");
	public static final XDFormTypeENC RESULT = new XDFormTypeENC("RESULT");
	public static final XDFormTypeENC EDIT = new XDFormTypeENC("EDIT");

	private XDFormTypeENC(String name) {
		super(name);
	}

	static XDFormTypeENC of(String name) {
		for (XDFormTypeENC t : new XDFormTypeENC[] { SEARCH, RESULT, EDIT })
			if (t.toString().equalsIgnoreCase(name))
				return t;
		throw new IllegalArgumentException("Unknown constant: " + name);
	}
}
