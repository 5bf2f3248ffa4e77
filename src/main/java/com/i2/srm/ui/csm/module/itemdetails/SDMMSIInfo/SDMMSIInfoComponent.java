package com.i2.srm.ui.csm.module.itemdetails.SDMMSIInfo;

import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The related-items tab of the item details page: the companies, items, alternates and accessories related
 * to the header's item, as a results list (SDMMSIInfoXMLData).
 */
public class SDMMSIInfoComponent extends ResultsComponent {

	@Override
	public ExcaliburEventHandler getEventHandler() {
		return new SDMMSIInfoEventHandler(this);
	}

	@Override
	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		try {
			// With no model, the tab writes nothing.
			return model == null ? null : new SDMMSIInfoXMLData(xml, (SDMMSIInfoModel) model, stateId, this, req);
		} catch (XDException e) {
			// Building the XML data can throw XDException, and the signature allows only
			// ExcaliburException, so it is wrapped.
			throw new ExcaliburException(e);
		}
	}
}
