package com.i2.srm.ui.csm.module.searchresults;

import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The result list of a find-similar search: the SDM result list with FindSimilarResultsEventHandler
 * (value ± percent criteria, project/revision scope) and FindSimilarResultsXMLData (the search values).
 */
public class FindSimilarResultsComponent extends SDMResultsComponent {
	public ExcaliburEventHandler getEventHandler() {
		// A new handler on every call, sharing the component's mm.
		return new FindSimilarResultsEventHandler(this, mm);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		// Any failure, including a model that is not a ResultsModel, reaches the caller as an
		// ExcaliburException.
		try {
			return new FindSimilarResultsXMLData(xml, (ResultsModel) model, stateId, this, req);
		} catch (Exception e) {
			throw new ExcaliburException(e);
		}
	}
}
