// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Data type of a property. */
public final class XDDataTypeENC extends XDEnum {
	public static final XDDataTypeENC STRING = new XDDataTypeENC("STRING");
	public static final XDDataTypeENC INTEGER = new XDDataTypeENC("INTEGER");
	public static final XDDataTypeENC FLOAT = new XDDataTypeENC("FLOAT");
	public static final XDDataTypeENC BOOLEAN = new XDDataTypeENC("BOOLEAN");
	public static final XDDataTypeENC DATE = new XDDataTypeENC("DATE");
	public static final XDDataTypeENC TIMESTAMP = new XDDataTypeENC("TIMESTAMP");
	public static final XDDataTypeENC POINTER = new XDDataTypeENC("POINTER");

	private XDDataTypeENC(String name) {
		super(name);
	}

	static XDDataTypeENC of(String name) {
		for (XDDataTypeENC t : new XDDataTypeENC[] { STRING, INTEGER, FLOAT, BOOLEAN, DATE, TIMESTAMP, POINTER })
			if (t.toString().equalsIgnoreCase(name))
				return t;
		throw new IllegalArgumentException("Unknown constant: " + name);
	}
}
