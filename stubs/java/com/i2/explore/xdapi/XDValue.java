// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** A typed value: its text and unit. */
public class XDValue {
	final String text;
	private final XDUOM uom;

	public XDValue(boolean b) {
		this(XDLocaleInfo.INSTANCE.getBooleanWord(b), null);
	}

	XDValue(String text, XDUOM uom) {
		this.text = text;
		this.uom = uom;
	}

	public XDUOM getXDUOM() {
		return uom;
	}

	public String toString() {
		return text;
	}
}
