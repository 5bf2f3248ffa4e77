/*
 * A plain holder, read and written only through its getters and setters, with no rule of its own
 * beyond the advanced default.
 */
package com.i2.srm.ui.csm.module.searchresults;

/**
 * The find page's search preference: advanced or simple mode, the configuration (form id) chosen
 * for each mode, the view (form name) chosen for each, and whether the other columns are open.
 */
public class SearchPreference {
	/**
	 * Starts true, so a new preference is in advanced mode until setIsAdvanced(false) is called.
	 */
	private boolean isAdvanced = true;
	private String advFormId;
	private String simpleFormId;
	/**
	 * Null until a view is chosen; clearSelectedConfigName returns it to that state.
	 */
	private String selectedConfigName;
	private String selectedSmartConfigName;
	private boolean isOtherColDispOpen;

	public boolean getIsAdvanced() {
		return isAdvanced;
	}

	public void setIsAdvanced(boolean isAdvanced) {
		this.isAdvanced = isAdvanced;
	}

	public String getAdvFormId() {
		return advFormId;
	}

	public void setAdvFormId(String advFormId) {
		this.advFormId = advFormId;
	}

	public String getSimpleFormId() {
		return simpleFormId;
	}

	public void setSimpleFormId(String simpleFormId) {
		this.simpleFormId = simpleFormId;
	}

	public String getSelectedConfigName() {
		return selectedConfigName;
	}

	public void setSelectedConfigName(String selectedConfigName) {
		this.selectedConfigName = selectedConfigName;
	}

	/**
	 * Sets the view back to null, the same as never having chosen one;
	 * clearSelectedSmartConfigName does the same for the keyword view.
	 */
	public void clearSelectedConfigName() {
		selectedConfigName = null;
	}

	public String getSelectedSmartConfigName() {
		return selectedSmartConfigName;
	}

	public void setSelectedSmartConfigName(String selectedSmartConfigName) {
		this.selectedSmartConfigName = selectedSmartConfigName;
	}

	public void clearSelectedSmartConfigName() {
		selectedSmartConfigName = null;
	}

	public void setIsOtherColDispOpen(boolean isOtherColDispOpen) {
		this.isOtherColDispOpen = isOtherColDispOpen;
	}

	/**
	 * For logging: prints the mode, both form ids and both views, but leaves out the other-columns
	 * flag.
	 */
	public String toString() {
		return "SearchPreference[advanced=" + isAdvanced + ", advFormId=" + advFormId + ", simpleFormId="
				+ simpleFormId + ", config=" + selectedConfigName + ", smartConfig=" + selectedSmartConfigName + "]";
	}
}
