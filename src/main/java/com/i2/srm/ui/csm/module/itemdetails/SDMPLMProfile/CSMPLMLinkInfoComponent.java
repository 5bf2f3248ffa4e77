package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The PLM link info of the item details page: the PLM search criteria of a linked catalog object and the
 * PLM to catalog attribute mapping. It works only for the requests aimed at it (or at no component).
 */
public class CSMPLMLinkInfoComponent extends ExcaliburComponent {

	public void invoke(PageRequest req) throws ExcaliburException {
		// Only an event aimed at this component reaches super.invoke and, through it, the handler.
		if (eventTargetedForThisComponent(req))
			super.invoke(req);
	}

	@Override
	public ExcaliburEventHandler getEventHandler() {
		return new CSMPLMLinkInfoEventHandler(this);
	}

	@Override
	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		// With no model, the link info writes nothing.
		return model == null ? null : new CSMPLMLinkInfoXMLData(req, (CSMPLMLinkInfoModel) model, this);
	}
}
