package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDClass;

/** The category a user browses to on the search page: its top class and the chosen class. */
public class CategoryBrowse {
	private XDClass browseStartingXDClass;
	private XDClass browseCurrentXDClass;

	public XDClass getBrowseStartingXDClass() {
		return browseStartingXDClass;
	}

	public XDClass getBrowseCurrentXDClass() {
		return browseCurrentXDClass;
	}

	/**
	 * Only the current class changes as the user browses; the starting class has no setter.
	 */
	public void setBrowseCurrentXDClass(XDClass browseCurrentXDClass) {
		this.browseCurrentXDClass = browseCurrentXDClass;
	}
}
