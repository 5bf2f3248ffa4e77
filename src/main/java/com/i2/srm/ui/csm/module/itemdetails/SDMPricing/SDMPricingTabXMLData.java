package com.i2.srm.ui.csm.module.itemdetails.SDMPricing;

import com.i2.srm.ui.csm.module.pricing.CSMPricingTabXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/** The pricing tables of the SDM pricing tab. */
public class SDMPricingTabXMLData extends CSMPricingTabXMLData {
	/**
	 * Writes what the shared pricing tab writes, for this component.
	 */
	public SDMPricingTabXMLData(PageRequest req, SDMPricingTabComponent component) {
		super(req, component);
	}
}
