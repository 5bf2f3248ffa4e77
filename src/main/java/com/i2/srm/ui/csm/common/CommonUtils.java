package com.i2.srm.ui.csm.common;

public class CommonUtils {
	/** True for the item content types (MANUFACTURER_ITEM, INT_ITEM_WITH_SPEC, ...), false for companies. */
	public static boolean isItemContentType(String contentType) {
		// This is a substring test, so any type whose name contains ITEM counts as an item, and a
		// null type counts as a company.
		return contentType != null && contentType.contains("ITEM");
	}
}
