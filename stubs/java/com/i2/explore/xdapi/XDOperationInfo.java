// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Settings of a catalog operation; here, the export defaults. */
public class XDOperationInfo {
	private final XDExportInfo exportInfo = new XDExportInfo();

	public XDExportInfo getXDExportInfo() {
		return exportInfo;
	}
}
