// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Outcome of a row's edit. */
public final class XDEditStatusENC extends XDEnum {
	public static final XDEditStatusENC NOT_EXECUTED = new XDEditStatusENC("NOT_EXECUTED");
	public static final XDEditStatusENC SUCCEEDED = new XDEditStatusENC("SUCCEEDED");
	public static final XDEditStatusENC FAILED = new XDEditStatusENC("FAILED");
	public static final XDEditStatusENC CANCELLED = new XDEditStatusENC("CANCELLED");

	private XDEditStatusENC(String name) {
		super(name);
	}
}
