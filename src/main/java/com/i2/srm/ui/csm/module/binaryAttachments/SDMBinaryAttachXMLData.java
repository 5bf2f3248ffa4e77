package com.i2.srm.ui.csm.module.binaryAttachments;

import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/** Writes the PLM document links of an item or a company as a results list (nothing without a model). */
public class SDMBinaryAttachXMLData extends ResultsXMLData {

	public SDMBinaryAttachXMLData(PageRequest req, SDMBinaryAttachModel model, SDMBinaryAttachComponent comp, XMLData xml,
			String stateId) throws XDException {
		// The superclass takes the arguments in another order: the XML data first and the request
		// last.
		super(xml, model, stateId, comp, req);
	}

	public void toXML(XMLData xml) throws Exception {
		// A null model writes nothing at all, not even an empty list.
		if (_model != null)
			super.toXML(xml);
	}
}
