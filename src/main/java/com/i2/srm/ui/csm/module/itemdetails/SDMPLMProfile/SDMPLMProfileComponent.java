/*
 * Passes page-request events to the results-component machinery only when the request names this
 * component, and otherwise returns without doing anything. The event handler comes from
 * SDMPLMProfileEventHandler. Output comes from SDMPLMProfileXMLData, which wraps the component
 * model passed in by the framework.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.StringTokenizer;

public class SDMPLMProfileComponent extends ResultsComponent {

	/**
	 * A banner line is printed on every call. Only a request accepted by
	 * eventTargetedForThisComponent reaches the base invoke.
	 */
	public void invoke(PageRequest req) throws ExcaliburException {
		System.out.println("************************ in SDMPLMProfileComponent ********************");
		if (this.eventTargetedForThisComponent(req)){
			if (DiscoveryConstants.DEBUG) {
				CommonFunc.debug("Inside SDMPLMProfileComponent.invoke");
			}
			super.invoke(req);
		} else {
			if (Output.Debug) {
				Output.write("Event Not targeted for SDMePLMProfileComponent!!!! Returning without invoke...");
			}
		}
	}

	@Override
	public ExcaliburComponentModel createModel(XDConnection xdcon, String componentName, String targetComps)
	    throws ExcaliburException 
	{
		return null;
	}

	@Override
	public ExcaliburEventHandler getEventHandler() 
	{
		return new SDMPLMProfileEventHandler(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xmld, ExcaliburConfigData config, ExcaliburComponentModel compModel,
			String user, PageRequest req) throws ExcaliburException
	{
		try 
		{
			// The cast requires compModel to be an SDMPLMProfileModel. Any exception here,
			// including a failed cast, is rethrown wrapped in an ExcaliburException.
			return new SDMPLMProfileXMLData(req, (SDMPLMProfileModel)compModel, this, xmld, user);
		} catch (Exception exc) {
			throw new ExcaliburException(exc);
		}
	}	

	@Override
	public boolean eventTargetedForThisComponent(PageRequest req) {
		
		String targetComps = getInvokedComponent(req);
		
		// A request that names no target component is treated as meant for every component.
		if (targetComps == null) {
			return true;
		}
		
		String thisComp   = getComponentName();
		// The target list is split on any of ':', '|' or ','. For example, "A:B|C" yields A, B and
		// C, and a match needs a token exactly equal to this component's name, case included.
		StringTokenizer t = new StringTokenizer(targetComps, ":|,");
		
		if (Output.Debug) {
			Output.write("Target Components =>  " + targetComps, 1);
			Output.write("Current Component =>  " + thisComp, 1);
		}
		
		while( t.hasMoreTokens() ) {
			if ((t.nextToken()).equals(thisComp) ) {
				if (Output.Debug) {
					Output.write("Current Target Component =>  " + thisComp +" , Event needs to be handled", 1);
				}
				return true;
			}
		}
		return false;
	}
	
		   

}
