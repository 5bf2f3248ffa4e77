/*
 * Builds and caches the model behind an item details header, wrapping an SDMItem and its item set.
 * handleEvent dispatches on the event name. "noop" reuses the stored model or builds one, and
 * "load" always rebuilds it. "tabClicked" first compares the stored item with the OBJID request
 * parameter and rebuilds from request parameters when they differ. Any other event returns the
 * stored model. doInitModel stores each new model under the current state id, where getModel finds
 * it later. The loadDefaultItemSet field is shared state that forces the request-parameter path
 * for one rebuild.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import javax.servlet.http.HttpServletRequest;

public class SDMItemDetailsHeaderEventHandler extends ExcaliburEventHandler {

	private static final String MANU_ITEM_FORM = "CSM_MANU_CONTENT_MI";
	private static final String SUPP_ITEM_FORM = "CSM_SUPP_CONTENT_SI";
	private static final String INT_ITEM_FORM = "CSM_INT_CONTENT_II";
	private static final String MANU_OWNER_CLS = "CDM_MANUFACTURER_ITEM";
	private static final String SUPP_OWNER_CLS = "CDM_SUPPLIER_ITEM";
	private static final String INT_OWNER_CLS = "CDM_INTERNAL_ITEM";
	/**
	 * Set true only around the doInitModel call in the tabClicked branch, so that rebuild queries
	 * by OBJID and ITEM_TYPE even when an invokerComponent is present; reset afterwards so later
	 * loads use the invoker's results again.
	 */
	private boolean loadDefaultItemSet = false;
	
	public SDMItemDetailsHeaderEventHandler(ExcaliburComponent handler) {
		super(handler);
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId,
			PageRequest req) throws ExcaliburException {
		
		SDMItemDetailsHeaderModel model = null;
		
	    if( DiscoveryConstants.DEBUG )
        {
	    	CommonFunc.debug("Inside SDMItemDetailsHeaderEventHandler.handleEvent curStateId="+curStateId+" event="+event);
        }
	
		try {
			// Events aimed at other components leave this one untouched; the stored model is
			// returned as is, possibly null.
			if (!eventTargetedForThisComponent(req))
				return getModel(curStateId, req);
			
			if (event.equalsIgnoreCase("noop")) {
				model = getModel(curStateId, req);
				if (model == null)
					model = (SDMItemDetailsHeaderModel) doInitModel(curStateId, req);
			} else if (event.equalsIgnoreCase("load")) {
				model = (SDMItemDetailsHeaderModel) doInitModel(curStateId, req);
			} else if (event.equalsIgnoreCase("tabClicked")) {
				boolean isInSync = isClientServerInSync(curStateId, req);
				if (isInSync == false) {
					//need to doInitModel in order to update the session info with both OBJID and ITEM_TYPE
					//which was accessed from request...
					System.out.println("\n\n ##### CLIENT SERVER OUT OF SYNC. DOINITMODEL... #####\n\n");
					this.loadDefaultItemSet = true;
					// The returned model is not kept here: doInitModel stores it through
					// ExcaliburUtil.setModel, and doHandleTabClicked below then reads it back
					// through getModel.
					doInitModel(curStateId, req);
					this.loadDefaultItemSet = false;
				}
				model = this.doHandleTabClicked(curStateId, req);
			} else { 
				if( DiscoveryConstants.DEBUG )
		        {
			    	CommonFunc.debug("returning saved model for curStateId="+curStateId);
		        }
				model = getModel(curStateId, req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure is printed and rethrown as an ExcaliburException whose message carries
			// the "eXcalibur: " prefix.
			throw new ExcaliburException(e, "eXcalibur: "+e.getMessage());
		}
		return model;
	}


	//return true if the client and server are in sync, i.e. the right select_page is displayed.
	public boolean isClientServerInSync(String curStateId, PageRequest req) throws Exception {
		
		//get actual itemType from the request and sdmitem from the server.
		SDMItemDetailsHeaderModel model = getModel(curStateId, req);
		// With no stored model the answer is false, which makes tabClicked rebuild from the
		// request parameters.
		if (model == null)
			return false;
		SDMItem currSDMItem = model.getsdmitem();
		
		String currSDMItemObjID = "";
		String currSDMItemType = currSDMItem.getitemType();
		
		// The server-side id is chosen by item type, ignoring case: for "si" the supplier part id
		// is compared; any other type keeps "", which never equals a real OBJID.
		if( "MI".equalsIgnoreCase(currSDMItemType) ) {
			currSDMItemObjID = currSDMItem.getmfrPartObjID();
		} else if( "SI".equalsIgnoreCase(currSDMItemType) ) {
			currSDMItemObjID = currSDMItem.getsuppPartObjID();
		} else if( "II".equalsIgnoreCase(currSDMItemType) ) {
			currSDMItemObjID = currSDMItem.getintPartObjID();
		}

		System.out.println("\n\n SDMItemDetailsHeaderEventHandler, isClientServerInSync, SERVER SIDE INFO...");
		System.out.println("OBJID, currSDMItemObjID = " + currSDMItemObjID);
		System.out.println("ITEMTYPE, currSDMItemType = " + currSDMItemType);

		
		String itemObjId = req.getParameter("OBJID");
		// The literal OBJID value "inSync" skips the comparison entirely.
		if ("inSync".equals(itemObjId))
			return true;
		String requestedItemType = req.getParameter("ITEM_TYPE");

		System.out.println("\n\n SDMItemDetailsHeaderEventHandler, isClientServerInSync, CLIENT SIDE INFO...");
		System.out.println("OBJID, objId = " + itemObjId);
		System.out.println("ITEMTYPE, itemType = " + requestedItemType + "\n\n");
				
		// A missing OBJID parameter means out of sync; otherwise the ids must match exactly, e.g.
		// stored "SI" with supplier part id "42" and OBJID "42" gives true.
		if( itemObjId != null && currSDMItemObjID != null && itemObjId.equals(currSDMItemObjID))
			return true;
		else
			return false;		
	}
	
	
	public ExcaliburComponentModel doInitModel(String curStateId,
			PageRequest req) throws Exception {

		String invokerComponent = ExcaliburUtil.getParameter(req, _handler, "invokerComponent");
		String invokerPage = ExcaliburUtil.getParameter(req, _handler, "invokerPage");
		
		XDConnection connection = null;
		String page = null;
		XDItemSet itemSet = null;
		
		/* Without an invoking component (or when a reload from the request is forced)
		 * the item set is loaded from the OBJID and ITEM_TYPE request parameters.
		 */
		if ( (invokerComponent != null) && (loadDefaultItemSet == false))
		{
			ResultsModel rm = ExcaliburUtil.getResultsModel(curStateId, invokerComponent, req);			
			itemSet = rm.getXDItemSet(); 			
		}
		else
		{
			itemSet = loadDefaultItemSet(req);
		}
		
		
		// The SDMItem is built from whichever item set was chosen above; the model manager may be
		// null if the session lookup failed.
		SDMItem sdmItem = new SDMItem(getModelManager(req), req, itemSet );
		connection = UIHelper.getSavedXDConnection(req);
		page = ExcaliburUtil.getParameter(req, _handler, "page");
		ResultsModel rm = new SDMItemDetailsHeaderModel(connection, sdmItem, curStateId, page, invokerPage );
		rm.setState(curStateId);
		// Stored under the state id and component name, the same key getModel tries first.
		ExcaliburUtil.setModel(curStateId, _handler.getComponentName(), req, rm);
		return rm;
	}

	/* Loads the item set of the item named by the OBJID and ITEM_TYPE request parameters. */
	public XDItemSet loadDefaultItemSet(PageRequest req) throws Exception 
	{
		String objID = req.getParameter("OBJID");
		String itemType = req.getParameter("ITEM_TYPE");
		if( DiscoveryConstants.DEBUG )
		{
			CommonFunc.debug("itemType:"+itemType);
		}
		

		XDConnection _connection = UIHelper.getSavedXDConnection(req);
		String formName = null;
		String ownerClass = null;
		
		// Unlike the sync check, the type match here is case-sensitive, so only upper-case "MI",
		// "SI" or "II" select a form and owner class.
		if( "MI".equals(itemType) ) {
			formName = MANU_ITEM_FORM;
			ownerClass = MANU_OWNER_CLS;
		} else if( "SI".equals(itemType) ) {
			formName = SUPP_ITEM_FORM;			
			ownerClass = SUPP_OWNER_CLS;
		} else if( "II".equals(itemType) ) {
			formName = INT_ITEM_FORM;
			ownerClass = INT_OWNER_CLS;
		}

		XDForm itemForm = _connection.getXDClassByDBName(ownerClass).getXDFormByName(formName);
		// Restricting the form to the requested object id before executeQuery makes the item set
		// hold just that item.
		itemForm.setObjectIDProperty(objID);
		XDItemSet itemSet = itemForm.getXDItemSet();
		itemSet.executeQuery();
		return itemSet;
	}


	private SDMItemDetailsHeaderModel getModel(String curStateId, PageRequest req)
			throws ExcaliburException, XDException {
		SDMItemDetailsHeaderModel model = null;

		// The state-specific model is tried first; when it is absent the lookup falls back to a
		// model stored by component name alone.
		model = (SDMItemDetailsHeaderModel) ExcaliburUtil.getModel(
				curStateId, _handler.getComponentName(), req);
		if (model == null) {
			model = (SDMItemDetailsHeaderModel) ExcaliburUtil.getModel(
					_handler.getComponentName(), req);
		     if( DiscoveryConstants.DEBUG )
	        {
		    	CommonFunc.debug("Could not get SDMItemDetailsHeaderModel for state="+curStateId);
	        }
			if (model != null) {
			     if( DiscoveryConstants.DEBUG )
		        {
			    	CommonFunc.debug("Retrieved SDMItemDetailsHeaderModel from the session");
		        }
			}
		}
		return model;
	}
	
	private ModelManager getModelManager( PageRequest pageRequest )
	{
		HttpServletRequest servletRequest = pageRequest.getServletRequest();
		ModelManager mm = null; 
		try {
			// Lookup failures are printed and swallowed, so callers get null instead of an
			// exception.
			mm = SessionUtils.getModelManager(servletRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mm;
	}

	
	public boolean handlRedirectEvents(String event,String curStateId, PageRequest req) throws Exception
	{
		// Always reports that no redirect was handled.
		return false;
	}

	public SDMItemDetailsHeaderModel doHandleTabClicked(String curStateId, PageRequest req) throws Exception
	{
		SDMItemDetailsHeaderModel model = null;
		// Reuses the stored model when present; a null here means no prior load, so one is built.
		model = getModel(curStateId,req);
		if (model == null)
			model = (SDMItemDetailsHeaderModel) doInitModel(curStateId,req);
		
		return model;
	}
	
	

}
