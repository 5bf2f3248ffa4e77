// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** A property as the pointer/key chains hand it out; every one is in fact an XDFormProperty. */
public abstract class XDProperty {
	public abstract String getDBName() throws XDException;

	public abstract String getLabel() throws XDException;

	public abstract XDDataTypeENC getDisplayType() throws XDException;

	public abstract boolean isHidden() throws XDException;

	public abstract boolean isHiddenFromDisplay() throws XDException;

	public abstract boolean isPointedPrimaryKey() throws XDException;

	public abstract XDProperty[] getPointedPrimaryKeys() throws XDException;

	public abstract XDProperty getPointerXDProperty() throws XDException;
}
