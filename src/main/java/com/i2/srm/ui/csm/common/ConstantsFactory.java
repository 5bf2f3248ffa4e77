package com.i2.srm.ui.csm.common;

import com.i2.srm.ui.csm.module.searchresults.PropertyLoader;

/** The names that depend on the installation (class, property and organization names), from csm.properties. */
public class ConstantsFactory {
	/** The value of a key, or null when the installation does not set it. */
	public static String getConsts(String key) {
		return PropertyLoader.getString(key);
	}
}
