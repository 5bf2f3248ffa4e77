// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.util.Locale;

/** The catalog's locale: booleans are stored and entered as its true/false words. */
public class XDLocaleInfo {
	static final XDLocaleInfo INSTANCE = new XDLocaleInfo();

	public Locale getLocale() {
		return Locale.US;
	}

	public String getTrueWord() {
		return "Yes";
	}

	public String getFalseWord() {
		return "No";
	}

	public String getBooleanWord(boolean b) {
		return b ? getTrueWord() : getFalseWord();
	}

	public String getDateFormat() {
		return "MM/dd/yyyy";
	}

	public String getTimeFormat() {
		return "HH:mm:ss";
	}

	/** A boolean word (the locale's, YES/NO, TRUE/FALSE, Y/N, 1/0) as a Boolean; null if it is none. */
	static Boolean bool(String s) {
		s = s.trim();
		for (String t : new String[] { INSTANCE.getTrueWord(), "YES", "TRUE", "Y", "1" })
			if (t.equalsIgnoreCase(s))
				return Boolean.TRUE;
		for (String f : new String[] { INSTANCE.getFalseWord(), "NO", "FALSE", "N", "0" })
			if (f.equalsIgnoreCase(s))
				return Boolean.FALSE;
		return null;
	}
}
