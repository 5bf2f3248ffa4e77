// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Sort direction of a form property. */
public final class XDSortDirectionENC extends XDEnum {
	public static final XDSortDirectionENC ASCENDING = new XDSortDirectionENC("ASCENDING");
	public static final XDSortDirectionENC DESCENDING = new XDSortDirectionENC("DESCENDING");

	private XDSortDirectionENC(String name) {
		super(name);
	}
}
