package com.i2.srm.ui.csm.module.itemdetails.SDMPricing;

import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.ui.csm.module.pricing.CSMPricingTabModel;

/** The pricing table of one item on an SDM page (item details or check prices). */
public class SDMPricingTabModel extends CSMPricingTabModel {
	/**
	 * Adds nothing to the shared pricing tab model; page names the SDM page.
	 */
	public SDMPricingTabModel(XDConnection connection, String page) {
		super(connection, page);
	}
}
