package com.i2.srm.ui.csm.module.itemdetails.SDMMSIInfo;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ResultsModel;

/** The rows of the related-items tab: the queried item set, less its blank and repeated rows. */
public class SDMMSIInfoModel extends ResultsModel {

	public SDMMSIInfoModel(XDConnection connection, XDItemSet set, String state, String page, String invokerPage)
			throws XDException {
		super(connection, set, state, page, invokerPage, null, false);
	}
}
