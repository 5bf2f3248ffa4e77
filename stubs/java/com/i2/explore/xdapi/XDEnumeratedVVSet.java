// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** The enumerated valid values of a property. */
public class XDEnumeratedVVSet {
	private final String[] values;
	private final XDUOM uom; // the unit the values are held in
	private int start;

	XDEnumeratedVVSet(String[] values, XDUOM uom) {
		this.values = values == null ? new String[0] : values;
		this.uom = uom;
	}

	public int executeQuery() {
		start = 0;
		return values.length;
	}

	/** Moves to the values starting at index n (0-based); answers how many follow, 0 past the end. */
	public int getPageStartingAtItem(int n) {
		if (n < 0 || n >= values.length)
			return 0;
		start = n;
		return values.length - n;
	}

	public String getValue(int i) {
		return values[start + i];
	}

	/** The value in unit u. */
	public String getValue(int i, XDUOM u) {
		return XDUOM.convert(getValue(i), uom, u);
	}
}
