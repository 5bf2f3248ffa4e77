// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** What an item set's edit does to a row. */
public final class XDEditOperationENC extends XDEnum {
	public static final XDEditOperationENC NOOP = new XDEditOperationENC("NOOP");
	public static final XDEditOperationENC INSERT = new XDEditOperationENC("INSERT");
	public static final XDEditOperationENC MODIFY = new XDEditOperationENC("MODIFY");
	public static final XDEditOperationENC INSERTORMODIFY = new XDEditOperationENC("INSERTORMODIFY");
	public static final XDEditOperationENC DELETE = new XDEditOperationENC("DELETE");

	private XDEditOperationENC(String name) {
		super(name);
	}
}
