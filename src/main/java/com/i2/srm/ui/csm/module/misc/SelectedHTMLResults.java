package com.i2.srm.ui.csm.module.misc;

import java.util.ArrayList;
import java.util.Collection;

/** The XD items a user picked on a results screen, for the screen that works on them (ModelManager.getSelectedHTMLResults). */
public class SelectedHTMLResults {
	private final ArrayList xdItems;

	public SelectedHTMLResults(Collection xdItems) {
		// Copied, so later changes to the caller's collection do not reach these picks. A null
		// collection throws NullPointerException.
		this.xdItems = new ArrayList(xdItems);
	}

	/** The picked results (this list). */
	public SelectedHTMLResults getHTMLResults() {
		return this;
	}

	/** The picked items, in the order picked. */
	public ArrayList getXDItems() {
		// The list itself, not a copy.
		return xdItems;
	}
}
