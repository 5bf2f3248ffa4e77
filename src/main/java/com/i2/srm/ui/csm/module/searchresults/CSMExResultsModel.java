package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ResultsModel;

/** The model of a catalog result list: the item set paged, for a component state and a page theme. */
public class CSMExResultsModel extends ResultsModel {
	public CSMExResultsModel(XDConnection conn, XDItemSet itemSet, String componentId, String theme) throws XDException {
		// The last three arguments are fixed, two nulls and false, for every catalog list.
		super(conn, itemSet, componentId, theme, null, null, false);
	}
}
