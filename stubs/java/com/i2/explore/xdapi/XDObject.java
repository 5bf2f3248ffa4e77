// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** A reference to a stored object. */
public class XDObject {
	String id;

	XDObject(String id) {
		this.id = id;
	}

	public String getObjectID() {
		return id;
	}

	public int getNumberOfNotes() {
		return count("S_ROT_NOTE_COUNT");
	}

	public int getNumberOfAttachments() {
		return count("S_ROT_ATT_COUNT");
	}

	private int count(String db) {
		try {
			XDCatalog.Obj o = XDCatalog.get().objs.get(id);
			String v = o == null ? null : o.v.get(db);
			return v == null ? 0 : Integer.parseInt(v);
		} catch (XDException | NumberFormatException e) {
			return 0;
		}
	}

	public boolean equals(Object o) {
		return o == this || o instanceof XDObject && id != null && id.equals(((XDObject) o).id);
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public String toString() {
		return id;
	}
}
