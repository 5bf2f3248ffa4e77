// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The result set and edit buffer of a form: a page of rows of the query's hits. */
public class XDItemSet {
	static final int DEFAULT_BATCH_SIZE = 50;

	final XDForm form;
	private final XDConnection conn;
	private final XDCatalog cat;
	private int batchSize = DEFAULT_BATCH_SIZE;
	private List<XDItem> hits; // all matches of the last query
	private int start; // index of the page's first hit
	private int end; // index after the page's last hit
	private final List<XDItem> rows = new ArrayList<>();
	private XDEditOperationENC op = XDEditOperationENC.NOOP;

	XDItemSet(XDForm form) {
		this.form = form;
		conn = form.query.conn;
		cat = conn.catalog;
	}

	public XDForm getXDForm() throws XDException {
		return form;
	}

	// ---- query and pages

	/**
	 * Runs the query: objects of the form's class and its subclasses meeting the criteria of the form and its
	 * helper form (and the object ids, if set), sorted on the form's sort column; answers the rows of the first page.
	 */
	public int executeQuery() throws XDException {
		synchronized (cat) {
			hits = query();
			start = 0;
			return load();
		}
	}

	/** The query's hits, sorted. */
	private List<XDItem> query() {
		synchronized (cat) {
			List<XDFormProperty> crits = form.criteria();
			List<XDItem> l = new ArrayList<>();
			for (XDCatalog.Obj o : cat.sorted()) {
				if (!o.cls.isA(form.query.cls) || form.objectIds != null && !form.objectIds.contains(o.id))
					continue;
				for (XDCatalog.Obj j : form.joined(o)) {
					XDItem it = new XDItem(this, o);
					it.joined = j;
					boolean ok = true;
					for (XDFormProperty c : crits)
						ok = ok && c.matches(it);
					if (ok)
						l.add(it);
				}
			}
			XDFormProperty s = form.sortProp;
			if (s != null) {
				Map<XDItem, String> key = new IdentityHashMap<>(); // rows of a joined form share their object id
				for (XDItem it : l) {
					List<String> v = s.values(it);
					key.put(it, v.isEmpty() ? "" : v.get(0));
				}
				int sign = s.getSortDirection() == XDSortDirectionENC.DESCENDING ? -1 : 1;
				l.sort((a, b) -> sign * XDFormProperty.compare(key.get(a), key.get(b)));
			}
			return l;
		}
	}

	private int load() {
		rows.clear();
		end = batchSize < 0 ? hits.size() : Math.min(hits.size(), start + batchSize);
		for (int i = start; i < end; i++) {
			rows.add(new XDItem(this, hits.get(i).obj));
			rows.get(rows.size() - 1).joined = hits.get(i).joined;
		}
		return rows.size();
	}

	/** Page size; -1 for all rows. */
	public void setBatchSize(int n) throws XDException {
		batchSize = n == 0 ? DEFAULT_BATCH_SIZE : n;
	}

	public int getBatchSize() throws XDException {
		return batchSize;
	}

	/** Moves to the page after the current one (of the batch size now set); answers its rows, 0 (staying put) when there is none. */
	public int getNextPage() throws XDException {
		if (hits == null || batchSize < 0 || end >= hits.size())
			return 0;
		start = end;
		return load();
	}

	/**
	 * Moves to the page holding item n (0-based; pages start at multiples of the batch size, so 1-based numbers
	 * land on the same page for all but a page's last item); answers its rows, or 0 past the end, where it
	 * moves to the last page (so that its start and rows give the count).
	 */
	public int getPageStartingAtItem(int n) throws XDException {
		if (hits == null)
			return 0;
		int s = batchSize <= 0 ? 0 : Math.max(n, 0) / batchSize * batchSize;
		if (s >= hits.size()) {
			start = batchSize <= 0 || hits.isEmpty() ? 0 : (hits.size() - 1) / batchSize * batchSize;
			load();
			return 0;
		}
		start = s;
		return load();
	}

	/** 0-based index of the current page's first item among all hits. */
	public int getRelativeStartingItemIndex() {
		return start;
	}

	public int getNumberOfRows() {
		return rows.size();
	}

	/** The hits of the last query; before any query, the count of the objects that the query would give. */
	public int getTotalItemCount() {
		return hits == null ? query().size() : hits.size();
	}

	// ---- rows

	public XDItem getXDItem(int row) throws XDException {
		return rows.get(row);
	}

	public XDObject getXDObject(int row) throws XDException {
		return rows.get(row);
	}

	public String getStringValue(int row, XDFormProperty p) throws XDException {
		return rows.get(row).getStringValue(p);
	}

	/** The value in unit u. */
	public String getStringValue(int row, XDFormProperty p, XDUOM u) throws XDException {
		return XDUOM.convert(getStringValue(row, p), p.getDisplayXDUOM(), u);
	}

	public XDObject getPointerValue(int row, XDFormProperty p) throws XDException {
		return rows.get(row).getPointerValue(p);
	}

	public void setStringValue(int row, XDFormProperty p, String v) throws XDException {
		rows.get(row).setStringValue(p, v);
	}

	/** Sets a value given in unit u, held in the property's own unit. */
	public void setStringValue(int row, XDFormProperty p, String v, XDUOM u) throws XDException {
		setStringValue(row, p, XDUOM.convert(v, u, p.getDisplayXDUOM()));
	}

	/** Sets the value on every row. */
	public void setStringValue(XDFormProperty p, String v) throws XDException {
		for (XDItem r : rows)
			r.setStringValue(p, v);
	}

	public void setPointerValue(int row, XDFormProperty p, XDObject o) throws XDException {
		setStringValue(row, p, o == null ? null : o.getObjectID());
	}

	/** Whether the row's value of the column is written by the next edit. */
	public void markValueAsModified(int row, XDFormProperty p, boolean modified) throws XDException {
		if (modified)
			rows.get(row).modified.add(p.path);
		else
			rows.get(row).modified.remove(p.path);
	}

	public void insertRowAtBeginning() throws XDException {
		insertRow(0);
	}

	public void insertRowAtEnd() throws XDException {
		insertRow(rows.size());
	}

	public void insertRow(int i) throws XDException {
		rows.add(i, new XDItem(this, null));
	}

	public void removeRow(int i) throws XDException {
		rows.remove(i);
	}

	public void removeAllRows() throws XDException {
		rows.clear();
	}

	/** Binds a row to a stored object, dropping its edited values. */
	public void setXDObject(int row, XDObject o) throws XDException {
		XDItem r = rows.get(row);
		r.setObj(o == null ? null : cat.objs.get(o.getObjectID()));
		r.local.clear();
		r.modified.clear();
	}

	/** Reads the row's values from its stored object (values are read live, so this drops edited values). */
	public void fetchValues(int row) throws XDException {
		rows.get(row).local.clear();
		rows.get(row).modified.clear();
	}

	// ---- edits

	public void setEditOperation(XDEditOperationENC op) throws XDException {
		this.op = op;
		for (XDItem r : rows)
			r.op = null;
	}

	public void setEditOperation(int row, XDEditOperationENC op) throws XDException {
		rows.get(row).op = op;
	}

	/** Edits every row; true when all succeed. Each row's status, exception and message tell its outcome. */
	public boolean executeEdit() throws XDException {
		boolean ok = true;
		for (int i = 0; i < rows.size(); i++)
			ok &= executeEdit(i);
		return ok;
	}

	public boolean executeEdit(int row) throws XDException {
		XDItem r = rows.get(row);
		XDEditOperationENC o = r.op != null ? r.op : op;
		synchronized (cat) {
			try {
				r.message = edit(r, o);
				r.status = XDEditStatusENC.SUCCEEDED;
				r.exception = null;
				r.local.clear();
				r.modified.clear();
				return true;
			} catch (XDException e) {
				r.status = XDEditStatusENC.FAILED;
				r.exception = e;
				r.message = e.getMessage();
				return false;
			}
		}
	}

	public XDEditStatusENC getEditStatus(int row) {
		return rows.get(row).status;
	}

	public XDException getEditXDException(int row) {
		return rows.get(row).exception;
	}

	public String getEditMessage(int row) {
		return rows.get(row).message;
	}

	private String edit(XDItem r, XDEditOperationENC o) throws XDException {
		if (o == null || o == XDEditOperationENC.NOOP)
			return "No operation";
		if (o == XDEditOperationENC.DELETE) {
			XDCatalog.Obj d = r.obj;
			if (d == null || cat.objs.remove(d.id) == null)
				throw new XDEditException("There is no stored object to delete");
			conn.edited(() -> cat.objs.put(d.id, d));
			return "Deleted " + d.id;
		}
		Map<String, String> w = writes(r);
		XDCatalog.Obj t = r.obj;
		if (t == null && o != XDEditOperationENC.INSERT)
			t = byKeys(form.query.cls, w, null);
		if (t == null && o == XDEditOperationENC.MODIFY)
			throw new XDEditException("There is no stored object to modify");
		boolean insert = t == null;
		XDCatalog.Obj target = insert ? cat.create(form.query.cls) : t;
		Map<String, String> old = target.v;
		target.v = new HashMap<>(old);
		for (Map.Entry<String, String> e : w.entrySet())
			if (e.getValue() == null)
				target.v.remove(e.getKey());
			else
				target.v.put(e.getKey(), e.getValue());
		try {
			for (XDCatalog.Prop p : target.cls.props())
				if (p.req && target.v.get(p.db) == null)
					throw new XDEditException(p.label + " is required");
			if (byKeys(target.cls, target.v, target) != null)
				throw new XDEditException("A " + target.cls.label + " with the same key already exists");
		} catch (XDException e) {
			if (insert)
				cat.objs.remove(target.id);
			target.v = old;
			throw e;
		}
		if (insert) {
			conn.edited(() -> cat.objs.remove(target.id));
			r.setObj(target);
			return "Inserted " + target.id;
		}
		conn.edited(() -> target.v = old);
		r.setObj(target);
		return "Modified " + target.id;
	}

	/** Another stored object of class c with these key values (all keys given), or null. */
	private XDCatalog.Obj byKeys(XDCatalog.Cls c, Map<String, String> values, XDCatalog.Obj not) {
		List<XDCatalog.Prop> pks = c.pks();
		if (pks.isEmpty())
			return null;
		for (XDCatalog.Prop k : pks)
			if (values.get(k.db) == null)
				return null;
		for (XDCatalog.Obj o : cat.sorted()) {
			if (o == not || !o.cls.isA(pks.get(0).owner))
				continue;
			boolean same = true;
			for (XDCatalog.Prop k : pks)
				same = same && values.get(k.db).equalsIgnoreCase(String.valueOf(o.v.get(k.db)));
			if (same)
				return o;
		}
		return null;
	}

	/**
	 * The stored values a row's edit writes (property DB name -> value, null to clear), checked for their types
	 * and valid values. A pointer whose own value is not set but whose pointed keys are is resolved by those keys.
	 */
	private Map<String, String> writes(XDItem r) throws XDException {
		Map<String, String> w = new LinkedHashMap<>();
		Map<XDFormProperty, Map<String, String>> byKey = new LinkedHashMap<>();
		for (String path : r.modified) {
			XDFormProperty f = form.property(path);
			if (f == null || f.link != null || f.prop == XDCatalog.OBJ_ID)
				continue;
			String v = r.local.get(path);
			if (f.parent == null)
				w.put(f.prop.db, check(f.prop, v));
			else if (f.parent.parent == null && f.parent.link == null && !r.modified.contains(f.parent.path))
				byKey.computeIfAbsent(f.parent, k -> new LinkedHashMap<>()).put(f.prop.db, v);
		}
		for (Map.Entry<XDFormProperty, Map<String, String>> e : byKey.entrySet()) {
			XDCatalog.Cls target = cat.classes.get(e.getKey().prop.ptr);
			boolean any = false;
			for (String v : e.getValue().values())
				any = any || v != null && !v.isEmpty();
			String id = null;
			for (XDCatalog.Obj o : any ? cat.sorted() : new ArrayList<XDCatalog.Obj>()) {
				boolean same = o.cls.isA(target);
				for (Map.Entry<String, String> k : e.getValue().entrySet())
					if (k.getValue() != null && !k.getValue().isEmpty())
						same = same && k.getValue().equalsIgnoreCase(String.valueOf(o.v.get(k.getKey())));
				if (same) {
					id = o.id;
					break;
				}
			}
			if (any && id == null)
				throw new XDEditException("No " + target.label + " with " + e.getValue());
			w.put(e.getKey().prop.db, id);
		}
		return w;
	}

	/** A value checked and normalized for its property. */
	private String check(XDCatalog.Prop p, String v) throws XDException {
		if (v == null || v.trim().isEmpty())
			return null;
		v = v.trim();
		try {
			if (p.type == XDDataTypeENC.INTEGER)
				Long.parseLong(v);
			else if (p.type == XDDataTypeENC.FLOAT)
				Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new XDEditException(p.label + ": '" + v + "' is not a number");
		}
		if (p.type == XDDataTypeENC.BOOLEAN && XDLocaleInfo.bool(v) == null)
			throw new XDEditException(p.label + ": '" + v + "' is not a boolean");
		if (p.type == XDDataTypeENC.POINTER) {
			XDCatalog.Obj t = cat.objs.get(v);
			if (t == null || !t.cls.isA(cat.classes.get(p.ptr)))
				throw new XDEditException(p.label + ": no " + cat.classes.get(p.ptr).label + " with object id " + v);
		}
		if (p.vv != null) {
			for (String ok : p.vv)
				if (ok.equalsIgnoreCase(v))
					return ok;
			throw new XDEditException(p.label + ": '" + v + "' is not a valid value");
		}
		return XDCatalog.norm(p, v);
	}
}
