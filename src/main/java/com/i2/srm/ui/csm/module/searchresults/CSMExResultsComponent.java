package com.i2.srm.ui.csm.module.searchresults;

import com.i2.ui.excalibur.ResultsComponent;

/**
 * The result list of a catalog search: a results component whose handler runs the search that the
 * search page set up (SDMResultsComponent gives the handler and the XML data).
 */
public class CSMExResultsComponent extends ResultsComponent {
	/**
	 * It has no setup of its own; everything comes from ResultsComponent.
	 */
	public CSMExResultsComponent() {
	}
}
