package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDClass;

/** The category tabs of a result list: the classes of its hits; none is active until one is chosen. */
public class CategoryListManager {
	private final XDClass[] categories;
	/**
	 * -1 means no tab is active.
	 */
	private int activeIndex = -1;

	public CategoryListManager(XDClass[] categories) {
		this.categories = categories;
	}

	/**
	 * The index is not range-checked; an out-of-range index only makes the active name null.
	 */
	public void setActiveCategoryIndex(int index) {
		activeIndex = index;
	}

	/** The name of the active class, or null when none is active (or the index is past the tabs). */
	public String getActiveCategoryName() {
		return activeIndex < 0 || activeIndex >= categories.length ? null : categories[activeIndex].getName();
	}
}
