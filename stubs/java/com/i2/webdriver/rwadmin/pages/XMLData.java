// Stand-in for the host page driver, which cannot be had: the XML document a page answers with.
package com.i2.webdriver.rwadmin.pages;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/** The response XML of one request; components write tags into it in order. */
public class XMLData {
	private final StringBuilder xml = new StringBuilder();

	public void addStartTag(String tag) {
		addStartTag(tag, null);
	}

	public void addStartTag(String tag, Hashtable attributes) {
		xml.append('<').append(tag);
		if (attributes != null)
			for (Map.Entry<Object, Object> a : new TreeMap<Object, Object>(attributes).entrySet())
				xml.append(' ').append(a.getKey()).append("=\"").append(escape(String.valueOf(a.getValue()))).append('"');
		xml.append('>');
	}

	public void addEndTag(String tag) {
		xml.append("</").append(tag).append('>');
	}

	public void addString(String text) {
		xml.append(escape(text));
	}

	public void addString(String tag, String value) {
		addString(tag, value, null);
	}

	public void addString(String tag, String value, Hashtable attributes) {
		addStartTag(tag, attributes);
		addString(value);
		addEndTag(tag);
	}

	static String escape(String text) {
		if (text == null)
			return "";
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	public String toString() {
		return xml.toString();
	}
}
