/*
 * Builds the WebDriver XML for the CSM EX search results page on top of CSMExResultsXMLData. toXML
 * answers the getformproperties event by choosing the active search form and writing its
 * displayable properties, and passes every other event to the superclass. For each result row,
 * addRow gathers row attributes (selection, notes and attachments, matching search configuration,
 * edit and error state) and the item and company object IDs that updateItemObjID and
 * updateCompanyObjId read through getPointerValue, then writes the Row element and its columns.
 * The request, handler, results model and model manager come from inherited fields and are shared
 * by every method here.
 */
package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.srm.ui.csm.common.Configuration;
import com.i2.srm.ui.csm.common.ConstantsFactory;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.common.DiscoverySystemConfig;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Declares no fields of its own, so every piece of state read below (request, handler, model,
 * model manager, config data) is inherited from CSMExResultsXMLData.
 */
public class SDMResultsXMLData extends CSMExResultsXMLData {

    /**
     * Constructor for the SDMResultsXMLData
     *
     * @param _xmlData - the xml data object
     * @param _model - represents the Results Model object
     * @param formId - form id passed on to the superclass
     * @param compId - UI component configuration reference Id
     * @param request - incoming HTTP request
     */
    public SDMResultsXMLData(XMLData _xmlData, ResultsModel _model, String formId, ResultsComponent compId, PageRequest request) throws XDException, Exception {

        super(_xmlData, _model, formId, compId, request);
        
    }

	public void toXML(XMLData _xmlData) throws Exception {
		// Only the "getformproperties" event is handled here; every other event, or none, falls
		// through to the superclass rendering.
		if ("getformproperties".equalsIgnoreCase(ExcaliburUtil.getParameter(_request, _handler, "EVENT"))) {
			System.out.println("\n ***** In SDMResultsXMLData, toXML(), event = getformproperties");
			String configName = ExcaliburUtil.getParameter(_request, _handler, "SEL_CONFIG");
			System.out.println(" ***** configName = " + configName);
			
			ModelManager modelManager = SessionUtils.getModelManager(_request.getServletRequest());
			XDForm form = null;
			// Outside the ITEM environment the form comes from the find page's search preference
			// through CSMExSearchHelper. In the ITEM environment the form of the stored search is
			// used directly.
			if(!ExcaliburUtil.getParameter(_request, _handler, "ENVIRONMENT").equalsIgnoreCase("ITEM")) 
			{
				SearchPreference searchPref = (modelManager.getSearchResultsData()).getFindPageSearchPref();
				boolean isAdvanced = searchPref.getIsAdvanced();
				System.out.println(" ***** isAdvanced = " + isAdvanced);
				System.out.println(" ***** getAdvFormId = " + searchPref.getAdvFormId());
				System.out.println(" ***** getSelectedConfigName = " + searchPref.getSelectedConfigName());
				System.out.println(" ***** getSimpleFormId = " + searchPref.getSimpleFormId());
				System.out.println(" ***** getSelectedSmartConfigName = " + searchPref.getSelectedSmartConfigName());
				form = ((CSMExSearchHelper.getXDForm(modelManager, _request, searchPref)));
				System.out.println("***** form = " + form.getLabel());
				
			}
			else
				form = modelManager.getSearchResultsData().getSearchForm().getXDForm();
			System.out.println(" ***** form = " + form.getLabel());
			// Only properties that pass getDisplayedProperties reach toXDFormXML, so hidden
			// properties and pointer properties that have primary keys are left out of the
			// properties XML.
			Vector formPropertys = getDisplayedProperties(form);	
			toXDFormXML(_xmlData, form, formPropertys);
			
		} else {
			super.toXML(_xmlData);
		}
	}
	
	
	/**
	 * Returns the properties that should be displayed 
	 * @param form - the form
	 * @return - the properties that should be displayed  
	 * @throws XDException
	 */
	public Vector getDisplayedProperties(XDForm form)
		throws XDException {

		// Subordinate properties are expanded only when the model displays subordinates. The
		// returned Vector keeps the kept properties in the order the form expands them.
		XDFormProperty[] formProperties = form.getExpandedXDFormProperties(true, _model.isDisplaySubordinates());
		Vector displayedProperties = new Vector();
		for (int i = 0; i < formProperties.length; i++) {
			XDFormProperty prop = formProperties[i];

			// do not display pointer and pointed objects just display the primaryKey
			if (!(prop.isPointer()) || (prop.getPrimaryKeys() == null)) {

				// do not display if property is hidden
				if (!(prop.isHiddenFromDisplay()) && !(prop.isHidden())) {

					// a pointed primary key is not displayed if its top pointer property is hidden
					if (prop.isPointedPrimaryKey()) {
						XDFormProperty topLevelProp = (XDFormProperty) prop.getTopPointerXDProperty();
						// && binds tighter than ||, so the key is kept when there is no top
						// pointer, or when that pointer is neither hidden from display nor hidden.
						// For example, a visible key under a hidden pointer is dropped.
						if ((topLevelProp == null) || !(topLevelProp.isHiddenFromDisplay()) && !(topLevelProp.isHidden())) {
							displayedProperties.addElement(prop);
						}
					} else {
						displayedProperties.addElement(prop);
					}
				}
			}
		}

		return displayedProperties;
	}
	
    
	
	/**
	 * Method: addRow
	 * Purpose:
	 *  Override and subclass the Results addRow method to support building the XML needed to render the results
	 *  needed for the CSM EX interface. This method will build the <Row> element as defined in the
	 *  WebDriver API
	 * Parameters
	 * XMLData outputxmlData - carries the xml data
	 * XDItemSet results - reference to the WS API DM DataModel data object
	 * Hashtable linkParams - used to carry the param data
	 * Vector columns - carries the properties displayed as columns of this row
	 * int row - identifies the row in the model
	 * boolean isExcelExport - indicates if this is for an Excel Export
	 * Outputs:
	 *  ---
	 */
	public void addRow(com.i2.webdriver.rwadmin.pages.XMLData outputxmlData, XDItemSet results, Hashtable linkParams, Vector columns, int row, boolean isExcelExport) throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(_request, "Start CSMResultsXMLData->addRow()", 5);
		// The start time is taken before any work, so the debug line at the end reports the time
		// for the whole row build.
		long elapsedTimeStart = System.currentTimeMillis();

		Hashtable attribs = new Hashtable();
		// The row index must be valid for the item set. The same XDObject is fetched again below
		// for its notes and attachments.
		String objID = results.getXDObject(row).getObjectID();

		int numNotes = 0;
        int numAtts = 0;
        // Notes and attachments are counted only for rows that have an object ID and are outside a
        // rootless class hierarchy. Otherwise both stay 0, so hasNotes is omitted and
        // hasAttachments is written as "0".
        if (objID != null && !isInRootlessClassHierarchy(results))
        {
            numNotes = results.getXDObject(row).getNumberOfNotes();
            numAtts = results.getXDObject(row).getNumberOfAttachments();
        }
               
        if (objID != null)
            attribs.put("obj_id", objID);
        
		attribs.put("row_id", row + "");
		
		// indicate the row is selected
		String pageKey = _model.getCurrentPageNumber() + "_" + row;
		if (_model.getSelectedRowIdsAndItems().containsKey(pageKey)) {
				attribs.put("selected", "true");
		}
		
		
		if (numNotes > 0)
			attribs.put("hasNotes", "true");
		attribs.put("hasAttachments", numAtts + "");
		
		// put the actual name and display name of the matching config into the row
		DiscoverySystemConfig discoveryConfig = modelManager.getDiscoverySystemConfigurations();
		// The find page's search preference decides which configuration list the result form's
		// label is matched against.
		SearchPreference pref = (modelManager.getSearchResultsData()).getFindPageSearchPref();
		ArrayList confVec;
		System.out.println("IS ADV  "+pref.getIsAdvanced());
		String formLabel = results.getXDForm().getLabel();
		// Advanced searches match against the advanced configurations, and all other searches
		// match against the smart configurations.
		if(pref.getIsAdvanced())
			confVec = discoveryConfig.getAdvanceConfigs();
		else
			confVec = discoveryConfig.getSmartConfigs();
		System.out.println("configVector  "+confVec);
		boolean isNotFound =true;
		// The first configuration whose name equals the form label supplies both names. When none
		// matches, the label itself is used as both the actual and the display name.
		for(int i=0; i < confVec.size(); i++)
		{
			Configuration config = (Configuration)confVec.get(i);
			String confName = config.getConfigName();
			String label = config.getConfigLabel();
			if(confName.equals(formLabel))
			{
				attribs.put("configActualName", confName);
				attribs.put("configDispName", label);
				System.out.println("getConfigName "+confName+" getConfigLabel "+label);
				isNotFound =false;
				break;
			}
				
		}	
		
		if(isNotFound)
		{
			attribs.put("configActualName", formLabel);
			attribs.put("configDispName",formLabel);
		}
			
		//set property into the row for manu item, supp item and internal item
		updateItemObjID(results, row, attribs);
		updateCompanyObjId(results, row, attribs);
		
		Hashtable editedItems = _model.getEditedItems();
		Integer ind = new Integer(row);
		// Edited rows are keyed by the boxed row index. INSERT, MODIFY and NOOP mark the row for
		// edit, DELETE marks it for delete, and any other operation leaves both flags false.
		// Unedited rows also get both flags as false, so every row carries the two flags.
		if (editedItems.containsKey(ind)) {
			attribs.put("edited", "true");
			XDEditOperationENC operationENC = (XDEditOperationENC)editedItems.get(ind);
			String editOperation = operationENC.toString();
						
			attribs.put("editoperation", editOperation);
			if(operationENC == XDEditOperationENC.INSERT || operationENC == XDEditOperationENC.MODIFY || operationENC == XDEditOperationENC.NOOP )
				attribs.put("markedforedit", "true");
			else
				attribs.put("markedforedit", "false");
			if(operationENC == XDEditOperationENC.DELETE )
				attribs.put("markedfordelete", "true");
			else
				attribs.put("markedfordelete", "false");
		}
		else
		{
			attribs.put("markedforedit", "false");
			attribs.put("markedfordelete", "false");
		}
		
		//get error row and indicate to the client to set the flag onto this row
		String errRow = _model.getErrorRowIndex();
		XDEditStatusENC editStatus = results.getEditStatus(row);
		// Row alerts and row errors are keyed by the row index written as a string.
		String rowAlert = _model.getRowAlert(row+"");
		
		// A failed edit takes precedence: its exception message, localized to the connection's
		// locale, becomes errmsg and any row alert is ignored. Otherwise an alert becomes errmsg
		// and is flagged as iserror or isalert, depending on getHasRowError.
		if (editStatus == XDEditStatusENC.FAILED) 
		{
			attribs.put("iserror", "true");
			attribs.put("errmsg", results.getEditXDException(row).getLocalizedMessage(_model.getXDConnection().getXDLocaleInfo().getLocale()));
		}
		//for alert messages
		else if(rowAlert!=null)
		{
			if(_model.getHasRowError(row+""))
				attribs.put("iserror", "true");
			else
				attribs.put("isalert", "true");
			attribs.put("errmsg", rowAlert);
				
		}
		
		// The model's single error row index sets iserror on its own, whatever the edit status or
		// alert. It is parsed as an integer and compared with this row.
		if (errRow != null && (Integer.parseInt(errRow) == row))
			attribs.put("iserror", "true");
		
		Vector fixedCols = _model.getFixedColumns();
			
		// Every row attribute must be in attribs before this start tag, because the Row element is
		// opened with them and only column content follows.
		outputxmlData.addStartTag("Row", attribs);
		HttpServletRequest httpReq = _request.getServletRequest();
		// A User-Agent stored in the session is preferred over the request header.
		String userAgent = (String) httpReq.getSession().getAttribute("User-Agent");
		if (userAgent == null)
			userAgent = httpReq.getHeader("User-Agent");

		for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
			XDFormProperty column = (XDFormProperty) columns.elementAt(columnIndex);
			// Excel exports write every column, fixed or not.
			if (isExcelExport) {
				addColumn(outputxmlData, results, column, row);
			} else if (userAgent == null || userAgent.indexOf("MSIE") == -1 || !_configData.enableFreezeColumns() || !fixedCols.contains(column.getUniqueIdentificationString())) {
				addColumn(outputxmlData, results, column, row);
			}
		}

		outputxmlData.addEndTag("Row");
		
		long elapsedTimeEnd = System.currentTimeMillis();
		long elapsedTime = elapsedTimeEnd - elapsedTimeStart;
		if (Output.Debug)
			Output.writeWithSessionId(_request, "End CSMResultsXMLData->addRow(): Total Time: " + elapsedTime + " milliseconds", 5);
	}

	//needs to get the pointer-ptr_obj_id for saving purpose at client
	//for manu item, supp item and internal item, we need ptr_obj_id link with the property= CSM_PROP_ITEM_ID
	protected void updateItemObjID(XDItemSet results, int row, Hashtable attribs) {
		XDFormProperty[] itemIDProps = null;
		try {
			// Properties tagged CSM_PROP_ITEM_ID are looked up for the result form through the
			// href collection on every call, which means once per row.
			itemIDProps =
				(SessionUtils.getModelManager(_request.getServletRequest())).getHrefCollection().getXDFormProperties(results.getXDForm(), "CSM_PROP_ITEM_ID");
			if (itemIDProps == null) 
			{
				// The missing-tag message is written only for row 0, so it appears once per result
				// set rather than once per row.
				if(row==0)
					Output.write("SDMResultsXMLData updateItemObjID CSM_PROP_ITEM_ID is null");	
				return;
			}
			String manufacturerItemClsDbName= ConstantsFactory.getConsts("MANUFACTURER_ITEM_CLS_DBNAME");
			String supplierItemClsDbName= ConstantsFactory.getConsts("SUPPLIER_ITEM_CLS_DBNAME");
			String internalItemClsDbName= ConstantsFactory.getConsts("INTERNAL_ITEM_CLS_DBNAME");
		 
		    XDItem item = results.getXDItem(row);
			// Each property's base class picks which of the three item attributes it fills. A
			// property matching none of them is ignored, a later property with the same base class
			// overwrites an earlier value, and a null pointer value leaves the attribute out.
			for(int i=0; i<itemIDProps.length; i++)
			{
			    String baseClassDbName  = itemIDProps[i].getBaseXDClass().getDBName();
				if(row==0)
					Output.write("SDMResultsXMLData updateItemObjID baseclass dbname="+baseClassDbName);
				if(baseClassDbName.equals(manufacturerItemClsDbName)){
					String itemObjID = getPointerValue(item, itemIDProps[i]);
					if(itemObjID != null)						
						attribs.put("manufacturerItemObjID", itemObjID);
				}
				else if(baseClassDbName.equals(supplierItemClsDbName)){
					String itemObjID = getPointerValue(item, itemIDProps[i]);
					if(itemObjID != null)					
						attribs.put("supplierItemObjID", itemObjID);	
				}
				else if(baseClassDbName.equals(internalItemClsDbName)){
					String itemObjID = getPointerValue(item, itemIDProps[i]);
					if(itemObjID != null)					
						attribs.put("internalItemObjID", itemObjID);
				}
			}					
		} catch (DiscoveryException de) {
			Output.write(de);
		} catch (com.i2.explore.xdapi.XDException de) {
			Output.write(de);
		} catch (Exception e) {
			Output.write(e);
		}
	 
 }
	
	protected void addImageDisplayData(Hashtable attribs) throws Exception {
		// Known content types map to the codes MI, SI and II. Any other content type is stored
		// unchanged as ItemType before the superclass adds its own image data.
		if(DiscoveryConstants.MANU_ITEM_WITH_SPEC.equals( modelManager.getContentType()))
			 attribs.put("ItemType", "MI");
		else if(DiscoveryConstants.SUPP_ITEM_WITH_SPEC.equals( modelManager.getContentType()))
			 attribs.put("ItemType", "SI");
		else if(DiscoveryConstants.INT_ITEM_WITH_SPEC.equals( modelManager.getContentType()))
			 attribs.put("ItemType", "II");	
		else
			 attribs.put("ItemType", modelManager.getContentType());
		
		super.addImageDisplayData(attribs);
		
	}
	
	// get Manufacturer Id, Supplier Id and Consumer Id
    protected void updateCompanyObjId(XDItemSet results, int row, Hashtable attribs) throws XDException {
            
            // get XDForm bean
            XDForm xdForm = results.getXDForm();
            // get XDItem bean
            XDItem item = results.getXDItem(row);
            XDFormProperty[] orgNames = null;
             
            try {            
                // A failed lookup is logged and leaves orgNames null, which makes the method
                // return below.
                orgNames = (SessionUtils.getModelManager(_request.getServletRequest())).getHrefCollection().getXDFormProperties(xdForm, "CSM_PROP_ORG_NAME");
                
            } catch (DiscoveryException de) {
                Output.write(de);
            } catch (com.i2.explore.xdapi.XDException de) {
                Output.write(de);
            } catch (Exception e) {
                Output.write(e);  
            }
            // Returning here also skips the qualified organization pointer pass further down, so
            // such forms get no company IDs at all.
            if (orgNames == null || orgNames.length == 0 ) {
                return;
            }
            for(int i=0; i<orgNames.length; i++)
            {              
                // Properties without a relation path are skipped.
                XDRelationPath assoPath = orgNames[i].getXDRelationPath();
                if (assoPath == null)
                    continue;
                
                // Check the attribute in ASSO_PATH 
                 XDRelationNode[] allNodes = assoPath.getAllNodes();
                 String terminalClassLabel = assoPath.getTerminalXDRelationNode().getXDClass().getName();
                 // The class of the node just before the terminal one, allNodes[length-2], decides
                 // the role by comparison with three relation-class DB names. For example, in a
                 // path A, B, Org, the class of B is used. Single-node paths only log the terminal
                 // class.
                 if(allNodes.length > 1){                    
                     Output.write("terminalClassLabel node -2:"+allNodes[allNodes.length-2].getXDClass().getName());
                     Output.write("terminalClassLabel node -2:"+allNodes[allNodes.length-2].getXDClass().getDBName());
                     String relatedClassCSMDbName = allNodes[allNodes.length-2].getXDClass().getDBName();
                     String miToMoDbName = ConstantsFactory.getConsts("MITOMODBNAME");
                     String siToSoDbName = ConstantsFactory.getConsts("SITOSODBNAME");
                     String iiToCoDbName = ConstantsFactory.getConsts("IITOCODBNAME");
                     
                                                                       
                     //return ptr_obj_id                    
                     if(relatedClassCSMDbName.equals(miToMoDbName)){
                         //manufacturer 
                         String manuID = getPointerValue(item, orgNames[i]);                         
                         if(manuID != null)                                                 
                             attribs.put("manufacturerObjID", manuID);
                         
                         Output.write("SDMResultsXMLData: manufacturerObjID:"+manuID);                                                  
                         
                     }
                     else if(relatedClassCSMDbName.equals(siToSoDbName)){
                         //supplier
                         String supplierID = getPointerValue(item, orgNames[i]);
                         if(supplierID != null)                                                 
                             attribs.put("supplierObjID", supplierID);
                         
                         Output.write("SDMResultsXMLData: supplierObjID:"+supplierID);
                         
                     }
                         
                    else if(relatedClassCSMDbName.equals(iiToCoDbName)){
                         //consumer
                         String consumerID = getPointerValue(item, orgNames[i]);
                         if(consumerID != null)                                                 
                             attribs.put("consumerObjID", consumerID);
                         
                         Output.write("SDMResultsXMLData: consumerObjID:"+consumerID);						
					}
                     Output.write("terminalClassLabel:"+terminalClassLabel);
                 } 
                
                 Output.write("terminalClassLabel:"+terminalClassLabel);                  
                
            }
            
            //for the qualified organization pointer, the owning class tells manufacturer or supplier
            XDFormProperty[] props = xdForm.getXDFormProperties();
            for(int i=0; i<props.length; i++)
            {
                String TargetPropertyName = "CDM_QUALIFIED_ORG_PTR";
                if(props[i].getDBName().equals(TargetPropertyName)){                                                                   
                    // A row with no qualified organization pointer value gets no organization ID.
                    XDObject orgObj = item.getPointerValue(props[i]);
                    // A row whose qualified organization pointer is empty gets a null orgID and so
                    // no organization attribute.
                    String orgID = orgObj != null ? orgObj.getObjectID() : null;
                    //check owning class
                    String manuClassId  =  "CDM_QML3";
                    String suppClassId =    "CDM_QSL3";
                    // The owning class DB name decides whether the ID is a manufacturer's or a
                    // supplier's. A pointer owned by any other class adds no attribute.
                    if(props[i].getOwningXDClass().getDBName().equals(manuClassId)){
                        if(orgID != null)                                                 
                            attribs.put("manufacturerObjID", orgID);
                        
                        Output.write("SDMResultsXMLData: manufacturerObjID:"+orgID);
                        
                    }
                    if(props[i].getOwningXDClass().getDBName().equals(suppClassId)){
                    	
                        if(orgID != null)                                                 
                            attribs.put("supplierObjID", orgID);
                        
                        Output.write("SDMResultsXMLData: supplierObjID:"+orgID);									
					}
                }
            }
            
        }
      
    
	/**
	 * Only flags PLM attributes: when the column's owning class is the PLM item class,
	 * isplmattribute=true is added to linkParams, and nothing else is built here.
	 */
	protected void doBuildHyperLinkData(XMLData _xmlData, XDItemSet _results, XDFormProperty column, int _row, Hashtable linkParams) throws Exception {

		String plmItemClsDbName= ConstantsFactory.getConsts("PLM_ITEM_CLS_DBNAME");			
		if (column.getOwningXDClass().getDBName().equals(plmItemClsDbName))
			linkParams.put("isplmattribute", "true");
	}
	
	//get the obj id from pointer
	protected String getPointerValue(XDItem item, XDFormProperty property ) throws XDException{
		String objID = null;
		// A pointed primary key is resolved through its own pointer property on the item, and the
		// pointed object's ID is returned. The result is null when the pointer is empty or reading
		// it fails, and the failure is logged.
		if (property != null && property.isPointedPrimaryKey()) {
				try {
					XDObject obj= item.getPointerValue((XDFormProperty)property.getPointerXDProperty());
					if(obj!=null)
						objID = obj.getObjectID();
				} catch (Exception firstE) {
					Output.write("In CSMExResultsXMLData.doBuildHyperLinkData() - EXCEPTION while building the PTROBJID key..."+firstE.getLocalizedMessage());
				}
		
		} else if (property.isCrossClass()) {
			XDRelationPath relPath = property.getXDRelationPath();
			if (relPath != null) {
				XDFormProperty prop = item.getXDForm().getRelatedObjectPointer(relPath);
				if (prop != null) {
					XDObject obj = item.getPointerValue(prop);
					if (obj != null)
						objID = obj.getObjectID();
				}
			}
		}
		// A null result means no object was found, and the callers above then leave the attribute
		// out.
		return objID;
	}
}
