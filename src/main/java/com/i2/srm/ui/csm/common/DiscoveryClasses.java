package com.i2.srm.ui.csm.common;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.srm.ui.csm.module.searchresults.PropertyLoader;

/**
 * The catalog classes behind the class aliases of the catalog pages (CSM_CLASS_MI, CSM_CLASS_SI, ...):
 * each alias names a class DB name in csm.properties.
 */
public class DiscoveryClasses {
	private final XDConnection connection;

	public DiscoveryClasses(XDConnection connection) {
		this.connection = connection;
	}

	/** The class the alias names, or null when the alias or its class is unknown. */
	public XDClass getXDClass(XDConnection conn, String alias) throws XDException {
		String dbName = alias == null ? null : PropertyLoader.getString(alias);
		return dbName == null ? null : conn.getXDClassByDBName(dbName);
	}

	/** The label of the class the alias names, or null. */
	public String getClassLabel(String alias) throws XDException {
		XDClass cls = getXDClass(connection, alias);
		return cls == null ? null : cls.getLabel();
	}
}
