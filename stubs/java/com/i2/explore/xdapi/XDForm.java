// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A form: columns over a class, criteria slots and the item set that queries and edits through it.
 * A column is a property path: "P" (a property), "P.K" (property K of the object pointer P points to),
 * "L^R.P" (property P of the objects of link class L whose pointer R points to this object); OBJ_ID leads on
 * to the object itself, e.g. "L^R.OBJ_ID.M^S.P". A joined form ("L^R") gives one row per object and related
 * object of L (one row with the L columns empty when there is none), its "L^R" columns read that row's related
 * object, and it has an OBJ_ID column for its class and one for L.
 */
public class XDForm {
	final XDClass query;
	final XDCatalog.Cls owner;
	final String name, label;
	final XDFormTypeENC type;
	final List<XDFormProperty> cols = new ArrayList<>();
	final Map<String, XDFormProperty> byPath = new LinkedHashMap<>();
	private final String[] helperCols;
	private XDForm helper;
	private XDItemSet itemSet;
	Set<String> objectIds; // setObjectIDProperty
	XDFormProperty sortProp;
	XDCatalog.Cls joinCls; // the joined link class and its pointer to the row's object, or null
	XDCatalog.Prop joinPtr;

	XDForm(XDClass query, XDCatalog.Cls owner, String name, String label, XDFormTypeENC type, String[] cols, String[] helperCols,
			String join) {
		this.query = query;
		this.owner = owner;
		this.name = name;
		this.label = label;
		this.type = type;
		this.helperCols = helperCols;
		if (cols == null)
			for (XDCatalog.Prop p : query.cls.props())
				this.cols.add(property(p.db));
		else
			for (String c : cols)
				this.cols.add(property(c));
		if (join != null) {
			for (String c : new String[] { "OBJ_ID", join + ".OBJ_ID" })
				if (!this.cols.contains(property(c)))
					this.cols.add(property(c));
			joinCls = byPath.get(join + ".OBJ_ID").link;
			joinPtr = byPath.get(join + ".OBJ_ID").linkPtr;
		}
	}

	/** The column for a property path, made on first use. */
	XDFormProperty property(String path) {
		XDFormProperty f = byPath.get(path);
		if (f != null)
			return f;
		XDFormProperty parent = null;
		XDCatalog.Cls link = null;
		XDCatalog.Prop linkPtr = null;
		StringBuilder sofar = new StringBuilder();
		for (String seg : path.split("\\.")) {
			if (sofar.length() > 0)
				sofar.append('.');
			sofar.append(seg);
			int hat = seg.indexOf('^');
			if (hat > 0) {
				link = query.conn.catalog.classes.get(seg.substring(0, hat));
				linkPtr = link == null ? null : link.prop(seg.substring(hat + 1));
				if (linkPtr == null)
					throw new IllegalStateException("Bad link in form column " + path);
				continue;
			}
			f = byPath.get(sofar.toString());
			if (f == null) {
				XDCatalog.Cls base = link != null ? link : parent == null ? query.cls
						: parent.prop == XDCatalog.OBJ_ID ? parent.base : query.conn.catalog.classes.get(parent.prop.ptr);
				XDCatalog.Prop p = base.prop(seg);
				if (p == null)
					return null;
				f = new XDFormProperty(this, parent, link, linkPtr, p, sofar.toString(), base);
				byPath.put(f.path, f);
			}
			parent = f;
			link = null;
		}
		return f;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public XDFormTypeENC getType() {
		return type;
	}

	public XDClass getOwningXDClass() {
		return query.conn.xdClass(owner);
	}

	public XDClass getQueryXDClass() {
		return query;
	}

	public XDClass getBaseXDClass() {
		return query.conn.xdClass(owner);
	}

	/** The criteria form of this form: its own columns if the seed names them, else every property of the class. */
	public XDForm getHelperXDForm() throws XDException {
		if (helper == null)
			helper = new XDForm(query, owner, name, label, XDFormTypeENC.SEARCH, helperCols, null, null);
		return helper;
	}

	public XDFormProperty[] getXDFormProperties() throws XDException {
		return cols.toArray(new XDFormProperty[0]);
	}

	/** The columns with each pointer followed by the keys it points to (recursively). */
	public XDFormProperty[] getExpandedXDFormProperties(boolean b) throws XDException {
		List<XDFormProperty> l = new ArrayList<>();
		for (XDFormProperty c : cols)
			expand(c, l);
		return l.toArray(new XDFormProperty[0]);
	}

	public XDFormProperty[] getExpandedXDFormProperties(boolean b, boolean displaySubordinates) throws XDException {
		return getExpandedXDFormProperties(b);
	}

	private void expand(XDFormProperty f, List<XDFormProperty> l) throws XDException {
		if (l.contains(f))
			return;
		l.add(f);
		if (f.isPointer())
			for (XDProperty k : f.getPointedPrimaryKeys())
				expand((XDFormProperty) k, l);
	}

	/** A column by DB name: a top column first, then an expanded one, then any property of the class; else null. */
	public XDFormProperty getXDFormPropertyByDBName(String db) throws XDException {
		for (XDFormProperty f : cols)
			if (f.prop.db.equals(db))
				return f;
		for (XDFormProperty f : getExpandedXDFormProperties(true))
			if (f.prop.db.equals(db))
				return f;
		for (XDFormProperty f : byPath.values())
			if (f.prop.db.equals(db))
				return f;
		return query.cls.prop(db) == null ? null : property(db);
	}

	public XDFormProperty getXDFormPropertyByLabel(String label) throws XDException {
		for (XDFormProperty f : getExpandedXDFormProperties(true))
			if (f.prop.label.equals(label))
				return f;
		for (XDCatalog.Prop p : query.cls.props())
			if (p.label.equals(label))
				return property(p.db);
		return null;
	}

	public XDFormProperty getXDFormPropertyByUniqueIdentificationString(String uis) throws XDException {
		getExpandedXDFormProperties(true);
		return byPath.get(uis);
	}

	/** The pointer column that leads to the related object of a cross-class column's path. */
	public XDFormProperty getRelatedObjectPointer(XDRelationPath path) throws XDException {
		return path.pointer;
	}

	/** The item set of this form (one per form): query results and edit buffer. */
	public XDItemSet getXDItemSet() throws XDException {
		if (itemSet == null)
			itemSet = new XDItemSet(this);
		return itemSet;
	}

	/** Restricts queries to object ids: "id", "id1|id2" or "\"id1\"|\"id2\""; null or empty lifts it. */
	public void setObjectIDProperty(String ids) throws XDException {
		if (ids == null || ids.trim().isEmpty()) {
			objectIds = null;
			return;
		}
		objectIds = new HashSet<>();
		for (String id : XDFormProperty.alternatives(ids))
			objectIds.add(XDFormProperty.unquote(id.trim()));
	}

	public void setObjectIDProperty(XDObject o) throws XDException {
		setObjectIDProperty(o == null ? null : o.getObjectID());
	}

	/** Accepted; edits always return the stored data. */
	public void setDataReturnMode(boolean b) {
	}

	/** Accepted; explicit values are always written. */
	public void setOverrideAutoSequenceProperties(boolean b) {
	}

	/** The related objects a row of object o is joined with: [null] when the form joins none or o has none. */
	List<XDCatalog.Obj> joined(XDCatalog.Obj o) {
		List<XDCatalog.Obj> l = joinCls == null ? new ArrayList<>() : query.conn.catalog.linked(joinCls, joinPtr, List.of(o));
		if (l.isEmpty())
			l.add(null);
		return l;
	}

	/** Columns holding a criterion, of this form and of its helper form. */
	List<XDFormProperty> criteria() {
		List<XDFormProperty> l = new ArrayList<>();
		for (XDFormProperty f : byPath.values())
			if (f.crit != null)
				l.add(f);
		if (helper != null)
			l.addAll(helper.criteria());
		return l;
	}

	public String toString() {
		return name;
	}
}
