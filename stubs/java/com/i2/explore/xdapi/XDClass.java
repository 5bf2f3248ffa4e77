// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.List;

/** A catalog class: a node of the class hierarchy, owning properties and forms. */
public class XDClass {
	final XDConnection conn;
	final XDCatalog.Cls cls;

	XDClass(XDConnection conn, XDCatalog.Cls cls) {
		this.conn = conn;
		this.cls = cls;
	}

	public String getDBName() {
		return cls.db;
	}

	public String getName() {
		return cls.name;
	}

	public String getLabel() {
		return cls.label;
	}

	/** The classes from the root down to this one (included). */
	public XDClass[] getParentPath() {
		List<XDClass> l = new ArrayList<>();
		for (XDCatalog.Cls c = cls; c != null; c = c.parent)
			l.add(0, conn.xdClass(c));
		return l.toArray(new XDClass[0]);
	}

	public boolean isSubclassOf(XDClass c) {
		return cls != c.cls && cls.isA(c.cls);
	}

	public boolean isBottomClass() {
		for (XDCatalog.Cls c : conn.catalog.classes.values())
			if (c.parent == cls)
				return false;
		return true;
	}

	/** The DEFAULT result form: every property, with a helper form for criteria. */
	public XDForm getDefaultXDForm() throws XDException {
		return form("DEFAULT", null);
	}

	/** The DETAIL edit form: every property. */
	public XDForm getDetailXDForm() throws XDException {
		return form("DETAIL", XDFormTypeENC.EDIT);
	}

	public XDForm getDetailEditXDForm() throws XDException {
		return form("DETAIL", XDFormTypeENC.EDIT);
	}

	public XDForm getEditXDFormByName(String name) throws XDException {
		return form(name, XDFormTypeENC.EDIT);
	}

	/** A form of this class or of an ancestor by name, or null. */
	public XDForm getXDFormByName(String name) throws XDException {
		return form(name, null);
	}

	public XDForm getXDForm(String name) throws XDException {
		return form(name, null);
	}

	public XDForm getXDForm(XDFormDescriptor d, boolean b, XDFormOptions options) throws XDException {
		return form(d.name, d.type);
	}

	/** The forms of a type declared on this class and its ancestors, plus the built-in ones. */
	public XDFormDescriptor[] getXDFormDescriptors(XDFormTypeENC type) throws XDException {
		List<XDFormDescriptor> l = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (XDCatalog.Cls c = cls; c != null; c = c.parent)
			for (XDCatalog.FormDef d : c.forms)
				if (d.type == type && !names.contains(d.name)) {
					names.add(d.name);
					l.add(new XDFormDescriptor(d.name, d.label, c.db, type));
				}
		String builtIn = type == XDFormTypeENC.EDIT ? "DETAIL" : "DEFAULT";
		if (!names.contains(builtIn))
			l.add(new XDFormDescriptor(builtIn, builtIn, cls.db, type));
		return l.toArray(new XDFormDescriptor[0]);
	}

	/** A new form: a declared one (nearest class first, of the type if given) or the built-in DEFAULT/DETAIL. */
	XDForm form(String name, XDFormTypeENC type) {
		for (XDCatalog.Cls c = cls; c != null; c = c.parent)
			for (XDCatalog.FormDef d : c.forms)
				if (d.name.equals(name) && (type == null || d.type == type))
					return new XDForm(this, d.owner, name, d.label, d.type, d.cols, d.helper, d.join);
		if (name.equals("DEFAULT") || name.equals("DETAIL"))
			return new XDForm(this, cls, name, name, type != null ? type : name.equals("DETAIL") ? XDFormTypeENC.EDIT : XDFormTypeENC.RESULT, null, null, null);
		return null;
	}

	public String toString() {
		return cls.db;
	}
}
