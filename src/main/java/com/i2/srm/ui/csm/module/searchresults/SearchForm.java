package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDUser;
import com.i2.srm.ui.csm.module.misc.ModelManager;

import java.util.Map;

/** The form a search runs on (its helper form holds the criteria), kept for the results page. */
public class SearchForm {
	private XDForm xdForm;
	private final ModelManager modelManager;

	public SearchForm(XDForm xdForm, ModelManager modelManager) {
		this.xdForm = xdForm;
		this.modelManager = modelManager;
	}

	public XDForm getXDForm() {
		return xdForm;
	}

	public void setXDForm(XDForm xdForm) {
		this.xdForm = xdForm;
	}

	/** The search values as the criteria, for the user. */
	public void setSearchCriteria(SearchParams searchParams, XDUser user) throws XDException {
		setSearchCriteria(searchParams);
	}

	/** Each stored search value becomes the criterion of its field: of the helper form, else of the form. */
	public void setSearchCriteria(SearchParams searchParams) throws XDException {
		for (Map.Entry<String, SearchCriteria> e : searchParams.getParametricNameandValues().entrySet()) {
			// The helper form wins: a field present on both forms gets its value only on the
			// helper form.
			XDFormProperty p = xdForm.getHelperXDForm().getXDFormPropertyByUniqueIdentificationString(e.getKey());
			if (p == null)
				p = xdForm.getXDFormPropertyByUniqueIdentificationString(e.getKey());
			// A key matching no field of either form is skipped. Values are set in the map's
			// order.
			if (p != null)
				p.setStringValue(e.getValue()._value);
		}
	}
}
