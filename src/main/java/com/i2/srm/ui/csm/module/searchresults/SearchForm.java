package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDForm;
import com.i2.srm.ui.csm.module.misc.ModelManager;

/** The form a search runs on (its helper form holds the criteria), kept for the results page. */
public class SearchForm {
	private final XDForm xdForm;
	private final ModelManager modelManager;

	public SearchForm(XDForm xdForm, ModelManager modelManager) {
		this.xdForm = xdForm;
		this.modelManager = modelManager;
	}

	public XDForm getXDForm() {
		return xdForm;
	}
}
