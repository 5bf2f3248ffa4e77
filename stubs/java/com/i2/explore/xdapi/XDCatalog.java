// Stand-in for the catalog server's client API (XD API), which cannot be had: the in-memory catalog
// itself, seeded at start from xdcatalog.xml on the class path.
package com.i2.explore.xdapi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The catalog server's data: databases, users, and (later) classes, forms and items. */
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

	private static XDCatalog instance;

	private final List<String> databases = new ArrayList<>();
	private final Map<String, User> users = new HashMap<>();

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
			NodeList dbs = doc.getElementsByTagName("database");
			for (int i = 0; i < dbs.getLength(); i++)
				databases.add(((Element) dbs.item(i)).getAttribute("label"));
			NodeList us = doc.getElementsByTagName("user");
			for (int i = 0; i < us.getLength(); i++) {
				User u = new User((Element) us.item(i));
				users.put(u.name, u);
			}
		} catch (XDException e) {
			throw e;
		} catch (Exception e) {
			throw new XDException("Cannot read the catalog seed: " + e.getMessage());
		}
	}

	List<String> databaseLabels() {
		return databases;
	}

	User user(String name) {
		return users.get(name);
	}
}
