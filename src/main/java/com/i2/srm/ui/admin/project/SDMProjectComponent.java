/*
 * Connects the project lookups to the component framework: each call makes a new handler bound to
 * this component. The XML source is built from the request, the cast model and the request's page
 * parameter.
 */
package com.i2.srm.ui.admin.project;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The PLM project lookups: SDMProjectEventHandler fills an SDMProjectModel for the event and
 * SDMProjectXMLData writes it.
 */
public class SDMProjectComponent extends ExcaliburComponent {

	public ExcaliburEventHandler getEventHandler() {
		return new SDMProjectEventHandler(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xmlData, ExcaliburConfigData configData, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		try {
			// A model of another type fails this cast. That failure, and any failure in the
			// constructor, reaches the caller wrapped in an ExcaliburException.
			return new SDMProjectXMLData(req, (SDMProjectModel) model, this, xmlData, req.getParameter("page"));
		} catch (Exception e) {
			throw new ExcaliburException(e);
		}
	}
}
