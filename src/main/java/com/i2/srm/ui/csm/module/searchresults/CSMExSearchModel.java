/*
 * Holds one search page's state between requests: the forms, the chosen form id, the mode and the
 * flags are set by the page's handlers through plain setters and read back when the page is
 * written. initialize must run before getCurrentSearchValueForSmartSearch, because only initialize
 * stores the ModelManager that the method reads the stored search through. initialize also takes
 * the find page's search preference and decides, once, whether keyword search is on.
 */
package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponentModel;

/**
 * The state of the search page: the parametric and keyword forms, the chosen configuration (form
 * id), advanced or keyword mode, the previous search type, the screen, the preference and whether
 * the other properties are shown.
 */
public class CSMExSearchModel extends ExcaliburComponentModel {
	/**
	 * Passed to the superclass and also kept here for getXDConnection and getLocaleInfo; it is
	 * final, so a model stays on the connection it was built with.
	 */
	private final XDConnection connection;
	/**
	 * Null until initialize runs; getCurrentSearchValueForSmartSearch dereferences it without a
	 * check.
	 */
	private ModelManager modelManager;
	private XDForm currentParametricForm;
	private XDForm currentKeywordForm;
	private String currentFormId;
	private boolean isAdvancedMode;
	private String previouSearchType;
	private int currentScreen;
	/**
	 * Set by initialize to the find page's preference; setCurrentSearchPreference can replace it
	 * afterwards.
	 */
	private SearchPreference currentSearchPreference;
	private boolean isdisplayOtherProps;
	/**
	 * Set only in initialize: true when at least one smart configuration exists, so an empty list
	 * gives false; later changes to the configurations are not seen until initialize runs again.
	 */
	private boolean smartSearchEnabled;

	public CSMExSearchModel(XDConnection connection, String stateId, String page) {
		super(connection, stateId, page);
		this.connection = connection;
	}

	/** Starts a new search of the user: the find page preference, the top category, keyword search if configured. */
	public void initialize(ModelManager mm) throws XDException, DiscoveryException {
		modelManager = mm;
		currentSearchPreference = mm.getSearchResultsData().getFindPageSearchPref();
		// Resets the category browse to no current class, so browsing starts over with the new
		// search.
		mm.getCategoryBrowseObj().setBrowseCurrentXDClass(null);
		smartSearchEnabled = !mm.getDiscoverySystemConfigurations().getSmartConfigs().isEmpty();
	}

	public XDConnection getXDConnection() {
		return connection;
	}

	public XDLocaleInfo getLocaleInfo() {
		return connection.getXDLocaleInfo();
	}

	public XDForm getCurrentParametricForm() {
		return currentParametricForm;
	}

	public void setCurrentParametricForm(XDForm form) {
		currentParametricForm = form;
	}

	public XDForm getCurrentKeywordForm() {
		return currentKeywordForm;
	}

	public void setCurrentKeywordForm(XDForm form) {
		currentKeywordForm = form;
	}

	public String getCurrentFormId() {
		return currentFormId;
	}

	public void setCurrentFormId(String currentFormId) {
		this.currentFormId = currentFormId;
	}

	public boolean isAdvancedMode() {
		return isAdvancedMode;
	}

	public void setIsAdvancedMode(boolean isAdvancedMode) {
		this.isAdvancedMode = isAdvancedMode;
	}

	public String getPreviouSearchType() {
		return previouSearchType;
	}

	public void setPreviouSearchType(String previouSearchType) {
		this.previouSearchType = previouSearchType;
	}

	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
	}

	public SearchPreference getCurrentSearchPreference() {
		return currentSearchPreference;
	}

	public void setCurrentSearchPreference(SearchPreference pref) {
		currentSearchPreference = pref;
	}

	public boolean getIsdisplayOtherProps() {
		return isdisplayOtherProps;
	}

	public void setIsdisplayOtherProps(boolean isdisplayOtherProps) {
		this.isdisplayOtherProps = isdisplayOtherProps;
	}

	public boolean isSmartSearchEnabled() {
		return smartSearchEnabled;
	}

	/** The keyword of the stored search, "" when none. */
	public String getCurrentSearchValueForSmartSearch() {
		String value = modelManager.getSearchResultsData().getSearchParams().getSmartSearchValue();
		return value == null ? "" : value;
	}
}
