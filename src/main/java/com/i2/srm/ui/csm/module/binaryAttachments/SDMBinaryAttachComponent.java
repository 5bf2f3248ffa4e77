package com.i2.srm.ui.csm.module.binaryAttachments;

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

/**
 * Results component whose inherited invoke runs only for events targeted at it. Its XML data
 * requires an SDMBinaryAttachModel.
 */
public class SDMBinaryAttachComponent extends ResultsComponent {
	 /**
   * Handles the request if the event is targeted for this component.
   */
  public void invoke(PageRequest request) throws ExcaliburException {
	 System.out.println("************************ in SDMBinaryAttachComponent ********************");
	  // Events aimed at other components are ignored, so nothing is added to the response for
	  // them.
	  if(eventTargetedForThisComponent(request)) 
    {
	  if (DiscoveryConstants.DEBUG)
	  {
	    CommonFunc.debug("Inside SDMBinaryAttachComponent.invoke");
	   }
        super.invoke(request);
      }
      else 
      {
        if (Output.Debug) {
          Output.write("Event Not targeted for SDMBinaryAttachComponent!!!! Returning without invoke...");  
        }
      }
     
  }

  /**
   * not implemented
   */
  @Override
  public ExcaliburComponentModel createModel(XDConnection connection, String modelType, String componentID) throws ExcaliburException {
    return null;
  }

  //---------------------------------------------------------------
  // 		VIRTUAL METHODS FROM INHERITED CLASSES
  //---------------------------------------------------------------  
    /**
   * returns the excalibur event handler
   */
  @Override
  public ExcaliburEventHandler getEventHandler() {
    // A new handler is created on every call, so no handler state carries over between calls.
    return new SDMBinaryAttachEventHandler(this);
  }
  
   /**
   *  returns the XML data source for this component
   *  @param xml The XMLData
   *  @param config The configuration data to use
   *  @param model The model to use
   *  @param componentName The name of the component
   *  @param request The request to process
   *  @return The SDMBinaryAttachXMLData
   *  @throws ExcaliburException
   */
  public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model, String componentName, PageRequest request) throws ExcaliburException {
    try {
      // model must be an SDMBinaryAttachModel. A ClassCastException or any construction failure is
      // wrapped in ExcaliburException.
      return new SDMBinaryAttachXMLData(request, (SDMBinaryAttachModel) model, this, xml, componentName);
    } catch (Exception e) {
      throw new ExcaliburException(e);
    }
    
  }
  
  /**
   * Returns whether the invoked components of the request include this component.
   **/

  public boolean eventTargetedForThisComponent(PageRequest request)
  {
    String destinationComponent = getInvokedComponent(request);
    
    // No target component given: the event is handled by this component.
    if(destinationComponent == null){
    	return true;
    }

    String myName = getComponentName();

    // Names may be separated by ':', '|' or ','. "A:B|C,D" yields A, B, C, D, and empty tokens are
    // skipped, so "A,,B" yields A, B.
    StringTokenizer invokedComponentTokenizer = new StringTokenizer(destinationComponent, ":|,");

    if (Output.Debug)
    {
      Output.write("Target Components =>  " + destinationComponent, 1);
      Output.write("Current Component =>  " + myName, 1);
    }

    // Pick a component from the Invoked Components string and check with my name
    // if they are equal, return true is equal, else return false
    while (invokedComponentTokenizer.hasMoreTokens())
    {
      String invokedComponentString = invokedComponentTokenizer.nextToken();
      // Matching is exact and case-sensitive against this component's name.
      if (invokedComponentString.equals(myName))
      {
        if (Output.Debug)
          Output.write("Current Target Component =>  " + myName + " , Event needs to be handled", 1);

        return true;
      }
    }

    // Also reached when the string is empty or holds only separators, since no tokens are
    // produced.
    return false;
  }
}
