// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A signed-in user's session on one catalog database. */
public class XDConnection {
	final XDCatalog catalog;
	final String dbLabel;
	final XDCatalog.User user;
	private final Map<XDCatalog.Cls, XDClass> classes = new HashMap<>();
	private final XDFormOptions formOptions = new XDFormOptions();
	private XDCommitModeENC commitMode = XDCommitModeENC.AUTO;
	private final List<Runnable> undo = new ArrayList<>(); // edits not yet committed, oldest first

	XDConnection(XDCatalog catalog, String dbLabel, XDCatalog.User user) {
		this.catalog = catalog;
		this.dbLabel = dbLabel;
		this.user = user;
	}

	XDClass xdClass(XDCatalog.Cls c) {
		synchronized (classes) {
			return c == null ? null : classes.computeIfAbsent(c, k -> new XDClass(this, k));
		}
	}

	public XDClass getXDClassByDBName(String db) throws XDException {
		return xdClass(catalog.classes.get(db));
	}

	public XDClass getXDClassByName(String name) throws XDException {
		for (XDCatalog.Cls c : catalog.classes.values())
			if (c.name.equals(name))
				return xdClass(c);
		return null;
	}

	public XDClass getXDClassByLabel(String label) throws XDException {
		return xdClass(catalog.byLabel(label));
	}

	/** The object with this id, or null. */
	public XDObject getXDObject(String objectId) throws XDException {
		synchronized (catalog) {
			return objectId != null && catalog.objs.containsKey(objectId) ? new XDObject(objectId) : null;
		}
	}

	/** The connection's form options (shared by all its callers). */
	public XDFormOptions getXDFormOptions() {
		return formOptions;
	}

	public XDLocaleInfo getXDLocaleInfo() {
		return XDLocaleInfo.INSTANCE;
	}

	public XDUser getXDUser() {
		return new XDUser(user);
	}

	/** AUTO commits each edit at once; MANUAL keeps edits until commit() or rollback(). Leaving MANUAL commits. */
	public void setCommitMode(XDCommitModeENC mode) throws XDException {
		if (mode == XDCommitModeENC.AUTO)
			commit();
		commitMode = mode;
	}

	public void commit() throws XDException {
		undo.clear();
	}

	/** Undoes the edits made since the last commit (MANUAL mode). */
	public void rollback() throws XDException {
		synchronized (catalog) {
			for (int i = undo.size() - 1; i >= 0; i--)
				undo.get(i).run();
		}
		undo.clear();
	}

	/** Rereads the metamodel tables (S_CLS/S_CLL/S_CLP_TABLE) into classes; forms are built on each request anyway. */
	public void invalidateServerCache() throws XDException {
		synchronized (catalog) {
			catalog.syncMetamodel();
		}
	}

	/** Records how to undo an edit; in AUTO mode the edit is committed at once. */
	void edited(Runnable undoIt) {
		if (commitMode == XDCommitModeENC.MANUAL)
			undo.add(undoIt);
	}
}
