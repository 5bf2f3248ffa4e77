/*
 * Connects the family-parts utility screen to the framework as a results-style component. It
 * supplies ResultsConfigData, a new SDMFamilyPartsUtilEventHandler on each call, and an XML source
 * that also receives the raw XMLData and the page number. invoke passes the request to the
 * framework only when eventTargetedForThisComponent accepts it, using the same target rule as
 * SDMFamilyPartsComponent.
 */
package com.i2.srm.ui.csm.module.SDMFamilyParts;

import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsConfigData;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.StringTokenizer;

public class SDMFamilyPartsUtilComponent extends ResultsComponent{
	
	public ExcaliburComponentModel createModel(XDConnection conn, String compName, String pageNo) throws ExcaliburException 
	{
		// No model is created here.
		return null;
	}
	
	public ExcaliburConfigData getConfigDataSource()
	{
		// Built once and kept, so later calls return the same ResultsConfigData.
		if (_configData == null){
			_configData = new ResultsConfigData(this);
		}
		
		return _configData;
	}
	
	public ExcaliburEventHandler getEventHandler()
	{
		return new SDMFamilyPartsUtilEventHandler(this);
	}
	
	public ExcaliburXMLData getXMLDataSource(XMLData xmlData, ExcaliburConfigData configData, ExcaliburComponentModel model, String pageNo, PageRequest req)
	throws ExcaliburException
	{
		try{
			// The model must be an SDMFamilyPartsUtilModel; any other type fails the cast and is
			// rethrown as ExcaliburException.
			return new SDMFamilyPartsUtilXMLData(req, (SDMFamilyPartsUtilModel)model, this, xmlData, pageNo);
		}catch(Exception e){
			throw new ExcaliburException(e);
		}
	}
	

	public void invoke(PageRequest req) throws ExcaliburException
	{
		if(eventTargetedForThisComponent(req))
	    {
	        if (DiscoveryConstants.DEBUG )
			{
	            CommonFunc.debug("Inside SDMFamilyPartsUtilComponent.invoke");
			}
	        System.out.println("\n\n ********** Inside SDMFamilyPartsUtilComponent.invoke, this component is INVOKED...");
	        super.invoke(req);
	    }
	    else
	    {
	    	// A skipped request is logged when debug output is on and printed to standard output
	    	// in every case.
	    	if (Output.Debug) Output.write("Event Not targeted for SDMFamilyPartsUtilComponent!!!! Returning without invoke...");
	    	System.out.println("\n\n ********** Inside SDMFamilyPartsUtilComponent.invoke, this component is NOT INVOKED...");
	    }
		
	}
	
	/****************************************************************************************************************
	 * This method determines if the event is targeted for this component using the target component                                                                        
	 ****************************************************************************************************************/
	public boolean eventTargetedForThisComponent(PageRequest req)
	{
		
		String targetComponent = getInvokedComponent(req);
		
		if (targetComponent == null)
		{
			// With no named target, the request is accepted when STATE is missing or equals "1",
			// and refused for any other value such as "0".
			String stateStr = req.getParameter("STATE");
			if (stateStr != null)
			{
				if (! stateStr.equals("1"))
				{
					return false;
				}
			}
			return true;
		}
		
		String compName = getComponentName();
		// Splits on any of ':', '|' and ','; for example, "x:y,z" gives the tokens x, y and z, and
		// each is compared in full with this component's name.
		StringTokenizer strtok = new StringTokenizer(targetComponent,":|,");
		if (Output.Debug){
			Output.write("Target Components =>  " + targetComponent, 1);
			Output.write("Current Component =>  " + compName, 1);
		}
		while(strtok.hasMoreTokens())
		{
			String tc = strtok.nextToken();
			if(tc.equals(compName))
			{
				if (Output.Debug)
					Output.write("Current Target Component =>  " + compName + " , Event needs to be handled", 1);
				return true;
			}
		}
		// Reached only when no token matched, which includes a target string made up only of
		// separators.
		return false;
	}
	
}
