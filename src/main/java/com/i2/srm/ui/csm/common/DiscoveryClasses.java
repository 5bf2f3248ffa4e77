package com.i2.srm.ui.csm.common;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;

/**
 * The catalog classes the module works with, named by alias (CSM_CLASS_MI, CSM_CLASS_SUPPLEMENTAL_INFO, ...):
 * each alias is a row of the catalog's alias class S_ALS_CLASS whose value is the class DB name.
 */
public class DiscoveryClasses {
	/**
	 * Only getClassLabel uses this connection; the other lookups use the connection the caller
	 * passes.
	 */
	private final XDConnection connection;

	public DiscoveryClasses(XDConnection connection) {
		this.connection = connection;
	}

	/** The class of an alias, or null when the alias or its class is not in the catalog. */
	public XDClass getXDClass(XDConnection conn, String alias) throws XDException {
		// Every call queries the alias class again; nothing is cached.
		XDForm form = conn.getXDClassByDBName("S_ALS_CLASS").getDefaultXDForm();
		// The alias is set as the search condition on the helper form.
		form.getHelperXDForm().getXDFormPropertyByDBName("S_ALS_NAME").setLiteralStringValue(alias);
		XDItemSet set = form.getXDItemSet();
		// With no match the result is null; when several rows match, only the first row is used.
		if (set.executeQuery() == 0)
			return null;
		return conn.getXDClassByDBName(set.getStringValue(0, form.getXDFormPropertyByDBName("S_ALS_VALUE")));
	}

	/** The label of the class of an alias, or null. */
	public String getClassLabel(String alias) throws XDException {
		XDClass cls = getXDClass(connection, alias);
		return cls == null ? null : cls.getLabel();
	}

	/** The DB name of the class of an alias, or null. */
	public String getClassDBLabel(XDConnection conn, String alias) throws XDException {
		XDClass cls = getXDClass(conn, alias);
		return cls == null ? null : cls.getDBName();
	}
}
