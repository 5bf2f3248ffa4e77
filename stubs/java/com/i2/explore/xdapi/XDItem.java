// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A row of an item set: a stored object (none for a new row) plus the values edited on the row. */
public class XDItem extends XDObject {
	final XDItemSet set;
	XDCatalog.Obj obj;
	XDCatalog.Obj joined; // the related object of a joined form's row, or null
	final Map<String, String> local = new LinkedHashMap<>(); // column path -> edited value
	final Set<String> modified = new HashSet<>(); // column paths to write on the next edit
	XDEditOperationENC op; // the row's own operation, else the set's
	XDEditStatusENC status = XDEditStatusENC.NOT_EXECUTED;
	XDException exception;
	String message;

	XDItem(XDItemSet set, XDCatalog.Obj obj) {
		super(obj == null ? null : obj.id);
		this.set = set;
		this.obj = obj;
	}

	void setObj(XDCatalog.Obj o) {
		obj = o;
		id = o == null ? null : o.id;
	}

	public XDForm getXDForm() throws XDException {
		return set.form;
	}

	public XDClass getBottomXDClass() throws XDException {
		return obj == null ? set.form.query : set.form.query.conn.xdClass(obj.cls);
	}

	/** The value of a column; for a pointer column the pointed object's id; null when unset. */
	public String getStringValue(XDFormProperty p) throws XDException {
		synchronized (set.form.query.conn.catalog) {
			List<String> v = p.values(this);
			return v.isEmpty() ? null : v.get(0);
		}
	}

	/** The value formatted for the locale (numbers grouped). */
	public String getFormattedValue(XDFormProperty p) throws XDException {
		String v = getStringValue(p);
		if (v != null && (p.prop.type == XDDataTypeENC.FLOAT || p.prop.type == XDDataTypeENC.INTEGER))
			try {
				return NumberFormat.getInstance(XDLocaleInfo.INSTANCE.getLocale()).format(Double.parseDouble(v));
			} catch (NumberFormatException e) {
				// not a number: shown as stored
			}
		return v;
	}

	/** The object a pointer column points to (for an OBJ_ID column, the object itself), or null. */
	public XDObject getPointerValue(XDFormProperty p) throws XDException {
		String v = p.isPointer() || p.prop == XDCatalog.OBJ_ID ? getStringValue(p) : null;
		return v == null ? null : new XDObject(v);
	}

	public void setStringValue(XDFormProperty p, String v) throws XDException {
		local.put(p.path, v);
		modified.add(p.path);
	}

	public int getNumberOfColumns() {
		return set.form.cols.size();
	}

	public XDFormProperty getXDFormProperty(int i) {
		return set.form.cols.get(i);
	}

	public XDEditStatusENC getEditStatus() {
		return status;
	}

	public XDException getEditXDException() {
		return exception;
	}

	public String getEditMessage() {
		return message;
	}

	/** The row as text: object id and column values. */
	public String dump() throws XDException {
		StringBuilder b = new StringBuilder("[" + id + "]");
		for (XDFormProperty f : set.form.cols)
			b.append(' ').append(f.path).append('=').append(getStringValue(f));
		return b.toString();
	}
}
