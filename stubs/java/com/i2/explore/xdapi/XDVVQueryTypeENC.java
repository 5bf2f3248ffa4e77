// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Which valid values to query. */
public final class XDVVQueryTypeENC extends XDEnum {
	public static final XDVVQueryTypeENC VALID = new XDVVQueryTypeENC("VALID");

	private XDVVQueryTypeENC(String name) {
		super(name);
	}
}
