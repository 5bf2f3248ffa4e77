// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

import java.math.BigDecimal;
import java.math.MathContext;

/** A unit of measure (or currency) of a property's values, with its size in the unit they are held in (null: none). */
public class XDUOM {
	private final String name;
	private final BigDecimal factor;

	XDUOM(String name, BigDecimal factor) {
		this.name = name;
		this.factor = factor;
	}

	/** A value in unit from, in unit to (units of one property); as it is where a unit has no size or it is no number. */
	static String convert(String v, XDUOM from, XDUOM to) {
		if (v == null || from == null || to == null || from.factor == null || to.factor == null || from.equals(to))
			return v;
		try {
			return new BigDecimal(v.trim()).multiply(from.factor).divide(to.factor, MathContext.DECIMAL64).stripTrailingZeros()
					.toPlainString();
		} catch (NumberFormatException e) {
			return v;
		}
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return name;
	}

	public String getObjectID() {
		return "UOM:" + name;
	}

	public String toString() {
		return name;
	}

	public boolean equals(Object o) {
		return o instanceof XDUOM && ((XDUOM) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}
}
