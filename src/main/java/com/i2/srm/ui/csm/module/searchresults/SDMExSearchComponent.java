/*
 * Wires the SDM search page: each call makes a fresh event handler or XML data writer bound to
 * this component.
 */
package com.i2.srm.ui.csm.module.searchresults;

import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/** The SDM search page: SDMExSearchEventHandler and SDMExSearchXMLData. */
public class SDMExSearchComponent extends CSMExSearchComponent {
	protected ExcaliburEventHandler getEventHandler() {
		return new SDMExSearchEventHandler(this, mm);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) {
		// A null model gives no data source; any other model must be a CSMExSearchModel, or the
		// cast throws.
		return model == null ? null : new SDMExSearchXMLData(this, req, (CSMExSearchModel) model);
	}
}
