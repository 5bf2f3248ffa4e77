// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Options for building a form from a descriptor. Kept for the caller; forms here are built from the seed. */
public class XDFormOptions {
	boolean autoGenerateRelatedPointer;
	int helperFormNestedPKLimit = -1;

	public void setAutoGenerateRelatedPointer(boolean b) {
		autoGenerateRelatedPointer = b;
	}

	public void setHelperFormNestedPKLimit(int limit) {
		helperFormNestedPKLimit = limit;
	}
}
