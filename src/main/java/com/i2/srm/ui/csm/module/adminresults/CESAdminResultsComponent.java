package com.i2.srm.ui.csm.module.adminresults;

import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/** The administration result lists (the objects of a class, CLS_DBNAME / CLS_NAME), paged by CESAdminResultsEventHandler. */
public class CESAdminResultsComponent extends ResultsComponent {
	protected ExcaliburEventHandler getEventHandler() {
		return new CESAdminResultsEventHandler(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		try {
			return new ResultsXMLData(xml, (ResultsModel) model, stateId, this, req);
		} catch (Exception e) {
			throw new ExcaliburException(e);
		}
	}
}
