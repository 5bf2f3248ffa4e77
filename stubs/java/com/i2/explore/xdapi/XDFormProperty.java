// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/** A column of a form, and on a search/helper form a criterion slot. */
public class XDFormProperty extends XDProperty {
	final XDForm form;
	final XDFormProperty parent; // the pointer this column is read through, or null
	final XDCatalog.Cls link; // link class crossed before reading prop, or null
	final XDCatalog.Prop linkPtr; // the link class's pointer back to the object
	final XDCatalog.Prop prop;
	final String path;
	final XDCatalog.Cls base; // the class prop is read from
	String crit; // criterion, null = none
	boolean literal;
	private XDSortDirectionENC sort;

	XDFormProperty(XDForm form, XDFormProperty parent, XDCatalog.Cls link, XDCatalog.Prop linkPtr, XDCatalog.Prop prop, String path,
			XDCatalog.Cls base) {
		this.form = form;
		this.parent = parent;
		this.link = link;
		this.linkPtr = linkPtr;
		this.prop = prop;
		this.path = path;
		this.base = base;
	}

	// ---- metadata

	public String getDBName() {
		return prop.db;
	}

	public String getLabel() {
		return prop.label;
	}

	public String getCustomLabel() {
		return prop.label;
	}

	public String getDescription() {
		return prop.label;
	}

	public String getHelpURL() {
		return null;
	}

	/** The path of the column in its form, e.g. "SDM_ITEM_PTR.CDM_ITEM_ID": the alias used in request parameters. */
	public String getUniqueIdentificationString() {
		return path;
	}

	public XDDataTypeENC getDisplayType() {
		return prop.type;
	}

	public int getDisplayLength() {
		return prop.len;
	}

	public int getSuggestedVisibleRows() {
		return 1;
	}

	public String getTitleAlignment() {
		return prop.type == XDDataTypeENC.INTEGER || prop.type == XDDataTypeENC.FLOAT ? "RIGHT" : "LEFT";
	}

	public boolean isHidden() {
		return prop.hidden;
	}

	public boolean isHiddenFromDisplay() {
		return prop.hidden;
	}

	public boolean isRequired() {
		return prop.req;
	}

	public boolean isMandatory() {
		return prop.req;
	}

	public boolean isRecommended() {
		return false;
	}

	public boolean isDerivedExternally() {
		return false;
	}

	public boolean isPicture() {
		return prop.pic;
	}

	public boolean isPrimaryKey() {
		return prop.pk;
	}

	public boolean isPrimaryKeyInOwningXDClass() {
		return prop.pk;
	}

	/** The class that declares the property. */
	public XDClass getOwningXDClass() {
		return form.query.conn.xdClass(prop == XDCatalog.OBJ_ID ? base : prop.owner);
	}

	/** The class whose objects the column is read from (the form's class, a pointed class or a link class). */
	public XDClass getBaseXDClass() {
		return form.query.conn.xdClass(base);
	}

	// ---- pointers

	public boolean isPointer() {
		return prop.type == XDDataTypeENC.POINTER;
	}

	public boolean isUnderPointer() {
		return parent != null;
	}

	public boolean isPointedPrimaryKey() {
		return parent != null && prop.pk;
	}

	public XDProperty getPointerXDProperty() {
		return parent;
	}

	public XDProperty getTopPointerXDProperty() {
		XDFormProperty t = parent;
		while (t != null && t.parent != null)
			t = t.parent;
		return t;
	}

	/** For a pointer, the key columns of the pointed class; an empty array otherwise. */
	public XDProperty[] getPointedPrimaryKeys() {
		List<XDFormProperty> l = new ArrayList<>();
		if (isPointer())
			for (XDCatalog.Prop k : form.query.conn.catalog.classes.get(prop.ptr).pks())
				l.add(form.property(path + "." + k.db));
		return l.toArray(new XDFormProperty[0]);
	}

	public XDProperty getPointedPrimaryKeyByDBName(String db) {
		for (XDProperty k : getPointedPrimaryKeys())
			if (((XDFormProperty) k).prop.db.equals(db))
				return k;
		return null;
	}

	/** The pointed keys of a pointer; null for other columns. */
	public XDProperty[] getPrimaryKeys() {
		return isPointer() ? getPointedPrimaryKeys() : null;
	}

	public boolean isCrossClass() {
		return link != null || parent != null && parent.isCrossClass();
	}

	/** For a cross-class column, the classes from the form's class to the column's class; null otherwise. */
	public XDRelationPath getXDRelationPath() {
		if (!isCrossClass())
			return null;
		List<XDRelationNode> l = new ArrayList<>();
		l.add(new XDRelationNode(form.query));
		List<XDFormProperty> chain = new ArrayList<>();
		for (XDFormProperty f = this; f != null; f = f.parent)
			chain.add(0, f);
		for (XDFormProperty f : chain)
			if (f.link != null || f.parent != null)
				l.add(new XDRelationNode(form.query.conn.xdClass(f.base)));
		// the related object is reached by the column's pointer, or (read over a link class) by that class's OBJ_ID column
		XDFormProperty to = isPointer() ? this : link != null ? form.property(path.substring(0, path.lastIndexOf('.')) + ".OBJ_ID") : parent;
		return new XDRelationPath(l.toArray(new XDRelationNode[0]), to);
	}

	// ---- units and valid values

	/** The unit values are held and shown in. */
	public XDUOM getDisplayXDUOM() {
		return prop.units == null ? null : prop.units[0];
	}

	public XDUOM[] getXDUOMs() {
		return prop.units == null ? new XDUOM[0] : prop.units.clone();
	}

	public XDVVTypeENC getValidValueType() {
		return prop.vv == null ? null : XDVVTypeENC.ENUM;
	}

	public XDEnumeratedVVSet getEnumeratedValidValues(XDVVQueryTypeENC type, boolean b1, boolean b2) {
		return new XDEnumeratedVVSet(prop.vv, getDisplayXDUOM());
	}

	// ---- criterion and sort

	/**
	 * Sets the criterion: "a|b" alternatives, "\"v\"" exact, "*" wildcards, ">= x & <= y" ranges (also >, <, <=, !=),
	 * "!@" has a value, "@" has none, boolean words; a plain value is a case-insensitive equality. Null or empty clears it.
	 */
	public void setStringValue(String v) {
		crit = v == null || v.trim().isEmpty() ? null : v;
		literal = false;
	}

	/** Sets an exact criterion (case-sensitive, no operators); "a|b" still lists alternatives. */
	public void setLiteralStringValue(String v) {
		setStringValue(v);
		literal = crit != null;
	}

	/** Criterion on a pointer: the pointed object. */
	public void setPointerValue(XDObject o) {
		setLiteralStringValue(o == null ? null : o.getObjectID());
	}

	public void setXDValue(XDValue v) {
		setStringValue(v == null ? null : v.text);
	}

	public String getStringValue() {
		return crit;
	}

	public boolean isValueSet() {
		return crit != null;
	}

	public XDValue getXDValue() {
		return new XDValue(crit, getDisplayXDUOM());
	}

	public XDSortDirectionENC getSortDirection() {
		return sort;
	}

	/** Sorts the form's queries on this column (null: no sort); a form sorts on one column at a time. */
	public void setSortDirection(XDSortDirectionENC dir) {
		if (form.sortProp != null && form.sortProp != this)
			form.sortProp.sort = null;
		sort = dir;
		form.sortProp = dir == null ? null : this;
	}

	// ---- values

	/** The values of this column for a row: local (edited) values first, else read from the stored objects. */
	List<String> values(XDItem row) {
		List<String> l = new ArrayList<>();
		if (row.local.containsKey(path)) {
			if (row.local.get(path) != null)
				l.add(row.local.get(path));
			return l;
		}
		for (XDCatalog.Obj o : sources(row)) {
			String v = XDCatalog.get(o, prop);
			if (v != null)
				l.add(v);
		}
		return l;
	}

	/** The objects this column's property is read from. */
	private List<XDCatalog.Obj> sources(XDItem row) {
		List<XDCatalog.Obj> b = new ArrayList<>();
		if (parent == null) {
			if (row.obj != null)
				b.add(row.obj);
		} else
			for (String id : parent.values(row)) {
				XDCatalog.Obj t = form.query.conn.catalog.objs.get(id);
				if (t != null)
					b.add(t);
			}
		if (link == null)
			return b;
		List<XDCatalog.Obj> l = form.query.conn.catalog.linked(link, linkPtr, b);
		if (parent == null && link == row.set.form.joinCls && linkPtr == row.set.form.joinPtr)
			l.retainAll(Collections.singletonList(row.joined));
		return l;
	}

	/** Whether a row meets this column's criterion. */
	boolean matches(XDItem row) {
		List<String> vs = values(row);
		if (vs.isEmpty())
			vs.add("");
		for (String alt : alternatives(crit))
			for (String v : vs)
				if (literal ? v.equals(alt) || v.equals(crit) : term(alt.trim(), v))
					return true;
		return false;
	}

	private boolean term(String t, String v) {
		if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\""))
			return v.equals(t.substring(1, t.length() - 1));
		if (t.contains("&")) {
			for (String part : t.split("&"))
				if (!term(part.trim(), v))
					return false;
			return true;
		}
		if (t.equals("!@"))
			return !v.isEmpty();
		if (t.equals("@"))
			return v.isEmpty();
		for (String op : new String[] { ">=", "<=", "!=", ">", "<" })
			if (t.startsWith(op)) {
				String x = unquote(t.substring(op.length()).trim());
				if (op.equals("!="))
					return compare(v, x) != 0;
				if (v.isEmpty())
					return false;
				int c = compare(v, x);
				return op.equals(">=") ? c >= 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c < 0;
			}
		if (prop.type == XDDataTypeENC.BOOLEAN) {
			Boolean a = XDLocaleInfo.bool(t);
			if (a != null)
				return a.equals(v.isEmpty() ? null : XDLocaleInfo.bool(v));
		}
		if (t.contains("*"))
			return Pattern.compile(("\\Q" + t + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
		return compare(v, t) == 0;
	}

	/** Numeric comparison when both sides are numbers, else case-insensitive text comparison. */
	static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	/** Splits "a|b|\"c|d\"" at the bars outside quotes. */
	static List<String> alternatives(String s) {
		List<String> l = new ArrayList<>();
		StringBuilder b = new StringBuilder();
		boolean q = false;
		for (char ch : s.toCharArray()) {
			if (ch == '"')
				q = !q;
			if (ch == '|' && !q) {
				l.add(b.toString());
				b.setLength(0);
			} else
				b.append(ch);
		}
		l.add(b.toString());
		return l;
	}

	static String unquote(String s) {
		return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	public String toString() {
		return path;
	}
}
