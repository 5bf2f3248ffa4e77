/*
 * Plugs the SDM XML data source and event handler into the pricing tab component, and gates invoke
 * on whether the request targets this component. Unlike the profile component, a request that
 * names no target is accepted only when it carries a STATE parameter.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPricing;

import com.i2.srm.ui.csm.module.pricing.CSMPricingTabComponent;
import com.i2.srm.ui.csm.module.pricing.CSMPricingTabEventHandler;
import com.i2.srm.ui.csm.module.pricing.CSMPricingTabXMLData;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.StringTokenizer;

public class SDMPricingTabComponent extends CSMPricingTabComponent {
  public CSMPricingTabXMLData getXMLDataSource(PageRequest req)
      throws Exception
  {
      return new SDMPricingTabXMLData(req,this);
  }
  protected CSMPricingTabEventHandler getEventHandler()
  {
      return new SDMPricingTabEventHandler(this);
  }
  public void invoke(PageRequest req) throws ExcaliburException {
	  if (this.eventTargetedForThisComponent(req)){
		// Only requests accepted by the targeting check reach the base invoke. All others are
		// logged to standard output and skipped.
		super.invoke(req);
	  } else {
		  System.out.println("++++++++++++++++++Event Not targeted for SDMSpecificationsComponent!!!! Returning without invoke...");
	  }
  }
  
  public boolean eventTargetedForThisComponent(PageRequest req) {
	  String targetComps = getInvokedComponent(req);
	  if (targetComps == null) {
		  // When no component is named, the STATE parameter decides: any value, even an empty
		  // string, gives true, and an absent parameter gives false.
		  String stateValues = req.getParameter("STATE");
		  System.out.println("STATE ID : "+stateValues);
			if(stateValues == null){  
				System.out.println("returning false");
				return false;
			}
		  return true;
	  }
	  String thisComp   = getComponentName();
		System.out.println("+++++++++++++++++++++++++++++++++currentHandler : "+thisComp);
		// Targets are split on ':', '|' or ','. The check returns true on the first token that
		// exactly equals this component's name.
		StringTokenizer t = new StringTokenizer(targetComps, ":|,");
		if (Output.Debug) {
			Output.write("Target Components =>  " + targetComps, 1);
			Output.write("Current Component =>  " + thisComp, 1);
		}
		while( t.hasMoreTokens() ) {
			if ((t.nextToken()).equals(thisComp) ) {
				System.out.println("Current Handler insite if : "+thisComp+"+++++++++++returning true");
				if (Output.Debug) {
					Output.write("Current Target Component =>  " + thisComp +" , Event needs to be handled", 1);
				}
				return true;
			}
		}
		System.out.println("returning false");
		return false;
	}  
}
