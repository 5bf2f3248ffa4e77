/*
 * Header results model that hands the SDMItem's item set to the ResultsModel base and keeps the
 * SDMItem itself, so handlers and XML builders can read its type and object ids.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.ui.excalibur.ResultsModel;

public class SDMItemDetailsHeaderModel extends ResultsModel
{
	private SDMItem _sdmitem;
	
	public SDMItemDetailsHeaderModel( XDConnection connection, SDMItem sdmItem, String state, String page, String invokerPage )
	 throws XDException
	{
		super(connection, sdmItem.getxditemset(), state, page, invokerPage, null, false);
	
		_sdmitem = sdmItem;
	}

	public SDMItem getsdmitem()
	{
		return _sdmitem;
	}
}
