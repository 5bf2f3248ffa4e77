/*
 * Handles the events of a panel that links one item to PLM items and to a set of PLM projects, all
 * held in rows of the SDM_ITEM_TO_PLM_ITEM class. handleEvent sends each event to either a load
 * method or an action method. Load methods query that class and store a new SDMPLMProfileModel
 * under the page state. Action methods read the stored model back, edit the first row the query
 * returns, and refresh the model. Projects are not stored one by one: PLMProjectUtil maps the set
 * of projects to a domain, that domain's object ID goes into SDM_PLM_PROJ_DOMAIN, and
 * getProjectsDescribedByDomain turns it back into a project list. Actions therefore rely on an
 * earlier load having stored a model for the state.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectException;
import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectUtil;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader.SDMItemDetailsHeaderModel;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * The inherited _handler does two jobs here: it reads this component's request parameters, and its
 * component name keys the slot where models are stored and read back.
 */
public class SDMPLMProfileEventHandler extends ExcaliburEventHandler
{

	public SDMPLMProfileEventHandler(ExcaliburComponent component)
	{
		super(component);
	}

	/**
	 * Event names are compared ignoring case. An unknown event falls through and returns a null
	 * model. Any exception from a handler, including the plain Exception thrown when a PLM item is
	 * already linked, is printed and rethrown as an ExcaliburException whose message starts with
	 * "eXcalibur: ".
	 */
	public ExcaliburComponentModel handleEvent(String event, String state, PageRequest request)
		throws ExcaliburException
	{
		SDMPLMProfileModel model = null;

		if(DiscoveryConstants.DEBUG)
		{
			CommonFunc.debug("Inside SDMPLMProfileEventHandler.handleEvent curStateId=" + state +
				" event=" + event);	
		}

	    try
		{
				
			if (event.equalsIgnoreCase("load"))
				model = (SDMPLMProfileModel) doInitModel(state,request);
			else if( event.equalsIgnoreCase("editload"))
				model = (SDMPLMProfileModel) doEditInitModel(state,request);	
			else if( event.equalsIgnoreCase("PlmProfileInfo"))
				model = (SDMPLMProfileModel) doInitializeModel(state,request);	
			else if( event.equalsIgnoreCase("attachPrjLoad"))
				model = (SDMPLMProfileModel) doAttachPrjLoad(state, request);	
			else if( event.equalsIgnoreCase("attachPrj"))
				model = (SDMPLMProfileModel) doAttachPrj(state,request);
			else if( event.equalsIgnoreCase("detachPrj"))
				model = (SDMPLMProfileModel) doDetachPrj(state,request);
			else if( event.equalsIgnoreCase("loadPLMAtrrs"))
				model = (SDMPLMProfileModel) doLoadPLMAttrs(state,request);		
			else if( event.equalsIgnoreCase("linktoPLMItem"))	
				model = (SDMPLMProfileModel) dolinktoPLMItem(state,request);		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ExcaliburException(e,"eXcalibur: " + e.getMessage());
		}
		return(model);
	}

    /********************************
      Method to initialize the Model  
    *********************************/
    public ExcaliburComponentModel doInitModel(String state,PageRequest request) throws Exception
	{

		XDForm detailfrm = null;
		XDFormProperty prop = null;
		// Load path: the item comes from the header component's model stored under this same
		// state, so that header model must already exist for the state.
		XDConnection connection = UIHelper.getSavedXDConnection(request);
		ExcaliburComponentModel model=null;
		XDItemSet itemset = null;
		String objectId = null;


	  	SDMItem sdmItem = ((SDMItemDetailsHeaderModel)ExcaliburUtil.getModel(state,"SDMItemDetailsHeaderComponent",request)).getsdmitem();		
		Output.write("inside SDMPLMProfileEventHandler sdmItem:"+sdmItem);	

		String itemType = sdmItem.getitemType();
		Output.write("inside SDMPLMProfileEventHandler itemType:"+itemType);
		// The object ID is read only when the item type is II (case ignored); for any other type
		// objectId stays null and the fallback below applies.
		if("II".equalsIgnoreCase(itemType))
		  objectId = sdmItem.getintPartObjID();

		// Keeps a pointer criterion set even when no object ID is known, so the query stays
		// filtered by pointer instead of being left open.
		if(objectId==null)objectId="00123";

		Output.write("inside SDMPLMProfileEventHandler objId:"+objectId);	

		// Criteria go onto the form's properties before getXDItemSet is called, so they must be
		// set first and the query then runs against them.
		detailfrm =connection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();

	//	 Setting the SDMItemID as query criteria
		prop = detailfrm.getXDFormPropertyByDBName("SDM_ITEM_PTR");

		Output.write("inside prop name: "+prop.getDBName());	
		if(prop!=null)
				prop.setStringValue(objectId);	
			
		itemset =detailfrm.getXDItemSet();

		// The batch size is set before executeQuery; the rows found stay in itemset, and the model
		// wraps that result set.
		itemset.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		itemset.executeQuery();
		
		Output.write("inside SDMPLMProfileEventHandler getNumberOfRows:"+itemset.getNumberOfRows());	

		String invokerComponent = ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		String page = ExcaliburUtil.getParameter(request, _handler, "page");

		model = new SDMPLMProfileModel(connection, itemset, state,page,invokerPage);

		model.setState(state);
		// The model is stored under the state and component name; getModel reads it from that slot
		// when the attach, detach and link actions run.
		ExcaliburUtil.setModel(state, _handler.getComponentName(), request, model);
		// Fills the model's project list from the domain in row 0. Errors inside that method are
		// printed and swallowed, so the load still returns the model, maybe with no projects.
		getProjectsDescribedByDomain(itemset, detailfrm, connection, (SDMPLMProfileModel)model, request);

		return  model ;
	}

    /********************************
      Method to load PLM Attributes  
    *********************************/
	public ExcaliburComponentModel doLoadPLMAttrs(String state,PageRequest request) throws Exception
	{
		// Finds links by PLM-side keys instead of by the item pointer. ItemID is required;
		// ItemType and Rev only narrow the query when given.
		XDConnection connection = UIHelper.getSavedXDConnection(request);
		ExcaliburComponentModel model=null;
		String itemID = null, itemType=null, rev=null;


  		// A blank or whitespace-only value counts as absent and adds no criterion. For example, "
  		// " becomes null and " A " becomes "A". Rev gets the same treatment.
  		itemType = ExcaliburUtil.getParameter(request, _handler, "ItemType");
		if(itemType != null)
		{
			itemType=itemType.trim();
			if(itemType.length()==0)
				itemType=null;
			else
				System.out.println("ItemType = *" + itemType + "*, NOT NULL, length = " + itemType.length());
		}

		rev = ExcaliburUtil.getParameter(request, _handler, "Rev");
		if(rev != null)
		{
			rev=rev.trim();
			if(rev.length()==0)
				rev=null;
			else
				System.out.println("Rev = *" + rev + "*, NOT NULL, length = " + rev.length());
		}

		itemID = ExcaliburUtil.getParameter(request, _handler, "ItemID");
		// Without ItemID no query runs and null is returned, which handleEvent passes on as the
		// model.
		if(itemID == null)
			return null;

		try
		{

			XDForm detailfrm = connection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();
			int i;
			
			Output.write("detailfrm "+detailfrm);
			// Scans every expanded property and matches DB names exactly, with case counted.
			// ItemID is set without a guard because null was already turned away above.
			XDFormProperty[] allprops = detailfrm.getExpandedXDFormProperties(true);
			for( i = 0; i < allprops.length; i++)
			{

				if(allprops[i].getDBName().equals("CDM_ITEM_ID") )
				{
					System.out.println("Setting query criteria  ItemID= " + itemID);
					allprops[i].setStringValue(itemID);
				}

				if(allprops[i].getDBName().equals("CDM_ITEM_TYPE") && itemType!=null )
				{
					System.out.println("Setting query criteria ItemType = " + itemType);
					allprops[i].setStringValue(itemType);
				}	
				if(allprops[i].getDBName().equals("CDM_REVISION") && rev!=null )
				{
					System.out.println("Setting query criteria Rev = " + rev);
					allprops[i].setStringValue(rev);
				}	
			}

		   	XDItemSet set = detailfrm.getXDItemSet();
			set.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
			set.executeQuery();
			
			Output.write("inside SDMPLMProfileEventHandler getNumberOfRows:"+set.getNumberOfRows());	

			String invokerComponent = ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
			String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
			String page = ExcaliburUtil.getParameter(request, _handler, "page");

			model = new SDMPLMProfileModel(connection, set, state, page, invokerPage);

			model.setState(state);
			ExcaliburUtil.setModel(state, _handler.getComponentName(), request, model);
			getProjectsDescribedByDomain(set,detailfrm,connection, (SDMPLMProfileModel)model, request);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Rethrown after printing, so handleEvent prints it again and wraps it.
			throw e;
		}
		return  model ;
	}


    /********************************
      Method to initialize the Model  
    *********************************/
    public ExcaliburComponentModel doEditInitModel(String state,PageRequest request) throws Exception
	{

		XDForm detailfrm = null;
		XDFormProperty prop = null;
		// Same steps as doInitModel, but the criteria, rows and domain lookup all use the edit
		// form named DETAIL. If that form has no SDM_PLM_PROJ_DOMAIN, the project lookup fails
		// silently.
		XDConnection connection = UIHelper.getSavedXDConnection(request);
		ExcaliburComponentModel model=null;
		XDItemSet itemset = null;
		String objectId = null;


	  	SDMItem sdmItem = ((SDMItemDetailsHeaderModel)ExcaliburUtil.getModel(state,"SDMItemDetailsHeaderComponent",request)).getsdmitem();		
		Output.write("inside SDMPLMProfileEventHandler sdmItem:"+sdmItem);	

		String itemType = sdmItem.getitemType();
		Output.write("inside SDMPLMProfileEventHandler itemType:"+itemType);
		if("II".equalsIgnoreCase(itemType))
		  objectId = sdmItem.getintPartObjID();
		if(objectId==null)objectId="00123"; // as load: no internal item, no links
		

		Output.write("inside SDMPLMProfileEventHandler objId:"+objectId);	

		detailfrm =connection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getEditXDFormByName("DETAIL");

	//	 Setting the SDMItemID as query criteria
		System.out.println("detailfrm "+detailfrm);
		prop = detailfrm.getXDFormPropertyByDBName("SDM_ITEM_PTR");

		Output.write("inside prop name: "+prop.getDBName());	
		if(prop!=null)
				prop.setStringValue(objectId);	
			
		itemset =detailfrm.getXDItemSet();

		itemset.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		itemset.executeQuery();
		
		Output.write("inside SDMPLMProfileEventHandler getNumberOfRows:"+itemset.getNumberOfRows());	

		String invokerComponent = ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		String page = ExcaliburUtil.getParameter(request, _handler, "page");

		model = new SDMPLMProfileModel(connection, itemset, state,page,invokerPage);

		model.setState(state);
		ExcaliburUtil.setModel(state, _handler.getComponentName(), request, model);
		getProjectsDescribedByDomain(itemset, detailfrm, connection, (SDMPLMProfileModel)model, request);

		return  model ;
	}


    
    /****************************************************************************
    *
    *    Prepare the list of PLM projects that can be attached to this Item
    *    (List will be displayed in a picker)
    *
    *****************************************************************************/
	public ExcaliburComponentModel doAttachPrjLoad(String state , PageRequest request) throws Exception
	{
		// Builds the picker list of projects not yet attached and stores it in the model. Nothing
		// is written to the database here.
		XDConnection connection = UIHelper.getSavedXDConnection(request);

		PLMProjectUtil plmPrjUtil = new PLMProjectUtil();
		String[]   allPrjs = plmPrjUtil.getAllProjects(connection);
		System.out.println("\n\n\n ###### ****** ######");
		System.out.println("In SDMPLMProfileEventHandler, doAttachPrjLoad... allPrjs = ");
		for(int i=0; i < allPrjs.length; i++)
			System.out.print(allPrjs[i] + ",");

		// The model from an earlier load holds the projects currently attached.
		SDMPLMProfileModel model = getModel(state, request);
		String[] attachedPrjs  = model.getPLMProjects();
		String[] attachablePrjs = null; //  these are the projects that can be attached that shall be
									      //displayed in the picker
		if(attachedPrjs == null || attachedPrjs.length == 0)
		{
			// When nothing is attached, every project is offered.
			attachablePrjs = allPrjs;
		}
		else
		{
			attachablePrjs = subtractProjects(allPrjs, attachedPrjs);
		}
		model.setAddProjects(attachablePrjs);
		return model;
	}

	/**
	 * Returns the entries of prev that are not in curr, in prev order, matched exactly with case
	 * counted. The result size prev.length - curr.length assumes curr is a subset of prev and
	 * neither array has duplicates. Example: prev {A,B,C}, curr {B} gives marks A→1, B→0, C→1, so
	 * the result is {A,C}.
	 */
	String[] subtractProjects(String prev[], String curr[])
	{
		String[] removed = new String[prev.length - curr.length];
		Hashtable h = new Hashtable();

		String one = "1";
		for(int i=0; i<prev.length; i++)
		{
			h.put(prev[i], one);
		}

		String zero = "0";
		for(int i=0; i<curr.length; i++)
		{
			// A later put replaces the mark, so a project in both arrays ends up marked 0 and is
			// left out.
			h.put(curr[i], zero);
		}

		int count = 0;
		for(int i=0; i<prev.length; i++)
		{
			String val = (String)h.get(prev[i]);
			// The value is never null here, because every entry of prev was put as a key above.
			if(val.equalsIgnoreCase(one))
				removed[count++] = prev[i];
		}
		return removed;
	}

    /***************************************************
    * Attach the Item to one or more PLM projects
	****************************************************/
	public ExcaliburComponentModel doAttachPrj(String state, PageRequest request) throws Exception
	{
		// Attaches the selected projects: it merges them with the attached ones, asks for the
		// domain that describes the merged set, and writes that domain's object ID to the item's
		// link row.
		XDConnection connection = UIHelper.getSavedXDConnection(request);
		String objectId=null;

		SDMPLMProfileModel model = getModel(state, request);
		String[] oldProjects     = model.getPLMProjects();
		String[] selectedProjects = ExcaliburUtil.getParameterValues(request, _handler, "ATTACH_SELECTED_PROJS");
		String[] newProjects = null;

		PLMProjectUtil plmPrjUtil = new PLMProjectUtil();

		//projects to be attached = selected + previous

		int noOfOldProjects = 0;
		if(oldProjects != null)
			noOfOldProjects = oldProjects.length;
		int noOfSelectedProjects = 0;
		if(selectedProjects != null)
			noOfSelectedProjects = selectedProjects.length;

		// A single selection of ALL (case ignored) replaces the whole list with just "ALL" instead
		// of adding to it. For example, old {P1} with selected {P2,P3} gives {P1,P2,P3}, while
		// selected {"all"} gives {"ALL"}.
		if(noOfSelectedProjects == 1 && selectedProjects[0].equalsIgnoreCase("ALL"))
		{
			newProjects = new String[1];
			newProjects[0] = "ALL";
		}
		else
		{
			// Old projects come first, then the selected ones; duplicates are not removed.
			newProjects = new String[noOfOldProjects + noOfSelectedProjects];
			int count = 0;
			for(int i=0; i<noOfOldProjects; i++)
			{
				newProjects[count++] = oldProjects[i];
			}
			for(int i=0; i<noOfSelectedProjects; i++)
			{
				newProjects[count++] = selectedProjects[i];
			}
		}

		String domainName = plmPrjUtil.getDomainDescribingProjects(connection, newProjects);
		// The domain name is turned into its object ID. If no domain matches, or the name is null,
		// null is written as the domain.
		String domainObjId = plmProj_Objid_To_DomainHash_util(domainName, false, connection);

		XDForm detailfrm     = null;
		XDFormProperty prop  = null;
		XDItemSet itemset    = null;

		// The item is named by the OBJ_ID parameter here, not by the header model as in the load
		// path.
		objectId 	  = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");

		detailfrm = connection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();

		prop = detailfrm.getXDFormPropertyByDBName("SDM_ITEM_PTR");

		Output.write("inside prop name: "+prop.getDBName());	
		if(prop!=null)
				prop.setStringValue(objectId);	

		itemset = detailfrm.getXDItemSet();

		itemset.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		itemset.executeQuery();

		try{
			// Only row 0 is edited, so this expects the pointer query to have found the item's
			// link row.
			itemset.setStringValue(0, detailfrm.getXDFormPropertyByDBName("SDM_PLM_PROJ_DOMAIN"), domainObjId);
			itemset.setEditOperation(XDEditOperationENC.MODIFY);
			// executeEdit returns false on failure; the exception recorded for row 0 is then
			// thrown and the model is not refreshed.
			boolean commitStatus = itemset. executeEdit();
			if(!commitStatus)
				throw itemset.getEditXDException(0);
			// Cleared so that, if the new domain cannot be resolved to a name, the model shows no
			// projects instead of the old list, because the refresh below leaves the list
			// untouched in that case.
			model.setPLMProjects(null); // the projects of the domain just written
			getProjectsDescribedByDomain(itemset, detailfrm, connection, model, request);

			System.out.println("Setting Domain Name as : " + domainName);
			System.out.println("Commit = " + commitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}

		return model;
	}

    /**************************************************
    * Detach the Item from the selected PLM projects
    **************************************************/
	public ExcaliburComponentModel doDetachPrj(String state, PageRequest request) throws Exception
	{
		// Detaches the selected projects, resolves the domain for the projects that remain, and
		// writes it to the item's link row the same way doAttachPrj does.
		XDConnection connection = UIHelper.getSavedXDConnection(request);
		String objectId=null;

		SDMPLMProfileModel model = getModel(state, request);
		String[] oldProjects     = model.getPLMProjects();
		String[] selectedProjects = ExcaliburUtil.getParameterValues(request, _handler, "DETACH_SELECTED_PROJS");
		String[] newProjects     = null;

		int noOfOldProjects = 0;
		if(oldProjects != null)
			noOfOldProjects = oldProjects.length;
		int noOfSelectedProjects = 0;
		if(selectedProjects != null)
			noOfSelectedProjects = selectedProjects.length;

		// Equal counts are taken to mean every project is detached, so the list becomes null. This
		// relies on the selection being a subset of the attached projects. Example: old {A,B,C}
		// with selected {B} leaves {A,C}; selected {A,B,C} leaves null.
		if(noOfOldProjects != noOfSelectedProjects)
			newProjects = new String[noOfOldProjects - noOfSelectedProjects];
		//unattach all
		if(noOfOldProjects == noOfSelectedProjects)
			newProjects = null;
		else
			newProjects = subtractProjects(oldProjects, selectedProjects);//projects which contain the not selected ones.

		PLMProjectUtil plmPrjUtil = new PLMProjectUtil();
		// When everything is detached, null goes in here, and the object ID lookup below also
		// returns null, so null is written as the domain.
		String domainName = plmPrjUtil.getDomainDescribingProjects(connection, newProjects);
		String domainObjId = plmProj_Objid_To_DomainHash_util(domainName, false, connection);

		XDForm detailfrm     = null;
		XDFormProperty prop  = null;
		XDItemSet itemset    = null;

		objectId 	  = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");

		detailfrm = connection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();

		prop = detailfrm.getXDFormPropertyByDBName("SDM_ITEM_PTR");

		Output.write("inside prop name: "+prop.getDBName());	
		if(prop!=null)
				prop.setStringValue(objectId);	

		itemset = detailfrm.getXDItemSet();

		itemset.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		itemset.executeQuery();

		try{
			itemset.setStringValue(0, detailfrm.getXDFormPropertyByDBName("SDM_PLM_PROJ_DOMAIN"), domainObjId);
			itemset.setEditOperation(XDEditOperationENC.MODIFY);
			boolean commitStatus = itemset. executeEdit();
			if(!commitStatus)
				throw itemset.getEditXDException(0);
			model.setPLMProjects(null); // the projects of the domain just written
			getProjectsDescribedByDomain(itemset, detailfrm, connection, model, request);

			System.out.println("Setting Domain Name as : " + domainName);
			System.out.println("Commit = " + commitStatus);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return model;
	}

	/**
	 * Reports whether some link row, other than this item's own when OBJ_ID is given, already
	 * holds the requested PLM item ID and domain.
	 */
	public boolean isPLMItemAlreadyMapped(XDConnection connection, String state, PageRequest request)throws Exception{

		Output.write("inside isPLMItemAlreadyMapped: ");	

		int count=0;
		XDForm    detailfrm = connection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();
		XDFormProperty          prop2      = detailfrm.getXDFormPropertyByDBName("SDM_PLM_ITEM_ID");
		String objId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
		if(objId != null) // mapped to another item: the item's own link does not count
			detailfrm.getXDFormPropertyByDBName("SDM_ITEM_PTR").setStringValue("!=" + objId);

		// The PLM item ID and domain criteria are set only when their parameters are present.
		String propValue = ExcaliburUtil.getParameter(request, _handler, "s_SDM_PLM_ITEM_ID");
		if(propValue != null)				
			prop2.setLiteralStringValue(propValue);

		// prop2 is reused, now for the domain property.
		prop2      = detailfrm.getXDFormPropertyByDBName("SDM_PLM_DOMAIN");

		propValue = ExcaliburUtil.getParameter(request, _handler, "PLM_DOMAIN");
		if(propValue != null)
			prop2.setLiteralStringValue(propValue);

		XDItemSet itemSet = detailfrm.getXDItemSet();
		itemSet.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		// The return value of executeQuery is used as the count of matching rows; any count above
		// zero means the pair is already mapped.
		count = itemSet.executeQuery();

		Output.write("inside isPLMItemAlreadyMapped: count is"+count);	
		if(count > 0)
			return true;

		return false;
	}

	public ExcaliburComponentModel dolinktoPLMItem(String state, PageRequest request) throws Exception
	{
		System.out.println("dolinktoPLMItem ");
		// Refuses if another item already holds this PLM item and domain. Otherwise it copies
		// every s_-prefixed request parameter, then the domain and domain type, onto the item's
		// link row.
		XDConnection connection = UIHelper.getSavedXDConnection(request);

		SDMPLMProfileModel model = getModel(state, request);

		// The check runs before anything is written. On refusal the model is flagged and given the
		// rejected values before the throw, so the view can show them.
		if(isPLMItemAlreadyMapped(connection, state, request))
		{
			model.setIsPLMItemAlreadyLinked(true);
			model.setPLMItemId(ExcaliburUtil.getParameter(request, _handler, "s_SDM_PLM_ITEM_ID"));
			model.setPLMDomain(ExcaliburUtil.getParameter(request, _handler, "PLM_DOMAIN"));
			throw new Exception("PLM Item :"+model.getPLMItemId()+" and PLM Domain :"+model.getPLMDomain()+" are already mapped to  another Internal Item");
		}
		if(model != null)
			model.setIsPLMItemAlreadyLinked(false); // an earlier refusal no longer holds
		String 	objectId = null;
		objectId	= ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");

		//Logic to populate the Item with PLM Item Information
		XDForm detailfrm= connection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();
		XDFormProperty prop =  detailfrm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
		Output.write("inside prop name: "+prop.getDBName());	
		if(prop!=null)
			prop.setStringValue(objectId);	

		XDItemSet itemset     =  detailfrm.getXDItemSet();
        itemset.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		itemset.executeQuery();
		try{

			// Parameter names come from the raw servlet request, but each value is still read
			// through ExcaliburUtil.
			Enumeration allParams = request.getServletRequest().getParameterNames();
			while(allParams.hasMoreElements())
			{
				String tmpParamName = (String) allParams.nextElement();
				if(tmpParamName.startsWith("s_"))
				{
					// The prefix is stripped to get the DB name. For example, s_SDM_PLM_ITEM_ID
					// becomes SDM_PLM_ITEM_ID.
					String dbName = tmpParamName.substring(2);
					String propValue = ExcaliburUtil.getParameter(request, _handler, tmpParamName);
					System.out.println("dolinktoPLMItem dbName:"+dbName);
					XDFormProperty  prop2 = detailfrm.getXDFormPropertyByDBName(dbName);
					// A name not found on the form is logged and skipped; the other parameters are
					// still copied.
					if(prop2 == null)
					{
						System.err.println("DBName "+ dbName +" specified in the " +
										   "\"CES System Identification\" not found in the CES Object to PLM Document Link class ");
						continue;
					}
					// Only row 0 is written, the link row found for OBJ_ID.
					itemset.setStringValue(0,prop2,propValue);
				}
			}	
			//Setting domain and domain type
			XDFormProperty prop2 = detailfrm.getXDFormPropertyByDBName("SDM_PLM_DOMAIN");
			String propValue = ExcaliburUtil.getParameter(request, _handler, "PLM_DOMAIN");
			// Set after the loop, so the PLM_DOMAIN parameter replaces any value an
			// s_SDM_PLM_DOMAIN parameter wrote above.
			if(prop2!= null)
				itemset.setStringValue(0,prop2,propValue);		

			prop2 = detailfrm.getXDFormPropertyByDBName("SDM_PLM_DOM_TYPE");
			propValue = ExcaliburUtil.getParameter(request, _handler, "PLM_DOMAIN_TYPE");
			if(prop2!=null)
				itemset.setStringValue(0,prop2,propValue);	

			itemset.setEditOperation(XDEditOperationENC.MODIFY);
			// On failure, the edit exception for row 0 is thrown and passed up unchanged after
			// printing.
			if(!itemset. executeEdit())
				throw itemset.getEditXDException(0);

		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return model;

	}

    /********************************
	 Method to initialize the Model  
    *********************************/

    public ExcaliburComponentModel doInitializeModel(String state,PageRequest request) throws Exception
	{

		XDForm detailfrm = null;
		XDFormProperty prop = null;
		// Loads the links for the OBJ_ID item, narrowed by the SDM_PLM_DOMAIN parameter when
		// given. Unlike the other loads, it does not fill the model's project list.
		XDConnection connection = UIHelper.getSavedXDConnection(request);
		ExcaliburComponentModel model    = null;
		XDItemSet itemset                = null;
		String     domain="";
		String      objectId          =null ;
		
		objectId	= ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");

	//	 Setting the SDMItemID and domain as query criteria
		detailfrm = connection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();
		prop = detailfrm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
		Output.write("inside prop name: "+prop.getDBName());	
        if(prop!=null)
            prop.setStringValue(objectId);	

		domain = ExcaliburUtil.getParameter(request, _handler, "SDM_PLM_DOMAIN");
		prop = detailfrm.getXDFormPropertyByDBName("SDM_PLM_DOMAIN");

		Output.write("inside prop name: "+prop.getDBName());
        if(prop!=null && domain != null)
            prop.setStringValue("\""+domain+"\"");	
			
		itemset =detailfrm.getXDItemSet();

		itemset.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		itemset.executeQuery();
		
		Output.write("inside SDMPLMProfileEventHandler doInitializeModel getNumberOfRows:"+itemset.getNumberOfRows());	

		String invokerComponent = ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		String page = ExcaliburUtil.getParameter(request, _handler, "page");

		model = new SDMPLMProfileModel(connection, itemset, state,page,invokerPage);

		model.setState(state);
		ExcaliburUtil.setModel(state, _handler.getComponentName(), request, model);

		return  model ;
	}

	/**
	 * Looks in the state-specific slot first, then falls back to the component-wide slot with no
	 * state. It can still return null if neither slot holds a model.
	 */
	private SDMPLMProfileModel getModel(String state, PageRequest request) throws ExcaliburException, XDException
	{
		SDMPLMProfileModel model = (SDMPLMProfileModel)ExcaliburUtil.getModel(state, _handler.getComponentName(), request);
		if(model == null)
		{
			model = (SDMPLMProfileModel)ExcaliburUtil.getModel(_handler.getComponentName(), request);
			if(DiscoveryConstants.DEBUG)
				CommonFunc.debug("Could not get SDMPLMProfileModel for state=" + state);
			if(model != null && DiscoveryConstants.DEBUG)
				CommonFunc.debug("Retrieved SDMPLMProfileModel from the session");
		}
		return model;
	}

	/**
	 * Reads the domain object ID from row 0, turns it into a name, asks PLMProjectUtil for that
	 * domain's projects and stores them in the model. If no name is found the model is left
	 * untouched. Every exception inside is printed and swallowed, so callers carry on.
	 */
	public void getProjectsDescribedByDomain(XDItemSet         set,
											 XDForm            form,
											 XDConnection      connection,
											 SDMPLMProfileModel      model,
											 PageRequest       request)   throws PLMProjectException,
																				XDException
	{
		String domainName="";
		String domainObjId ="";
		try
		{
			domainObjId = set.getStringValue(0, form.getXDFormPropertyByDBName("SDM_PLM_PROJ_DOMAIN"));
			domainName =  plmProj_Objid_To_DomainHash_util(domainObjId, true, connection);
			System.out.println("###@@@ In getProjectsDescribedByDomain, domainName = " + domainName);

			Output.write("domainName  :: "+domainName);	
				if(domainName ==null)
				{
					if(Output.Debug)
						Output.writeWithSessionId(request, "SDMDOMAIN value is not set", 5);

					return;	
				}
			PLMProjectUtil plmPrjUtil = new PLMProjectUtil();
			model.setPLMProjects(plmPrjUtil.getProjectsDescribedByDomain(connection, domainName));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return;
	}

	/**
	*Given a PLM project domain Object ID, returns its name; given the name,
	*returns its Object ID.
	*
	*/
	private String plmProj_Objid_To_DomainHash_util(String domainObjID,  // or Name
	   											    boolean fromObjIDToName,
													XDConnection connection) throws Exception
	{
		if(domainObjID == null)
			return null; // no domain (no project attached): a query without a criterion would answer any domain
		// Looks up the SDM_PROJECT_DOMAIN class in one of two directions. From ID to name, it
		// filters by object ID and returns SDM_DOMAIN_NAME. From name to ID, it filters by the
		// literal name and returns the object ID.
		XDForm detailFrm =  connection.getXDClassByDBName("SDM_PROJECT_DOMAIN").getDefaultXDForm();
		XDItemSet iset = detailFrm.getXDItemSet();
		XDItem item = null;	
		XDFormProperty prop = detailFrm.getXDFormPropertyByDBName("SDM_DOMAIN_NAME");
		String propValue = null;
		if(fromObjIDToName)
		{
			detailFrm.setObjectIDProperty(domainObjID);	
		}
		else
		{
			prop.setLiteralStringValue(domainObjID);
		}
		iset.executeQuery();	

		// No match returns null; if several rows match, only the first is used.
		if(iset.getNumberOfRows() == 0)
		{
			return null;
		}
		else
		{
			item = iset.getXDItem(0);
			if(fromObjIDToName)
				propValue = item.getStringValue(prop);
			else
				propValue = item.getObjectID();
		}	
		return propValue;
	}

	/**
	 * Returns the session's model manager, or null after printing the error if it cannot be read.
	 */
	private ModelManager getModelManager(PageRequest request)
	{
		HttpServletRequest	httpRequest  = request.getServletRequest();
		ModelManager		modelManager = null;

		//get the model manager from the session. In case modelManager is
		//not found it will initialized to null.
		try
		{
			modelManager = SessionUtils.getModelManager(httpRequest);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return modelManager;
	}
	
	/**
	 * Never claims a redirect: it always returns false.
	 */
	public boolean handlRedirectEvents(String event, String state, PageRequest request) throws Exception
	{
		return false;
	}
}
