package com.i2.srm.ui.csm.module.itemSelector;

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

/** The multiple item selector: a list of items (CLS_DBNAME / CLS_NAME, FORM_NAME) to pick several from. */
public class CESMultipleItemSelectorComponent extends ResultsComponent {
	protected ExcaliburEventHandler getEventHandler() {
		return new CESMultipleItemSelectorEventHandler(this);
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
