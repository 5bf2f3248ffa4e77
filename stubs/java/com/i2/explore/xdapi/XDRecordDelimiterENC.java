// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Record delimiter of an export. */
public final class XDRecordDelimiterENC extends XDEnum {
	public static final XDRecordDelimiterENC CR = new XDRecordDelimiterENC("CR");
	public static final XDRecordDelimiterENC LF = new XDRecordDelimiterENC("LF");
	public static final XDRecordDelimiterENC CRLF = new XDRecordDelimiterENC("CRLF");

	private XDRecordDelimiterENC(String name) {
		super(name);
	}
}
