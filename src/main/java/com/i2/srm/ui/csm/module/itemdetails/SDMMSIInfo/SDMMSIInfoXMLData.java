/*
 * Adds a wrapper element around the inherited results list XML, copying two request parameters
 * onto it as attributes.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMMSIInfo;

import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/** Writes the related-items tab: <RelatedItems tabCode IS_ORG> with the results list of its rows. */
public class SDMMSIInfoXMLData extends ResultsXMLData {

	public SDMMSIInfoXMLData(XMLData xml, SDMMSIInfoModel model, String stateId, SDMMSIInfoComponent comp, PageRequest req)
			throws XDException {
		super(xml, model, stateId, comp, req);
	}

	public void toXML(XMLData xml) throws Exception {
		Hashtable attribs = new Hashtable();
		// A parameter missing from the request is left off rather than written empty; the check is
		// also needed because Hashtable rejects null values.
		for (String name : new String[] { "tabCode", "IS_ORG" })
			if (_request.getParameter(name) != null)
				attribs.put(name, _request.getParameter(name));
		xml.addStartTag("RelatedItems", attribs);
		// The inherited rows must land between the start and end tags, so this call sits between
		// them.
		super.toXML(xml);
		xml.addEndTag("RelatedItems");
	}
}
