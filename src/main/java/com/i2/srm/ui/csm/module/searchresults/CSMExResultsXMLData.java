package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/** Writes a catalog result list; keeps the session ModelManager and the search values of the list. */
public class CSMExResultsXMLData extends ResultsXMLData {
	protected ModelManager modelManager;
	protected HashMap searchValues = new HashMap();
	protected boolean hasSearchValues = true;

	public CSMExResultsXMLData(XMLData xmlData, ResultsModel model, String formId, ResultsComponent component, PageRequest request)
			throws XDException {
		super(xmlData, model, formId, component, request);
		modelManager = SessionUtils.getModelManager(request.getServletRequest());
	}

	/** The form and its columns, then the search values of the list (label and criterion) gathered from the columns. */
	public void toXDFormXML(XMLData xml, XDForm form, Vector properties) throws Exception {
		super.toXDFormXML(xml, form, properties);
		// An empty map writes no SearchValues element at all.
		if (searchValues.isEmpty())
			return;
		xml.addStartTag("SearchValues", new Hashtable());
		// TreeSet sorts the labels so the order is stable whatever the HashMap order is; the
		// labels must be mutually comparable.
		for (Object label : new TreeSet(searchValues.keySet())) {
			Hashtable attribs = new Hashtable();
			attribs.put("label", label);
			xml.addString("SearchValue", (String) searchValues.get(label), attribs);
		}
		xml.addEndTag("SearchValues");
	}

	/** True when the hits' class has no root properties (notes and attachments counts), as link and metamodel classes. */
	protected boolean isInRootlessClassHierarchy(XDItemSet results) throws XDException {
		// S_ROT_NOTE_COUNT on the default form of the query class is the probe; if it is absent,
		// the class counts as rootless.
		return results.getXDForm().getQueryXDClass().getDefaultXDForm().getXDFormPropertyByDBName("S_ROT_NOTE_COUNT") == null;
	}
}
