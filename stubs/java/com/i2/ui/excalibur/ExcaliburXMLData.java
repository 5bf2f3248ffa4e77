// Stand-in for the UI framework, which cannot be had: writes a component's model as XML.
package com.i2.ui.excalibur;

import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

public class ExcaliburXMLData {
	protected ExcaliburComponent _handler;
	protected PageRequest _request;

	public ExcaliburXMLData(ExcaliburComponent handler, PageRequest request) {
		_handler = handler;
		_request = request;
	}

	/** Writes into the request's XML document. */
	public void toXML() throws ExcaliburException {
		try {
			toXML(_request.getXMLData());
		} catch (ExcaliburException e) {
			throw e;
		} catch (Exception e) {
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	public void toXML(XMLData xml) throws Exception {
	}

	/** <SessionInfo STATE returnHandler/>: the state the page works in and the page it returns to. */
	protected void addSessionInfo(XMLData xml, SessionInfo info) {
		Hashtable attribs = new Hashtable();
		if (info.getStateId() != null)
			attribs.put("STATE", info.getStateId());
		if (info.getReturnHandler() != null)
			attribs.put("returnHandler", info.getReturnHandler());
		xml.addStartTag("SessionInfo", attribs);
		xml.addEndTag("SessionInfo");
	}
}
