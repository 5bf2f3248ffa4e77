// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** When a connection's edits are committed. */
public final class XDCommitModeENC extends XDEnum {
	public static final XDCommitModeENC AUTO = new XDCommitModeENC("AUTO");
	public static final XDCommitModeENC MANUAL = new XDCommitModeENC("MANUAL");

	private XDCommitModeENC(String name) {
		super(name);
	}
}
