package com.i2.srm.ui.csm.module.export;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The last step of the export wizard: it has no input of its own; the finish event exports with
 * the options of the steps before it.
 */
public class CESExportFinishOption extends CESExportOption {
	/** the name (base and extension) of the file the last finish exported */
	public String exportedfilename;

	public CESExportFinishOption(CESExportModel model, CESExportColumnOption lastoption) throws XDException {
		super(model, lastoption);
	}

	/**
	 * This step has no input, so nothing posted is kept.
	 */
	public void setOption(PageRequest request) {
	}

	/**
	 * This step has nothing to take from saved settings.
	 */
	public void setOption(XDOperationInfo info) {
	}

	public void toXML(CESExportXMLData exportxmldata, PageRequest request) {
		XMLData xmldata = request.getXMLData();
		xmldata.addStartTag("ExportFinishOption");
		xmldata.addString("FileName", exportedfilename);
		xmldata.addEndTag("ExportFinishOption");
		// After the finish, all three input steps show as completed.
		addWizardSteps(xmldata, "completed", "completed", "completed");
		setShowProgressBar(xmldata);
	}
}
