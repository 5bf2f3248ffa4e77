// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.util.Vector;

/** Opens sessions on the catalog databases. */
public class XDManager {

	/** The databases the catalog server holds, as XDDBInfoConfig elements. */
	public static Vector readDBInfoConfig(XDConfigEntry entry) throws XDException {
		Vector configs = new Vector();
		for (String label : XDCatalog.get().databaseLabels())
			configs.addElement(new XDDBInfoConfig(label));
		return configs;
	}

	/** Signs a user in to a database; refused for an unknown database, user or password. */
	public static XDConnection getXDConnection(String dbLabel, String userName, String password) throws XDException {
		XDCatalog catalog = XDCatalog.get();
		if (!catalog.databaseLabels().contains(dbLabel))
			throw new XDException("Unknown database: " + dbLabel);
		XDCatalog.User user = catalog.user(userName);
		if (user == null || !user.password.equals(password))
			throw new XDException("Invalid user name or password");
		return new XDConnection(catalog, dbLabel, user);
	}

	/** The administrator's session for a signed-in user; refused when the user is no administrator. */
	public static XDAdminConnection getXDAdminConnection(XDConnection connection) throws XDException {
		if (!connection.user.admin)
			throw new XDException("User " + connection.user.name + " is not an administrator");
		return new XDAdminConnection(connection);
	}
}
