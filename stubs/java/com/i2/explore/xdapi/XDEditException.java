// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** An error of an item set's edit. */
public class XDEditException extends XDException {
	public XDEditException(String message) {
		super(message);
	}

	/** The edit of a row was cancelled. */
	public static class EditCancelledException extends XDEditException {
		public EditCancelledException(String message) {
			super(message);
		}
	}
}
