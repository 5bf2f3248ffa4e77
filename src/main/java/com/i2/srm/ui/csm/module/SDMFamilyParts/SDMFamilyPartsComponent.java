/*
 * Connects the family-parts screen to the component framework. It hands out config data, a new
 * event handler on each call, and an XML source built on the model cast to SDMFamilyPartsModel.
 * invoke runs the framework's handling only when eventTargetedForThisComponent accepts the
 * request, so events meant for other components are skipped here.
 */
package com.i2.srm.ui.csm.module.SDMFamilyParts;

import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.ui.excalibur.DefaultExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.StringTokenizer;

public class SDMFamilyPartsComponent extends DefaultExcaliburComponent{
	
	
	public ExcaliburComponentModel createModel(XDConnection conn, String compName, String pageNo) throws ExcaliburException 
	{
		// This component creates no model itself.
		return null;
	}
	
	public ExcaliburConfigData getConfigDataSource()
	{
		// Config data is created on the first call and reused after that.
		if (_configData == null){
			_configData = new ExcaliburConfigData(this);
		}
		
		return _configData;
	}
	
	public ExcaliburEventHandler getEventHandler()
	{
		return new SDMFamilyPartsEventHandler(this);
	}
	
	public ExcaliburXMLData getXMLDataSource(XMLData xmlData, ExcaliburConfigData configData, ExcaliburComponentModel model, String pageNo, PageRequest req)
	throws ExcaliburException
	{
		try{
			// A model of any other type fails the cast, and the error comes back wrapped in
			// ExcaliburException.
			return new SDMFamilyPartsXMLData(req, (SDMFamilyPartsModel)model, this);
		}catch(Exception e){
			throw new ExcaliburException(e);
		}
	}
	

public void invoke(PageRequest req) throws ExcaliburException
{
	// Without this check, every request would run the full invoke, including those aimed at
	// another component.
	if(eventTargetedForThisComponent(req))
    {
        if (DiscoveryConstants.DEBUG )
		{
            CommonFunc.debug("Inside SDMFamilyPartsComponent.invoke");
		}
        System.out.println("\n\n ********** Inside SDMFamilyPartsComponent.invoke, this component is INVOKED...");
        super.invoke(req);
    }
    else
    	System.out.println("\n\n ********** Inside SDMFamilyPartsComponent.invoke, this component is NOT INVOKED");
	}
	
	/****************************************************************************************************************
	 * This method determines if the event is targeted for this component using the target component                                                                        
	 ****************************************************************************************************************/
	public boolean eventTargetedForThisComponent(PageRequest req)
	{
		
		String targetComponent = getInvokedComponent(req);
		
		// When no target is named, the request counts as targeted if STATE is absent or exactly
		// "1"; for example, STATE=2 returns false.
		if (targetComponent == null)
		{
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
		// Target lists may separate names with colons, pipes or commas; for example,
		// "compA|compB,compC" matches a component named compB.
		StringTokenizer strtok = new StringTokenizer(targetComponent,":|,");
		if (Output.Debug){
			Output.write("Target Components =>  " + targetComponent, 1);
			Output.write("Current Component =>  " + compName, 1);
		}
		while(strtok.hasMoreTokens())
		{
			String tc = strtok.nextToken();
			// The match is exact and case-sensitive, so a name that is only a prefix of a token
			// does not count.
			if(tc.equals(compName))
			{
				if (Output.Debug)
					Output.write("Current Target Component =>  " + compName + " , Event needs to be handled", 1);
				return true;
			}
		}
		// No token matched, so the event belongs to some other component.
		return false;
	}
	

}
