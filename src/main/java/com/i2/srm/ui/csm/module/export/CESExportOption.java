package com.i2.srm.ui.csm.module.export;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * One step of the export wizard. The steps form a chain, file setup -> common options -> columns ->
 * finish: each knows the step before it and the step after it, and all share the export model.
 */
public abstract class CESExportOption {
	/** PROGRESSBAR */
	private static final String PROGRESSBAR = "Progressbar";

	/** the export model */
	protected CESExportModel _model;
	/** the step before this one; null for the first */
	private CESExportOption _previousOption;
	/** the step after this one; null for the last */
	private CESExportOption _nextOption;

	public CESExportOption(CESExportModel model, CESExportOption previousOption) throws XDException {
		_model = model;
		// _nextOption stays null here; each step sets its own successor, as file setup does with
		// the common step.
		_previousOption = previousOption;
	}

	public CESExportOption getNextOption() {
		return _nextOption;
	}

	public void setNextOption(CESExportOption nextOption) {
		_nextOption = nextOption;
	}

	public CESExportOption getPreviousOption() {
		return _previousOption;
	}

	/** Keeps the values the user posted on this step. */
	public abstract void setOption(PageRequest request) throws XDException;

	/** Takes the step's values from saved operation settings. */
	public abstract void setOption(XDOperationInfo info) throws XDException;

	/** Writes the step's XML into the request's XML. */
	public abstract void toXML(CESExportXMLData exportxmldata, PageRequest request);

	/** Writes whether the page shows the export's progress bar. */
	protected void setShowProgressBar(XMLData xmldata) {
		// The value is written as the text true or false.
		xmldata.addString(PROGRESSBAR, "" + _model.isShowProgressBar());
	}

	/** Writes the wizard's steps with their status (completed, current or incompleted). */
	protected void addWizardSteps(XMLData xmldata, String filesetup, String common, String column) {
		xmldata.addStartTag("wizardSteps");
		// The steps are always these three in this order; the finish step has no entry of its own.
		String[][] steps = { { "filesetup", filesetup }, { "common", common }, { "column", column } };
		for (int i = 0; i < steps.length; i++) {
			// The id and status become the attributes of an empty step element.
			Hashtable table = new Hashtable();
			table.put("stepid", steps[i][0]);
			table.put("status", steps[i][1]);
			xmldata.addStartTag("step", table);
			xmldata.addEndTag("step");
		}
		xmldata.addEndTag("wizardSteps");
	}
}
