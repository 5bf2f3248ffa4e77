package com.i2.srm.ui.csm.common;

/** One entry of a drop-down list: the name shown, the value posted, and whether it is selected. */
public class DropDownItem {
	private final String name;
	private final String value;
	/**
	 * This is the only mutable field: the selection can move after the items are built, while the
	 * name and value stay fixed.
	 */
	private boolean isSelected;

	public DropDownItem(String name, String value, boolean isSelected) {
		this.name = name;
		this.value = value;
		this.isSelected = isSelected;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
