// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Default export settings: comma after each field, CRLF records, blanks trimmed, no object ids. */
public class XDExportInfo {
	public String getFieldDelimiter() {
		return ",";
	}

	public XDFieldDelimiterPlacementENC getFieldDelimiterPlacement() {
		return XDFieldDelimiterPlacementENC.AFTER;
	}

	public XDRecordDelimiterENC getRecordDelimiter() {
		return XDRecordDelimiterENC.CRLF;
	}

	public boolean isExportObjectID() {
		return false;
	}

	public boolean isRemoveLeadingBlanks() {
		return true;
	}

	public boolean isRemoveTrailingBlanks() {
		return true;
	}
}
