package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.module.searchresults.PropertyLoader;

import java.util.ArrayList;

/**
 * Finds a form's properties by their catalog identifier (CSM_PROP_*): an identifier names a property
 * DB name in csm.properties (ModelManager.getHrefCollection).
 */
public class HrefUtility {
	/** Every property of the form (pointed keys and joined columns included) carrying the identifier, or null. */
	public XDFormProperty[] getXDFormProperties(XDForm form, String propId) throws XDException, DiscoveryException {
		// An identifier with no DB name fails here, while the two static lookups below answer null
		// for it.
		String dbName = PropertyLoader.getString(propId);
		if (dbName == null)
			throw new DiscoveryException("No property for the identifier " + propId);
		ArrayList<XDFormProperty> l = new ArrayList<XDFormProperty>();
		// Several columns of one form can share a DB name (a pointed key and a joined column), so
		// all of them are gathered.
		for (XDFormProperty p : form.getExpandedXDFormProperties(true))
			if (p.getDBName().equals(dbName))
				l.add(p);
		// Never an empty array: no match answers null.
		return l.isEmpty() ? null : l.toArray(new XDFormProperty[0]);
	}

	/** The column of a form for a property identifier, by its DB name (top columns first), or null. */
	public static XDFormProperty getXDFormPropByIdentifier(XDForm form, String identifier, ModelManager mm) throws XDException {
		String dbName = PropertyLoader.getString(identifier);
		// Only the form's own lookup by DB name, without the expanded pointed keys and joined
		// columns that getXDFormProperties searches.
		return dbName == null ? null : form.getXDFormPropertyByDBName(dbName);
	}

	/** The column of a form for a property identifier read from the class of an alias (or a subclass), or null. */
	public static XDFormProperty getXDFormProperty(XDForm form, String identifier, ModelManager mm, String classAlias) throws XDException {
		String dbName = PropertyLoader.getString(identifier);
		// The alias is resolved even when the identifier has no DB name. An unknown alias answers
		// null.
		XDClass cls = mm.getDiscoveryClasses().getXDClass(mm.getConnection(), classAlias);
		if (dbName == null || cls == null)
			return null;
		for (XDFormProperty p : form.getExpandedXDFormProperties(true))
			if (p.getDBName().equals(dbName) && (p.getBaseXDClass().getDBName().equals(cls.getDBName()) || p.getBaseXDClass().isSubclassOf(cls)))
				return p;
		return null;
	}
}
