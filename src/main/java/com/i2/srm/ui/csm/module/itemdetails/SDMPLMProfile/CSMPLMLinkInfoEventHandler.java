/*
 * Handles three UI events for a component that links an item to PLM data: it either builds a map
 * of PLM search criteria from the current item or loads attribute-mapping lists into the model.
 * handleEvent dispatches by event name. buildPLMCriteria resolves a class name from the cached
 * mapping, runs the link query through doInitializeModel, picks the row for the requested domain
 * type, and then re-queries the PLM System Identification class to translate CES attribute values
 * into PLM criteria. getPLMAttributes reuses the stored model, or creates one, and attaches the
 * mapping list for a domain type and object type. Models are shared between calls through
 * ExcaliburUtil.setModel/getModel under the state id and component name. The mapping tables are
 * cached in two HTTP session attributes, one holding only primary-key rows and one holding all
 * rows.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDValue;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class CSMPLMLinkInfoEventHandler extends ExcaliburEventHandler {

	public CSMPLMLinkInfoEventHandler(ExcaliburComponent handler) {
		super(handler);
	}

	/**
	 * Event names are compared ignoring case, and an unrecognised name returns a null model. Any
	 * exception, including one caused by a null event name, has its stack trace printed and is
	 * rethrown wrapped in an ExcaliburException.
	 */
	@Override
	public ExcaliburComponentModel handleEvent(String eventName,
			String curStateId, PageRequest request) throws ExcaliburException {
		ExcaliburComponentModel model = null;

		if (DiscoveryConstants.DEBUG) {
			CommonFunc.debug("Inside CSMPLMLinkInfoEventHandler.handleEvent curStateId=" + curStateId + " event=" + eventName);
		}

		try {
			if (eventName.equalsIgnoreCase("loadPLMCESCriteria")) {
				model = buildPLMCriteria(curStateId, request);

			} else if (eventName.equalsIgnoreCase("loadPlmCesPKAttributes")) {
				// Passing true makes the lookup use the primary-key-only mapping cache instead of
				// the full one.
				model = getPLMAttributes(curStateId, request, true);
				
			} else if (eventName.equalsIgnoreCase("loadPLMCESAttributes")) {
				model = getPLMAttributes(curStateId, request, false);
			}
			return model;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * Creates a model with no link item set and registers it under this state and component, so
	 * later getModel calls for the same state find it.
	 */
	@Override
	// init the CSMPLMLinkInfoModel
	public ExcaliburComponentModel doInitModel(String state, PageRequest request) throws Exception {
		String page = ExcaliburUtil.getParameter(request, _handler, "page");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler,
				"invokerPage");

		// Get the saved XDConnection and use it to create the model
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		CSMPLMLinkInfoModel mdl = new CSMPLMLinkInfoModel(
				conn, null, state, page, invokerPage);
		mdl.setState(state);
		ExcaliburUtil.setModel(state, _handler.getComponentName(),
				request, mdl);
		return mdl;
	}

	/**
	 *
	 * creates the model for the innercomponent
	 */
	public ExcaliburComponentModel doInitializeModel(String state,
			PageRequest request, String className, String objectType) throws Exception {
		// Get the saved XDConnection and use it to create the model
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		XDForm linkForm = null;
		XDItemSet linkItem = null;
		// OBJ_ID holds the id of the object being linked; it is used either as the object id or as
		// the SDM_ITEM_PTR criterion, depending on the object type.
		String plmObjectID = ExcaliburUtil.getParameter(request,
				_handler, "OBJ_ID");

		String plmDomainDesc = null;
		// first step to retrieve the object
		String linkClsName = className;

		// className comes from getSystemIdClsName, which returns null when the mapping has no
		// "CES" plus object type entry, so this error also covers an unknown or missing object
		// type.
		if (linkClsName == null) {
			throw new Exception(
					"ClassName not found for the domainType in \"PLM System Identification\" class");
		} else {
			XDClass linkClass = conn.getXDClassByDBName(linkClsName);
			if (linkClass == null) {
				throw new Exception(
						"ClassName " + linkClsName + " specified in the \"PLM System Identification\" class not found");
			}
			// Criteria must be set on this default form before getXDItemSet is called below,
			// because the item set is built from the form's current property values.
			linkForm = linkClass.getDefaultXDForm();
			plmDomainDesc = ExcaliburUtil.getParameter(request, _handler, "SDM_PLM_DOMAIN");
			// The result of this call is discarded.
			ExcaliburUtil.getParameter(request, _handler, "SDM_PLM_DOMAIN_TYPE");
		}

		// DOCUMENT objects are fetched directly by object id; every other type is filtered on the
		// SDM_ITEM_PTR and SDM_PLM_DOMAIN properties instead.
		if ("DOCUMENT".equals(objectType)) {
			// set the objectID property in XDForm to retrieve the link object
			linkForm.setObjectIDProperty(plmObjectID);
		}
		else {
			// set the SDM_ITEM_PTR property in XDForm to actual PLM Object Id and domain
			XDFormProperty plmObjectProp = linkForm
					.getXDFormPropertyByDBName("SDM_ITEM_PTR");
			
			if (plmObjectProp != null) {
				Output.write("inside prop name: " + plmObjectProp.getDBName());
				plmObjectProp.setStringValue(plmObjectID);
			}

			plmObjectProp = linkForm.getXDFormPropertyByDBName("SDM_PLM_DOMAIN");
			if (plmObjectProp != null) {
				Output.write("inside prop name: " + plmObjectProp.getDBName());
				if (plmDomainDesc != null) {
					// The domain value is set wrapped in double quotes, so a domain ABC is set as
					// the string "ABC" including the quote characters.
					plmObjectProp.setStringValue("\"" + plmDomainDesc + "\"");
				}
			}
		}

		// create the XDItemSet for the linkForm
		linkItem = linkForm.getXDItemSet();
		// The batch size is set before executeQuery so that the query fetches rows in batches of
		// MAX_BATCH_SIZE.
		linkItem.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
		linkItem.executeQuery();
		
		Output.write("inside CSMPLMLinkInfoEventHandler doInitializeModel getNumberOfRows:" + linkItem.getNumberOfRows());

		ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler,
				"invokerPage");
		String page = ExcaliburUtil.getParameter(request, _handler, "page");

		// create the model
		ExcaliburComponentModel mdl = new CSMPLMLinkInfoModel(conn, linkItem, state, page, invokerPage);
		// Storing the model here replaces any model that doInitModel registered for the same
		// state, so later events see the queried link item.
		mdl.setState(state);
		ExcaliburUtil.setModel(state, _handler.getComponentName(), request, mdl);

		return mdl;
	}

	/**
	 * Method to retrieve the CSMPLMLinkInfoModel from the PageRequest
	 */
	private CSMPLMLinkInfoModel getModel(String state, PageRequest request)
			throws ExcaliburException, XDException {

		// getting the model
		CSMPLMLinkInfoModel mdl = (CSMPLMLinkInfoModel) ExcaliburUtil
				.getModel(state, _handler.getComponentName(), request);

		// When no model is stored for this state, it falls back to the component-level lookup that
		// takes no state id.
		if (mdl == null) {
			// try to get from the session
			mdl = (CSMPLMLinkInfoModel) ExcaliburUtil.getModel(
					_handler.getComponentName(), request);
			if (DiscoveryConstants.DEBUG == true) {
				CommonFunc
						.debug("Could not get CSMPLMLinkInfoModel for state="
								+ state);
			}
			if (mdl != null) {
				if (DiscoveryConstants.DEBUG == true) {
					CommonFunc
							.debug("Retrieved CSMPLMLinkInfoModel from the session");
				}
			}
		}
		// can be null
		if (mdl != null) {
			// Clears any criteria map left by an earlier buildPLMCriteria, so a model reused for
			// an attribute event does not carry old criteria.
			mdl.setPLMCriteriaMap(null);
		}
		return mdl;
	}

	// constructs the PLM CES criteria
	public ExcaliburComponentModel buildPLMCriteria(String curStateId,
			PageRequest request) throws Exception {
		if (DiscoveryConstants.DEBUG == true) {
			CommonFunc.debug("CSMPLMLinkInfoEventHandler::buildPLMCriteria");
		}

		// The server object type drives three things: the class-name lookup, the DOCUMENT branch
		// in doInitializeModel, and the CES_OBJECT_TYPE filter further down.
		String serverPLMObjectType = ExcaliburUtil.getParameter(request,
				_handler, "SERVER_PLM_OBJ_TYPE");
        
        String className=getSystemIdClsName(request,serverPLMObjectType);
		
		if (DiscoveryConstants.DEBUG == true) {
			CommonFunc
					.debug("CSMPLMLinkInfoEventHandler::buildPLMCriteria serverPLMObjectType :"
							+ serverPLMObjectType + " className:" + className);
		}

		// Runs the link query; the returned model holds the resulting item set, which is read back
		// just below.
		CSMPLMLinkInfoModel mdl = (CSMPLMLinkInfoModel) doInitializeModel(curStateId, request, className, serverPLMObjectType);

		// code to get PLM_DOMAIN_DESC based on the plmDomainType
		String plmDomainType = ExcaliburUtil.getParameter(request, _handler, "PLM_DOMAIN_TYPE");

		XDItemSet linkItem = mdl.getLinkItem();

		XDItem item = null;
		XDFormProperty prop = null;

		// The domain type is read from a different property depending on the object type, and the
		// same property is reused after the loop to read the chosen row.
		if ("DOCUMENT".equals(serverPLMObjectType)) {
			prop = linkItem.getXDForm()
					.getXDFormPropertyByDBName("PLM_DOMAIN_DESC");
		} else {
			prop = linkItem.getXDForm().getXDFormPropertyByDBName(
					"SDM_PLM_DOM_TYPE");
		}
		int numberOfItems = linkItem.getNumberOfRows();
		// Picks the first row whose domain type equals PLM_DOMAIN_TYPE and otherwise falls back to
		// row 0. For rows with domain types A, B, B and a request for B, row 1 is chosen; a
		// request for C chooses row 0.
		if (numberOfItems > 0) {
			for (int i = 0; i < numberOfItems; i++) {
				XDItem anItem = linkItem.getXDItem(i);
				String domainType = anItem.getStringValue(prop);
				if (plmDomainType.equals(domainType)) {
					item = anItem;
					break;
				}
			}

			if (item == null) {
				item = linkItem.getXDItem(0); // take the first one
			}
		}
		// With no link rows the model is returned without a domain type or criteria map, but
		// getModel has not cleared anything on this path.
		if (item == null) {
			return mdl;
		}
		String updatedPLMDomainType = item.getStringValue(prop);

		// attributes to copy in the map
		HashMap<String, String> attrMap = new HashMap<String, String>();
		if (DiscoveryConstants.DEBUG == true) {
			CommonFunc.debug("CSMPLMLinkInfoEventHandler::buildPLMCriteria updated domainType="
							+ updatedPLMDomainType);
		}
		// The second query restricts the identification class to primary-key rows of the chosen
		// domain type, and also to the server object type when one was given.
		if (updatedPLMDomainType != null) {
			XDClass cls = UIHelper.getSavedXDConnection(request)
					.getXDClassByDBName("CES_PLM_SYSTEM_IDENTIFICATION");
			if (cls == null) {
				throw new Exception(
						"\"PLM System Identification\" class not found in database");
			}

			// call query again to query only the rows of interest
			XDForm form = cls.getDefaultXDForm();
			// set the search criteria
			prop = form.getXDFormPropertyByDBName("PLM_DOMAIN_TYPE");
			prop.setStringValue(updatedPLMDomainType);

			prop = form.getXDFormPropertyByDBName("IS_PLM_PK");
			prop.setXDValue(new XDValue(true));
			
			if(serverPLMObjectType!=null){
				prop = form.getXDFormPropertyByDBName("CES_OBJECT_TYPE");
				prop.setStringValue(serverPLMObjectType);
			}

			linkItem = form.getXDItemSet();

			int ret = linkItem.executeQuery();

			if (DiscoveryConstants.DEBUG == true) {
				CommonFunc.debug("CSMPLMLinkInfoEventHandler::buildPLMCriteria ret="+ ret);
			}

			// iterate over all the items to populate the attribute map
			for (int i = 0 ; i < ret; i++) {
				XDItem anItem = linkItem.getXDItem(i);
				String plmPropertyName = anItem.getStringValue(form
						.getXDFormPropertyByDBName("PLM_ATTRIBUTE"));
				String cesPropertyName = anItem.getStringValue(form
						.getXDFormPropertyByDBName("CES_ATTRIBUTE"));
				if (cesPropertyName != null) {
					if (plmPropertyName != null) {
						attrMap.put(cesPropertyName, plmPropertyName);
					}
				}
				if (DiscoveryConstants.DEBUG == true) {
					CommonFunc
					.debug("CSMPLMLinkInfoEventHandler::buildPLMCriteria cesAttrName="
							+ cesPropertyName
							+ " plmAttrName="
							+ plmPropertyName);
				}
			}
		}
		
		// Criteria keys are PLM attribute names and values are the chosen item's CES attribute
		// values. For example, a mapping from PART_NUM to number with PART_NUM equal to 123 gives
		// number → "123", and a null value becomes the string "null".
		HashMap criteriaMap = new HashMap();

		// get the values of cesAttributes
		if (item != null) {
			XDForm form = item.getXDForm();
			String cesPropertyName = null;
			if (attrMap != null) {
				String plmPropertyName = null;
				for (Iterator iterator = attrMap.keySet().iterator(); iterator.hasNext();) {
					cesPropertyName = (String) iterator.next();
					prop = form.getXDFormPropertyByDBName(cesPropertyName);
					// Every CES attribute named in the mapping must exist on the link item's form;
					// otherwise the whole event fails with this exception.
					if (prop == null) {
						throw new Exception(
								"XDFormProperty name "
										+ cesPropertyName
										+ " specified in \"PLM System Identification\" class not found in the class "
										+ form.getBaseXDClass());
					}
					Object value = item.getStringValue(prop);
					plmPropertyName = attrMap.get(cesPropertyName);
					if (DiscoveryConstants.DEBUG == true) {
						CommonFunc.debug(" buildPLMCriteria : plmPropertyName="+ plmPropertyName+ " value=" + value);
					}
					criteriaMap.put(plmPropertyName, String.valueOf(value));
				}
			}
		}
		
		// set the updated PLM domain type in the model
		mdl.setCurrentPLMDomainType(updatedPLMDomainType);
		// set the plm criteria map in the model
		mdl.setPLMCriteriaMap(criteriaMap);
		return mdl;
	}
	
	private String getSystemIdClsName(PageRequest request,String serverPLMObjectType){

	    // Uses the primary-key mapping cache, which is built from rows with IS_PLM_PK set to true.
	    Hashtable domaineTypeAM=initxPLMAttributeMappingInfo(request,true);
		
	    String className=null;
	    
	    if (DiscoveryConstants.DEBUG==true){
	    	CommonFunc.debug("getSystemIdClsName domaineTypeAM"+domaineTypeAM);
	    }
	    
	    Hashtable hashTable=null;
	    
	    if(domaineTypeAM!=null){
	        Iterator it=domaineTypeAM.keySet().iterator();
	        // Only the first key returned by the Hashtable iterator is examined; Hashtable
	        // iteration order does not follow insertion order, so when several domain types exist,
	        // which one is used is not fixed.
	        if(it.hasNext()){
	          String key=(String) it.next();
	          if (DiscoveryConstants.DEBUG==true){
	    	         CommonFunc.debug("getSystemIdClsName key"+key);
	          }
	          hashTable = (Hashtable) domaineTypeAM.get(key);
	          if (DiscoveryConstants.DEBUG==true){
	              CommonFunc.debug("getSystemIdClsName hashTable"+hashTable);
	          }
    	  
		      // Lookup keys are "CES" plus the object type, so a null object type gives the key
		      // "CESnull" and then aList is null.
		      ArrayList aList = (ArrayList) hashTable.get("CES"+serverPLMObjectType);
		      if (DiscoveryConstants.DEBUG==true){
	    	      CommonFunc.debug("getSystemIdClsName aList"+aList);
		      }
		      if(aList!=null&&aList.size()>0){
	    	     String []amInf = ((String[]) aList.get(0));
	    	     if (DiscoveryConstants.DEBUG==true){
	    	         CommonFunc.debug("getSystemIdClsName amInf"+amInf);
		         }
	    	  
	    	      if(amInf!=null){
	    	          // Index 5 of the array holds the CES_CLASS value, following the array layout
	    	          // built in loadPLMAttributeDef.
	    	          className = amInf[5];
	    	      }
		      }
	        }
         }

	    return className;
	}

	// get PLM attributes
	public ExcaliburComponentModel getPLMAttributes(String curStateId,
			PageRequest request, boolean isPkInfo) throws Exception {
		CSMPLMLinkInfoModel mdl = this.getModel(
				curStateId, request);
		// extract parameters
		ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler,
				"invokerPage");
		String page = ExcaliburUtil.getParameter(request, _handler, "page");

		String plmDomainType = ExcaliburUtil.getParameter(request, _handler, "PLM_DOMAIN_TYPE");
		String serverPLMObjectType = ExcaliburUtil.getParameter(request,
				_handler, "SERVER_PLM_OBJ_TYPE");
		String plmObjectType = ExcaliburUtil.getParameter(request, _handler, "PLM_OBJ_TYPE");



		// When no stored model is found, a new one without a link item is created and registered
		// so that the mapping can still be attached to it.
		if (mdl == null) {
			// Get the saved XDConnection and use it to create the model
			XDConnection conn = UIHelper.getSavedXDConnection(request);
			mdl = new CSMPLMLinkInfoModel(conn, null, curStateId,
					page, invokerPage);
			mdl.setState(curStateId);
			ExcaliburUtil.setModel(curStateId, _handler
					.getComponentName(), request, mdl);
		}

		//For Server PLM objects
		boolean isCES = true;
		String plmObType = serverPLMObjectType;
		if(plmObType==null){//Not a server plm call
			isCES=false;
			plmObType=plmObjectType;
		}

	    ArrayList aList =getPLMAttributeDef(plmDomainType,isCES,plmObType,request,isPkInfo);
	    
	    // The mapping list set here is null when the domain type or the object-type key is absent
	    // from the cache.
	    mdl.setCurrentPLMDomainType(plmDomainType);
		// set the PLM attribute mapping in the model
		mdl.setPLMAttributeMapping(aList);
				
		return mdl;
	}

	/**
	 * Two-level lookup: domain type leads to a per-domain table, and the object-type key leads to
	 * a list of six-element String arrays.
	 */
	private ArrayList getPLMAttributeDef(String domainType,boolean isCES,String plmObType,PageRequest request,boolean isPkInfo) {
		Hashtable domaineTypeAM=initxPLMAttributeMappingInfo(request,isPkInfo);
		ArrayList aList=null;
		if(DiscoveryConstants.DEBUG==true){
	    	 CommonFunc.debug("###@@@ domaineTypeAM = "+domaineTypeAM);
	    }
		
		String objeType;
		if(isCES){
			objeType="CES";
		}
		else{
			objeType="PLM";
		}
		objeType=objeType+plmObType;
		if(domaineTypeAM!=null){
		  Hashtable hashTable=(Hashtable)domaineTypeAM.get(domainType);
		  if(DiscoveryConstants.DEBUG==true){
	    	 CommonFunc.debug("###@@@ hashTable= "+hashTable);
	      }
		  if(hashTable!=null){
		      aList=(ArrayList)hashTable.get(objeType);
		  }
		  if(DiscoveryConstants.DEBUG==true){
			  CommonFunc.debug("###@@@ aList1= "+aList);
		  }
		}
		
		if(DiscoveryConstants.DEBUG==true){
			  CommonFunc.debug("###@@@ aList2= "+aList);
		  }
		
		return aList;
	  }
	
	// loads the attribute mapping once and caches it in the session
	private Hashtable initxPLMAttributeMappingInfo(PageRequest request,boolean isPkInfo){
		
	     HttpSession session = request.getServletRequest().getSession();
	     Hashtable domaine_AM=null;
	     String plm_attribute_mapping="xPLM_ATTRIBUTE_MAPPING";
	     // Primary-key and full mappings are cached under separate session attributes, so each
	     // kind is loaded at most once per session while the load succeeds.
	     if(isPkInfo){
	    	 plm_attribute_mapping="xPLM_ATTRIBUTE_MAPPING_PK";
	     }
	     domaine_AM=(Hashtable)session.getAttribute(plm_attribute_mapping);
	     if (domaine_AM == null) {
	    	try {
	    		// A failed load is only printed, and the null result is passed to setAttribute; in
	    		// the servlet API that removes the attribute, so the next call tries to load
	    		// again.
	    		domaine_AM = loadPLMAttributeDef(request,isPkInfo);
	    	} catch (Exception e) {
	    		   e.printStackTrace();
	    	}
	         session.setAttribute(plm_attribute_mapping, domaine_AM);
	    }
	     return domaine_AM;
	    
	  }
	
	 /**
     * Method to load PLM Attribute Def from the "PLM System Identification" class
     */
    private Hashtable loadPLMAttributeDef(PageRequest request,boolean isPkInfo) throws Exception{
    	XDClass xdCls = UIHelper.getSavedXDConnection(request).getXDClassByDBName("CES_PLM_SYSTEM_IDENTIFICATION");

    	if(DiscoveryConstants.DEBUG==true){
   	     CommonFunc.debug("###@@@ xdCls= "+xdCls);
   	    }

   	    if (xdCls == null) {
   		   throw new Exception("\"PLM System Identification\" class not found in database");
   	    }
       	
        XDForm form = xdCls.getDefaultXDForm();
        
        if(DiscoveryConstants.DEBUG==true){
      	     CommonFunc.debug("###@@@ form= "+form);
        }
        
        // The primary-key variant filters on IS_PLM_PK being true, while the full variant queries
        // every row of the class.
        if(isPkInfo){
        	XDFormProperty prop = form.getXDFormPropertyByDBName("IS_PLM_PK");
        	prop.setXDValue(new XDValue(true));
        }

        XDItemSet itemSet = form.getXDItemSet();
        
        if(DiscoveryConstants.DEBUG==true){
     	     CommonFunc.debug("###@@@ itemSet= "+itemSet);
        }

        int ret = itemSet.executeQuery();
        
   	    XDFormProperty plmAttrNameProp = form.getXDFormPropertyByDBName("PLM_ATTRIBUTE");
   	    XDFormProperty cesAttrNameProp = form.getXDFormPropertyByDBName("CES_ATTRIBUTE");
   	    XDFormProperty cesAttrTypeProp = form.getXDFormPropertyByDBName("CES_OBJECT_TYPE");
   	    XDFormProperty plmAttrTypeProp = form.getXDFormPropertyByDBName("PLM_OBJECT_TYPE");   	 
   	    
   	    XDFormProperty isCESPrimaryKey = form.getXDFormPropertyByDBName("IS_PLM_PK");
   	    
   	    XDFormProperty cesClass = form.getXDFormPropertyByDBName("CES_CLASS");

   	    XDFormProperty plmDomainTypeProp = form.getXDFormPropertyByDBName("PLM_DOMAIN_TYPE");
        
   	      
   	    if (DiscoveryConstants.DEBUG) {
   	        CommonFunc.debug(" getPLMAttributes ret :" + ret);
   	    }
   	    
   	    Hashtable domaine_AM = new Hashtable();

   	    Hashtable hashTable;
   	    //Init the plm to ces attribute configuration
   	    //It is to be done only once
   	    for (int i = 0; i < ret; i++) {
            XDItem anItem = itemSet.getXDItem(i);
            String attrPLMDomainType = anItem.getStringValue(plmDomainTypeProp);
            // Rows without a domain type are skipped entirely.
            if(attrPLMDomainType!=null){
        	    String plmAttrName = anItem.getStringValue(plmAttrNameProp);
    	        String cesAttrName = anItem.getStringValue(cesAttrNameProp);
    	        String plmAttrType = anItem.getStringValue(plmAttrTypeProp);
    	        String cesAttrType = anItem.getStringValue(cesAttrTypeProp);
    	        String cesClassStr = anItem.getStringValue(cesClass);
    	        
    	        hashTable=(Hashtable)domaine_AM.get(attrPLMDomainType);
    	        if(hashTable==null){
    	            hashTable=new Hashtable();
    	            domaine_AM.put(attrPLMDomainType,hashTable);
    	        }
    	        
    	        // Each row is added twice, under "CES" plus the CES object type and under "PLM"
    	        // plus the PLM object type, using separate arrays with the same values; a null
    	        // type gives a key such as "CESnull".
    	        String objeType="CES"+cesAttrType;
    	        ArrayList aList =(ArrayList)hashTable.get(objeType);
    	        if(aList==null){
    	            aList=new ArrayList();
    	            hashTable.put(objeType,aList);
    	        }
			    if (DiscoveryConstants.DEBUG) {
				    CommonFunc.debug(" getPLMAttributes plmAttrName:" + plmAttrName + " cesAttrName:"
						    + cesAttrName);
			    }
    	        String isCES_PK = anItem.getStringValue(isCESPrimaryKey);

    	        // Array layout: the PLM attribute, CES attribute, primary-key flag, PLM object
    	        // type, CES object type and CES class, in that order. For example, PLM attribute
    	        // number mapped from CES attribute PART_NUM on type PART gives the entry [number,
    	        // PART_NUM, flag, plmType, PART, class] under "CESPART".
    	        String[] amInf = new String[]{plmAttrName,cesAttrName,isCES_PK,plmAttrType,cesAttrType,cesClassStr};
    	        aList.add(amInf);
    	        
    	        //PLM Attributes Mapping
    	        objeType="PLM"+plmAttrType;
    	        aList =(ArrayList)hashTable.get(objeType);
    	        if(aList==null){
    	            aList=new ArrayList();
    	            hashTable.put(objeType,aList);
    	        }
    	        aList.add(new String[]{plmAttrName,cesAttrName,isCES_PK,plmAttrType,cesAttrType,cesClassStr});
            }
         }
   	    
   	    return   domaine_AM;
    }
	
	/**
	 * Always returns false, whatever the event.
	 */
	@Override
	public boolean handlRedirectEvents(String eventName, String curStateId, PageRequest request)
			throws Exception {
		return false;
	}
}
