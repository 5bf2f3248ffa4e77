package com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The item details header: the item shown on the item details page, whose model the page's tabs read under
 * the name SDMItemDetailsHeaderComponent. It runs on every request of the page; its handler rebuilds the
 * model only for the events aimed at it.
 */
public class SDMItemDetailsHeaderComponent extends ExcaliburComponent {

	@Override
	public ExcaliburEventHandler getEventHandler() {
		return new SDMItemDetailsHeaderEventHandler(this);
	}

	@Override
	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		// With no model, the header writes nothing.
		return model == null ? null : new SDMItemDetailsHeaderXMLData(req, (SDMItemDetailsHeaderModel) model, this);
	}
}
