package com.i2.srm.ui.csm.common;

import com.i2.srm.ui.csm.module.searchresults.PropertyLoader;

/** The installation's names of classes, relations and properties, by key (settings in csm.properties). */
public class ConstantsFactory {

	/** The name kept under the key, or null when the installation sets none. */
	public static String getConsts(String key) {
		return PropertyLoader.getString(key);
	}
}
