// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Kind of valid values of a property. */
public final class XDVVTypeENC extends XDEnum {
	public static final XDVVTypeENC ENUM = new XDVVTypeENC("ENUM");

	private XDVVTypeENC(String name) {
		super(name);
	}
}
