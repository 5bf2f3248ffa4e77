// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** The signed-in user of a connection. */
public class XDUser {
	private final String label;
	private final Group group;

	XDUser(XDCatalog.User user) {
		label = user.name;
		group = new Group(user.group);
	}

	public String getLabel() {
		return label;
	}

	public Group getPreferredGroup() {
		return group;
	}

	/** A user group. */
	public static class Group {
		private final String label;

		Group(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}
}
