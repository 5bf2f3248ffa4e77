package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.HashMap;

/** Writes a catalog result list; keeps the session ModelManager and the search values of the list. */
public class CSMExResultsXMLData extends ResultsXMLData {
	protected ModelManager modelManager;
	protected HashMap searchValues = new HashMap();
	protected boolean hasSearchValues;

	public CSMExResultsXMLData(XMLData xmlData, ResultsModel model, String formId, ResultsComponent component, PageRequest request)
			throws XDException {
		super(xmlData, model, formId, component, request);
		modelManager = SessionUtils.getModelManager(request.getServletRequest());
	}

	/** True when the hits' class has no root properties (notes and attachments counts), as link and metamodel classes. */
	protected boolean isInRootlessClassHierarchy(XDItemSet results) throws XDException {
		return results.getXDForm().getQueryXDClass().getDefaultXDForm().getXDFormPropertyByDBName("S_ROT_NOTE_COUNT") == null;
	}
}
