package com.i2.srm.ui.csm.module.binaryAttachments;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ResultsModel;

/** The PLM document links (CES_OBJECT_TO_PLM_DOC_LINK rows) of an item or a company. */
public class SDMBinaryAttachModel extends ResultsModel {

	public SDMBinaryAttachModel(XDConnection connection, XDItemSet set, String state, String page, String invokerPage)
			throws XDException {
		// Every document list passes null and false for the two trailing ResultsModel arguments.
		super(connection, set, state, page, invokerPage, null, false);
	}
}
