/*
 * Builds and serves the model for an item-details tab that lists items related to the item shown
 * in the header component. On a "load" event, or a "noop" event with no saved model, doInitModel
 * picks a class alias and form alias from the header item's type, the "tabCode" request parameter
 * and the IS_ORG parameter. It then binds the item's object ID to the form's search criteria, runs
 * the query, and drops rows with no visible content or with a repeated organization code. The
 * result is stored as an SDMMSIInfoModel under the state ID. Other events return the saved model,
 * and setInternalItemSearchCriteria depends on the ModelManager that doInitModel has just stored.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMMSIInfo;

import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectUtil;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.common.DiscoverySystemConfig;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader.SDMItemDetailsHeaderModel;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.srm.ui.csm.module.misc.HrefUtility;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.srm.ui.csm.module.util.CESUserSettings;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class SDMMSIInfoEventHandler extends ExcaliburEventHandler
{
  
  // class descriptions
  private static final String SI   = "Supplier Item";
  private static final String MI   = "Manufacturer Item";
  private static final String II   = "Internal Item";
  
  /**
   * Component name used to fetch the header's model for the same state, which supplies the SDMItem
   * whose type and object IDs drive the form choice.
   */
  public final static String SDM_HEADER_COMPONENT = "SDMItemDetailsHeaderComponent";  
  
  /**
   * Reassigned from the session on every doInitModel and read by setInternalItemSearchCriteria,
   * which must therefore run after doInitModel has set it.
   */
  private ModelManager _modelManager = null;  
  /**
   *  Constructor 
   */
  public SDMMSIInfoEventHandler(ExcaliburComponent thisComp) 
  {
    super(thisComp);
  }

  /**
   * Handles all events "targeted" for this component
   */
  public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
    throws ExcaliburException 
  {    	
    // "noop" reuses the saved model and builds one only when none exists, "load" always rebuilds,
    // and any other event returns the saved model, which may be null.
    ExcaliburComponentModel m = null;
    
    if (DiscoveryConstants.DEBUG) {
      CommonFunc.debug("Inside SDMMSIInfoEventHandler.handleEvent curStateId="+curStateId+" event="+event);
    }
    
    // Any exception raised here, including one from getModel or doInitModel, is printed and
    // rethrown wrapped in an ExcaliburException.
    try
    {
      // Event is not targeted towards this handler: return the saved model.
      if (!eventTargetedForThisComponent(request)) {
        m = getModel(curStateId, request);
        return m;
      }
      
      if (event.equalsIgnoreCase("noop"))
      {       
        m = getModel(curStateId, request);
        if (m == null) {
          m = doInitModel(curStateId, request);
        }
      }
      else if (event.equalsIgnoreCase("load"))
      {
        m = doInitModel(curStateId, request);        
      }
      else {
        if (DiscoveryConstants.DEBUG) {
          CommonFunc.debug("returning saved model for curStateId="+curStateId);
        }
        m = getModel(curStateId, request);
      }      
    } catch (Exception e) {
      e.printStackTrace();
      throw new ExcaliburException(e, "eXcalibur: " +e.getMessage());
    }
    
    return m;
  }

  /**
   * Chooses a form through a three-level branch (item type, then tab code, then IS_ORG) and binds
   * the object ID in one of four ways. It runs the query, filters the rows, and stores the new
   * model before returning it.
   */
  public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception{
    String formAlias = null;
    String clsAlias  = null;

    String objectId = null;
    boolean isQualified = false;
    boolean isAccessory = false;
    boolean	isAlternate = false;
    // Stays empty except on the Alternates tab, where it names the helper-form property that
    // receives the object ID.
    String altItemPtrDBName = "";
    
    boolean isInternalItem = false;
    
    _modelManager = getModelManager(request);    
    XDConnection con = _modelManager.getConnection();

    // Read through the handler's parameter lookup, while setInternalItemSearchCriteria reads the
    // raw IS_ORG from the request and splits it on "|".
    String orgCode = ExcaliburUtil.getParameter(request, _handler, "IS_ORG");    
    
    // Relies on the header component having stored its model under the same state ID before this
    // tab initializes.
    SDMItem thisItem = ((SDMItemDetailsHeaderModel) ExcaliburUtil.getModel(curStateId,SDM_HEADER_COMPONENT,request)).getsdmitem();    

	//Find which base class the object belongs to and set class and form alias accordingly. 
	String baseClassName = getBaseClass(thisItem.getitemType());	
	String tabCode = request.getParameter("tabCode");

	// An item type other than "MI", "SI" or "II" leaves both aliases null, so no form can be
	// found.
	if(baseClassName != null) {

		// Example: type "MI", tabCode "SI", IS_ORG "Y" gives class CSM_CLASS_MI with form
		// CSM_MI_SUPPLIER, and any other IS_ORG gives CSM_MI_SI. Tab codes are compared without
		// regard to case.
		if(baseClassName.equals(MI)) {
			//Manufacturer Item
			clsAlias = "CSM_CLASS_MI";			
			objectId = thisItem.getmfrPartObjID();
			if(tabCode.equalsIgnoreCase("SI"))
			{
				if((orgCode != null) && (orgCode.equals("Y")))
				{
					formAlias = "CSM_MI_SUPPLIER";
				} else {
					formAlias = "CSM_MI_SI";			    	
				}
			} else if(tabCode.equalsIgnoreCase("II")) {
				formAlias = "CSM_MI_II";		
				isInternalItem = true;
			} else if(tabCode.equalsIgnoreCase("ALTERNATES")) {
				// The Alternates tab replaces the class alias and filters through the
				// alternate-item pointer rather than the object ID property.
				isAlternate = true;		
				clsAlias = "CSM_CLASS_MI_ALT";
				formAlias = "CSM_ITEM_MRA";
				altItemPtrDBName = "CDM_MFR_ITEM_PTR";
			}
		}else if(baseClassName.equals(SI)) {
			//Supplier Item			
			clsAlias = "CSM_CLASS_SI";			
			objectId = thisItem.getsuppPartObjID();
			if(tabCode.equalsIgnoreCase("MI"))
			{
				if((orgCode != null) && (orgCode.equals("Y")))
				{
					formAlias = "CSM_SI_MANUFACTURER";
				} else {
					formAlias = "CSM_SI_MI";			    	
				}
			} else if(tabCode.equalsIgnoreCase("II")) {
				formAlias = "CSM_SI_II";		
				isInternalItem = true;
			} else if(tabCode.equalsIgnoreCase("ACCESSORY")) {
				// Accessory rows are found by setting the supplier-item pointer on the helper
				// form, not by binding the object ID.
				isAccessory = true;
				clsAlias = "CSM_CLASS_ACC";
				formAlias = "CSM_ACCESSORY";
			} else if(tabCode.equalsIgnoreCase("ALTERNATES")) {
				isAlternate = true;		
				clsAlias = "CSM_CLASS_SI_ALT";
				formAlias = "CSM_ITEM_SRA";
				altItemPtrDBName = "CDM_SUPP_ITEM_PTR";
			}										
		} else if(baseClassName.equals(II)) {
			//Internal Item				
			if(tabCode.equalsIgnoreCase("MI"))
			{
				// IS_ORG "AM" or "AMI" list by the internal part's object ID under CSM_CLASS_II.
				// "QM" or any other value, including null, uses the IICO object ID with a
				// qualified class, so the ID goes to the qualifier pointer. Example: IS_ORG null
				// gives CSM_ITEM_II_QUALIFIED_MI.
				if((orgCode != null) && (orgCode.equals("AM")))
				{
					objectId = thisItem.getintPartObjID();
					clsAlias = "CSM_CLASS_II";
					formAlias = "CSM_II_MANUFACTURER_ALL";
				} else if((orgCode != null) && (orgCode.equals("AMI")))
				{
					objectId = thisItem.getintPartObjID();
					clsAlias = "CSM_CLASS_II";
					formAlias = "CSM_II_MI_ALL";
				}else if((orgCode != null) && (orgCode.equals("QM"))){
					isQualified = true;
					// Get Qualified form.
					objectId = thisItem.getIICOObjId();
					clsAlias = "CSM_II_QUALIFIED_MANUFACTURERS";
					formAlias = "CSM_EDIT_II_QUALIFIED_MO";
				} else {
					formAlias = "CSM_ITEM_II_QUALIFIED_MI";									        	    					        	    					        	    					        	    		
					clsAlias = "CSM_II_QUALIFIED_MI";
					isQualified = true;
					objectId = thisItem.getIICOObjId();
				}				 	    					      
			} else if(tabCode.equalsIgnoreCase("SI"))
			{
				// Mirrors the MI tab: "AS" and "ASI" use the internal part ID, while "QS" and the
				// default use the IICO ID as a qualifier.
				if((orgCode != null) && (orgCode.equals("AS")))
				{
					objectId = thisItem.getintPartObjID();
					clsAlias = "CSM_CLASS_II";
					formAlias = "CSM_II_SUPPLIER_ALL";
				} else if((orgCode != null) && (orgCode.equals("ASI")))
				{
					objectId = thisItem.getintPartObjID();
					clsAlias = "CSM_CLASS_II";
					formAlias = "CSM_II_SI_ALL";
				} else if((orgCode != null) && (orgCode.equals("QS"))){
					isQualified = true;
					// Get Qualified form.
					objectId = thisItem.getIICOObjId();
					clsAlias = "CSM_II_QUALIFIED_SUPPLIERS";
					formAlias = "CSM_EDIT_II_QUALIFIED_SO";
				} else {
					formAlias = "CSM_ITEM_II_QUALIFIED_SI";									        	    					        	    					        	    					        	    		
					clsAlias = "CSM_II_QUALIFIED_SI";
					isQualified = true;
					objectId = thisItem.getIICOObjId();
				}				 	    					      
			} else if(tabCode.equalsIgnoreCase("ALTERNATES")) {
				// Unlike the MI and SI alternates, internal-item alternates also set the object ID
				// here, from the internal part.
				isAlternate = true;		
				objectId = thisItem.getintPartObjID();
				clsAlias = "CSM_CLASS_II_ALT";
				formAlias = "CSM_ITEM_IRA";
				altItemPtrDBName = "CDM_INT_ITEM_PTR";
			}

		}//....internal item type	      	    	
	}//.......baseClassName

	// look up the form by its alias
	DiscoverySystemConfig config = _modelManager.getDiscoverySystemConfigurations();
	// When the configuration is missing or no form matches the aliases, xdForm is null and the
	// method ends in a DiscoveryException.
	XDForm xdForm = (config == null?null:config.getXDFormByAlias(formAlias, clsAlias, false, false, true));

	// without a part of the chosen class, the header item's own object: an object of another
	// class has none of the rows the tab lists
	if (objectId == null)
	  objectId = thisItem.getxditem().getObjectID();
	if (xdForm != null) {
	  
	  XDObject xdObj = null;
	  // figure out which objectId to set
	  if (objectId != null) {
		// Non-qualified tabs bind the ID in one of three ways: as an alternate pointer, as an
		// object ID after internal-item criteria are set, or as an object ID or accessory pointer.
		if (isQualified == false) {
			if(isAlternate) {
				// Only the string ID is written here, so xdObj stays null. The alternate type on
				// the main form takes IS_ORG only when it is non-empty.
				XDFormProperty altItemPtr = xdForm.getHelperXDForm().getXDFormPropertyByDBName(altItemPtrDBName);
				if(altItemPtr != null) {
					altItemPtr.setStringValue(objectId);
				}
				XDFormProperty type = xdForm.getXDFormPropertyByDBName("CDM_ALT_TYPE");
				if(orgCode != null && !orgCode.equalsIgnoreCase("")) {
					type.setStringValue(orgCode);					
				}
			} else if(isInternalItem) {
				// The search criteria go onto the helper form before the object is bound, so both
				// constrain the same query.
				System.out.println("SDMMSIInfoEventHandler, Internal Item Tab, calling setInternalItemSearchCriteria...");
				setInternalItemSearchCriteria(request, xdForm);				 				
				xdObj = con.getXDObject(objectId); 				
				// When the connection returns no object, the query runs without the object ID
				// bound.
				if(xdObj != null) {		
				  xdForm.setObjectIDProperty(xdObj); 
				}						
			} else {
			  xdObj = con.getXDObject(objectId);      
			  if(xdObj != null) {		
				if(isAccessory) {
				  // The pointer property is resolved on the helper form by identifier through
				  // HrefUtility and receives the fetched object rather than its ID string.
				  XDFormProperty partProp = HrefUtility.getXDFormPropByIdentifier(xdForm.getHelperXDForm(),
						  "CSM_PROP_SUPP_ITEM_PTR", _modelManager);
				  partProp.setPointerValue(xdObj);
				} else {  
				  xdForm.setObjectIDProperty(xdObj); 
				}  
			  }
			}    			    			
		} else {
		  // qualified items: filter by the qualifier pointer
			XDFormProperty qualifier = xdForm.getHelperXDForm().getXDFormPropertyByDBName("CDM_QUALIFIER_PTR");
			// If the helper form has no qualifier property, no qualifier filter is applied.
			if(qualifier != null) {
				qualifier.setStringValue(objectId);
			}
		}	 
	  }

	  XDItemSet set = xdForm.getXDItemSet();
	  // The batch size is capped at the shared maximum before the query runs.
	  set.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
	  set.executeQuery();
	  
	  //Remove blank rows which have no content to display.
	  XDFormProperty[] props = xdForm.getXDFormProperties();
	  XDItem item = null;
	  String content = "";
	  boolean removeRow;
	  // A row is kept when any property that is neither hidden nor hidden from display has a
	  // non-empty string. After a removal, row-- re-examines the same index. Example: with three
	  // rows where row 1 is blank, row 1 is removed and the former row 2 is checked next at index
	  // 1.
	  for (int row = 0; row < set.getNumberOfRows(); row++) {
		  System.out.println("ITEMDETAILSTAB:: Row # " + row);
		  removeRow = true;
		  item = set.getXDItem(row);
		  for (int i = 0; i < props.length; i++) {
			  if (!props[i].isHidden() && !props[i].isHiddenFromDisplay()) {
				  content = item.getStringValue(props[i]);
				  if (content != null && !content.equals("")) {
					  removeRow = false;
				  }
			  }
		  }	  	
		  if (removeRow) {
			  System.out.println("ITEMDETAILSTAB:: Row has no data to display, removing row...");
			  set.removeRow(row);
			  row--;
		  }
	  }

	  // Remove rows whose organization code is already listed
	  if (orgCode != null && (orgCode.equals("Y") || orgCode.equals("AM")
			  || orgCode.equals("QM")
			  || orgCode.equals("AS")
			  || orgCode.equals("QS"))){
		  // Deduplication runs only for IS_ORG "Y", "AM", "QM", "AS" or "QS", not for "AMI", "ASI"
		  // or null. The first row for each organization code is kept and later rows with that
		  // code are removed. A null code is a valid HashMap key, so rows without a code also
		  // collapse to one.
		  System.out.println("organization dropdown...");
		  HashMap<String,Object> orgNames = new HashMap<String,Object> ();
		  System.out.println("No. of rows in itemset = " + set.getNumberOfRows());
		  for (int i = 0; i < set.getNumberOfRows(); i++){
			  XDFormProperty orgCodeProp = HrefUtility.getXDFormPropByIdentifier(xdForm,
					  "CSM_PROP_ORG_CODE", _modelManager);
			  if (orgNames.containsKey(set.getXDItem(i).getStringValue(orgCodeProp))) {
				  System.out.println("Removing Duplicate row...");
				  // Decrementing i re-checks the index that the next row now occupies, and the
				  // bound is re-read on every pass.
				  set.removeRow(i);
				  i--;
			  } else {
				  orgNames.put(set.getXDItem(i).getStringValue(orgCodeProp), new Object());
			  }
		  }
		  System.out.println("No. of rows in itemset after removing duplicate records = " + set.getNumberOfRows());
	  }	  	  
	  
	  String page = ExcaliburUtil.getParameter(request, _handler, "page");
	  String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
	  // The model keeps the connection and the filtered item set, along with the page and
	  // invokerPage parameters.
	  ExcaliburComponentModel m = new SDMMSIInfoModel(con, set, curStateId, page, invokerPage);      
	  m.setState(curStateId);
	  
	  // Stored under this component's name and the state ID, which is where getModel looks first
	  // on later events.
	  ExcaliburUtil.setModel(curStateId,_handler.getComponentName(),request,m);
	  
	  return m;
	} else {
	  throw new DiscoveryException("Desired Form on Item classes is missing");
	}	
  } //...doInitModel   
  /**
   * Sets the approval status, current revision and domain search criteria
   * on the form from the IS_ORG parameter and the user settings.
   *      
   * @param _pageRequest
   * @param xdform
   * @throws ExcaliburException 
   * @throws XDException 
   * @throws DiscoveryException 
   */
  private void setInternalItemSearchCriteria(PageRequest _pageRequest, XDForm xdform) throws ExcaliburException, XDException, DiscoveryException{
	  XDConnection xdcon = _modelManager.getConnection();  
	  // IS_ORG is split at the first "|" into a revision option and a project. Example: "CPCR|P1"
	  // gives option "CPCR" and project "P1", while "APAR" gives option "APAR" and an empty
	  // project.
	  String paramString = _pageRequest.getParameter("IS_ORG"); 
	  int index = paramString.indexOf("|");
	  String prjRevOption = (index != -1) ? paramString.substring(0, index):paramString;
	  String currentProject = (index != -1)? paramString.substring(index + 1):"";
	  System.out.println("SDMMSIInfoEventHandler prjRevOption = " + prjRevOption);
	  System.out.println("SDMMSIInfoEventHandler currentProject = " + currentProject);
	  XDFormProperty approvalStatusProp = xdform.getHelperXDForm().getXDFormPropertyByDBName("SDM_APPROVAL_STATUS");
	  try {
		  // Builds a "|"-joined list of the pre-approved, approved and rejected state aliases
		  // whose access settings are "true" or "yes" in any case. Example: pre off, approved
		  // alias A, rejected alias R gives "A|R", and none enabled gives an empty string. Any
		  // exception is printed and skipped, so the remaining criteria are still set.
		  if(approvalStatusProp != null){
			  String aprState = "";
			  // Get the pre preference value
			  String accessSetting = CESUserSettings.getSettingValue(_pageRequest,"AccessPreApprovedState");
			  System.out.println("APPPR: Pre approval: " + accessSetting);
			  if ("true".equalsIgnoreCase(accessSetting) || "yes".equalsIgnoreCase(accessSetting))
			  {
				  // get the PRE Alias
				  aprState = CESUserSettings.getAliasValue(_pageRequest,"PreApprovedState");
				  System.out.println("in Pre: " + aprState);
			  }
			  // Get the approval preference value
			  accessSetting = CESUserSettings.getSettingValue(_pageRequest, "AccessApprovedState");
			  System.out.println("APPPR: approval: " + accessSetting);
			  if ("true".equalsIgnoreCase(accessSetting) || "yes".equalsIgnoreCase(accessSetting))
			  {
				  // Get APR Alias.
				  String apr = CESUserSettings.getAliasValue(_pageRequest,"ApprovedState");
				  System.out.println("APPPR aprState: " + apr);
				  if (!aprState.equals(""))
					  aprState += ("|" + apr);
				  else
					  aprState = apr;
				  System.out.println("in apr: " + aprState);
			  }
			  // Get the Reject preference value
			  accessSetting = CESUserSettings.getSettingValue(_pageRequest,"AccessRejectedState");
			  System.out.println("APPPR: rejected: " + accessSetting);
			  if ("true".equalsIgnoreCase(accessSetting) || "yes".equalsIgnoreCase(accessSetting))
			  {
				  // Get Rejected State Alias.
				  if (!aprState.equals(""))
					  aprState += ("|" + CESUserSettings.getAliasValue(_pageRequest,"RejectedState"));
				  else
					  aprState = CESUserSettings.getAliasValue(_pageRequest,"RejectedState");
				  System.out.println("in Reject: " + aprState);
			  }  
			  System.out.println("In SDMMSIInfoEventHandler: setting approval status to :: "+aprState);
			  approvalStatusProp.setStringValue(aprState);
		  }		
	  }catch (Exception e) {
		  e.printStackTrace();
	  }
	  // Both properties come from the helper form. A missing one is only logged, and each branch
	  // below checks for null before use.
	  XDFormProperty currRev = xdform.getHelperXDForm().getXDFormPropertyByDBName("ISCURRENTREVISION");
	  XDFormProperty domain = xdform.getHelperXDForm().getXDFormPropertyByDBName("SDM_DOMAIN_NAME");

	  if(currRev == null) System.out.println("ALERT! isCurrRevProp is NULL...");
	  if(domain == null) System.out.println("ALERT! domainProp is NULL...");

	  if ("CPCR".equals(prjRevOption))
	  {
		  System.out.println("CPCR");
		  // CPCR restricts to the current revision and, when a project is named, to its domains.
		  // It does nothing unless both properties exist.
		  if (currRev != null && domain != null)
		  {
			  currRev.setStringValue("YES");

			  if (currentProject != null && !"".equals(currentProject))
			  {				  
				  try 
				  {
					  PLMProjectUtil pu = new PLMProjectUtil();						
					  // Each approved domain is followed by "|", and then the domains describing
					  // projects for "ALL" are appended. Example: approved {D1, D2} plus "D0"
					  // gives "D1|D2|D0". A failure is printed and leaves the domain criterion
					  // unset.
					  String [] approvedDomains = pu.getDomainsApprovedForProject(xdcon, currentProject);
					  String domainSearchCriteria = "";
					  for(int i=0; i<approvedDomains.length ; i++){
						  domainSearchCriteria += approvedDomains[i] + "|";
					  }					  				 
					  domainSearchCriteria += pu.getDomainDescribingProjects(xdcon, new String []{"ALL"});
					  System.out.println("SDMMSIInfoEventHandler domainSearchCriteria :" + domainSearchCriteria);
					  if(domainSearchCriteria !=null){
						  domain.setStringValue(domainSearchCriteria);
					  } 				  
				  }
				  catch (Exception e) 
				  {
					  System.out.println(e.toString());
				  }				  				  
			  }

		  }
	  } 
	  else if ("CPAR".equals(prjRevOption))
	  {
		  // CPAR filters by domain only, for any revision, and only when a project is named.
		  System.out.println("CPAR"); 
		  if(domain != null && currentProject != null && !"".equals(currentProject)){					  

			  try {
				  PLMProjectUtil pu = new PLMProjectUtil();					
				  String [] approvedDomains = pu.getDomainsApprovedForProject(xdcon, currentProject);
				  String domainSearchCriteria = "";
				  for(int i=0; i<approvedDomains.length ; i++){
					  domainSearchCriteria += approvedDomains[i] + "|";
				  }					  				                 		                                         			   
				  domainSearchCriteria += pu.getDomainDescribingProjects(xdcon, new String []{"ALL"});
				  System.out.println("SDMResultsEventHandler domainSearchCriteria :" + domainSearchCriteria);
				  if(domainSearchCriteria != null){
					  domain.setStringValue(domainSearchCriteria);
				  }                 		                 		                 		           		                 		
			  }
			  catch (Exception e) 
			  {
				  System.out.println(e.toString());
			  }

		  }			

	  }
	  else if ("APCR".equals(prjRevOption))
	  {
		  // APCR restricts to the current revision with no domain filter.
		  System.out.println("APCR");
		  if (currRev != null)
		  {
			  currRev.setStringValue("YES");
		  }
	  }
	  else if ("APAR".equals(prjRevOption))
	  {
		  // APAR sets neither criterion, and an option matching no branch likewise leaves both
		  // untouched.
		  System.out.println("APAR");
	  }     
  }
  /**
   * @param curStateId
   * @param request
   * @exception ExcaliburException
   */
  private SDMMSIInfoModel getModel(String curStateId, PageRequest request) throws ExcaliburException, XDException 
  {
    // The state-specific model is tried first, then a lookup by component name alone. The result
    // is null when neither has one.
    SDMMSIInfoModel model = (SDMMSIInfoModel) ExcaliburUtil.getModel(curStateId, _handler.getComponentName(), request);
    
    if (model == null) {
      // fallback: look up the model without a state
      model = (SDMMSIInfoModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
      if (DiscoveryConstants.DEBUG)
        CommonFunc.debug("Could not get SDMMSIInfoModel for state="+curStateId);
      if (model != null && DiscoveryConstants.DEBUG)
    	CommonFunc.debug("Retrieved SDMMSIInfoModel from the session");
    }
   
    return model;
  }

  /**
   * @param request is the PageRequest object
   */
  private ModelManager getModelManager(PageRequest request){
	// A failure to get the manager is printed and yields null, which doInitModel uses right away.
	HttpServletRequest _servletRequest = request.getServletRequest();
  	ModelManager aManager = null;
  	try {
  	  aManager = SessionUtils.getModelManager(_servletRequest);
  	} catch (Exception ex) {
  	 	ex.printStackTrace();
  	}
  	return aManager;
  }
  public boolean handlRedirectEvents(String event,String curStateId,PageRequest request)
  throws Exception
  {
    // Always returns false, so no event makes this handler redirect.
    return false;
  }

  private String getBaseClass(String itemType) {
    // Matching is exact and case-sensitive, so a type such as "mi" yields null.
    if(itemType.equals("MI"))
      return MI;
    if(itemType.equals("SI"))
      return SI;
    if(itemType.equals("II"))
      return II;
    return null;
  }  
}
