package com.i2.srm.ui.csm.common;

import com.i2.srm.ui.csm.module.searchresults.PropertyLoader;

/** The installation's class and property DB names, by key (csm.properties). */
public class ConstantsFactory {
	/** The value of the key, or null when the installation does not name it. */
	public static String getConsts(String key) {
		// Every call goes to PropertyLoader, so callers must handle a null value.
		return PropertyLoader.getString(key);
	}
}
