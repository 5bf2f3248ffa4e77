// Stand-in for the catalog server's client API (XD API), which cannot be had: the in-memory catalog
// itself, seeded at start from xdcatalog.xml on the class path.
package com.i2.explore.xdapi;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/** The catalog server's data: databases, users, classes (with properties and forms) and objects. */
class XDCatalog {
	static final String SEED = "/xdcatalog.xml";

	static class User {
		final String name;
		final String password;
		final String group;
		final boolean admin;

		User(Element e) {
			name = e.getAttribute("name");
			password = e.getAttribute("password");
			group = e.getAttribute("group");
			admin = Boolean.parseBoolean(e.getAttribute("admin"));
		}
	}

	/** A class: hierarchy node owning properties and named forms. */
	static class Cls {
		String db, name, label;
		String fromRow; // the S_CLS_TABLE row a class made from the metamodel comes from
		Cls parent;
		final List<Prop> own = new ArrayList<>();
		final List<FormDef> forms = new ArrayList<>();

		List<Prop> props() {
			List<Prop> l = parent == null ? new ArrayList<>() : parent.props();
			l.addAll(own);
			return l;
		}

		Prop prop(String db) {
			if (db.equals("OBJ_ID"))
				return OBJ_ID;
			for (Cls c = this; c != null; c = c.parent)
				for (Prop p : c.own)
					if (p.db.equals(db))
						return p;
			return null;
		}

		List<Prop> pks() {
			List<Prop> l = new ArrayList<>();
			for (Prop p : props())
				if (p.pk)
					l.add(p);
			return l;
		}

		boolean isA(Cls c) {
			for (Cls k = this; k != null; k = k.parent)
				if (k == c)
					return true;
			return false;
		}
	}

	/** A class property. */
	static class Prop {
		String db, label, ptr;
		XDDataTypeENC type = XDDataTypeENC.STRING;
		int len = 30;
		XDUOM[] units; // the first is the unit values are held in
		String[] vv;
		boolean pk, hidden, req, pic;
		Cls owner;
	}

	/** A form declared in the seed: columns and helper (criteria) columns as property paths. */
	static class FormDef {
		String name, label;
		XDFormTypeENC type;
		String[] cols, helper;
		String join; // "L^R": one row per object and each object of link class L whose pointer R points to it
		Cls owner;
	}

	/** A stored object. */
	static class Obj {
		final String id;
		final Cls cls;
		final long seq;
		Map<String, String> v = new HashMap<>();

		Obj(String id, Cls cls, long seq) {
			this.id = id;
			this.cls = cls;
			this.seq = seq;
		}
	}

	static final Prop OBJ_ID = new Prop();
	static {
		OBJ_ID.db = "OBJ_ID";
		OBJ_ID.label = "Object ID";
		OBJ_ID.hidden = true;
	}

	private static XDCatalog instance;

	private final List<String> databases = new ArrayList<>();
	private final Map<String, User> users = new HashMap<>();
	final Map<String, Cls> classes = new LinkedHashMap<>();
	final Map<String, Obj> objs = new HashMap<>();
	private long seq;

	static synchronized XDCatalog get() throws XDException {
		if (instance == null)
			instance = new XDCatalog();
		return instance;
	}

	private XDCatalog() throws XDException {
		try (InputStream in = XDCatalog.class.getResourceAsStream(SEED)) {
			if (in == null)
				throw new XDException("Catalog seed " + SEED + " not found");
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			for (Element e : elements(doc.getDocumentElement(), "database"))
				databases.add(e.getAttribute("label"));
			for (Element e : elements(doc.getDocumentElement(), "user")) {
				User u = new User(e);
				users.put(u.name, u);
			}
			for (Element e : elements(doc.getDocumentElement(), "class"))
				readClass(e);
			for (Element e : elements(doc.getDocumentElement(), "class"))
				if (!e.getAttribute("parent").isEmpty())
					classes.get(e.getAttribute("db")).parent = cls(e.getAttribute("parent"));
			for (Element e : elements(doc.getDocumentElement(), "item")) {
				Obj o = new Obj(e.getAttribute("id").isEmpty() ? newId() : e.getAttribute("id"), cls(e.getAttribute("class")), seq++);
				NamedNodeMap at = e.getAttributes();
				for (int i = 0; i < at.getLength(); i++) {
					String n = at.item(i).getNodeName();
					if (!n.equals("id") && !n.equals("class"))
						o.v.put(n, norm(o.cls.prop(n), at.item(i).getNodeValue()));
				}
				objs.put(o.id, o);
			}
		} catch (XDException e) {
			throw e;
		} catch (Exception e) {
			throw new XDException("Cannot read the catalog seed: " + e);
		}
	}

	private Cls cls(String db) throws XDException {
		Cls c = classes.get(db);
		if (c == null)
			throw new XDException("Seed names an unknown class: " + db);
		return c;
	}

	private void readClass(Element e) {
		Cls c = classes.containsKey(e.getAttribute("db")) ? classes.get(e.getAttribute("db")) : new Cls(); // named again: more properties and forms
		c.db = e.getAttribute("db");
		c.label = attr(e, "label", c.label == null ? c.db : c.label);
		c.name = attr(e, "name", c.name == null ? c.db : c.name);
		for (Element pe : elements(e, "p")) {
			Prop p = new Prop();
			p.db = pe.getAttribute("db");
			p.label = attr(pe, "label", p.db);
			p.ptr = attr(pe, "ptr", null);
			p.type = p.ptr != null ? XDDataTypeENC.POINTER : XDDataTypeENC.of(attr(pe, "type", "STRING"));
			p.len = Integer.parseInt(attr(pe, "len", "30"));
			p.units = units(list(attr(pe, "units", null), ","));
			p.vv = list(attr(pe, "vv", null), "\\|");
			String f = " " + pe.getAttribute("flags") + " ";
			p.pk = f.contains(" pk ");
			p.hidden = f.contains(" hidden ");
			p.req = f.contains(" req ");
			p.pic = f.contains(" pic ");
			p.owner = c;
			c.own.add(p);
		}
		for (Element fe : elements(e, "form")) {
			FormDef d = new FormDef();
			d.name = fe.getAttribute("name");
			d.label = attr(fe, "label", d.name);
			d.type = XDFormTypeENC.of(attr(fe, "type", "RESULT"));
			d.cols = list(attr(fe, "cols", null), "\\s+");
			d.helper = list(attr(fe, "helper", null), "\\s+");
			d.join = attr(fe, "join", null);
			d.owner = c;
			c.forms.add(d);
		}
		classes.put(c.db, c);
	}

	private static String attr(Element e, String n, String dflt) {
		return e.hasAttribute(n) ? e.getAttribute(n) : dflt;
	}

	private static String[] list(String s, String sep) {
		return s == null ? null : s.trim().split(sep);
	}

	/** Units "a,b*f": a is held in (size 1), b is f of a; a unit without f has no size. */
	private static XDUOM[] units(String[] l) {
		if (l == null)
			return null;
		XDUOM[] a = new XDUOM[l.length];
		for (int i = 0; i < a.length; i++) {
			String[] u = l[i].split("\\*");
			a[i] = new XDUOM(u[0], i == 0 ? BigDecimal.ONE : u.length > 1 ? new BigDecimal(u[1]) : null);
		}
		return a;
	}

	private static List<Element> elements(Element parent, String tag) {
		List<Element> l = new ArrayList<>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag))
				l.add((Element) n);
		return l;
	}

	List<String> databaseLabels() {
		return databases;
	}

	User user(String name) {
		return users.get(name);
	}

	String newId() {
		return "OID" + (100000 + seq);
	}

	/** A stored value, normalized for its data type (booleans as the locale's words). */
	static String norm(Prop p, String v) {
		if (v == null || v.isEmpty())
			return null;
		if (p != null && p.type == XDDataTypeENC.BOOLEAN) {
			Boolean b = XDLocaleInfo.bool(v);
			if (b != null)
				return XDLocaleInfo.INSTANCE.getBooleanWord(b);
		}
		return v;
	}

	static String get(Obj o, Prop p) {
		return p == OBJ_ID ? o.id : o.v.get(p.db);
	}

	Obj create(Cls c) {
		Obj o = new Obj(newId(), c, seq++);
		objs.put(o.id, o);
		return o;
	}

	/** Objects of class c (or its subclasses) whose pointer ptr names one of the given objects. */
	List<Obj> linked(Cls c, Prop ptr, List<Obj> to) {
		List<Obj> l = new ArrayList<>();
		if (to.isEmpty())
			return l;
		for (Obj o : sorted())
			if (o.cls.isA(c))
				for (Obj t : to)
					if (t.id.equals(o.v.get(ptr.db)))
						l.add(o);
		return l;
	}

	/**
	 * Makes the classes described in the metamodel tables real: a S_CLS_TABLE row whose label names no class becomes
	 * a class (parent from S_CLL_TABLE), and S_CLP_TABLE rows become its properties; classes made so whose row is
	 * gone are dropped. Seeded classes gain the properties added to their rows.
	 */
	synchronized void syncMetamodel() {
		Map<String, Obj> rows = new LinkedHashMap<>();
		for (Obj o : sorted())
			if (o.cls.db.equals("S_CLS_TABLE") && o.v.get("S_CLS_LABEL") != null)
				rows.put(o.id, o);
		classes.values().removeIf(c -> c.fromRow != null && !rows.containsKey(c.fromRow));
		for (Obj r : rows.values()) {
			Cls c = byLabel(r.v.get("S_CLS_LABEL"));
			if (c == null) {
				c = new Cls();
				c.label = c.name = r.v.get("S_CLS_LABEL");
				c.db = "PF_" + c.label.toUpperCase().replaceAll("[^A-Z0-9]", "_");
				c.fromRow = r.id;
				classes.put(c.db, c);
			}
		}
		for (Obj o : sorted()) {
			Obj r = rows.get(o.v.get(o.cls.db.equals("S_CLL_TABLE") ? "S_CLL_CLS_ID_CHILD" : "S_CLP_CLS_ID"));
			if (r == null || !o.cls.db.equals("S_CLL_TABLE") && !o.cls.db.equals("S_CLP_TABLE"))
				continue;
			Cls c = byLabel(r.v.get("S_CLS_LABEL"));
			if (o.cls.db.equals("S_CLL_TABLE")) {
				Obj pr = rows.get(o.v.get("S_CLL_CLS_ID_PARENT"));
				if (c.fromRow != null && pr != null)
					c.parent = byLabel(pr.v.get("S_CLS_LABEL"));
				continue;
			}
			String label = o.v.get("S_CLP_LABEL");
			boolean known = label == null;
			for (Prop p : c.props())
				known = known || p.label.equalsIgnoreCase(label);
			if (known)
				continue;
			Prop p = new Prop();
			p.label = label;
			p.db = label.toUpperCase().replaceAll("[^A-Z0-9]", "_");
			Obj ldd = objs.get(o.v.get("S_CLP_DATATYPE_ID"));
			String t = String.valueOf(o.v.get("S_CLP_DISPLAY_TYPE")) + (ldd == null ? "" : ldd.v.get("S_LDD_NAME"));
			p.type = t.startsWith("N") || t.contains("Number") ? XDDataTypeENC.FLOAT : t.startsWith("B") || t.contains("Boolean") ? XDDataTypeENC.BOOLEAN : XDDataTypeENC.STRING;
			try {
				p.len = Integer.parseInt(o.v.get("S_CLP_DISPLAY_LENGTH"));
			} catch (NumberFormatException e) {
				// keeps the default length
			}
			p.owner = c;
			c.own.add(p);
		}
	}

	Cls byLabel(String label) {
		for (Cls c : classes.values())
			if (c.label.equals(label))
				return c;
		return null;
	}

	/** All objects in creation order. */
	List<Obj> sorted() {
		Obj[] a = objs.values().toArray(new Obj[0]);
		Arrays.sort(a, (x, y) -> Long.compare(x.seq, y.seq));
		return Arrays.asList(a);
	}
}
