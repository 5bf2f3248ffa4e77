/*
 * Handles the events of a search-results component. handleEvent dispatches by event id to
 * form-property, category, paging, sort and fetch-all handlers and passes any other id to the
 * parent handler. handlRedirectEvents runs the compare, find-similar and export events, each of
 * which ends in a browser redirect. Most events load the results model saved under the state key,
 * change it or its XD item set, and return it, so that saved model is the state the events share.
 * The three redirect handlers merge the current page's checked rows into the model's selection
 * tables, store the checked items as a state attribute and build the target page URL, while
 * setSearchPattern and getUpdatedPercentageCriteria add approval, project, revision and
 * percentage-range constraints to a new search.
 */
package com.i2.srm.ui.csm.module.searchresults;

import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectUtil;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.srm.ui.csm.module.misc.CategoryListManager;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.srm.ui.csm.module.util.CESUserSettings;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsConfigData;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Events that neither dispatcher recognises fall through to the parent class, so this class only
 * adds or overrides the ids it tests for.
 */
public class SDMResultsEventHandler extends CSMExResultsEventHandler
{
	protected ModelManager _mm = null;

	public SDMResultsEventHandler(ExcaliburComponent handler,ModelManager mm)
	{
		super(handler, mm);
	}

	/**
	 * Event ids are compared exactly and case-sensitively, and a null id throws
	 * NullPointerException, which the catch below wraps like any other failure.
	 */
	public ExcaliburComponentModel handleEvent(String sEventId,String sState,PageRequest request) throws ExcaliburException
	{
		try
		{
			// Each branch casts its handler's result to ResultsModel, so a handler or parent that
			// returns another model type raises ClassCastException, which is also wrapped below.
			ResultsModel result = null;
			if (sEventId.equals("getformproperties"))
				result = (ResultsModel) doGetFormProperties(sState, request);
			else if (sEventId.equals("getCategoryPath"))
				result = (ResultsModel) getCategoryPath(sState, request);
			else if (sEventId.equals("doJumpToNextItem"))
				result = (ResultsModel) doJumpToNextItem(sState, request);
			else if (sEventId.equals("dscsort") || sEventId.equals("ascsort") || sEventId.equals("nosort"))
				result = doSort(sState, request,sEventId);
			else if (sEventId.equals("getAllItems"))
				result = doGetAllItems(sState, request,sEventId);
			else
				result = (ResultsModel) super.handleEvent(sEventId,sState,request);
			return result;
		}
		catch (Exception xd)
		{
			// Every failure is rewrapped, including an ExcaliburException thrown by the parent, so
			// callers always see an ExcaliburException whose message carries the "eXcalibur: "
			// prefix.
			throw new ExcaliburException(xd,"eXcalibur: " + xd.getMessage());
		}
	}

	/**
	 * Widens the saved model from one page to the whole result collection and returns the same
	 * model object; eventID is not read.
	 */
	public ResultsModel doGetAllItems(String sState, PageRequest request, String eventID) throws Exception
	{
		if (Output.Debug)
		Output.writeWithSessionId(request,"Start ResultsEventHandler->doGetAllItems()",5);

		//Get the Model inorder to access the Sorting attributes associated with the Model.
		ResultsModel model = getSavedModel(sState, request);

		//A batch size of -1 retrieves all the items in the current collection of Items.
		XDItemSet xdSet = model.getXDItemSet();
		xdSet.setBatchSize(-1);
		// The item set is queried directly with the new batch size first, and then the inherited
		// executeQuery also runs on the model.
		xdSet.executeQuery();
		System.out.println("$$$$ doGetAllItems() Setting the Batch Size XDPageable.ALL_ROWS_BATCH_SIZE");

		executeQuery(model);
		return model;
	}

	/**
	 * Re-sorts the saved model on the column named by SELECTED_COLUMN_ALIAS, re-runs its query,
	 * and then moves it to the page that holds DESTINATION_ITEM_NUMBER.
	 */
	public ResultsModel doSort(String sState, PageRequest request, String eventID) throws Exception
	{
		if (Output.Debug)
		Output.writeWithSessionId(request,"Start ResultsEventHandler->doSort()",5);

		long lStart = System.currentTimeMillis();

		ResultsModel model = getSavedModel(sState, request);
		XDItemSet xdSet = model.getXDItemSet();
		// ascsort and any id other than dscsort or nosort sort ascending, dscsort sorts
		// descending, and nosort passes a null direction to mergeFormInput as it is.
		XDSortDirectionENC dirEnc = XDSortDirectionENC.ASCENDING;
		if (eventID.equals("dscsort"))
			dirEnc =  XDSortDirectionENC.DESCENDING;
		if (eventID.equals("nosort"))
	         dirEnc = null;

		// Merge the New Item's sort parameters to set up the correct item set
        mergeFormInput( sState,model,ExcaliburUtil.getParameter(request,_handler,"SELECTED_COLUMN_ALIAS"),dirEnc,request);

        //Got New Applied to the Model, so re-Execute the Query
        executeQuery(model);

		long lTime = System.currentTimeMillis() - lStart;
		if (Output.Debug)
					Output.writeWithSessionId(request,"End ResultsEventHandler->doSort(): Total Time: " + lTime + " milliseconds",5);

		model.getRelativeStartingIndex();
		// The page size is read after the query and is the model's own batch size, which the
		// page-number division below relies on.
		int pageSize = model.getBatchSize();
		int destinationItemNo =0;
		String strDest = ExcaliburUtil.getParameter(request,_handler,"DESTINATION_ITEM_NUMBER");
		if (strDest != null)
		{
			// A non-numeric DESTINATION_ITEM_NUMBER throws NumberFormatException here, which
			// handleEvent then wraps.
			destinationItemNo = Integer.parseInt(strDest);
		}

		// A missing, zero or negative destination becomes 0, and the number goes to
		// getPageStartingAtItem unchanged. doJumpToNextItem, by contrast, treats its number as
		// one-based and subtracts 1 before positioning.
		if (destinationItemNo <1)
			destinationItemNo =0;

		System.out.println("in SDMResultsEventHandler::dojumptoNextItem looking for item starting from :" + strDest);
		xdSet.getPageStartingAtItem(destinationItemNo);

		// The model takes the starting index the item set chose, so the rendered page begins where
		// the item set was positioned.
		model.setRelativeStartingIndex(xdSet.getRelativeStartingItemIndex());

		// Integer division gives the one-based number of the page the item set is on. Example:
		// destination 25 with a page size of 10 gives 20/10+1 = 3; past the end, the last page. A
		// batch size of 0 would throw ArithmeticException here.
		int nextPageIndex = (xdSet.getRelativeStartingItemIndex()/pageSize)+1;
		model.setCurrentPageNumber(nextPageIndex);
		return model;
	}


	/**
	 * Jumps to the page that holds item DESTINATION_ITEM_NUMBER (counted from 1). If BATCH_SIZE is
	 * sent, it first becomes the new page size, both on the model and in the user's saved
	 * personalization.
	 */
	public ExcaliburComponentModel doJumpToNextItem(String sState, PageRequest request) throws Exception
	{
		// The saved model must exist for this state; its item set is the object that is positioned
		// below.
		ResultsModel model = getSavedModel(sState, request);
		System.out.println("in SDMResultsEventHandler::dojumptoNextItem");
		XDItemSet xdSet = model.getXDItemSet();
	    model.getRelativeStartingIndex();
	    String strBatchSize  = ExcaliburUtil.getParameter(request,_handler,"BATCH_SIZE");
	    if( strBatchSize != null)
	     {
	     	// The new size goes to both the model and the user's personalization. parseInt runs
	     	// first, so a non-numeric BATCH_SIZE throws before anything is stored.
	     	model.setBatchSize(Integer.parseInt(strBatchSize));
	     	modelManager.getPersonalize().setResultDisplayBatchSize(strBatchSize);
	     }

		// The page size is read after the optional update, so it is the new size when BATCH_SIZE
		// was sent.
		int pageSize = model.getBatchSize();
		System.out.println("in CESItemSelectorEventHandler::dojumptoNextItem batchsize is  :" + String.valueOf(pageSize));
		int currPageNumber = 0;
		int destinationItemNo =0;
		String strDest = ExcaliburUtil.getParameter(request,_handler,"DESTINATION_ITEM_NUMBER");
		System.out.println("in SDMResultsEventHandler::dojumptoNextItem looking for item starting from :" + strDest);
		if (strDest != null)
		{
			destinationItemNo = Integer.parseInt(strDest);
		}

		// A missing, zero or negative number is treated as item 1, which lands on the first page.
		if (destinationItemNo <1)
			destinationItemNo =1;

		// The item set gets the model's page size before it is positioned, so the page it returns
		// has the same size the page number below assumes. It counts its items from 0.
		xdSet.setBatchSize(pageSize);
		// Subtracting 1 converts the one-based item number into the item set's zero-based count,
		// so item 45 becomes index 44.
		xdSet.getPageStartingAtItem(destinationItemNo - 1);

		// The model keeps the starting index the item set actually chose, which may be earlier
		// than the requested item when it falls inside a page.
		model.setRelativeStartingIndex(xdSet.getRelativeStartingItemIndex());

		// The one-based number of the page the item set is on. Example: item 1 or 20 with page
		// size 20 gives page 1; item 40 gives page 2; past the end, the last page.
		int nextPageIndex = (xdSet.getRelativeStartingItemIndex()/pageSize)+1;
		model.setCurrentPageNumber(nextPageIndex);
		return model;
	}

	/**
	 * Makes the category at index TAB active, points the current class and search form at that
	 * category, and returns the saved model unchanged.
	 */
	public ExcaliburComponentModel getCategoryPath(String sState, PageRequest request) throws Exception
	{
		 System.out.println("\n ***** In SDMResultsEventHandler.java, getCategoryPath");
		 String sNumTab = request.getParameter("TAB");
		 System.out.println(" ***** sNumTab= " + sNumTab);
		 CategoryListManager clsMgr = srData.getCategoryListMgr();
		 if( sNumTab != null) {
		 	// A non-numeric TAB throws NumberFormatException. Without TAB, the category that was
		 	// already active stays and is applied again.
		 	clsMgr.setActiveCategoryIndex(Integer.parseInt(sNumTab));
		 }
		 String className = clsMgr.getActiveCategoryName();
		 System.out.println(" ***** className= " + className);

		 // This runs before the null check, so the current class is also set when there is no
		 // active category name.
		 setCurrentXDClass(className);
		 XDConnection connect= modelManager.getConnection();

		 if (className!=null)
		 {
		 XDClass currXDClass = connect.getXDClassByName(className);
		 // Only the name of the current search form is kept; the form itself is then looked up by
		 // that name on the supplemental class.
		 String tempXDFormName = modelManager.getSearchResultsData().getSearchForm().getXDForm().getName();
		 System.out.println(" ***** tempXDFormName= " + tempXDFormName);

		 // The form with the same name is taken from the supplemental info class
		 XDForm supportingXDForm = connect.getXDClassByDBName("CDM_SUPPLEMENTAL_INFO").getXDFormByName(tempXDFormName);
		 SearchForm srcForm = new SearchForm(supportingXDForm, modelManager);
		 // The new SearchForm replaces the one in the shared search-results data, so later events
		 // and searches read this form.
		 modelManager.getSearchResultsData().setSearchForm(srcForm);
		 CSMExSearchHelper.setConfigurationAtCurrentClass(modelManager,currXDClass);
		}
		 return getSavedModel(sState,request);
	}

	/**
	 * Chooses an XD form and builds a fresh model from that form's item set, instead of reusing
	 * the saved model.
	 */
	public ExcaliburComponentModel doGetFormProperties(String sState, PageRequest request) throws Exception
	{
		 System.out.println("\n ***** In SDMResultsEventHandler.java, doGetFormProperties");
         UIHelper.getSavedXDConnection(request);
		 String configName = ExcaliburUtil.getParameter(request,_handler,"SEL_CONFIG");
		 System.out.println(" ***** configName = " + configName);

		 String env = ExcaliburUtil.getParameter(request,_handler,"ENVIRONMENT");
		 System.out.println(" ***** env = " + env);

		 XDForm currForm = null;
		 // ENVIRONMENT must be sent, because a null value throws NullPointerException here; the
		 // comparison with ITEM ignores case.
		 if(env.equalsIgnoreCase("ITEM") == false){
		 SearchPreference pref= srData.getFindPageSearchPref();
		 boolean isAdvanced = pref.getIsAdvanced();
		 System.out.println(" ***** isAdvanced = " + isAdvanced);
		 System.out.println(" ***** getAdvFormId = " + pref.getAdvFormId());
		 System.out.println(" ***** getSelectedConfigName = " + pref.getSelectedConfigName());
		 System.out.println(" ***** getSimpleFormId = " + pref.getSimpleFormId());
		 System.out.println(" ***** getSelectedSmartConfigName = " + pref.getSelectedSmartConfigName());
		 // Outside the ITEM environment, the form always comes from the find-page search
		 // preference; the preference fields are only printed.
		 currForm = CSMExSearchHelper.getXDForm(modelManager,request,pref);
		 System.out.println("***** xdform = " + currForm.getLabel());
		 }else {
			 XDClass currXDClass = modelManager.getCurrentXDClass();
		     // In the ITEM environment, the current class and the form already on the search form
		     // are the starting point.
		     currForm = modelManager.getSearchResultsData().getSearchForm().getXDForm();
			 System.out.println(" ***** currXDClass = in else " + currXDClass.getLabel());
			 System.out.println("***** xdform = in else" + currForm.getLabel());
			 System.out.println("SEL_CONFIG in else: " + configName);
			 // Forms are matched by label, exactly and case-sensitively. A null SEL_CONFIG, or one
			 // equal to the current label, keeps the current form.
			 if(configName != null && !configName.equals(currForm.getLabel()))
				{
				 	if(Output.Debug)
						System.out.println("Inside the SEL_CONFIG & XDForm Mismatch");
					SearchPreference pref = srData.getFindPageSearchPref();
					// The preference receives SEL_CONFIG as its smart config name before it is
					// handed to getXDForm for the new lookup.
					pref.setSelectedSmartConfigName(configName);
					SearchForm srcForm = modelManager.getSearchResultsData().getSearchForm();
					currForm = CSMExSearchHelper.getXDForm(modelManager,request,pref);
					// The new form is set on the existing search form object rather than on a
					// newly built SearchForm, so code that holds that object sees the change.
					srcForm.setXDForm(currForm);
				}
		 }
		 System.out.println("Inside the doGetForm:XDFORM :" + currForm.getLabel());
		 XDItemSet itemSet = currForm.getXDItemSet();
		 // The model is built with a null form name from whichever form was chosen above.
		 return setupTheModel(sState,request,itemSet,null);
	}
	//Check if the current event handler can handle the request type
	//if it can then return true else return false
	public boolean handlRedirectEvents(String sEventId,String sState, PageRequest request) throws Exception
	{
        try {

				if (Output.Debug) {
					System.out.println("Start SDMResultsEventHandler->handleEvent()");
					System.out.println("Inside SDM Invoke"	);
				}

				ExcaliburComponentModel result = null;
				boolean eventHandled = false;
				String url = null;

				/*Process redirect kind of Event. Such event's redirect to the new page.
				* Redirect to appropriate url should be provided.
				* All over processing for accomplishing this task is done here.
				*/
				if(sEventId.equals("loadwebcompare")){
					if (Output.Debug) {
						System.out.println("Inside the new SDM event");
					}
					url = doWebCompare(sState, request);
					eventHandled = true;
				} else if(sEventId.equals("loadFindSimilar")){
					if (Output.Debug) {
						System.out.println("Inside the new SDM event");
					}
					url = doFindSimilar(sState, request);
					eventHandled = true;
				} else if(sEventId.equals("export")){
					if (Output.Debug) {
						System.out.println("Inside the new SDM event");
					}
					System.out.println("Inside the export event");
					url = doExport(sState, request);
					System.out.println("Inside the export event url : " + url);
					eventHandled = true;
					System.out.println("Inside the export event eventHandled : " + eventHandled);
				}
				else{
					/*
					* Other wise let the super class process the request
					*/
					eventHandled = super.handlRedirectEvents(sEventId,  sState, request);
				}

				// The redirect happens only for the events handled here; the parent handler makes
				// its own.
				if(eventHandled && url != null){
					/* Redirect the output stream to newly created URL*/
					UIHelper.redirect(request, url);
				}

				return eventHandled;
		}

		catch(Exception xd) {
			xd.printStackTrace();
			throw new ExcaliburException(xd, "eXcalibur: " + xd.getMessage());
		}
}

	/**
	 * Builds the first model for this component from getXDItemSet(request) and applies an optional
	 * BATCH_SIZE to it.
	 */
	public ExcaliburComponentModel doInitModel(String sState, PageRequest request) throws Exception
	{
		XDConnection connection = UIHelper.getSavedXDConnection(request);
		ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
		String className   = ExcaliburUtil.getParameter(request,_handler,"CLS_NAME");

		XDForm currForm = null;

		String xdFormName  = null;

        String currBatchSize = ExcaliburUtil.getParameter(request,_handler,"BATCH_SIZE");
        if(currBatchSize != null)
        {
         // The raw BATCH_SIZE string is stored in the personalization before the model is set up.
         modelManager.getPersonalize().setResultDisplayBatchSize(currBatchSize);
         System.out.println("Setting the batch size for result" + currBatchSize);
       	}



		ResultsModel model = setupTheModel(sState, request, getXDItemSet(request), xdFormName);
		if(currBatchSize != null)
		model.setBatchSize(Integer.parseInt(currBatchSize));

		return model;
	}

	/**
	 * Merges the current page's checked rows into the model's selections, stores the rows checked
	 * in this request and the whole item set under the state key, and returns the URL of
	 * CESExportPage.
	 */
	public String doExport(String sState, PageRequest request) throws Exception{
		XDConnection connection = null;
		System.out.println("Start SDMResultsEventHandler->doExport()");
		long lStart = System.currentTimeMillis();
		// The handler must be an SDMResultsComponent, otherwise this cast throws
		// ClassCastException.
		ResultsConfigData configData = (ResultsConfigData)((SDMResultsComponent)_handler).getConfigDataSource();
		String invoker_cmpname =request.getParameter("invokerComponent");
		System.out.println("SDMResultsEventHandler->doExport() invokerComponent : " + invoker_cmpname);

		if(Output.Debug)
		System.out.println("doWebCompare(): " + invoker_cmpname);

		ResultsModel results = null;
		// With invokerComponent, the model of that component under the same state is used, so one
		// component can export another's results; without it, this component's saved model is
		// used.
		if(invoker_cmpname != null){
			results = ExcaliburUtil.getResultsModel(sState, invoker_cmpname, request);
		} else {
			results = getSavedModel(sState, request);
		}

		// A missing model ends the export with an ExcaliburException instead of a
		// NullPointerException later on.
		if(results == null){
			throw new ExcaliburException("ResultsModel not available. Session has probably expired");
		}
		System.out.println("SDMResultsEventHandler->doExport() resultsModel : " + results);

		/****** REMOVE UNCHECKED ROWS OF THE CURRENT PAGE*********/
		HttpServletRequest httpReq = request.getServletRequest();
			Enumeration enumNames = httpReq.getParameterNames();
		Hashtable ht_objid = results.getSelectedObjIdsAndItems();
		System.out.println("SDMResultsEventHandler->doExport() ht : " + ht_objid);
		System.out.println("SDMResultsEventHandler->doExport() ht.size() : " + ht_objid.size());
		String isMultipleSelection = ExcaliburUtil.getParameter(request,_handler,"IS_MULTIPLE_SELECTION");
		System.out.println("SDMResultsEventHandler->doExport() isMultipleSelection : " + isMultipleSelection);
		// In single-selection mode, earlier selections are discarded, so only the rows checked on
		// this page remain.
		if( isMultipleSelection != null && isMultipleSelection.equals("false") ){
		ht_objid.clear();
	}
		XDItemSet xdItemSet = results.getXDItemSet();
		System.out.println("SDMResultsEventHandler->doExport() currentItemset : " + xdItemSet);
		// startIndex and endIndex bound the items of the current page, with the end excluded from
		// the loop.
		int startIndex = getStartIndex(results);
		System.out.println("SDMResultsEventHandler->doExport() startIndex : " + startIndex);
		int endIndex = getEndIndex(results);
		System.out.println("SDMResultsEventHandler->doExport() endIndex : " + endIndex);
		int currPageNum;
		String currPageNum_param;
		XDItem curr_item;
		String objId;
		currPageNum_param = null;
		curr_item = null;
		objId = null;
	// Every item on the current page is first removed from the object-id table and the checked
	// ones are added back below. Unchecking a row on this page therefore drops it, while
	// selections made on other pages survive.
	for(int i = startIndex; i < endIndex; i++){
		curr_item = xdItemSet.getXDItem(i);
		System.out.println("SDMResultsEventHandler->doExport() item : " + curr_item);
		objId = curr_item.getObjectID();
		System.out.println("SDMResultsEventHandler->doExport() objectid : " + objId);
		if(objId != null){
			if(ht_objid.containsKey(objId)) ht_objid.remove(objId);
		}
	}

		Vector webCompareItems = new Vector();
		System.out.println("SDMResultsEventHandler->doExport() webCompareItems : " + webCompareItems);
		// Each checked row arrives as a separate row_selection value, and values that do not start
		// with o_ are skipped.
		String[] rowSelectedParamValues = httpReq.getParameterValues("row_selection");
		System.out.println("SDMResultsEventHandler->doExport() rowsSelectedParamValues : " + rowSelectedParamValues);
		if(rowSelectedParamValues != null)
		System.out.println("SDMResultsEventHandler->doExport() rowsSelectedParamValues.length : " + rowSelectedParamValues.length);
		if(Output.Debug && rowSelectedParamValues != null)
		System.out.println("The row_selection new: " + rowSelectedParamValues.length);
		if(rowSelectedParamValues != null){
			for(int i = 0; i < rowSelectedParamValues.length; i++){
			String param = rowSelectedParamValues[i];
			System.out.println("SDMResultsEventHandler->doExport() param : " + param);
			if(Output.Debug)
			System.out.println("The row_selection param: "+param);
			System.out.println(param);
			if(param.indexOf("o_")==0){

				// The parameter has the form o_<rowNumber>_<objectId>
				String rowNumAndObjID = param.substring(2,param.length());
				System.out.println("SDMResultsEventHandler->doExport() rowNumAndObjId : " + rowNumAndObjID);
				// indexOf finds the first underscore, so the row number must contain none while
				// the object id may contain more. For example, o_3_AB_7 gives row 3 and id AB_7.
				// With no underscore, substring(0, -1) throws.
				int objIdStartIndex = rowNumAndObjID.indexOf("_");
				System.out.println("SDMResultsEventHandler->doExport() objIdStartIdx : " + objIdStartIndex);
				String rowNumber = rowNumAndObjID.substring(0,objIdStartIndex);
				System.out.println("SDMResultsEventHandler->doExport() rowNum : " + rowNumber);
				String objectId = rowNumAndObjID.substring(objIdStartIndex+1,rowNumAndObjID.length());
				System.out.println("SDMResultsEventHandler->doExport() objId : " + objectId);
				// The row number is passed to the same getXDItem that the page loop above uses, so
				// it is an index into the whole item set.
				XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(rowNumber));
				System.out.println("SDMResultsEventHandler->doExport() item : " + selectedItem);
				// The table is keyed by object id, so checking the same object twice keeps one
				// entry, holding the item from the last parameter.
				ht_objid.put(objectId,selectedItem);
				System.out.println("SDMResultsEventHandler->doExport() ht : " + ht_objid);
				System.out.println("SDMResultsEventHandler->doExport() ht.size() : " + ht_objid.size());

				// Each checked row also gets a one-entry table in request order; these later yield
				// the ordered list of items to export.
				Hashtable webCmpHash = new Hashtable();
				System.out.println("SDMResultsEventHandler->doExport() webCmpHash : " + webCmpHash);
				webCmpHash.put(objectId,selectedItem);
				System.out.println("SDMResultsEventHandler->doExport() webCmpHash : " + webCmpHash);
				System.out.println("SDMResultsEventHandler->doExport() webCmpHash.size() : " + webCmpHash.size());
				webCompareItems.add(webCmpHash);
				System.out.println("SDMResultsEventHandler->doExport() webCompareItems : " + webCompareItems);
				System.out.println("SDMResultsEventHandler->doExport() webCompareItems.size() : " + webCompareItems.size());
			}
		}
		}

		/****** REMOVE UNCHECKED ROWS OF THE CURRENT PAGE*********/
		Hashtable ht_rowid = results.getSelectedRowIdsAndItems();
		System.out.println("SDMResultsEventHandler->doExport() ht : " + ht_rowid);
		System.out.println("SDMResultsEventHandler->doExport() ht.size() : " + ht_rowid.size());
		if( isMultipleSelection != null && isMultipleSelection.equals("false") ) ht_rowid.clear();
		startIndex = getStartIndex(results);
		System.out.println("SDMResultsEventHandler->doExport() startIndex : " + startIndex);
		endIndex = getEndIndex(results);
		System.out.println("SDMResultsEventHandler->doExport() endIndex : " + endIndex);
		currPageNum = -1;
		currPageNum_param = null;
		curr_item = null;
		objId = null;
		currPageNum = results.getCurrentPageNumber();
		System.out.println("SDMResultsEventHandler->doExport() currentPageNum : " + currPageNum);
	for(int i = startIndex; i < endIndex; i++){
		// A key joins the current page number and the item index, so page 2, item index 25 gives
		// "2_25".
		currPageNum_param = currPageNum+"_"+i;
		System.out.println("SDMResultsEventHandler->doExport() itemid : " + currPageNum_param);
		if(currPageNum_param != null){
			if(ht_rowid.containsKey(currPageNum_param)) ht_rowid.remove(currPageNum_param);
		}
	}
		if(rowSelectedParamValues != null){
			for(int i = 0; i < rowSelectedParamValues.length; i++){
			String param = rowSelectedParamValues[i];
			System.out.println("SDMResultsEventHandler->doExport() param : " + param);
			if(param.indexOf("o_")==0){
				String rowNumAndObjID = param.substring(2,param.length());
				System.out.println("SDMResultsEventHandler->doExport() rowNumAndObjId : " + rowNumAndObjID);
				int objIdStartIndex = rowNumAndObjID.indexOf("_");
				System.out.println("SDMResultsEventHandler->doExport() objIdStartIdx : " + objIdStartIndex);
				String rowNumber = rowNumAndObjID.substring(0,objIdStartIndex);
				System.out.println("SDMResultsEventHandler->doExport() rowNum : " + rowNumber);
				XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(rowNumber));
				System.out.println("SDMResultsEventHandler->doExport() item : " + selectedItem);
				// The key is built from the parameter's row number in the same way as above, so a
				// row that is checked again replaces its earlier entry.
				currPageNum_param = currPageNum+"_"+rowNumber;
				System.out.println("SDMResultsEventHandler->doExport() itemid : " + currPageNum_param);
				ht_rowid.put(currPageNum_param,selectedItem);
				System.out.println("SDMResultsEventHandler->doExport() ht : " + ht_rowid);
				System.out.println("SDMResultsEventHandler->doExport() ht.size() : " + ht_rowid.size());
			}
		}
		}


		if(Output.Debug)
		System.out.println("webCompareItems size"+webCompareItems.size());
		XDItemSet currItemSet = results.getXDItemSet();
		System.out.println("SDMResultsEventHandler->doExport() xdItemSet : " + currItemSet);
		Vector items = new Vector();
		System.out.println("SDMResultsEventHandler->doExport() items : " + items);
		Hashtable selectedItems = results.getSelectedObjIdsAndItems();
		System.out.println("SDMResultsEventHandler->doExport() selectedItems : " + selectedItems);
		Enumeration enumer = selectedItems.keys();
		System.out.println("SDMResultsEventHandler->doExport() enumer : " + enumer);
		while( enumer.hasMoreElements() )
			items.addElement( selectedItems.get(enumer.nextElement()) );
		int webCmpListSize = webCompareItems.size();
		System.out.println("SDMResultsEventHandler->doExport() size : " + webCmpListSize);
		Vector webCmpitems = new Vector();
		System.out.println("SDMResultsEventHandler->doExport() webCmpitems : " + webCmpitems);
		System.out.println("SDMResultsEventHandler->doExport() webCmpitems.size() : " + webCmpitems.size());
		for(int i = 0; i < webCmpListSize; i++){
			Hashtable webCmpHash = (Hashtable)webCompareItems.elementAt(i);
			// Each one-entry table yields its only value, so webCmpitems holds just the rows
			// checked in this request, in request order. Selections kept from other pages are not
			// added to this list.
			webCmpitems.addElement(webCmpHash.get(webCmpHash.keys().nextElement()));
		}
		if(Output.Debug)
		System.out.println("webCmpitems.size()  " + webCmpitems.size());

		System.out.println("SDMResultsEventHandler->doExport() final configData.getExportDestination() : " + configData.getExportDestination());
		System.out.println("SDMResultsEventHandler->doExport() final selectedExpItems : " + webCmpitems);
		System.out.println("SDMResultsEventHandler->doExport() final xdItemSet : " + currItemSet);
		// The export list and the full item set are both stored under sState, which the URL below
		// carries as STATE.
		ExcaliburUtil.setStateAttribute(sState,request, "EXPORT_SELECTEDITEM",webCmpitems);
		ExcaliburUtil.setStateAttribute(sState,request, "EXPORT_XDITEMSET",currItemSet);

		String url = UIHelper.createPageURL(request, "CESExportPage", "load", "STATE=" + sState);

		long lTime = System.currentTimeMillis() - lStart;
		System.out.println("End SDMResultsEventHandler->doExport(): Total Time: " + lTime + " milliseconds");

		return url;
	}
	/**
	 * Runs the same row merge as doExport, but always on this component's saved model. It stores
	 * the checked items as compare_itemdetails and returns a URL to FindSimilarSearchPage.
	 */
	public String doFindSimilar(String sState, PageRequest request) throws Exception
	{
		System.out.println("Start ResultsEventHandler->doCompare()");
		long lStart = System.currentTimeMillis();
		ResultsConfigData configData = (ResultsConfigData)((SDMResultsComponent)_handler).getConfigDataSource();
		ResultsModel results = getSavedModel(sState, request);
		if(results == null){
			throw new ExcaliburException("ResultsModel not available. Session has probably expired");
		}


		/****** REMOVE UNCHECKED ROWS OF THE CURRENT PAGE*********/
		HttpServletRequest httpReq = request.getServletRequest();
			Enumeration enumNames = httpReq.getParameterNames();
		Hashtable ht_objid = results.getSelectedObjIdsAndItems();
		String isMultipleSelection = ExcaliburUtil.getParameter(request,_handler,"IS_MULTIPLE_SELECTION");
		// As in doExport, single-selection mode clears the earlier object-id selections before
		// this page is merged in.
		if( isMultipleSelection != null && isMultipleSelection.equals("false") ) ht_objid.clear();
		XDItemSet xdItemSet = results.getXDItemSet();
		int startIndex = getStartIndex(results);
		int endIndex = getEndIndex(results);
		int currPageNum;
		String currPageNum_param;
		XDItem curr_item;
		String objId;
		currPageNum_param = null;
		curr_item = null;
		objId = null;
	// Current-page items are removed from the object-id table first, so only rows that are still
	// checked get added back below.
	for(int i = startIndex; i < endIndex; i++){
		objId = xdItemSet.getXDItem(i).getObjectID();
		if(objId != null){
			if(ht_objid.containsKey(objId)) ht_objid.remove(objId);
		}
	}

		Vector webCompareItems = new Vector();
		String[] rowSelectedParamValues = httpReq.getParameterValues("row_selection");
		if(Output.Debug && rowSelectedParamValues != null)
		System.out.println("The row_selection new: " + rowSelectedParamValues.length);
		if(rowSelectedParamValues != null){
			for(int i = 0; i < rowSelectedParamValues.length; i++){
			String param = rowSelectedParamValues[i];
			if(Output.Debug)
			System.out.println("The row_selection param: "+param);
			System.out.println(param);
			if(param.indexOf("o_")==0){

				// The parameter has the form o_<rowNumber>_<objectId>
				String rowNumAndObjID = param.substring(2,param.length());
				int objIdStartIndex = rowNumAndObjID.indexOf("_");
				String rowNumber = rowNumAndObjID.substring(0,objIdStartIndex);
				String objectId = rowNumAndObjID.substring(objIdStartIndex+1,rowNumAndObjID.length());
				XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(rowNumber));
				// Checked rows are added back by object id, and each one also gets a one-entry
				// table that keeps the request order.
				ht_objid.put(objectId,selectedItem);
				Hashtable webCmpHash = new Hashtable();
				webCmpHash.put(objectId,selectedItem);
				webCompareItems.add(webCmpHash);
			}
		}
		}

		/****** REMOVE UNCHECKED ROWS OF THE CURRENT PAGE*********/
		Hashtable ht_rowid = results.getSelectedRowIdsAndItems();
		// The row-id table is handled the same way, with keys made of the page number and the item
		// index.
		if( isMultipleSelection != null && isMultipleSelection.equals("false") ) ht_rowid.clear();
		startIndex = getStartIndex(results);
		endIndex = getEndIndex(results);
		currPageNum = -1;
		currPageNum_param = null;
		curr_item = null;
		objId = null;
		currPageNum = results.getCurrentPageNumber();
	for(int i = startIndex; i < endIndex; i++){
		currPageNum_param = currPageNum+"_"+i;
		if(currPageNum_param != null){
			if(ht_rowid.containsKey(currPageNum_param)) ht_rowid.remove(currPageNum_param);
		}
	}
		if(rowSelectedParamValues != null){
			for(int i = 0; i < rowSelectedParamValues.length; i++){
			String param = rowSelectedParamValues[i];
			if(param.indexOf("o_")==0){
				String rowNumAndObjID = param.substring(2,param.length());
				int objIdStartIndex = rowNumAndObjID.indexOf("_");
				String rowNumber = rowNumAndObjID.substring(0,objIdStartIndex);
				XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(rowNumber));
				currPageNum_param = currPageNum+"_"+rowNumber;
				ht_rowid.put(currPageNum_param,selectedItem);
			}
		}
		}


		if(Output.Debug)
		System.out.println("webCompareItems size"+webCompareItems.size());
		XDItemSet currItemSet = results.getXDItemSet();
		Vector items = new Vector();
		Hashtable selectedItems = results.getSelectedObjIdsAndItems();
		Enumeration enumer = selectedItems.keys();
		while( enumer.hasMoreElements() )
			items.addElement( selectedItems.get(enumer.nextElement()) );
		int webCmpListSize = webCompareItems.size();
		Vector webCmpitems = new Vector();
		for(int i = 0; i < webCmpListSize; i++){
			Hashtable webCmpHash = (Hashtable)webCompareItems.elementAt(i);
			// The ordered list holds only this request's checked rows; the first of them is the
			// one that seeds the find-similar form below.
			webCmpitems.addElement(webCmpHash.get(webCmpHash.keys().nextElement()));
		}
		if(Output.Debug)
					System.out.println("webCmpitems.size()  " + webCmpitems.size());

		// The checked items are stored under compare_itemdetails in the state that the URL carries
		// as STATE.
		ExcaliburUtil.setStateAttribute(sState,request, "compare_itemdetails",webCmpitems);
		// The find-similar search pre-fills its form from the first checked item, by its PLM id and revision
		// (without one: a new search).
		String plmItem = getPlmItemParams(webCmpitems.isEmpty() ? null : (XDItem) webCmpitems.elementAt(0));
		// With PLM parameters, the event is WINTOP_FIND_SIMILAR and the parameters are appended
		// directly after the state key. Otherwise the event is load_new with STATE alone.
		String url = UIHelper.createPageURL(request, "FindSimilarSearchPage", plmItem == null ? "load_new" : "WINTOP_FIND_SIMILAR", "STATE=" + sState + (plmItem == null ? "" : plmItem));

		long lTime = System.currentTimeMillis() - lStart;
		System.out.println("End ResultsEventHandler->FINDSIMILAR(): url " + url);

		return url;
	}
	/** The PLM id and revision of an item as the parameters of the find-similar pre-fill; null without a PLM id. */
	private static String getPlmItemParams(XDItem item) throws Exception {
		// Both properties are looked up on the item's form's helper form. A null item, a missing
		// helper, or a missing or empty id property yields null, so the caller starts a new
		// search.
		XDForm helper = item == null ? null : item.getXDForm().getHelperXDForm();
		XDFormProperty id = helper == null ? null : helper.getXDFormPropertyByDBName("SDM_PLM_ITEM_ID");
		if (id == null || item.getStringValue(id) == null)
			return null;
		XDFormProperty rev = helper.getXDFormPropertyByDBName("SDM_PLM_REV");
		// The revision is optional: if the property or its value is missing, only the id parameter
		// is returned.
		String revValue = rev == null ? null : item.getStringValue(rev);
		// Values are URL-encoded as UTF-8 because they go into a query string, so an id "A B"
		// becomes "&SDM_PLM_ITEM_ID=A+B". Each parameter starts with &, so the result can follow
		// STATE=... directly.
		return "&SDM_PLM_ITEM_ID=" + URLEncoder.encode(item.getStringValue(id), "UTF-8")
				+ (revValue == null ? "" : "&SDM_PLM_REV=" + URLEncoder.encode(revValue, "UTF-8"));
	}

	/**
	 * Runs the same row merge as doExport, stores the checked items as compare_itemdetails, and
	 * returns a URL to the compare destination named in the component's config data.
	 */
	public String doWebCompare(String sState, PageRequest request) throws Exception
	{
		XDConnection connection = null;
		System.out.println("Start ResultsEventHandler->doCompare()");
		long lStart = System.currentTimeMillis();
		ResultsConfigData configData = (ResultsConfigData)((SDMResultsComponent)_handler).getConfigDataSource();
		String invoker_cmpname =request.getParameter("invokerComponent");
		if(Output.Debug)
		System.out.println("doWebCompare(): " + invoker_cmpname);
		ResultsModel results = null;
		// As in doExport, invokerComponent selects another component's model under the same state,
		// and a missing model throws an ExcaliburException.
		if(invoker_cmpname != null){
			results = ExcaliburUtil.getResultsModel(sState, invoker_cmpname, request);
		} else {
			results = getSavedModel(sState, request);
		}
		if(results == null){
			throw new ExcaliburException("ResultsModel not available. Session has probably expired");
		}



		/****** REMOVE UNCHECKED ROWS OF THE CURRENT PAGE*********/
		HttpServletRequest httpReq = request.getServletRequest();
			Enumeration enumNames = httpReq.getParameterNames();
		Hashtable ht_objid = results.getSelectedObjIdsAndItems();
		String isMultipleSelection = ExcaliburUtil.getParameter(request,_handler,"IS_MULTIPLE_SELECTION");
		// In single-selection mode the earlier object-id selections are cleared, so only this
		// page's checks count.
		if( isMultipleSelection != null && isMultipleSelection.equals("false") ) ht_objid.clear();
		XDItemSet xdItemSet = results.getXDItemSet();
		int startIndex = getStartIndex(results);
		int endIndex = getEndIndex(results);
		int currPageNum;
		String currPageNum_param;
		XDItem curr_item;
		String objId;
		currPageNum_param = null;
		curr_item = null;
		objId = null;
	// The current page's items are dropped from the object-id table and the checked ones are added
	// back below.
	for(int i = startIndex; i < endIndex; i++){
		objId = xdItemSet.getXDItem(i).getObjectID();
		if(objId != null){
			if(ht_objid.containsKey(objId)) ht_objid.remove(objId);
		}
	}

		Vector webCompareItems = new Vector();
		String[] rowSelectedParamValues = httpReq.getParameterValues("row_selection");
		if(Output.Debug && rowSelectedParamValues != null)
		System.out.println("The row_selection new: " + rowSelectedParamValues.length);
		if(rowSelectedParamValues != null){
			for(int i = 0; i < rowSelectedParamValues.length; i++){
			String param = rowSelectedParamValues[i];
			if(Output.Debug)
			System.out.println("The row_selection param: "+param);
			System.out.println(param);
			if(param.indexOf("o_")==0){

				// The parameter has the form o_<rowNumber>_<objectId>
				String rowNumAndObjID = param.substring(2,param.length());
				int objIdStartIndex = rowNumAndObjID.indexOf("_");
				String rowNumber = rowNumAndObjID.substring(0,objIdStartIndex);
				String objectId = rowNumAndObjID.substring(objIdStartIndex+1,rowNumAndObjID.length());
				XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(rowNumber));
				ht_objid.put(objectId,selectedItem);
				Hashtable webCmpHash = new Hashtable();
				webCmpHash.put(objectId,selectedItem);
				webCompareItems.add(webCmpHash);
			}
		}
		}

		/****** REMOVE UNCHECKED ROWS OF THE CURRENT PAGE*********/
		Hashtable ht_rowid = results.getSelectedRowIdsAndItems();
		// The row-id table goes through the same drop-then-re-add pass, with keys made of the page
		// number and the item index.
		if( isMultipleSelection != null && isMultipleSelection.equals("false") ) ht_rowid.clear();
		startIndex = getStartIndex(results);
		endIndex = getEndIndex(results);
		currPageNum = -1;
		currPageNum_param = null;
		curr_item = null;
		objId = null;
		currPageNum = results.getCurrentPageNumber();
	for(int i = startIndex; i < endIndex; i++){
		currPageNum_param = currPageNum+"_"+i;
		if(currPageNum_param != null){
			if(ht_rowid.containsKey(currPageNum_param)) ht_rowid.remove(currPageNum_param);
		}
	}
		if(rowSelectedParamValues != null){
			for(int i = 0; i < rowSelectedParamValues.length; i++){
			String param = rowSelectedParamValues[i];
			if(param.indexOf("o_")==0){
				String rowNumAndObjID = param.substring(2,param.length());
				int objIdStartIndex = rowNumAndObjID.indexOf("_");
				String rowNumber = rowNumAndObjID.substring(0,objIdStartIndex);
				XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(rowNumber));
				currPageNum_param = currPageNum+"_"+rowNumber;
				ht_rowid.put(currPageNum_param,selectedItem);
			}
		}
		}


		if(Output.Debug)
		System.out.println("webCompareItems size"+webCompareItems.size());
		XDItemSet currItemSet = results.getXDItemSet();

		Vector items = new Vector();
		Hashtable selectedItems = results.getSelectedObjIdsAndItems();

		Enumeration enumer = selectedItems.keys();
		while( enumer.hasMoreElements() )
			items.addElement( selectedItems.get(enumer.nextElement()) );
		int webCmpListSize = webCompareItems.size();
		Vector webCmpitems = new Vector();
		for(int i = 0; i < webCmpListSize; i++){
			Hashtable webCmpHash = (Hashtable)webCompareItems.elementAt(i);
			// Only rows checked in this request reach the compare list, in the order of their
			// row_selection values.
			webCmpitems.addElement(webCmpHash.get(webCmpHash.keys().nextElement()));
		}
		if(Output.Debug)
					System.out.println("webCmpitems.size()  " + webCmpitems.size());
		ExcaliburUtil.setStateAttribute(sState,request, "compare_itemdetails",webCmpitems);

		// The compare destination is used both as the page to load and as the page parameter after
		// STATE.
		String url = UIHelper.createPageURL(request, configData.getCompareDestination(), "load", "STATE=" + sState + "&page=" + configData.getCompareDestination());

		long lTime = System.currentTimeMillis() - lStart;
		System.out.println("End ResultsEventHandler->doCompare(): Total Time: " + lTime + " milliseconds");

		return url;
	}


	
	/**
	 * Sets the search pattern of the search/browse form
	 * @param request
	 * @param newSearchForm
	 * @throws XDException
	 */
	protected void setSearchPattern(PageRequest request, SearchForm newSearchForm) throws XDException{
		super.setSearchPattern(request, newSearchForm);
		String projectName = request.getParameter("PROJ_REV_OPTION");
		String currentProject = request.getParameter("CURRENT_USR_PROJECT");
		System.out.println("SDMResultsEventHandler currentProject:" +currentProject);
		System.out.println("SDMResultsEventHandler setonNewSearch projectName:" +projectName);
		XDForm xdf = newSearchForm.getXDForm();
		xdf.getHelperXDForm().getXDFormProperties();
		XDFormProperty approvedFor= xdf.getHelperXDForm().getXDFormPropertyByDBName("SDM_APPROVAL_STATUS");
		try {
			
		if(approvedFor!= null)
				{
					
					// Each enabled state adds its alias value, joined with "|". With pre-approved
					// and rejected enabled, the result is "<pre-approved alias>|<rejected alias>";
					// with none enabled, the property is set to an empty string.
					String allowedApprovalStatus= "";
				    String preAppr= CESUserSettings.getSettingValue(request, "AccessPreApprovedState");
				    System.out.println("APPPR: Pre approval: " +preAppr );
				    // A setting enables its state only when it is true or yes, in any case; any
				    // other value, including null, leaves that state out.
				    if ("true".equalsIgnoreCase(preAppr) || "yes".equalsIgnoreCase(preAppr))
				   	{
				    	allowedApprovalStatus= CESUserSettings.getAliasValue(request, "PreApprovedState");
				    	System.out.println("in Pre: " +allowedApprovalStatus );
				   	}
				    
				    String apr = CESUserSettings.getSettingValue(request, "AccessApprovedState");
				    System.out.println("APPPR: approval: " +apr );
				    if ("true".equalsIgnoreCase(apr) || "yes".equalsIgnoreCase(apr))
				     {
				      	String aprState = CESUserSettings.getAliasValue(request, "ApprovedState");
				      	System.out.println("APPPR aprState: " +aprState );
				      	
				      	if (!allowedApprovalStatus.equals(""))
				      		allowedApprovalStatus= allowedApprovalStatus +"|"+ aprState;
				      	else 
				      		allowedApprovalStatus= aprState;
				      	
				      	
				      	System.out.println("in apr: " +allowedApprovalStatus );
				      }
				    String rejected= CESUserSettings.getSettingValue(request, "AccessRejectedState");
				    System.out.println("APPPR: rejected: " +rejected );
				    if ("true".equalsIgnoreCase(rejected) || "yes".equalsIgnoreCase(rejected)){
				      	if(!allowedApprovalStatus.equals(""))
				      		allowedApprovalStatus = allowedApprovalStatus +"|"+CESUserSettings.getAliasValue(request, "RejectedState");
				      	else 
				      		allowedApprovalStatus = CESUserSettings.getAliasValue(request, "RejectedState");
				      	
				      	
				      	System.out.println("in Reject: " +allowedApprovalStatus );
				     }
				    
				    Output.write("In SDMResultsEventHandler: setting approval status to :: " + allowedApprovalStatus);
				    System.out.println("In SDMResultsEventHandler: setting approval status to :: " + allowedApprovalStatus);
				    approvedFor.setStringValue(allowedApprovalStatus);
			
				}
		} 
		catch (Exception e)
		{
				e.printStackTrace();  
		}
	
		// A missing or empty PROJ_REV_OPTION, or an unknown value, leaves the project and revision
		// properties as the parent set them.
		if (projectName!=null && !projectName.equals(""))
			{
				if ("CURR_PROJ_CURR_REV".equals(projectName))
				{
					XDFormProperty FormExtra= xdf.getHelperXDForm().getXDFormPropertyByDBName("ISCURRENTREVISION");
					if(FormExtra!= null)
						{
							// ISCURRENTREVISION is set to YES before the domain lookup, so the
							// current-revision filter applies even when no project is given or the
							// lookup fails.
							FormExtra.setStringValue("YES");
							FormExtra= xdf.getHelperXDForm().getXDFormPropertyByDBName("SDM_DOMAIN_NAME");
							String domainConstraint = "";
							if (currentProject!=null && !currentProject.equals(""))
							{
								try
								{
									PLMProjectUtil prjUtil= new PLMProjectUtil();
									XDConnection con= UIHelper.getSavedXDConnection(request);
									String [] prjDomains= prjUtil.getDomainsApprovedForProject(con,currentProject);
									for (int i = 0; i<prjDomains.length; i++)
									{	
										// The domain list holds each domain approved for the
										// project followed by "|", then the public domain returned
										// for ALL. Domains D1 and D2 with public domain P give
										// "D1|D2|P".
										domainConstraint = domainConstraint + prjDomains[i]+"|" ;
									}	
									
									String publicDomain= prjUtil.getDomainDescribingProjects(con, new String[]{"ALL"});
									
									domainConstraint = domainConstraint + publicDomain;
									 
									System.out.println("SDMResultsEventHandler domainSearchCriteria :" +domainConstraint);
								
									if (domainConstraint!=null)									{
										FormExtra.setStringValue(domainConstraint);
									}
								}
								catch (Exception e)
								{
									System.out.println(e.toString());
								}	
							}
						}
				}
				else if ("CURR_PROJ_ALL_REV".equals(projectName))	//Current project, all revisions option
				{
						// Builds the same domain constraint as the current-revision option, but
						// without setting the revision filter.
						XDFormProperty domainProp=xdf.getHelperXDForm().getXDFormPropertyByDBName("SDM_DOMAIN_NAME");
						String domainConstraint = "";
						if (currentProject!=null && !currentProject.equals(""))
						{
							try
							{
								PLMProjectUtil prjUtil= new PLMProjectUtil();
								XDConnection con= UIHelper.getSavedXDConnection(request);
								String [] prjDomains= prjUtil.getDomainsApprovedForProject(con,currentProject);
								for (int i = 0; i<prjDomains.length; i++)
								{	
									domainConstraint = domainConstraint + prjDomains[i]+"|" ;
								}	
								

								String publicDomain= prjUtil.getDomainDescribingProjects(con, new String[]{"ALL"});
								
								domainConstraint = domainConstraint + publicDomain;
								 
								System.out.println("SDMResultsEventHandler domainSearchCriteria :" +domainConstraint);
							
								if (domainConstraint!=null)								
								{
									domainProp.setStringValue(domainConstraint);

								}
							}
							catch (Exception e)
							{
								System.out.println(e.toString());
							}	
						}
				}
				else if ("ALL_PROJ_CURR_REV".equals(projectName))//All projects, only current revisions
				{
						// All projects with current revisions only: the revision filter is set,
						// and no domain constraint is added.
						XDFormProperty FormExtra= xdf.getHelperXDForm().getXDFormPropertyByDBName("ISCURRENTREVISION");
						if(FormExtra!= null)
								FormExtra.setStringValue("YES");
				}
				else  if ("ALL_PROJ_ALL_REV".equals(projectName) )
				{
						System.out.println("ALL_PROJ_ALL_REV");
				}
			}	
	}
	
	/**
	 * Builds a range criterion of value plus and minus the given percentage. Both strings must
	 * parse as floats, or NumberFormatException is thrown.
	 */
	protected String getRangeValues(String value, String percentage)
	{
		 System.out.println("getRangeValues of sdmresultseventhandler");
		 Float percentFloat = new Float(percentage);
		 // The percentage is cut to an integer before use, so "10.9" counts as 10 and gives the
		 // factors 1.10 and 0.90.
		 float upperPercent=(float)100+percentFloat.intValue();
		 float lowerPercent=100-(float)percentFloat.intValue();

		 System.out.println("upperLtWt "+upperPercent);
		 System.out.println("lowerLimitWt "+lowerPercent);

		 float upperLtWt=upperPercent/100 ; 
		 float lowerLimitWt=lowerPercent/100; 
		 System.out.println("upperLtWtFlt "+upperLtWt);
		 System.out.println("lowerLimitWtFlt "+lowerLimitWt);
		
		 Float paramValueFlt= new Float(value);
		 float upperLtWtFlt=upperLtWt * paramValueFlt ;
		 // For value 50 and percentage 10, the bounds are 0.9 × 50 = 45.0 and 1.1 × 50 = 55.0.
		 float lowerLimitWtFlt=lowerLimitWt * paramValueFlt ;
		
		 System.out.println("upperLtWtFlt "+upperLtWtFlt);
		 System.out.println("lowerLimitWtFlt "+lowerLimitWtFlt);
		
		 // min and max keep the bounds in order when the value is negative: value -50 with 10
		 // percent gives ">= -55.0 & <= -45.0" instead of reversed bounds.
		 String modifiedStr = ">= "+Math.min(lowerLimitWtFlt,upperLtWtFlt)+" & <= "+Math.max(lowerLimitWtFlt,upperLtWtFlt);
		 System.out.println("modifiedStr "+modifiedStr);
		 return modifiedStr;
	}
	
	/**
	 * Finds each non-empty s_ parameter that has a matching per_ percentage and replaces its
	 * criterion with the computed range. It changes and returns the same SearchParams object.
	 */
	protected SearchParams getUpdatedPercentageCriteria(PageRequest request,SearchParams searchParams)
	{
		searchParams.getParametricNameandValues();
		Vector paramNames= new Vector();
		// The parameter names are copied into a Vector first, and the loop below walks that copy.
		Enumeration eNames= request.getServletRequest().getParameterNames();
		while(eNames.hasMoreElements()){
			paramNames.addElement(eNames.nextElement());
		}
		
		Object oName = null;
		Object oValue = null;
		for(int i=0; i< paramNames.size(); i++){
			String name = (String)paramNames.elementAt(i);
			System.out.println("name in searchparams = " +name );
			// indexOf matches s_ anywhere in the name, but substring(2) always removes the first
			// two characters, so only names that start with s_ map to the right criterion.
			int pos = name.indexOf("s_");
			if (name != null && pos>=0)
			{
				String value = request.getParameter(name);
				if (!value.equals(""))
				{	
					System.out.println("value = " +value );
					String newName= name.substring(2);
					String percentageMetric="per_"+newName;
					System.out.println("percentageName= " +percentageMetric );
					
					// The percentage is read from the parameter named per_ plus the name without
					// its prefix. For s_WEIGHT the lookup is per_WEIGHT.
					String percentage=  request.getParameter(percentageMetric);
					System.out.println("percentageValue= " +percentage );
					
					// Without a non-empty percentage, the criterion is left as the caller passed
					// it.
					if(percentage!=null && !percentage.equals(""))	{
						String rangeValues = getRangeValues(value,percentage);
						System.out.println("rangeValues= " +rangeValues );
						
						if (!value.equals(""))
						{		 
							//The percentage metric is removed, so it is not added to the search criteria.
							searchParams.removeParametricSearchValue(percentageMetric);
							// With s_WEIGHT=50 and per_WEIGHT=10, the criterion WEIGHT gets the
							// value ">= 45.0 & <= 55.0".
							searchParams.addParametricSearchValue(name.substring(2), rangeValues, null, null);
						}
						
				
						
				 	}
				}
		 	} 
		}
		return searchParams;
	}
}
