package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.srm.ui.csm.module.searchresults.PropertyLoader;

/** Helpers for the links and columns of the catalog pages. */
public class HrefUtility {

	/**
	 * The column of a form for a property alias of the catalog pages (CSM_PROP_ORG_CODE, ...; each names a
	 * property DB name in csm.properties), or null.
	 */
	public static XDFormProperty getXDFormPropByIdentifier(XDForm form, String identifier, ModelManager mm) throws XDException {
		String dbName = PropertyLoader.getString(identifier);
		return dbName == null ? null : form.getXDFormPropertyByDBName(dbName);
	}
}
