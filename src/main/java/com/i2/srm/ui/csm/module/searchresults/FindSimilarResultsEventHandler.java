/*
 * Handles the results page of find-similar searches on top of SDMResultsEventHandler, taking over
 * a few events and passing every other event to the superclass. handleEvent sends
 * "getformproperties" to doGetFormProperties, and handlRedirectEvents sends "loadwebcompare" to
 * doWebCompare, which rebuilds the saved model's selection tables from the request, stores the
 * chosen items in state and returns the compare page URL. handleOnSearchEvent runs a new search in
 * a fixed order: it reads the request into the shared search params, creates a fresh result,
 * applies the project/revision option through setSearchPattern, and rewrites value-plus-percentage
 * pairs into ranges through getUpdatedPercentageCriteria and getRangeValues. It then runs the
 * query and fills bottom classes and the category list.
 */
package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsConfigData;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Results event handler for find-similar searches: percentage range criteria,
 * project/revision options and web compare.
 */

public class FindSimilarResultsEventHandler extends SDMResultsEventHandler {
	
	protected ModelManager _mm = null;
	
	/**
	 *
	 * Constructor
	 *
	 * @param   rc the results component
	 * @param   mm the model manager
	 * 
 	 */
	public FindSimilarResultsEventHandler(ExcaliburComponent rc, ModelManager mm ) {
		super( rc, mm  );
	}	
		
	/**
	 *
	 * Method: handleEvent
	 *
	 * @param   String evt
	 * @param   String stateId
	 * @param   com.i2.webdriver.rwadmin.pages.PageRequest request
	 * @return  com.i2.ui.excalibur.ExcaliburComponentModel
	 * 
	 */
	public ExcaliburComponentModel handleEvent(String evt, String stateId, PageRequest request) 
		throws ExcaliburException {

		// Any failure, including a failed cast of the superclass result to ResultsModel, is
		// rethrown as an ExcaliburException whose message is the cause's message prefixed with
		// "eXcalibur: ".
		try {		
			ResultsModel rm = null;
		
			// Only "getformproperties" is handled here, and evt must not be null, since equals is
			// called on it.
			if( evt.equals("getformproperties")) {
				rm = (ResultsModel) doGetFormProperties(stateId, request);				
			}
			else {
				rm = (ResultsModel) super.handleEvent(evt, stateId, request);								
			}
			return rm;
		}
		catch(Exception e) {			
			throw new ExcaliburException( e, "eXcalibur: "+ e.getMessage());
		}					
	}
	
	/**
	 * Builds a results model from the item set of the current search form's XDForm, passing null
	 * for the row count, whereas doInitModel passes the BATCH_SIZE parameter.
	 */
	public ExcaliburComponentModel doGetFormProperties(String stateId, PageRequest request) 	throws Exception {
		
		System.out.println("\n ***** In FindSimilarResultsEventHandler.java, doGetFormProperties");
		
		UIHelper.getSavedXDConnection(request); // Obtain the connection 
		String configName = ExcaliburUtil.getParameter(request, _handler, "SEL_CONFIG");
		System.out.println(" ***** configName = "+configName);

		XDClass currXDClass = modelManager.getCurrentXDClass();		
		
		XDForm xdForm = modelManager.getSearchResultsData().getSearchForm().getXDForm();
		
		System.out.println(" ***** currXDClass = "+currXDClass.getLabel());
		System.out.println(" ***** xdform = "+xdForm.getLabel());

		XDItemSet xdItemSet = xdForm.getXDItemSet();		
		
		return setupTheModel(stateId, request, xdItemSet, null);
		
	}
	
	/**
	 * Handles redirect events: "loadwebcompare" is handled here,
	 * all other events are passed to the superclass.
	 * 	  	 
	 */
	public boolean handlRedirectEvents(String evt, String stateId, PageRequest request) 
		throws Exception {
		boolean eventHandled = false;
		try {
			System.out.println("Start FindSimilarResultsEventHandler->handleEvent()");
	
	    	String redirectURL = null;
	    			
		    System.out.println("Inside SDM Invoke");
			
			// For "loadwebcompare" the redirect is sent from here with the URL that doWebCompare
			// returns; other events get no redirect here.
			if( evt.equals("loadwebcompare") ) {
							
				System.out.println( "Inside the new SDM event");
				redirectURL = doWebCompare(stateId, request);
				eventHandled = true;
			}
			else {
				eventHandled = super.handlRedirectEvents( evt, stateId, request);
			}

			// redirectURL is set only for "loadwebcompare"; the superclass has redirected for the
			// events it handles.
			if( eventHandled && redirectURL != null ) {
				UIHelper.redirect(request, redirectURL);
			}
			return eventHandled;
		}
		catch (Exception e) {
		    // The stack trace is printed before wrapping, so the original trace shows in the
		    // output even though the caller sees an ExcaliburException.
		    e.printStackTrace();
		    throw new ExcaliburException( e, "eXcalibur: "+ e.getMessage());
		}
	}	
	
	
	/**
	 * The BATCH_SIZE parameter is read twice: once as the row count for setupTheModel and once to
	 * override the model's batch size when present.
	 */
	public ExcaliburComponentModel doInitModel(String stateId, PageRequest request) 
		throws Exception {
		UIHelper.getSavedXDConnection(request); 
		ResultsConfigData cd = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();		
		String currClsNm = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
		String rows = ExcaliburUtil.getParameter(request, _handler, "BATCH_SIZE");
		ResultsModel rm = setupTheModel(stateId, request, getXDItemSet(request), rows);
		
		// Optional batch size override
		String bsize = ExcaliburUtil.getParameter(request, _handler, "BATCH_SIZE");
		
		if (bsize != null ) {
			// A non-numeric value such as "20a" makes parseInt throw NumberFormatException, which
			// reaches the caller.
			rm.setBatchSize( Integer.parseInt(bsize));
		}

		return rm;
	}


	
	/**
	 *
	 * Method: doWebCompare
	 *
	 * @param   String stateId
	 * @param   com.i2.webdriver.rwadmin.pages.PageRequest request
	 * @return  String
	 * 
	 */
	public String doWebCompare(String stateId, PageRequest request) throws Exception {
		System.out.println("Start ResultsEventHandler->doCompare()");
		
		long sTime = System.currentTimeMillis();
		
		ResultsConfigData cd = (ResultsConfigData) ((FindSimilarResultsComponent)_handler).getConfigDataSource();
		
		// The model is looked up by stateId; if none is saved for that state, the compare cannot
		// run and an ExcaliburException is thrown.
		ResultsModel rm = getSavedModel(stateId, request);
		if (rm == null)	{
			throw new ExcaliburException("ResultsModel not available. Session has probably expired");
		}
		
		request.getServletRequest().getParameterNames();
								
		Hashtable ht = rm.getSelectedObjIdsAndItems();
								
		String isMulSel = ExcaliburUtil.getParameter(request, _handler, "IS_MULTIPLE_SELECTION");
		if( isMulSel != null ) {					
			// Only the exact value "false" drops the selections kept from other pages; an absent
			// parameter or any other value keeps them and merges this page's choices into them.
			if( isMulSel.equals("false") ) {
				ht.clear();
			}
		}
									
		XDItemSet xdItemSet = rm.getXDItemSet();
									
		int startIdx = getStartIndex( rm);
		int endIdx = getEndIndex( rm);
									
		String  objId = null;
		XDItem xdItem = null;
									
		// Entries for items in the current page range [startIdx, endIdx) are removed, so this
		// page's selections are rebuilt only from what the request sends and a row unchecked here
		// ends up deselected.
		for(int index = startIdx; index < endIdx; index++) {
			xdItem = xdItemSet.getXDItem( index );
			objId = xdItem.getObjectID();
			if (objId != null) {						
				if( ht.containsKey(objId)) { //Looks if the objectID is the list of Selected Objects
					ht.remove(objId);
				}
			}
		}
		
		Vector compareItems = new Vector();
						
		String []  selectedArray = null; 
								
		selectedArray = request.getServletRequest().getParameterValues( "row_selection");
		System.out.println("The row_selection new: " + (selectedArray == null ? 0 : selectedArray.length));
			
		if( selectedArray != null ) {						
			for( int index = 0; index < selectedArray.length; index++ ) {
				String selStr = selectedArray[index];
				System.out.println("The row_selection param: " + selStr);	
										
				// Selection values have the form "o_<row>_<objectId>", split at the first
				// underscore after the prefix: "o_12_ABC_7" gives row "12" and object ID "ABC_7".
				// A value with no underscore after the prefix makes substring throw.
				if(selStr.indexOf("o_") == 0) {	
										
					String newStr = selStr.substring(2, selStr.length());
					int indexVal =  newStr.indexOf("_");
											
					String xRowIndex = newStr.substring(0, indexVal);
					String objectID = newStr.substring(indexVal+1, newStr.length());
											
					XDItem selItem = xdItemSet.getXDItem( Integer.parseInt(xRowIndex));
					ht.put( objectID, selItem );	
											
					// Each chosen item goes into compareItems as a one-entry table, keeping the
					// order of the row_selection values; the loop near the end unwraps them.
					Hashtable sel = new Hashtable();
					sel.put(objectID, selItem);
											
					compareItems.add(sel);						
				}
			}
		}				
								
		// The row-id table is rebuilt the same way, but its keys are "<page>_<row>" rather than
		// object IDs.
		ht = rm.getSelectedRowIdsAndItems();
										
		if( isMulSel != null ) {					
			if( isMulSel.equals("false") ) {
				ht.clear();
			}
		}

		startIdx = getStartIndex( rm);
		endIdx = getEndIndex( rm);
									
		objId = null;
		xdItem = null;
									
		int pgNo = rm.getCurrentPageNumber();
									
		for(int index = startIdx; index < endIdx; index++) {
													
			// On page 3, index 40 gives the key "3_40", the same form that the put below writes.
			objId = pgNo + "_" + index;
			if (objId != null) {						
				if( ht.containsKey(objId)) { //Looks if the row id is in the list of selected rows
					ht.remove(objId);
				}
			}
		}
									
		if( selectedArray != null ) {						
			for( int index = 0; index < selectedArray.length; index++ ) {
				String selStr = selectedArray[index];
											
				if(selStr.indexOf("o_") == 0) {	
										
					String newStr = selStr.substring(2, selStr.length());
					int indexVal =  newStr.indexOf("_");
											
					String xRowIndex = newStr.substring(0, indexVal);
											
					XDItem selItem = xdItemSet.getXDItem( Integer.parseInt(xRowIndex));
											
					// On page 3 the value "o_12_ABC_7" stores its item under "3_12".
					ht.put( pgNo+"_"+xRowIndex, selItem );											
				}
			}
		}
		
		System.out.println("webCompareItems size" + compareItems.size());
		
		xdItemSet = rm.getXDItemSet();
		
		Vector vCmp = new Vector();		
		Hashtable selObjs =  rm.getSelectedObjIdsAndItems();
		Enumeration enm = selObjs.keys();
		
		while( enm.hasMoreElements() ) {
			vCmp.addElement( selObjs.get( enm.nextElement()) );
		}
		
		int cSize = compareItems.size();		
		Vector vCmpItems = new Vector();
		
		// vCmpItems holds only the items selected in this request, in request order; a repeated
		// row_selection value appears twice.
		for( int i = 0; i < cSize; i++) {			
			Hashtable h = (Hashtable) compareItems.elementAt(i);
			vCmpItems.addElement( h.get( h.keys().nextElement()));			
		}
		
		System.out.println("webCmpitems.size()  " + vCmpItems.size());
		
		// The compare page reads the chosen items from the state attribute "compare_itemdetails"
		// under this stateId.
		ExcaliburUtil.setStateAttribute(stateId, request, "compare_itemdetails", vCmpItems);	
																				
		// The URL targets the configured compare destination with the "load" event and carries
		// STATE and page as query parameters.
		String redirectURL = UIHelper.createPageURL(request, cd.getCompareDestination(), "load", "STATE="+stateId + "&page=" + cd.getCompareDestination());
		
		long eTime = System.currentTimeMillis() - sTime;
		System.out.println("End ResultsEventHandler->doCompare(): Total Time: " + eTime + " milliseconds");
		return redirectURL;
	
	}
	
	/**
	 *
	 * Method: setSearchPattern
	 *
	 * @param   com.i2.webdriver.rwadmin.pages.PageRequest request
	 * @param   SearchForm sf
	 * @throws  com.i2.explore.xdapi.XDException
	 * 
	 */
	protected void setSearchPattern(PageRequest request, SearchForm sf) throws XDException {
				
		// The superclass pattern is applied first; the project/revision option below only adds to
		// it.
		super.setSearchPattern( request, sf);

		// A missing or empty PROJ_REV_OPTION leaves the form as the superclass set it.
		String projName = request.getParameter("PROJ_REV_OPTION");
		 
		System.out.println("FindSimilarResultsEventHandler setonNewSearch projectName:" +projName);
		
		if(projName == null || projName.equals( "")) {
			return;
		}
		
		XDForm xdForm = sf.getXDForm();
		xdForm.getHelperXDForm().getXDFormProperties();

		// Only the two "current revision" options change the form, by setting the helper form's
		// ISCURRENTREVISION property to "YES"; if the helper form has no such property, nothing is
		// restricted.
		if( "CURR_PROJ_CURR_REV".equals(projName) ) {
			//Restrict to current revisions.
			XDFormProperty revProp = xdForm.getHelperXDForm().getXDFormPropertyByDBName("ISCURRENTREVISION");
			if( revProp != null ) {
				revProp.setStringValue("YES");
				XDFormProperty projProp = xdForm.getHelperXDForm().getXDFormPropertyByDBName("SDM_PLM_DOMAIN");
			}					
		}
		else if( "CURR_PROJ_ALL_REV".equals(projName)) {
			XDFormProperty projProp = xdForm.getHelperXDForm().getXDFormPropertyByDBName("SDM_PLM_DOMAIN");
		}
		else if( "ALL_PROJ_CURR_REV".equals(projName)) {
			XDFormProperty revProp = xdForm.getHelperXDForm().getXDFormPropertyByDBName("ISCURRENTREVISION");
			if( revProp != null ) {
				revProp.setStringValue("YES");
			}
		}
		else if( "ALL_PROJ_ALL_REV".equals(projName)) {
			// ALL_PROJ_ALL_REV, like any value not matched above, adds no restriction.
			System.out.println("ALL_PROJ_ALL_REV" );

		}								
	}
	
	
	/**
	 * Turns a value and a percentage into a range string, but the percentage is cut to whole units
	 * by intValue: "5.7" gives weights 105 and 95, the same as "5". Non-numeric input makes the
	 * Float constructors throw NumberFormatException.
	 */
	protected String getRangeValues( String originalValue,  String percentage) {
		System.out.println("getRangeValues of findSimilarevnthandlr");
		//e.g. percentage = 5.0
		Float  prcntgF = new Float(percentage);//F for Float
		
		float upperLtWt = 100 +  prcntgF.intValue();//Wt-weight
		float lowerLimitWt = 100 - prcntgF.intValue();
		System.out.println("upperLtWt " +upperLtWt);//105.0
		System.out.println("lowerLimitWt " +lowerLimitWt);//95.0
		float upperLtWtFlt = upperLtWt/100; //1.05 
		float lowerLimitWtFlt = lowerLimitWt/100; //.95
		System.out.println("upperLtWtFlt " +upperLtWtFlt);
		System.out.println("lowerLimitWtFlt " +lowerLimitWtFlt);
		
		// Multiplying in float can leave rounding digits in the printed limits.
		Float originalValF = new Float (originalValue);//100000 
		upperLtWtFlt = upperLtWtFlt * originalValF.floatValue();
		lowerLimitWtFlt = lowerLimitWtFlt * originalValF.floatValue();
		System.out.println("upperLtWtFlt " +upperLtWtFlt);
		System.out.println("lowerLimitWtFlt " +lowerLimitWtFlt);
		//UpperLimit : 105000.0
		//LowerLimit : 95000
		
		String modifiedStr = ">= " +Math.min(lowerLimitWtFlt, upperLtWtFlt) +" & <= "+ Math.max(lowerLimitWtFlt, upperLtWtFlt);
		// min and max keep the bounds in order when the value is negative: "-200" with 5 gives
		// about -210 and -190, so the result reads ">= -210.0 & <= -190.0". They also keep the
		// order when a percentage above 100 makes the lower weight negative.
		System.out.println("modifiedStr " +modifiedStr);
		//modifiedStr : >= 95000.0 & <= 105000.0
		
		return modifiedStr;
	}
	
	/**
	 * updatedSP is the same object as sp, so the caller's params are changed in place as well as
	 * returned.
	 */
	protected SearchParams getUpdatedPercentageCriteria( PageRequest request, SearchParams sp) {
		sp.getParametricNameandValues();		
		SearchParams updatedSP = sp;
		
		// Parameter names are copied out of the enumeration first, then each one is looked up by
		// index.
		Vector vParamNms = new Vector();
		Enumeration allParamNms =  (request.getServletRequest().getParameterNames());
		while( allParamNms.hasMoreElements()) {
			vParamNms.addElement( allParamNms.nextElement() );
		}
		String name = null;		
		String value = null;
				
		for(int index = 0; index < vParamNms.size(); index++) {
			name  = (String) vParamNms.elementAt(index);		
			System.out.println("name in searchparams = "+name);
			// Any name containing "s_" anywhere qualifies, and its first two characters are
			// dropped to form the base name.
			int strtIdx = name.indexOf("s_");
			if( name != null && strtIdx >= 0 ) {
				value = request.getParameter(name);
				if(!value.equals(""))
				{	System.out.println("value = "+value);												
					// s_DESCRIPTION_NUM , per_DESCRIPTION_NUM
					String rmvStParam = name.substring(2);
					// With s_DESCRIPTION_NUM=100000 and per_DESCRIPTION_NUM=5, the entry
					// "per_DESCRIPTION_NUM" is removed and "DESCRIPTION_NUM" is added with ">=
					// 95000.0 & <= 105000.0". With no percentage, the value is left as it was.
					String percentageName = "per_" +rmvStParam;
					System.out.println("percentageName= "+percentageName);
					String percentageValue = request.getParameter( percentageName );
					System.out.println("percentageValue= "+percentageValue);
					if( percentageValue != null && (!percentageValue.equals("")) ) {											
						String rangeValues = getRangeValues( value, percentageValue);
						System.out.println("rangeValues= "+rangeValues);
						
						if(!value.equals(""))
						{// add name with out 's_'
							updatedSP.removeParametricSearchValue(percentageName);
							updatedSP.addParametricSearchValue(name.substring(2), rangeValues, null, null);	
							
						}
					}
				}
			}
		}
		
		return updatedSP;
	}
	
	/**
	 * The steps run in order, because each one works on what the previous one set up in srData:
	 * the search params, then the new result, then its search form.
	 */
	protected void handleOnSearchEvent( PageRequest request, boolean isFromEventHandler ) throws Exception {
		System.out.println("FindSimilarResultsEventHandler.handleOnSearchEvent");
		this.modelManager.setCurrentScreenID(2);			
		long currTimer = this.modelManager.startTimer("handleOnSearchEvent");
		this.modelManager.startTimer();

		SearchParams sp = srData.getSearchParams();
		
		// Loads the request's advanced-search values into the shared params before the search
		// objects and the new result are created.
		sp.getAdvSearchValues( request.getServletRequest(), true, false);
		System.out.println("In CSMExResultsEventHandler:HandleOnSearchEvent(), searchParams = " + sp );          		 	 			
		sp.setAdvancedSearch( isFromEventHandler );
		
		String currentClassName = request.getParameter("CURRENT_CLASS_NAME");
		System.out.println("In FindSimilarResultsEventHandler:HandleOnSearchEvent() got CURRENT_CLASS_NAME value : " + currentClassName );		
        
		// The class switch has to come before setSearchObjects and createNewItemResult, so the new
		// result is built for that class.
		if( currentClassName != null ) 
			setCurrentXDClass(currentClassName);

        // Each startTimer handle goes to the stopTimer call with the label that names the timed
        // step.
        long perfTimer = this.modelManager.startTimer();	        
        setSearchObjects("ON_SEARCH", true);
        this.modelManager.stopTimer(perfTimer, " ");

        setOnNewSearch(request, true);
		
        perfTimer = this.modelManager.startTimer();	        
        createNewItemResult();
        this.modelManager.stopTimer(perfTimer, "createNewItemResult");

		
		// The result is read back from srData after createNewItemResult has replaced it.
		ItemResult res = srData.getResult();
		
		if (isFromEventHandler && res != null) {
	    	//Also set Custom timeout for Parameter Search based on DiscoveryConstants
	    	int iTimeOut = DiscoveryConstants.PARAMETRIC_QUERY_TIME_OUT;   	
	    	// The parametric timeout is set only for searches coming from the event handler, and
	    	// only when the constant is zero or more.
	    	if(iTimeOut >= 0) {    	        
	            System.out.println("In FindSimilarResultsEventHandler:HandleOnSearchEvent() Setting Timeout for PARAMETRIC SEARCH as " + iTimeOut );
	            res.setTimeOutSeconds(iTimeOut);
	    	}
		}
		// Get the search form			
		SearchForm	sf = res.getSearchForm();		
		
		//---- this will set project option to sf.
		setSearchPattern(request, sf);
		
		// The project option is set on the form before the percentage rewrite and before the
		// criteria are applied, so both reach setSearchCriteria and getResultItems.
		SearchParams updatedSearchParams =  getUpdatedPercentageCriteria(request, sp );
					
		
		perfTimer = this.modelManager.startTimer();	        
		sf.setSearchCriteria( updatedSearchParams, modelManager.getUser());		
		System.out.println("In FindSimilarResultsEventHandler:HandleOnSearchEvent() - Calling getResultsItems inside try handleOnSearchEvent()");	
		try
		{
			res.getResultItems( SessionUtils.getI2Session(request.getServletRequest()), updatedSearchParams);                                       
		}		
		catch(Exception xde)
		{       			
	        String errMessage= xde.toString();
	        System.out.println("In FindSimilarResultsEventHandler:HandleOnSearchEvent() - XDException :" + errMessage);
	        xde.printStackTrace();
	        // A failed query is logged and goes on to the caller, which answers it as the page's
	        // exception.
	        throw xde;
		}
        this.modelManager.stopTimer(perfTimer, "setSearchCriteria and getResultItems");
        XDClass[] bottomClasses = null;            
        XDForm xdForm = sf.getXDForm();

        perfTimer = this.modelManager.startTimer();	        
        // Only when the form's query class is a bottom class is execGetBottomClasses called;
        // getBottomClassesCount runs either way.
        if( xdForm.getQueryXDClass().isBottomClass() ) {
        	res.execGetBottomClasses(false);
        }

		System.out.println("In FindSimilarResultsEventHandler:HandleOnSearchEvent() - Calling getBottomClassesCount");
		getBottomClassesCount(res);
        this.modelManager.stopTimer(perfTimer, "getBottomClassesCount");

     	bottomClasses = res.getBottomClasses();

		perfTimer = this.modelManager.startTimer();	        
       	// The bottom classes read back from the result feed the category list for the result
       	// form's XDForm.
       	setCategoryListMgr(null, res.getSearchForm().getXDForm(), bottomClasses);
        this.modelManager.stopTimer(perfTimer, "setCategoryListMgr");
		
		setOtherDisplayComponents( request, true, true );
		// The overall timer from the start of the method is stopped only after the display
		// components are set, so its time covers the whole search.
		this.modelManager.stopTimer(currTimer, "handleOnSearchEvent");		
	}

}
