// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Where an export writes the field delimiter. */
public final class XDFieldDelimiterPlacementENC extends XDEnum {
	public static final XDFieldDelimiterPlacementENC BEFORE = new XDFieldDelimiterPlacementENC("BEFORE");
	public static final XDFieldDelimiterPlacementENC AFTER = new XDFieldDelimiterPlacementENC("AFTER");

	private XDFieldDelimiterPlacementENC(String name) {
		super(name);
	}
}
