package com.i2.srm.ui.csm.module.SDMFamilyParts;

import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectUtil;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.srm.ui.csm.common.ConstantsFactory;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import org.xml.sax.InputSource;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SDMFamilyPartsEventHandler extends ExcaliburEventHandler {
	
	/**
	 * The model for the current request. handleEvent assigns it on every event before calling a
	 * handler. Every helper below writes its results and sync messages into this field rather than
	 * into a parameter, so a helper called outside handleEvent works on whatever model the
	 * previous event left here.
	 */
	SDMFamilyPartsModel sdmFamilyPartsModel;
	/**
	 * Servlet request of the current event, saved by handleEvent. getLocalizedErrorMessage reads
	 * it to resolve message keys, so messages resolve only after handleEvent has run for this
	 * request.
	 */
	HttpServletRequest _httpRequest;
        String editOperation;
        String createNewRevision;
	
	/**
	 * Passes the component to the base handler, which supplies the inherited _handler used below
	 * for the component name and request parameters.
	 */
	public SDMFamilyPartsEventHandler(ExcaliburComponent component) {
        super(component);
    }
	
	/**
	 * Dispatches one UI event by its name, compared ignoring case. Each branch first calls
	 * getModel for this state and falls back to doInitModel, so every handler finds
	 * sdmFamilyPartsModel set. An unknown event name does only that and returns the model.
	 * Handlers that return a model reassign the field with it, and it is the same object they
	 * filled. Any exception is printed and rethrown wrapped in ExcaliburException with the message
	 * prefixed.
	 */
	public ExcaliburComponentModel handleEvent(String event_name, String state_no, PageRequest page_request)
	            throws ExcaliburException{
		if (Output.Debug)
            Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.handleEvent");
		// Saved before any branch runs, because every sync message goes through
		// getLocalizedErrorMessage, which reads this field.
		_httpRequest = page_request.getServletRequest();
		try {
			if (event_name.equalsIgnoreCase("sync")) {
				sdmFamilyPartsModel = getModel(state_no, page_request);
				if (sdmFamilyPartsModel == null) {
					sdmFamilyPartsModel = (SDMFamilyPartsModel) doInitModel(
							state_no, page_request);
				}
				// Cleared before the sync so the model carries only messages from this run. Other
				// events do not clear it.
				sdmFamilyPartsModel.clearSyncMessage();
				doSync(state_no, page_request);
			} else if (event_name.equalsIgnoreCase("getpropdbnames")) {
				sdmFamilyPartsModel = getModel(state_no, page_request);
				if (sdmFamilyPartsModel == null) {
					sdmFamilyPartsModel = (SDMFamilyPartsModel) doInitModel(
							state_no, page_request);
				}
				// Unlike the other handlers this one returns nothing. It fills and stores the
				// field directly, so the field is returned as it stands.
				doGetClassDBNames(state_no, page_request);
			} else if (event_name.equalsIgnoreCase("getpartfamilyhierarchy")) {
				sdmFamilyPartsModel = getModel(state_no, page_request);
				if (sdmFamilyPartsModel == null) {
					sdmFamilyPartsModel = (SDMFamilyPartsModel) doInitModel(
							state_no, page_request);
				}
				// doGetPFHierarchy returns the same field it filled, so this reassignment keeps
				// the same object.
				sdmFamilyPartsModel = (SDMFamilyPartsModel) doGetPFHierarchy(
						state_no, page_request);
			}
			else if (event_name.equalsIgnoreCase("getapprovalstatusvvs")){
				sdmFamilyPartsModel = getModel(state_no, page_request);
				if (sdmFamilyPartsModel == null) {
					sdmFamilyPartsModel = (SDMFamilyPartsModel) doInitModel(
							state_no, page_request);
				}
				sdmFamilyPartsModel = (SDMFamilyPartsModel) doGetApprovalStatusVVs(
						state_no, page_request);
			}
			else if (event_name.equalsIgnoreCase("getItemCreatorConsumerOrgInfo")){
				sdmFamilyPartsModel = getModel(state_no, page_request);
				if (sdmFamilyPartsModel == null) {
					sdmFamilyPartsModel = (SDMFamilyPartsModel) doInitModel(
							state_no, page_request);
				}
				sdmFamilyPartsModel = (SDMFamilyPartsModel) getItemCreatorConsumerOrgInfo(
						state_no, page_request);			
			}
			else if (event_name.equalsIgnoreCase("getListExistingPFs")){			
				sdmFamilyPartsModel = getModel(state_no, page_request);
				if (sdmFamilyPartsModel == null) {
					sdmFamilyPartsModel = (SDMFamilyPartsModel) doInitModel(
							state_no, page_request);
				}
				// This handler and the two below it take no state number. They fill the field
				// without registering it again with setModel.
				sdmFamilyPartsModel = (SDMFamilyPartsModel) getListExistingPFs(page_request);
			}		
			else if (event_name.equalsIgnoreCase("getLatestRevisionForPFInternalItems")){			
				sdmFamilyPartsModel = getModel(state_no, page_request);
				if (sdmFamilyPartsModel == null) {
					sdmFamilyPartsModel = (SDMFamilyPartsModel) doInitModel(
							state_no, page_request);
				}
				sdmFamilyPartsModel = (SDMFamilyPartsModel) getLatestRevisionForPFInternalItems(page_request);
			}	
			else if (event_name.equalsIgnoreCase("deletePartFamily")) {
				sdmFamilyPartsModel = getModel(state_no, page_request);
				if (sdmFamilyPartsModel == null) {
					sdmFamilyPartsModel = (SDMFamilyPartsModel) doInitModel(state_no, page_request);
				}
				sdmFamilyPartsModel = (SDMFamilyPartsModel) doDeletePartFamily(page_request);
			}
			else {
				// Any other event name only makes sure a model exists for this state, then returns
				// it.
				sdmFamilyPartsModel = getModel(state_no, page_request);				
				if (sdmFamilyPartsModel == null) {
					sdmFamilyPartsModel = (SDMFamilyPartsModel) doInitModel(state_no, page_request);
				}				
			}
			return sdmFamilyPartsModel;
		} catch (Exception e) {
            e.printStackTrace();
            throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
        }
	}
	
	/**
	 * Creates a fresh model from the session's saved XD connection and the page request parameter.
	 * It tags the model with the state number and registers it under that state and this
	 * component's name, so getModel finds it on the next event of the same state. It does not
	 * assign the field; handleEvent does that with the returned value.
	 */
	public ExcaliburComponentModel doInitModel(String state_no, PageRequest page_request)
    throws Exception {
		XDConnection xdConnection = UIHelper.getSavedXDConnection(page_request);
        String page = ExcaliburUtil.getParameter(page_request, _handler, "page");
		SDMFamilyPartsModel sdmFamilyPartsModel = new SDMFamilyPartsModel(xdConnection, state_no, page);
        sdmFamilyPartsModel.setState(state_no);
        ExcaliburUtil.setModel(state_no, _handler.getComponentName(), page_request, sdmFamilyPartsModel);					
        return sdmFamilyPartsModel;
    }
	
	/**
	 * Loads the allowed values of the approval-status property into the model. The class and the
	 * property are named by the PLM_ITEM_CLS_DBNAME and SDM_APPROVAL_STATUS_CLASSPROP_DBNAME
	 * constants and read through the class's default form. The values keep the order in which the
	 * enumerated set returns them.
	 */
	public ExcaliburComponentModel doGetApprovalStatusVVs(String state_no, PageRequest page_request)
    throws Exception {
		if (Output.Debug)
            Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.doGetApprovalStatusVVs");
		
		XDConnection connection = UIHelper.getSavedXDConnection(page_request);		
		String approvalStatusClass = ConstantsFactory.getConsts("PLM_ITEM_CLS_DBNAME");		
		XDClass xdApprovalStatusClass = connection.getXDClassByDBName(approvalStatusClass);
		XDForm approvalStatusClassForm = xdApprovalStatusClass.getDefaultXDForm();		
		
		String approvalStatusFieldDBname = ConstantsFactory.getConsts("SDM_APPROVAL_STATUS_CLASSPROP_DBNAME");	
		XDFormProperty approvalStatusField = approvalStatusClassForm.getXDFormPropertyByDBName(approvalStatusFieldDBname);
		
		// Only values of query type VALID are requested. The two flags are passed to the library
		// unchanged.
		XDEnumeratedVVSet austatusVVSet = approvalStatusField.getEnumeratedValidValues(
	                XDVVQueryTypeENC.VALID, true, false);
		
		// executeQuery returns the number of values, and that number sizes the array. With zero
		// values the model gets an empty array, not null. Example: three allowed values fill
		// indexes 0, 1 and 2.
		int numAprovalStatusVVs = austatusVVSet.executeQuery();	
		String apprStatusVVs[] = new String[numAprovalStatusVVs];
			
		String apprStatusVV = "";
		for (int i = 0; i < numAprovalStatusVVs; i++) {
			apprStatusVV = austatusVVSet.getValue(i);
			apprStatusVVs[i] = apprStatusVV;
			if (Output.Debug)
				Output.write(" VVs["+i+"] = "+apprStatusVVs[i]);
		}
		
		sdmFamilyPartsModel.setApprovalStatusVVs(apprStatusVVs);
        sdmFamilyPartsModel.setState(state_no);
        ExcaliburUtil.setModel(state_no, _handler.getComponentName(),
                    page_request, sdmFamilyPartsModel);        
        return sdmFamilyPartsModel;
    }
	
	/**
	 * Copies the multi-valued CLSDBNAMES request parameter into the model unchanged, then stores
	 * the model for this state. No XD call is made.
	 */
	public void doGetClassDBNames(String state_no, PageRequest page_request)
    throws Exception {
		if (Output.Debug)
            Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.doGetClassDBNames");		
		String classDBNames[] = ExcaliburUtil.getParameterValues(page_request, _handler, "CLSDBNAMES");		
		sdmFamilyPartsModel.setClassDBNames(classDBNames);
        sdmFamilyPartsModel.setState(state_no);
        ExcaliburUtil.setModel(state_no, _handler.getComponentName(),
                    page_request, sdmFamilyPartsModel);        
    }
	
	/**
	 * Finds the class whose label equals the partfamilyname parameter and stores its parent path
	 * as labels joined by a pipe. The family name is stored in the model whatever the lookup
	 * finds.
	 */
	public ExcaliburComponentModel doGetPFHierarchy(String state_no, PageRequest page_request)
    throws Exception {
		if (Output.Debug)
            Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.doInitPFHierarchy");
				
		XDConnection xdConnection = UIHelper.getSavedXDConnection(page_request);		
		String partFamilyName = ExcaliburUtil.getParameter(page_request, _handler, "partfamilyname");
		
		sdmFamilyPartsModel.setPFName(partFamilyName);
		String pfNode = "";
		XDClass partFamilyNode = xdConnection.getXDClassByLabel(partFamilyName);
		// When no class has that label, the hierarchy is stored as an empty string. The
		// setPFHierarchy call after the if stores the same empty value again.
		if (partFamilyNode == null) {
			sdmFamilyPartsModel.setPFHierarchy(pfNode);
		} else {
			// Labels are appended in the array's order, with a pipe only between entries. Example:
			// a path of classes labelled A, B and C gives A|B|C, and a path of one class gives
			// just its label.
			XDClass partFamilyClassPaths[] = partFamilyNode.getParentPath();
			for (int i=0; i < partFamilyClassPaths.length; i++) {
				XDClass xdClass = partFamilyClassPaths[i];
				pfNode += xdClass.getLabel();
				if (i<(partFamilyClassPaths.length - 1)) 
					pfNode += "|";				
			}
		}
		sdmFamilyPartsModel.setPFHierarchy(pfNode);
        sdmFamilyPartsModel.setState(state_no);
        ExcaliburUtil.setModel(state_no, _handler.getComponentName(),
                    page_request, sdmFamilyPartsModel);        
        if (Output.Debug) 
			Output.write(" PF Name = "+partFamilyName+" PF Hierarchy = "+pfNode);
        return sdmFamilyPartsModel;
    }
	
	/**
	 * Applies one sync payload taken from the FAMILYPARTSXML parameter. For a new family it first
	 * writes the metamodel and marks the pending class operations. Unless marking fails, it then
	 * runs the item steps with the connection in manual commit, and commits or rolls back those
	 * steps as a whole. When anything failed and the operation is new, rollback() deletes the
	 * metamodel records. The final outcome message is chosen from the edit operation.
	 */
	public void doSync(String state_no, PageRequest page_request)
    throws Exception {
		if (Output.Debug)
            Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.doSync");
		
        String page = ExcaliburUtil.getParameter(page_request, _handler, "page");
		String familyPartsXML = ExcaliburUtil.getParameter(page_request, _handler, "FAMILYPARTSXML");		
		
		// the XML comes from the request, so external entities are not resolved
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setExpandEntityReferences(false);
		// A missing FAMILYPARTSXML parameter or malformed XML throws here, before any XD change,
		// and handleEvent wraps the error.
		Document xmlDoc = documentBuilderFactory.newDocumentBuilder().parse(
				new InputSource(new StringReader(familyPartsXML)));		
		
		// boolean varibales for metamodel and items insertion transactions' state
		boolean createRollback = false;
		boolean execPendingOpsRollback = false;

                boolean rollback = false;
                boolean plmAttrMapClassUpdated = true;
                boolean partFamilySettingsClassUpdated = true;
		// The payload must contain an EditSettings element. item(0) returns null when there is
		// none, and the getAttribute call then throws.
		Element editSettingsNode = (Element) xmlDoc.getElementsByTagName("EditSettings").item(0);
		editOperation = editSettingsNode.getAttribute("EditOperation");
                createNewRevision=editSettingsNode.getAttribute("CreateNewRevision");
		if (Output.Debug)
    	    Output.write("\n Edit Operation = "+editOperation);
		
		// Only new writes class, link and property records. If the metamodel step fails, the item
		// transaction below still runs, because execPendingOpsRollback stays false, but
		// createRollback forces that transaction to roll back at its end.
		if (editOperation.equalsIgnoreCase("new")) {	
			createRollback = insertMetaModel(page_request, xmlDoc);
			if(!createRollback){
				execPendingOpsRollback = executePendingOps(page_request, xmlDoc);
                        }
		}
                // The item transaction runs only when executePendingOps has not reported a
                // failure; such a failure rolls the sync back.
                sdmFamilyPartsModel.setRollback(rollback = execPendingOpsRollback);
                // The item transaction is skipped entirely when marking pending operations failed.
                // rollback already holds true from the assignment above, so the metamodel cleanup
                // further down still runs.
                if(!execPendingOpsRollback){    
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		
		// Manual commit keeps the deletes, item inserts, mapping and settings updates and revision
		// resets uncommitted until the commit or rollback below. A failure in any of them
		// therefore undoes all of them.
		xdConnection.setCommitMode(XDCommitModeENC.MANUAL);		
		try {
		// autoSync first removes the family's existing items, their link rows and their specs in
		// the same transaction, so a failed insert brings them back on rollback. The helpers it
		// calls throw on failure, which lands in the catch below.
		if (editOperation.equalsIgnoreCase("autoSync")) {
			deleteExisitingPFData(page_request, xmlDoc);
		}	
		// call insertItems() to insert all the component, plm items
		boolean insertItemsRollback = insertItems(page_request, xmlDoc);
                // A failed insert skips both class updates. For NCI they are skipped too, and
                // their flags keep their initial true, so they never add to the rollback decision.
                if(!insertItemsRollback && !editOperation.equalsIgnoreCase("NCI")){
                    plmAttrMapClassUpdated = updatePLMAttrMapClass(page_request, xmlDoc);
                        if(plmAttrMapClassUpdated){
                        sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.PLMATTRIBUTEMAPPINGCLASSUPDATIONSUCCESSFUL"));                         
                        // The settings update runs only after the mapping update succeeded. When
                        // the mapping update fails, the settings flag keeps true and only the
                        // mapping flag forces the rollback.
                        partFamilySettingsClassUpdated = updatePartFamilySettingsClass(page_request, xmlDoc);
                            if(partFamilySettingsClassUpdated)
                                sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.PARTFAMILYSETTINGSCLASSUPDATIONSUCCESSFUL"));
                            else{
                                sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.PARTFAMILYSETTINGSCLASSUPDATIONUNSUCCESSFULRETRY"));
                            if(Output.Debug)
                                    Output.write("\n\n\n ########## updatePartFamilySettingsClass Failed !!!!!!!!");
                                }
                            }
                            else{
                                    sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.PLMATTRIBUTEMAPPINGCLASSUPDATIONUNSUCCESSFULRETRY"));
                            if(Output.Debug)
                                    Output.write("\n\n\n ########## updatePLMAttrMapClass Failed !!!!!!!!");
                                }
                        		
                        }
                // Any single failed step rolls back everything. Example: items inserted, mapping
                // updated and settings update false give false||false||false||false||true, which
                // is true.
                rollback = createRollback || execPendingOpsRollback || insertItemsRollback || !plmAttrMapClassUpdated || !partFamilySettingsClassUpdated;	
                if(Output.Debug)
                    Output.write("########## metamodelRollback : "+createRollback);
                if(Output.Debug)
                    Output.write("########## execPendingOpsRollback : "+execPendingOpsRollback);
                if(Output.Debug)
                    Output.write("########## insertItemsRollback : "+insertItemsRollback);
                if(Output.Debug)
                    Output.write("########## updatePLMAttrMapClassRollback : "+!plmAttrMapClassUpdated);
                if(Output.Debug)
                    Output.write("########## updatePartFamilySettingsClassRollback : "+!partFamilySettingsClassUpdated);
                if(Output.Debug)
                    Output.write("########## rollback : "+rollback);
                
		// Overwrites the rollback flag set on the model before the transaction with the combined
		// result.
		sdmFamilyPartsModel.setRollback(rollback);
		
		// if anything failed while creating Metamodel, tables or items, rollback
                if(rollback){                
			xdConnection.rollback();
			if(Output.Debug)
				Output.write("\n\n\n ########## One of the Commit Failed. Rolling Back all the transactions!!!!!!!!");
                    }                    
		else
			xdConnection.commit();	

		} catch (Exception e) {
			// a failure that escapes the steps above (e.g. an element expected where there is text) rolls back too
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			// Setting the local rollback here, and not only on the model, lets the metamodel
			// cleanup below run for a new family whose item transaction threw.
			sdmFamilyPartsModel.setRollback(rollback = true);
			xdConnection.rollback();
		}
		// Restored on every path out of the try, so later edits on this connection commit
		// automatically again.
		xdConnection.setCommitMode(XDCommitModeENC.AUTO);
                }
		if(Output.Debug)
			Output.write("\n\n\n ########## INSERT ITEMS, ROLLBACK = "+rollback);
		
		// The connection rollback cannot undo the metamodel created by insertMetaModel for a new
		// family. rollback() deletes those class records separately; other syncs created none.
		if (rollback) {
			// Short-circuit: for any operation other than new, nothing was written outside the
			// connection transaction, so the cleanup counts as successful without a call. For new,
			// rollback() deletes the class records and reports whether that worked.
			boolean rollbackSuccessful = !editOperation.equalsIgnoreCase("new") || rollback(page_request, xmlDoc);			
			if(Output.Debug)
				Output.write("\n ***** ROLLBACK DONE = "+rollbackSuccessful);
			if (rollbackSuccessful) {
				// Only NEW and MODIFY, ignoring case, get a final message here. autoSync, NCI and
				// any other operation get none at this point.
				if(editOperation.equalsIgnoreCase("NEW")){
					sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.COMPONENTFAMILYINTRODUCTIONFAILED.ROLLBACKSUCCESFUL"));
				}
				else if(editOperation.equalsIgnoreCase("MODIFY")){
					sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.COMPONENTFAMILYMODIFICATIONFAILED.ROLLBACKSUCCESSFUL"));
				}
			} else {
				if(editOperation.equalsIgnoreCase("NEW")){
					sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.COMPONENTFAMILYINTRODUCTIONFAILED.ROLLBACKFAILED"));
				}
				else if(editOperation.equalsIgnoreCase("MODIFY")){
					sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.COMPONENTFAMILYMODIFICATIONFAILED.ROLLBACKFAILED"));
				}
			}			
		} else {
			if(editOperation.equalsIgnoreCase("NEW")){
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.COMPONENTFAMILYINTRODUCTIONSUCCESSFUL"));
			}
			else if(editOperation.equalsIgnoreCase("MODIFY")){
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.COMPONENTFAMILYMODIFICATIONSUCCESSFUL"));
			}
		}
		// Stores the model for this state, so the next event of the same state sees the messages
		// and the rollback flag.
		sdmFamilyPartsModel.setState(state_no);
        ExcaliburUtil.setModel(state_no, _handler.getComponentName(),
                    page_request, sdmFamilyPartsModel);       
    }
	
	/**
	 * Writes one row for each MappedAttribute of every AttributesMappingInfo element into the
	 * mapping class named by SDM_PLM_ATTR_MAP_CLASS_DBNAME. All rows are saved by a single
	 * INSERTORMODIFY edit. Returns false when the class is missing, the edit reports failure or
	 * anything throws, with the exception message stored on the model. With no mapping elements it
	 * still runs the edit, on an empty set.
	 */
	public boolean updatePLMAttrMapClass(PageRequest page_request, Document xmlDoc) throws Exception {
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.updatePLMAttrMapClass");		
		boolean plmAttrMapClassUpdated = true;
                try{                   
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		
		XDClass xdPLMAttrClass = xdConnection.getXDClassByDBName(ConstantsFactory.getConsts("SDM_PLM_ATTR_MAP_CLASS_DBNAME"));
		if (xdPLMAttrClass == null) {
			return false;
		}
		XDForm xdPLMAttrClassForm = xdPLMAttrClass.getDetailXDForm();
		XDItemSet xdPLMAttrItemSet = xdPLMAttrClassForm.getXDItemSet();
		
		XDFormProperty mapCategoryProperty = xdPLMAttrClassForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("SDM_ATTR_CLASSPROP_DBNAME"));
		XDFormProperty plmAttributeNameProperty = xdPLMAttrClassForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("PLM_ATTR_CLASSPROP_DBNAME"));
		XDFormProperty plmCategoryNameProperty = xdPLMAttrClassForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("PLM_CATEGORY_CLASSPROP_DBNAME"));
		XDFormProperty existingRecordFromUIProperty = xdPLMAttrClassForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("SDM_PLM_INTRODUCED_BY_DBNAME"));
       		

		
		NodeList partFamilyNodes = xmlDoc.getElementsByTagName("AttributesMappingInfo");
		if (Output.Debug)
			 Output.write("\n Number of <AttributesMappingInfo> elements = "+partFamilyNodes.getLength());
		 
		 for (int i = 0; i < partFamilyNodes.getLength(); i++) {
			// Get the PartFamily node Element
			Element partFamilyElement = (Element)partFamilyNodes.item(i);
			
			String partFamilyName = partFamilyElement.getAttribute("PFName");
			
			NodeList mappedAttrNodes = partFamilyElement.getElementsByTagName("MappedAttribute");
			for (int j = 0; j < mappedAttrNodes.getLength(); j++) {
				// insertRowAtBeginning puts the new row at index 0 and shifts the earlier ones, so
				// every setStringValue with row 0 below writes the row just added. Example: after
				// two attributes, the second sits at row 0 and the first at row 1.
				xdPLMAttrItemSet.insertRowAtBeginning();
				Element partFamilyAttrElement = (Element)mappedAttrNodes.item(j);
				// grab the plm attr name and value from the row
				String plmAttrName = partFamilyAttrElement.getAttribute("name");
				String attrMapName = partFamilyAttrElement.getAttribute("MapName");
				// MapName new means the attribute maps under its own name. Example: name=Weight
				// with MapName=new stores Weight in both properties, while MapName=Mass stores
				// Mass as the map name.
				if(attrMapName.equalsIgnoreCase("new"))
					attrMapName = plmAttrName;
				
				if(Output.Debug)
					Output.write("pfName = "+partFamilyName+" mappedAttrName = "+plmAttrName+" mapName = "+attrMapName);
				xdPLMAttrItemSet.setStringValue(0, plmAttributeNameProperty, plmAttrName);
                xdPLMAttrItemSet.setStringValue(0, mapCategoryProperty, attrMapName);
				// The family name from PFName goes into the PLM category property of every row
				// built from this element.
				xdPLMAttrItemSet.setStringValue(0, plmCategoryNameProperty, partFamilyName); // PF
				// The introduced-by property takes the NFI_LOCAL_NAME constant on every row,
				// whatever the payload holds.
				xdPLMAttrItemSet.setStringValue(0, existingRecordFromUIProperty, ConstantsFactory.getConsts("NFI_LOCAL_NAME"));
                
			}
		 }
		 			
		// save the item set to commit the records into the Class
                
		xdPLMAttrItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
                    // One edit saves every row added above. The row count is logged together with
                    // the result.
                    boolean insertedInPLMClass = xdPLMAttrItemSet.executeEdit();
		if (Output.Debug)
			Output.write("!!!!! Inserted "+xdPLMAttrItemSet.getNumberOfRows()+" records in SDM_PLM_ATTR_MAP_CLASS = "+insertedInPLMClass);
                
		if(!insertedInPLMClass){
                    return false;
                }
                }
                catch(Exception e){
                    // Any failure, including a missing property or a bad cast, becomes a false
                    // return with the message on the model, so doSync rolls back instead of
                    // reaching its own catch.
                    sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
                        return false;
                    }
		return plmAttrMapClassUpdated;
	}

	/**
	 * Writes the name and value attributes of each PartFamilySettings element into the class named
	 * by SDM_PART_FAMILY_SETTINGS_CLASS_DBNAME, one row per setting per family name. All rows are
	 * saved by one INSERTORMODIFY edit. Only the edit is guarded: an exception while building rows
	 * propagates to doSync's catch, which rolls back. A missing class, or an edit that fails or
	 * throws, returns false.
	 */
	public boolean updatePartFamilySettingsClass(PageRequest page_request, Document xmlDoc) throws Exception {
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.updatePartFamilySettingsClass");		
		boolean partFamilySettingsClassUpdated = true;
     
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		
		XDClass xdPartFamilySettingsClass = xdConnection.getXDClassByDBName(ConstantsFactory.getConsts("SDM_PART_FAMILY_SETTINGS_CLASS_DBNAME"));
		if (xdPartFamilySettingsClass == null) {
			return false;
		}
		XDForm xdPartFamilySettingsClassForm = xdPartFamilySettingsClass.getDetailXDForm();
		XDItemSet xdParFamilySettingsItemSet = xdPartFamilySettingsClassForm.getXDItemSet();
		
		XDFormProperty partFamilyNameProperty = xdPartFamilySettingsClassForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("PART_FAMILY_NAME_CLASSPROP_DBNAME"));
		XDFormProperty settingsNameProperty = xdPartFamilySettingsClassForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("SETTINGS_NAME_CLASSPROP_DBNAME"));
		XDFormProperty settingsValueProperty = xdPartFamilySettingsClassForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("SETTINGS_VALUE_CLASSPROP_DBNAME"));
       		

		
		NodeList partFamilySettingsNodes = xmlDoc.getElementsByTagName("PartFamilySettings");
		if (Output.Debug)
			 Output.write("\n Number of <PartFamilySettings> elements = "+partFamilySettingsNodes.getLength());
		 
		 for (int i = 0; i < partFamilySettingsNodes.getLength(); i++) {
			// Get the PartFamily Settings node Element
			Element partFamilyElement = (Element)partFamilySettingsNodes.item(i);			
			String partFamilyName = partFamilyElement.getAttribute("PFName");			
			// to handle case where more than one PF will have same settings
			StringTokenizer st = new StringTokenizer(partFamilyName, "|");
			String partFamilyNames[] = new String[st.countTokens()];
			int index = 0;
			while(st.hasMoreElements()){
				partFamilyNames[index++] = st.nextElement().toString();
			}			
			
			NodeList partFamilySettingNodes = partFamilyElement.getElementsByTagName("attribute");
			for (int j = 0; j < partFamilySettingNodes.getLength(); j++) {
				Element partFamilySettingElement = (Element)partFamilySettingNodes.item(j);
				String settingName = partFamilySettingElement.getAttribute("name");
				String settingValue = partFamilySettingElement.getAttribute("value");
				// Each setting is repeated for every family name. Example: PFName=A|B with two
				// attribute elements s1 and s2 adds four rows, in the order (A,s1), (B,s1),
				// (A,s2), (B,s2).
				for(int k = 0 ; k < partFamilyNames.length; k++){
					xdParFamilySettingsItemSet.insertRowAtBeginning();
					if(Output.Debug)
						Output.write("pfname = "+partFamilyNames[k]+" settingName = "+settingName+" settingValue = "+settingValue);
					xdParFamilySettingsItemSet.setStringValue(0, partFamilyNameProperty, partFamilyNames[k]);
					xdParFamilySettingsItemSet.setStringValue(0, settingsNameProperty, settingName);
					xdParFamilySettingsItemSet.setStringValue(0, settingsValueProperty, settingValue);	                
				}
			}
		 }
		 			
		// save the item set to commit the records into the Class
                
		xdParFamilySettingsItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
                boolean insertedInPartFamilySettingsClass=false; 
                try{
                 // Only the edit sits inside this try, so a thrown save becomes a false return
                 // with its message on the model.
                 insertedInPartFamilySettingsClass = xdParFamilySettingsItemSet.executeEdit();
                }   catch(Exception e){
                    sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
                        return false;
                    }
             
		if (Output.Debug)
			Output.write("!!!!! Inserted "+xdParFamilySettingsItemSet.getNumberOfRows()+" records in SDM_PLM_ATTR_MAP_CLASS = "+insertedInPartFamilySettingsClass);      
		if(!insertedInPartFamilySettingsClass){
                    partFamilySettingsClassUpdated = false;                   
                }
		return partFamilySettingsClassUpdated;
	}
	
	/**
	 * Creates the metamodel for every SDMCategory element. That means a Classes (S_CLS_TABLE) row
	 * when the label is not found exactly once, a Class Link (S_CLL_TABLE) row to the parent
	 * category, and a Class Properties (S_CLP_TABLE) row for each of its own attributes not
	 * already on that class. Each edit is saved as it goes, so an early return leaves the records
	 * already written. Returns true at the first edit that throws, with the message on the model,
	 * and false when it reaches the end.
	 */
	public boolean insertMetaModel(PageRequest page_request, Document xmlDoc) throws Exception {
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.insertMetaModel");		
		boolean createRollback = false;
     
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		
		XDClass xdClassesClass = xdConnection.getXDClassByDBName("S_CLS_TABLE");
		XDForm xdClassesClassForm = xdClassesClass.getDetailEditXDForm();
		XDItemSet xdClassesItemSet = xdClassesClassForm.getXDItemSet();
		
		XDFormProperty clsNameProperty = xdClassesClassForm.getXDFormPropertyByDBName("S_CLS_LABEL");
		XDFormProperty clsGrpProperty = xdClassesClassForm.getXDFormPropertyByDBName("S_CLS_GROUP");
		
		XDClass xdClpClass = xdConnection.getXDClassByDBName("S_CLP_TABLE");
		
		XDClass xdLinkClass = xdConnection.getXDClassByDBName("S_CLL_TABLE");
		XDForm xdLinkClassForm = xdLinkClass.getDetailEditXDForm();
		XDItemSet xdLinkItemSet = xdLinkClassForm.getXDItemSet();
		
		NodeList categoryNodes = xmlDoc.getElementsByTagName("SDMCategory");
		if (Output.Debug)
			 Output.write("\n Number of Categories = "+categoryNodes.getLength());
		 
		 // getElementsByTagName lists nested SDMCategory elements in document order. A category is
		 // therefore handled before the categories nested inside it, and its Classes row exists
		 // when a child looks up its parent's ID.
		 for (int i = 0; i < categoryNodes.getLength(); i++) {
			// Get the Category node Element
			Element categoryElement = (Element)categoryNodes.item(i);			
			
			String categoryName = categoryElement.getAttribute("name");
			if(Output.Debug)			
				Output.write("\n\n CATEGORY "+(i + 1) +":  NAME = "+categoryName);
			
			// A fresh default form is taken per category, so the label filter set on it holds only
			// this category's name.
			XDForm xdClassesClassDefaultForm = xdClassesClass.getDefaultXDForm();
        	XDItemSet xdClassesClassDefaultItemSet = xdClassesClassDefaultForm.getXDItemSet();       

        	XDFormProperty clsLabelDefaultProperty = xdClassesClassDefaultForm.getXDFormPropertyByDBName("S_CLS_LABEL");
        	clsLabelDefaultProperty.setLiteralStringValue(categoryName);
        	xdClassesClassDefaultItemSet.executeQuery();			
			
			 
			// First check if category/class already exists
			if(xdClassesClassDefaultItemSet.getNumberOfRows() != 1){
				// Insert this category (class) in 'Classes' class				
				xdClassesItemSet.insertRowAtBeginning();
				// A new class row is written unless exactly one class already has this label, so
				// zero matches and duplicate matches both lead here. The group property is set to
				// P on every inserted class.
				xdClassesItemSet.setStringValue(0, clsNameProperty, categoryName);
				xdClassesItemSet.setStringValue(0, clsGrpProperty, "P");
				xdClassesItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);			
			
				try{
					// A false result from this edit appears only in the debug log and does not
					// stop the loop. Only a thrown exception aborts with true.
					boolean insertedInClassesClass = xdClassesItemSet.executeEdit();
					if (Output.Debug)
	            		Output.write("!!!!! Committed in Classes class = "+insertedInClassesClass);
				}catch(Exception e){
					sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
					return true;
				}
			}
			
			// Get the pointer for this category, get parent category pointer and add record in Link class
			String clsID = getClassPointerObjectID(page_request, "S_CLS_TABLE", categoryName, "S_CLS_LABEL");
			
			// get the parent node for this category
			String parentClassName = ((Element)categoryElement.getParentNode()).getAttribute("name");
			if (Output.Debug) 
				Output.write("\n Parent Class Name= "+parentClassName);
			String parentClsID = getClassPointerObjectID(page_request, "S_CLS_TABLE", parentClassName, "S_CLS_LABEL");
			XDFormProperty clsParentProperty = xdLinkClassForm.getXDFormPropertyByDBName("S_CLL_CLS_ID_PARENT");
			XDFormProperty clsChildProperty = xdLinkClassForm.getXDFormPropertyByDBName("S_CLL_CLS_ID_CHILD");
			
			// Each category gets one link row holding the parent's ID and its own ID, saved at
			// once.
			xdLinkItemSet.insertRowAtBeginning();
			xdLinkItemSet.setStringValue(0, clsParentProperty, parentClsID);
			xdLinkItemSet.setStringValue(0, clsChildProperty, clsID);			
			xdLinkItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);			
			
			try{
				boolean insertedInLinkClass = xdLinkItemSet.executeEdit();
				if (Output.Debug)
	            	Output.write("!!!!! Committed in Class Link class = "+insertedInLinkClass);			
			}catch(Exception e){
				sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
				return true;
			}
			 
			NodeList categoryAttributeNodes = categoryElement.getElementsByTagName("attributes");
			if (Output.Debug)
				Output.write("\n Currently in Category = "+categoryElement.getAttribute("name")+" Number of <attributes> nodes under this Category = "+categoryAttributeNodes.getLength());
		 			
			// Only the first <attributes> descendant is read. getElementsByTagName searches all
			// descendants in document order, so this is the category's own block when it comes
			// before any nested category. With no such block, item(0) is null and the cast call
			// throws.
			NodeList clpItemNodes = ((Element)categoryAttributeNodes.item(0)).getElementsByTagName("attribute");
			if (Output.Debug)
				 Output.write("\n Attributes nodelist size = "+clpItemNodes.getLength());
			
			for (int j = 0; j < clpItemNodes.getLength(); j++) {
				Element clpItemElement = (Element)clpItemNodes.item(j);
				// grab the category attribute name and its type
				String categoryAttrName = clpItemElement.getAttribute("name");
				String categoryAttrType = clpItemElement.getAttribute("type");
				if(Output.Debug)
			 		Output.write("\n CATEGORY ATTRIBUTE NAME = "+categoryAttrName+" TYPE = "+categoryAttrType);
				
				//handle to skip attributes added because of multiple inheritence
				String attributeFromParent = clpItemElement.getAttribute("InHeritedFromParent");
				// Attributes marked InHeritedFromParent=true, in any case, get no property row
				// here.
				if(attributeFromParent.equalsIgnoreCase("true")){
					if(Output.Debug)
						Output.write("Property inherited from parent!!! continue...");
					continue;
				}
				
				
				String defaultValue = clpItemElement.getAttribute("defaultvalue");
				
				// Maps the payload type to a data-type name and display settings. double or float
				// become type SNumber10,4 with display N and precision 4. SBoolean keeps its name
				// with display B. Any other type keeps its name with display C and precision 0.
				// Example: type=Float looks up SNumber10,4.
				String dispType = "C";
				String decimal = "0";
				if(categoryAttrType.equalsIgnoreCase("double") || categoryAttrType.equalsIgnoreCase("float")){
					categoryAttrType = "SNumber10,4";
					dispType = "N";
					decimal = "4";
					
				}
				else if(categoryAttrType.equalsIgnoreCase("SBoolean")){
					dispType = "B";					
				}				
				
				// The data type's object ID is looked up by S_LDD_NAME in S_LDD_TABLE, using the
				// name mapped above.
				String dataTypeID = getClassPointerObjectID(page_request, "S_LDD_TABLE", categoryAttrType, "S_LDD_NAME");
				
				// Match the category attribute with records in Class Properties class - S_CLP_TABLE
				// If not there, insert the attributes in Class Properties class
				XDForm clpClassDefaultForm = xdClpClass.getDefaultXDForm();
				XDItemSet clpClassDefaultItemSet = clpClassDefaultForm.getXDItemSet();
				XDFormProperty clsLabelProperty = clpClassDefaultForm.getXDFormPropertyByDBName("S_CLP_LABEL");
				XDFormProperty clsIDProperty = clpClassDefaultForm.getXDFormPropertyByDBName("S_CLP_CLS_ID");
				
				// The two filters together match the attribute only on this class, so the same
				// attribute name on another class does not count as existing.
				clsLabelProperty.setLiteralStringValue(categoryAttrName);
				clsIDProperty.setLiteralStringValue(clsID);
				// execute the query (item set) with the above details 
				clpClassDefaultItemSet.executeQuery();				
				if (Output.Debug) 
					Output.write("classPropDefaultItemSet.getNumberOfRows() = "+clpClassDefaultItemSet.getNumberOfRows());
				
				// if matching row not found, insert in Class Props
				XDForm clpClassDetailForm = xdClpClass.getDetailEditXDForm();
				XDItemSet clpClassItemSet = clpClassDetailForm.getXDItemSet();
				
				
				// As with classes, anything but exactly one match inserts a new property row.
				// Display order 0, display length 100 and relation meaning DS are the same for
				// every property written here.
				if(clpClassDefaultItemSet.getNumberOfRows() != 1){
					XDFormProperty clsIDEditProperty = clpClassDetailForm.getXDFormPropertyByDBName("S_CLP_CLS_ID");
					XDFormProperty clsLabelEditProperty = clpClassDetailForm.getXDFormPropertyByDBName("S_CLP_LABEL");
					XDFormProperty clsDataTypeIDProperty = clpClassDetailForm.getXDFormPropertyByDBName("S_CLP_DATATYPE_ID");
					XDFormProperty clsDisplayOrderProperty = clpClassDetailForm.getXDFormPropertyByDBName("S_CLP_DISPLAY_ORDER");            
					XDFormProperty clsDisplayTypeProperty = clpClassDetailForm.getXDFormPropertyByDBName("S_CLP_DISPLAY_TYPE");
					XDFormProperty clsDisplayLengthProperty = clpClassDetailForm.getXDFormPropertyByDBName("S_CLP_DISPLAY_LENGTH");            
					XDFormProperty clsRelatMeaningProperty = clpClassDetailForm.getXDFormPropertyByDBName("S_CLP_RELAT_MEANING");
					XDFormProperty clsDisplayPrecisionProperty = clpClassDetailForm.getXDFormPropertyByDBName("S_CLP_DISPLAY_PRECISION");
					XDFormProperty clsDefaultValueProperty = clpClassDetailForm.getXDFormPropertyByDBName("S_CLP_DEFAULT_VALUE");
					
					clpClassItemSet.insertRowAtBeginning();
					clpClassItemSet.setStringValue(0, clsIDEditProperty, clsID);
					clpClassItemSet.setStringValue(0, clsLabelEditProperty, categoryAttrName);
					clpClassItemSet.setStringValue(0, clsDataTypeIDProperty, dataTypeID);
					clpClassItemSet.setStringValue(0, clsDisplayOrderProperty, "0");
					clpClassItemSet.setStringValue(0, clsDisplayTypeProperty, dispType);            
					clpClassItemSet.setStringValue(0, clsDisplayLengthProperty, "100");
					clpClassItemSet.setStringValue(0, clsRelatMeaningProperty, "DS");
					clpClassItemSet.setStringValue(0, clsDisplayPrecisionProperty, decimal);
					// DOM getAttribute returns an empty string for a missing attribute, never
					// null, so an absent defaultvalue is written as an empty default.
					if(defaultValue != null)
						clpClassItemSet.setStringValue(0, clsDefaultValueProperty, defaultValue);
					clpClassItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
				
					try{
						boolean insertedinClassPropsClass = clpClassItemSet.executeEdit();
						if (Output.Debug) 
							Output.write("!!!!! Committed in Class Properties class = "+insertedinClassPropsClass);
					}catch(Exception e){
						sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
						return true;
					}
				}
			}
		 }
		// Every failure returned early, so reaching here means the flag is still false.
		return createRollback;
	}
	
	/**
	 * Marks the Classes rows of every payload category with action P in one MODIFY edit, then
	 * clears the server cache. The category names are joined by a pipe into a single label filter.
	 * Returns true only when the edit throws, with the message on the model. A false edit result
	 * appears only in the debug log. With no matching rows, nothing is edited and false is
	 * returned.
	 */
	public boolean executePendingOps(PageRequest page_request, Document xmlDoc) throws Exception{
		boolean execPendingOps = false;
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		
		XDClass xdClassesClass = xdConnection.getXDClassByDBName("S_CLS_TABLE");
		XDForm xdClassesClassDefaultForm = xdClassesClass.getDetailXDForm();
		XDItemSet xdClassesClassDefaultItemSet = xdClassesClassDefaultForm.getXDItemSet();
		
		String sQuery = "";			
		
		NodeList categoryNodes = xmlDoc.getElementsByTagName("SDMCategory");
		for (int i = 0; i < categoryNodes.getLength(); i++) {
			String categoryName = ((Element)categoryNodes.item(i)).getAttribute("name");
			// Example: categories A, B and C give the filter A|B|C, and a single category gives
			// its name with no separator.
			sQuery += categoryName;
			if (i != categoryNodes.getLength() - 1) 
				sQuery += "|";			
		}
		if(Output.Debug)
			Output.write("\n***** EXECUTE PENDING OPS Query = "+sQuery);
		
		XDFormProperty clsNameProperty = xdClassesClassDefaultForm.getXDFormPropertyByDBName("S_CLS_LABEL");
		clsNameProperty.setLiteralStringValue(sQuery);
		xdClassesClassDefaultItemSet.executeQuery();
		int rows = xdClassesClassDefaultItemSet.getNumberOfRows();
		if(Output.Debug)
			Output.write("***** Rows returned = "+rows);
		if(rows > 0){
			XDFormProperty clsActionProperty = xdClassesClassDefaultForm.getXDFormPropertyByDBName("S_CLS_ACTION");
			// The value is set through the item set's setter without a row index. S_CLS_ACTION is
			// the property changed by the MODIFY below.
			xdClassesClassDefaultItemSet.setStringValue(clsActionProperty, "P");
			xdClassesClassDefaultItemSet.setEditOperation(XDEditOperationENC.MODIFY);
			try{
				boolean pendingOpsExec = xdClassesClassDefaultItemSet.executeEdit();
			if (Output.Debug)
				Output.write("!!!!! Modification done in Classes class for pending operations = "+pendingOpsExec);
				if (Output.Debug)
					Output.write("Edit Status : " +xdClassesClassDefaultItemSet.getXDItem(0).getEditStatus());
				if (Output.Debug)
					Output.write("Edit Exception : " +xdClassesClassDefaultItemSet.getXDItem(0).getEditXDException());
				if (Output.Debug)
					Output.write("Edit Message :" +xdClassesClassDefaultItemSet.getXDItem(0).getEditMessage());
			}catch (Exception e){
					sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
					return true;
				}
			// The server cache is cleared only when class rows were changed, before doSync starts
			// the item transaction.
			xdConnection.invalidateServerCache();
		}
		return execPendingOps;
	}
	
	/**
	 * Inserts every SDMItem element in four passes in a fixed order, then resets older revisions.
	 * Pass one writes every item whose TargetClass is neither Internal Item nor Item To PLM Item
	 * Entity into that target class. Pass two writes the Internal Item elements. Pass three writes
	 * an Item to Consumer Org row for each of those same elements. Pass four writes the Item To
	 * PLM Item Entity elements. The first step that reports failure ends the method with true, the
	 * same meaning of true as in doSync.
	 */
	public boolean insertItems(PageRequest page_request, Document xmlDoc) throws Exception {
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.insertItems");
		
		boolean insertItemsRollback = false;
		
		NodeList itemNodes = xmlDoc.getElementsByTagName("SDMItem");
		if (Output.Debug)
			 Output.write("\n Number of <SDMItem> elements = "+itemNodes.getLength());
		
		// Insert the records in Category Class	
		 for (int i = 0; i < itemNodes.getLength(); i++) {
			// Get the SDMItem node Element
			Element itemNodeElement = (Element)itemNodes.item(i);
			
			String targetClass = itemNodeElement.getAttribute("TargetClass");
			// Target names are matched ignoring case. These two kinds are left for the later
			// passes.
			if(targetClass.equalsIgnoreCase(("Internal Item")) || targetClass.equalsIgnoreCase("Item To PLM Item Entity"))
				continue;
			
			
			insertItemsRollback = insertIntoCategoryClass(page_request, itemNodeElement, targetClass);
			
			if(insertItemsRollback)
				return insertItemsRollback;
		}
		 
		 // Insert the records in Internal Item Class i.e., targetclass = 'Internal Item'
		 for (int i = 0; i < itemNodes.getLength(); i++) {
				// Get the SDMItem node Element
				Element itemNodeElement = (Element)itemNodes.item(i);
				String targetClass = itemNodeElement.getAttribute("TargetClass");
				
				if(!targetClass.equalsIgnoreCase("Internal Item"))
					continue;
				
				insertItemsRollback = insertIntoInternalItemClass(page_request, itemNodeElement);
				
				if(insertItemsRollback)
					return insertItemsRollback;
				
		 } 
		
		 // Insert the records in Item to Consumer Org Class
		 for (int i = 0; i < itemNodes.getLength(); i++) {
				// Get the SDMItem node Element
				Element itemNodeElement = (Element)itemNodes.item(i);
				String targetClass = itemNodeElement.getAttribute("TargetClass");
				
				if(!targetClass.equalsIgnoreCase("Internal Item"))
					continue;
				
				insertItemsRollback = insertIntoItemToConsumerOrgClass(page_request, itemNodeElement);
				
				if(insertItemsRollback)
					return insertItemsRollback;
				
		 }
		 
		 // Insert the records in Item to PLM Item Entity Class 
		 for (int i = 0; i < itemNodes.getLength(); i++) {
				// Get the SDMItem node Element
				Element itemNodeElement = (Element)itemNodes.item(i);
				String targetClass = itemNodeElement.getAttribute("TargetClass");
				
				if(!targetClass.equalsIgnoreCase("Item To PLM Item Entity"))
					continue;
				
				insertItemsRollback = insertIntoItemToPLMEntityClass(page_request, itemNodeElement);
				
				if(insertItemsRollback)
					return insertItemsRollback;
				
		 }
		 
		 // Revision resets run after all inserts, in the same transaction. doRevisionManagement
		 // also returns true when the reset failed.
		 insertItemsRollback = doRevisionManagement(page_request, xmlDoc);
		 if(insertItemsRollback)
			return insertItemsRollback;
		 
		 return insertItemsRollback;
	}
	
	/**
	 * Writes one item into the class whose label equals TargetClass, as a single new row built
	 * from the item's attribute elements. ConsumerOrganization is skipped. CreatorOrganization
	 * becomes the object ID of the organization with that code, and every other attribute is
	 * matched to a property by label. Returns true, with a message on the model, when the class or
	 * a property is missing, when no organization resolves even by default, or when the save fails
	 * or throws.
	 */
	public boolean insertIntoCategoryClass(PageRequest page_request, Element itemNodeElement, String targetClass) throws Exception {
		if (Output.Debug)
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.insertIntoCategoryClass");
		boolean insertIntoCategoryClassRollback = false;
		
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		// Looked up by label, so TargetClass must equal a class label, not a DB name.
		XDClass xdCategoryClass = xdConnection.getXDClassByLabel(targetClass);
		if (xdCategoryClass == null) {
			insertIntoCategoryClassRollback = true;
			if(Output.Debug)
				Output.write("\n ERROR!!! "+targetClass+" CLASS NOT FOUND. ROLLBACK...");
			sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERROR")+targetClass+getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.CLASSNOTFOUNDROLLBACK"));			
			return insertIntoCategoryClassRollback;
		}
		XDForm xdCategoryClassForm = xdCategoryClass.getDetailXDForm();
		XDItemSet categoryClassItemSet = xdCategoryClassForm.getXDItemSet();
		// getElementsByTagName collects attribute elements at any depth under the item, in
		// document order.
		NodeList itemAttrNodes = itemNodeElement.getElementsByTagName("attribute");
		if(Output.Debug)
			Output.write("### Number of Attributes in"+targetClass+" class for which data is available = "+itemAttrNodes.getLength());
		
		categoryClassItemSet.insertRowAtBeginning();
		for(int j = 0; j < itemAttrNodes.getLength(); j++) {
			Element itemAttrElement = (Element)itemAttrNodes.item(j);
			String categoryAttrName = itemAttrElement.getAttribute("name");
			String categoryAttrValue = itemAttrElement.getAttribute("value");
			if (Output.Debug) 
				Output.write("categoryAttrName = "+categoryAttrName+" categoryAttrValue = "+categoryAttrValue);
			
			XDFormProperty categoryAttrProp = null;
			if(categoryAttrName.equalsIgnoreCase("ConsumerOrganization"))
				continue;
			else if(categoryAttrName.equalsIgnoreCase("CreatorOrganization")) {
				categoryAttrProp = xdCategoryClassForm.getXDFormPropertyByDBName("CDM_CREATOR_PTR");
				String objectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", categoryAttrValue, "CDM_ORGANIZATION_CODE");
				// For an unknown organization code, the DefaultCreatorOrganization constant is
				// tried as a code instead, and the item is saved with that organization plus a
				// warning message. The insert fails only when the constant is unset or also
				// unknown.
				if(objectID == null){
                    String defaultCreatorOrgName = ConstantsFactory.getConsts("DefaultCreatorOrganization");
                    String defaultObjectID = null;
                    if(defaultCreatorOrgName != null)
                            defaultObjectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", defaultCreatorOrgName, "CDM_ORGANIZATION_CODE");
                
                    if(defaultCreatorOrgName == null || defaultObjectID == null){
						sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORCREATORORGNOTFOUNDINORGANIZATIONCLASSROLLBACK"));
						if (Output.Debug) 
							Output.write("\n ERROR!!! Creator Org not found in Organization Class. ROLLBACK...");
						return true;
                    }
                    sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.CREATORORGNOTFOUNDINORGANIZATIONCLASSUSINGDEFAULTCREATORORG")+defaultCreatorOrgName);
					if (Output.Debug) 
						Output.write("\n Creator Org not found in Organization Class. Using Default Creator Org: "+defaultCreatorOrgName);
                    categoryClassItemSet.setStringValue(0, categoryAttrProp, defaultObjectID);
				} else
					categoryClassItemSet.setStringValue(0, categoryAttrProp, objectID);
			}
			 else {
                categoryAttrProp = xdCategoryClassForm.getXDFormPropertyByLabel(categoryAttrName);
            
				if(categoryAttrProp == null){
					insertIntoCategoryClassRollback = true;
					if (Output.Debug) 
						Output.write("\n ERROR!!! Property "+categoryAttrName+" not found in "+targetClass+" class. ROLLBACK...");
					sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORPROPERTY")+categoryAttrName+getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.NOTFOUNDIN")+targetClass+getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.CLASSROLLBACK"));
					return insertIntoCategoryClassRollback;
				}
				
				// Boolean properties take the connection locale's words for true and false. The
				// payload value is matched ignoring case, so TRUE and false both work. Any other
				// value leaves the property unset on the row.
				if (categoryAttrProp.getDisplayType() == XDDataTypeENC.BOOLEAN){
                   if(categoryAttrValue.equalsIgnoreCase("True"))
                        categoryClassItemSet.setStringValue(0, categoryAttrProp, xdConnection.getXDLocaleInfo().getTrueWord());
                   else if (categoryAttrValue.equalsIgnoreCase("False"))
                        categoryClassItemSet.setStringValue(0, categoryAttrProp, xdConnection.getXDLocaleInfo().getFalseWord());
                } else
					categoryClassItemSet.setStringValue(0, categoryAttrProp, categoryAttrValue);			
			}			
		 }	
			
		// save the item set to commit the records into the Class	
		categoryClassItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		try{
			boolean insertedInCategoryClass = categoryClassItemSet.executeEdit();
			if (Output.Debug) 
				Output.write("!!!!! Inserted record in "+targetClass+" class = "+insertedInCategoryClass);
			if (Output.Debug) 
				Output.write("Edit Status : " +categoryClassItemSet.getXDItem(0).getEditStatus());
			if (Output.Debug) 
				Output.write("Edit Exception : " +categoryClassItemSet.getXDItem(0).getEditXDException());
			if (Output.Debug) 
				Output.write("Edit Message :" +categoryClassItemSet.getXDItem(0).getEditMessage());
			// A false result from executeEdit is treated like an exception: the method returns
			// true with its own message.
			if(!insertedInCategoryClass){
				insertIntoCategoryClassRollback = true;
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.INSERTINTOCATEGORYCLASSFAILEDROLLBACK"));
			}
		}catch(Exception e){
			insertIntoCategoryClassRollback =true;
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());			
			if(Output.Debug)
				Output.write("\n ERROR!!! Inserting record in "+targetClass+" class FAILED. ROLLBACK...");
		}
		return insertIntoCategoryClassRollback;
	}
	
	/**
	 * Writes one Internal Item element into CDM_INTERNAL_ITEM as a single new row.
	 * ConsumerOrganization, Creator Ptr and Item Type attributes are skipped. CreatorOrganization
	 * goes to CDM_CREATOR_PTR as an organization object ID, with the default fallback. Defining
	 * Specification Ptr becomes the object ID of the CDM_SUPPLEMENTAL_INFO record whose CDM_ID
	 * equals the value. Every other attribute is written by property label. Returns true when the
	 * class, a property, the specification or the organization cannot be found, or when the save
	 * fails or throws.
	 */
	public boolean insertIntoInternalItemClass(PageRequest page_request, Element itemNodeElement) throws Exception {
		if (Output.Debug)
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.insertIntoInternalItemClass");
		boolean insertIntoInternalItemClassRollback = false;
		
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdInternalItemClass = xdConnection.getXDClassByDBName("CDM_INTERNAL_ITEM");
		if (xdInternalItemClass == null) {
			insertIntoInternalItemClassRollback = true;
			if(Output.Debug)
				Output.write("\n ERROR!!! Internal Item CLASS NOT FOUND. ROLLBACK...");
			sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORINTERNALITEMCLASSNOTFOUNDROLLBACK"));			
			return insertIntoInternalItemClassRollback;
		}
		XDForm xdInternalItemClassForm = xdInternalItemClass.getDetailXDForm();
		XDItemSet xdInternalItemClassItemSet = xdInternalItemClassForm.getXDItemSet();
		
		NodeList itemAttrNodes = itemNodeElement.getElementsByTagName("attribute");
		if(Output.Debug)
			Output.write("### Number of Attributes in Internal Item class for which data is available = "+itemAttrNodes.getLength());
		
		xdInternalItemClassItemSet.insertRowAtBeginning();
		for(int j = 0; j < itemAttrNodes.getLength(); j++) {
			Element itemAttrElement = (Element)itemAttrNodes.item(j);
			String iiAttrName = itemAttrElement.getAttribute("name");
			String iiAttrValue = itemAttrElement.getAttribute("value");
			if (Output.Debug) 
				Output.write("iiAttrName = "+iiAttrName+" iiAttrValue = "+iiAttrValue);
			
			if(iiAttrName.equalsIgnoreCase("ConsumerOrganization") || iiAttrName.equalsIgnoreCase("Creator Ptr") || iiAttrName.equalsIgnoreCase("Item Type"))
				continue;
				
			XDFormProperty internalItemClassProp = null;
			// CreatorOrganization is found by DB name. All other attributes are found by label, so
			// payload names must match the property labels the form reports.
			if(iiAttrName.equalsIgnoreCase("CreatorOrganization"))				
				internalItemClassProp = xdInternalItemClassForm.getXDFormPropertyByDBName("CDM_CREATOR_PTR");
			else
				internalItemClassProp = xdInternalItemClassForm.getXDFormPropertyByLabel(iiAttrName);
			
			if(internalItemClassProp == null){
				insertIntoInternalItemClassRollback = true;
				if (Output.Debug) 
					Output.write("\n ERROR!!! Property "+iiAttrName+" not found in Internal Item class. ROLLBACK...");
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORPROPERTY")+iiAttrName+getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.NOTFOUNDININTERNALITEMCLASSROLLBACK"));
				return insertIntoInternalItemClassRollback;
			}
			
			if(iiAttrName.equalsIgnoreCase("Defining Specification Ptr")) {
				// A specification that cannot be found fails the insert. Unlike the organization,
				// it has no default to fall back on.
				String objectID = getClassPointerObjectID(page_request, "CDM_SUPPLEMENTAL_INFO", iiAttrValue, "CDM_ID");
				if(objectID == null){
					if (Output.Debug) 
						Output.write("\n ERROR!!! Specifications not found for internal item. ROLLBACK...");
					sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORSPECIFICATIONSNOTFOUNDFORINTERNALITEMROLLBACK"));
					return true;
				} else 
					xdInternalItemClassItemSet.setStringValue(0, internalItemClassProp, objectID);
			} else if (iiAttrName.equalsIgnoreCase("CreatorOrganization")) {
				String objectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", iiAttrValue, "CDM_ORGANIZATION_CODE");
				if(objectID == null){
                    String defaultObjectID = null;
                    String defaultCreatorOrgName = ConstantsFactory.getConsts("DefaultCreatorOrganization");
                    if(defaultCreatorOrgName != null)
                            defaultObjectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", defaultCreatorOrgName, "CDM_ORGANIZATION_CODE");
                
                    if(defaultCreatorOrgName == null || defaultObjectID == null){
						insertIntoInternalItemClassRollback = true;
						sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORCREATORORGNOTFOUNDINORGANIZATIONCLASSROLLBACK"));
						if (Output.Debug) 
							Output.write("\n ERROR!!! Creator Org not found in Organization Class. ROLLBACK...");
						return insertIntoInternalItemClassRollback;	
					                    
                    }
                    sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.CREATORORGNOTFOUNDINORGANIZATIONCLASSUSINGDEFAULTCREATORORG")+defaultCreatorOrgName);
					if (Output.Debug) 
						Output.write("\n Creator Org not found in Organization Class. Using Default Creator Org: "+defaultCreatorOrgName);
                    xdInternalItemClassItemSet.setStringValue(0, internalItemClassProp, defaultObjectID);
				} else
					xdInternalItemClassItemSet.setStringValue(0, internalItemClassProp, objectID);
			} else {
				xdInternalItemClassItemSet.setStringValue(0, internalItemClassProp, iiAttrValue);
            }
		 }	
		// Add Local Name - 'I' for Item Type in record to be saved
		XDFormProperty itemTypeProp = xdInternalItemClassForm.getXDFormPropertyByDBName("CDM_ITEM_TYPE");
		// Item Type attributes were skipped above, so every internal item is saved with item type
		// I, whatever the payload says.
		xdInternalItemClassItemSet.setStringValue(0, itemTypeProp, "I");
		
		// save the item set to commit the records into the Class
		xdInternalItemClassItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		try{
			boolean insertedInInternalItemClass = xdInternalItemClassItemSet.executeEdit();
			if (Output.Debug) 
				Output.write("!!!!! Inserted record in Internal Item class = "+insertedInInternalItemClass);
			if (Output.Debug) 
				Output.write("Edit Status : " +xdInternalItemClassItemSet.getXDItem(0).getEditStatus());
			if (Output.Debug) 
				Output.write("Edit Exception : " +xdInternalItemClassItemSet.getXDItem(0).getEditXDException());
			if (Output.Debug) 
				Output.write("Edit Message :" +xdInternalItemClassItemSet.getXDItem(0).getEditMessage());
			if(!insertedInInternalItemClass){
				insertIntoInternalItemClassRollback = true;
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORINSERTINTOINTERNALITEMCLASSFAILED!ROLLBACK"));
			}
		}catch(Exception e){
			insertIntoInternalItemClassRollback =true;
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());			
			if(Output.Debug)
				Output.write("\n ERROR!!! Inserting record in Internal Item class FAILED. ROLLBACK...");
		}		
		return insertIntoInternalItemClassRollback;
	}
	
	/**
	 * Writes the Item to Consumer Org row for one Internal Item element. Item ID, Revision and the
	 * organization behind Creator Ptr are gathered, together with item type I, as criteria for the
	 * CDM_ITEM record, and that record's object ID becomes CDM_ITEM_PTR. ConsumerOrganization is
	 * resolved to an organization object ID, falling back to DefaultConsumerOrganization. Returns
	 * true when the class or the creator organization is missing, when no consumer organization
	 * resolves, or when the save fails or throws.
	 */
	public boolean insertIntoItemToConsumerOrgClass(PageRequest page_request, Element itemNodeElement) throws Exception {
		if (Output.Debug)
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.insertIntoItemToConsumerOrgClass");
		boolean insertIntoItemToConsumerOrgClass = false;
		
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdItemToConsOrgClass = xdConnection.getXDClassByDBName("CDM_ITEM_TO_CONS_ORG");
		if (xdItemToConsOrgClass == null) {
			insertIntoItemToConsumerOrgClass = true;
			if(Output.Debug)
				Output.write("\n ERROR!!! Item to Consumer Organization CLASS NOT FOUND. ROLLBACK...");
			sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORITEMTOCONSUMERORGANIZATIONCLASSNOTFOUNDROLLBACK"));			
			return insertIntoItemToConsumerOrgClass;
		}
		XDForm xdItemToConsOrgClassForm = xdItemToConsOrgClass.getDetailXDForm();
		XDItemSet xdItemToConsOrgItemSet = xdItemToConsOrgClassForm.getXDItemSet();
		XDFormProperty internalItemPtrProperty = null;		
		xdItemToConsOrgItemSet.insertRowAtBeginning();
		
		NodeList itemAttrNodes = itemNodeElement.getElementsByTagName("attribute");
		// Map to hold the internal item pointer fields - get the Item ObjectID by executing default query 
		HashMap fieldsMap = new HashMap();
		XDItem creatorOrgItem = null;
		for(int j = 0; j < itemAttrNodes.getLength(); j++) {
			Element itemAttrElement = (Element)itemAttrNodes.item(j);
			String itemAttrName = itemAttrElement.getAttribute("name");
			String itemAttrValue = itemAttrElement.getAttribute("value");
			if(itemAttrName.equalsIgnoreCase("Item ID")){
				if (Output.Debug) 
					Output.write("itemAttrName = "+itemAttrName+" itemAttrValue = "+itemAttrValue);
				fieldsMap.put("CDM_ITEM_ID", itemAttrValue);
			}
			else if(itemAttrName.equalsIgnoreCase("Creator Ptr")){
				if (Output.Debug) 
					Output.write("itemAttrName = "+itemAttrName+" itemAttrValue = "+itemAttrValue);
				// The creator organization is kept as an XDItem rather than an ID, because the
				// multi-field getClassPointerObjectID sets CDM_CREATOR_PTR as a pointer value
				// taken from the map.
				creatorOrgItem=getClassPointerXDItem(page_request,"CDM_ORGANIZATION",itemAttrValue,"CDM_ORGANIZATION_CODE");
				if (creatorOrgItem == null) { 
					if(Output.Debug)
						Output.write("\n ERROR!!! Organization not found in ITEM Class. ROLLBACK...");
					sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORCREATORORGNOTFOUNDINORGANIZATIONCLASSROLLBACK"));
					return true;
				}else			
					fieldsMap.put("CDM_CREATOR_PTR", creatorOrgItem);
			}
			else if(itemAttrName.equalsIgnoreCase("Revision")){
				if (Output.Debug) 
					Output.write("itemAttrName = "+itemAttrName+" itemAttrValue = "+itemAttrValue);
				fieldsMap.put("CDM_REVISION", itemAttrValue);
			}	
			// Checked with if rather than else if. Because the names differ, an attribute still
			// matches at most one branch.
			if(itemAttrName.equalsIgnoreCase("ConsumerOrganization")){
				if (Output.Debug) 
					Output.write("itemAttrName = "+itemAttrName+" itemAttrValue = "+itemAttrValue);
				// get reference to 'Consumer Organization' field
				XDFormProperty consOrgField = xdItemToConsOrgClassForm.getXDFormPropertyByDBName("CDM_CONSUMER_PTR");
					 
				String objectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", itemAttrValue, "CDM_ORGANIZATION_CODE");
				if(objectID == null){
                    String defaultObjectID = null;
                    String defaultConsumerOrgName = ConstantsFactory.getConsts("DefaultConsumerOrganization");
                    if(defaultConsumerOrgName != null)
                            defaultObjectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", defaultConsumerOrgName, "CDM_ORGANIZATION_CODE");
                
                    if(defaultConsumerOrgName == null || defaultObjectID == null){
						insertIntoItemToConsumerOrgClass = true;
						sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORCONSUMERORGNOTFOUNDINORGANIZATIONCLASSROLLBACK"));
						if (Output.Debug) 
							Output.write("\n ERROR!!! Consumer Org not found in Organization Class. ROLLBACK...");
						return insertIntoItemToConsumerOrgClass;	
					                    
                    }
                    sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.CONSUMERORGNOTFOUNDINORGANIZATIONCLASSUSINGDEFAULTCONSUMERORG")+defaultConsumerOrgName);
					if (Output.Debug) 
						Output.write("\n Consumer Org not found in Organization Class. Using Default Consumer Org: "+defaultConsumerOrgName);
                    xdItemToConsOrgItemSet.setStringValue(consOrgField, defaultObjectID);
				} else
					xdItemToConsOrgItemSet.setStringValue(consOrgField, objectID);					
			}	
		 }			
		
		// Add Local Name - 'I' for Item Type in record to be saved 
		fieldsMap.put("CDM_ITEM_TYPE", "I");
		
		// Get the internal item pointer (objectID) and insert in the Item to Consumer Org class
		String internalItemObjectID = getClassPointerObjectID(page_request, "CDM_ITEM", fieldsMap);
		if (Output.Debug) 
			Output.write("CDM_ITEM_PTR value "+internalItemObjectID);
		// The CDM_ITEM lookup above combines every collected field and skips empty ones. Example:
		// Item ID P1, Revision 2 and a creator organization select the revision-2 record of P1
		// from that organization, and its object ID goes into CDM_ITEM_PTR.
		internalItemPtrProperty = xdItemToConsOrgClassForm.getXDFormPropertyByDBName("CDM_ITEM_PTR");
		xdItemToConsOrgItemSet.setStringValue(internalItemPtrProperty, internalItemObjectID);		
		
		// save the item set to commit the records into the Class
		xdItemToConsOrgItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		try{
			boolean insertedInItemToConsOrgClass = xdItemToConsOrgItemSet.executeEdit();
			if (Output.Debug) 
				Output.write("!!!!! Inserted record in Item to Consumer Organization class = "+insertedInItemToConsOrgClass);
			if (Output.Debug) 
				Output.write("Edit Status : " +xdItemToConsOrgItemSet.getXDItem(0).getEditStatus());
			if (Output.Debug) 
				Output.write("Edit Exception : " +xdItemToConsOrgItemSet.getXDItem(0).getEditXDException());
			if (Output.Debug) 
				Output.write("Edit Message :" +xdItemToConsOrgItemSet.getXDItem(0).getEditMessage());
			if(!insertedInItemToConsOrgClass){
				insertIntoItemToConsumerOrgClass = true;
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.INSERTINTOITEMTOCONSUMERORGANIZATIONCLASSFAILED!ROLLBACK"));
			}
		}catch(Exception e){
			insertIntoItemToConsumerOrgClass =true;
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());			
			if(Output.Debug)
				Output.write("\n ERROR!!! Inserting record in Item to Consumer Organization class FAILED. ROLLBACK...");
		}		
		return insertIntoItemToConsumerOrgClass;
	}
	
	/**
	 * Writes one Item To PLM Item Entity element into SDM_ITEM_TO_PLM_ITEM as a single new row. It
	 * reads only the element's direct children and casts each to Element, so the element must hold
	 * no text nodes, whitespace included, between its children; a text node raises
	 * ClassCastException, which reaches doSync's catch. Item Ptr and PLM Project Domain Ptr are
	 * turned into object IDs, IsCurrentRevision is taken from the payload only for NCI, and every
	 * other child is written by property label. Returns true when a class, property or looked-up
	 * record is missing, or when the save fails or throws.
	 */
	public boolean insertIntoItemToPLMEntityClass(PageRequest page_request, Node itemNodeElement) throws Exception {
		if (Output.Debug)
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.insertIntoItemToPLMEntityClass");
                
		boolean insertIntoItemToPLMEntityClassRollback = false;
		
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdItemToPLMClass = xdConnection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
		if (xdItemToPLMClass == null) {
			insertIntoItemToPLMEntityClassRollback = true;
			sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORITEMTOPLMENTITYCLASSNOTFOUNDROLLBACK"));
			if(Output.Debug)
				Output.write("\n ERROR!!! Item To PLM Entity CLASS NOT FOUND. ROLLBACK...");
			return insertIntoItemToPLMEntityClassRollback;
		}
		XDForm xdItemToPLMClassForm = xdItemToPLMClass.getDetailXDForm();
		XDItemSet xdItemToPLMItemSet = xdItemToPLMClassForm.getXDItemSet();
		
		NodeList itemAttrNodes=itemNodeElement.getChildNodes();
		if(Output.Debug)
			Output.write("### Number of Attributes in Item To PLM Entity class for which data is available = "+itemAttrNodes.getLength());
		
		xdItemToPLMItemSet.insertRowAtBeginning();
		for(int j = 0; j < itemAttrNodes.getLength(); j++) {
			Element itemAttrElement = (Element)itemAttrNodes.item(j);
			String iPLMiAttrName = itemAttrElement.getAttribute("name");
			String iPLMiAttrValue = itemAttrElement.getAttribute("value");
			if (Output.Debug) 
				Output.write("iPLMiAttrName = "+iPLMiAttrName+" iPLMiAttrValue = "+iPLMiAttrValue);
			
			if(iPLMiAttrName.equalsIgnoreCase("ConsumerOrganization") || iPLMiAttrName.equalsIgnoreCase("CreatorOrganization"))
				continue;				
				
			// This label check comes before the special cases, so Item Ptr, PLM Project Domain Ptr
			// and IsCurrentRevision must also be labels on the form.
			XDFormProperty itemToPLMClassProp = xdItemToPLMClassForm.getXDFormPropertyByLabel(iPLMiAttrName);
			
			if(itemToPLMClassProp == null){
				insertIntoItemToPLMEntityClassRollback = true;
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORPROPERTY")+iPLMiAttrName+getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.NOTFOUNDINITEMTOPLMENTITYCLASSROLLBACK"));
				if (Output.Debug) 
					Output.write("\n ERROR!!! Property "+iPLMiAttrName+" not found in Item To PLM Entity class. ROLLBACK...");
				return insertIntoItemToPLMEntityClassRollback;
			}
			
			if(iPLMiAttrName.equalsIgnoreCase("Item Ptr")) {				
				// Build the item lookup criteria from the sub elements
				NodeList itemPropNodes = itemAttrElement.getChildNodes();
				// The Item Ptr element's own children are the CDM_ITEM criteria, keyed by DB name,
				// plus item type I. A child named CDM_ORGANIZATION_CODE becomes the organization
				// item stored under CDM_CREATOR_PTR, since that key is matched as a pointer.
				// Example: children CDM_ITEM_ID=P1, CDM_REVISION=2 and CDM_ORGANIZATION_CODE=ORG1
				// give CDM_ITEM_TYPE=I, CDM_ITEM_ID=P1, CDM_REVISION=2 and CDM_CREATOR_PTR set to
				// the ORG1 item.
				HashMap fieldsMap = new HashMap();
                                fieldsMap.put("CDM_ITEM_TYPE", "I");
                                for(int k=0; k<itemPropNodes.getLength(); k++) {
                                        Element itemPropElement = (Element)itemPropNodes.item(k);
					String iiAttrName = itemPropElement.getAttribute("name");
					String iiAttrValue = itemPropElement.getAttribute("value");
					if(iiAttrName.equals("CDM_ORGANIZATION_CODE"))
					{
					XDItem creator_org_item=getClassPointerXDItem(page_request,"CDM_ORGANIZATION",iiAttrValue,"CDM_ORGANIZATION_CODE");
						if (creator_org_item == null)
						{ 
							if(Output.Debug)
								Output.write("\n ERROR!!! Organization not found in ITEM Class. ROLLBACK...");
							sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORCREATORORGNOTFOUNDINORGANIZATIONCLASSROLLBACK"));
							return true;
						}else			
                        				fieldsMap.put("CDM_CREATOR_PTR", creator_org_item);
                    			}
					else
                        			fieldsMap.put(iiAttrName, iiAttrValue);
                                }
				if(Output.Debug)
					Output.write("itematts  "+fieldsMap);
                                // Get the internal item pointer (objectID) for the Item Ptr field
                                iPLMiAttrValue = getClassPointerObjectID(page_request, "CDM_ITEM", fieldsMap);
                                if (Output.Debug)
                                        Output.write("iPLMiAttrValue  "+iPLMiAttrValue);
                                if(iPLMiAttrValue == null){
					sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORITEMNOTFOUNDINITEMCLASSROLLBACK"));
					if (Output.Debug) 
						Output.write("\n ERROR!!! Item not found in ITEM Class. ROLLBACK...");
					return true;					
				}
			} else if(iPLMiAttrName.equalsIgnoreCase("PLM Project Domain Ptr")) { 
				// The payload's domain name goes to PLMProjectUtil as a one-element array. The
				// name it returns is looked up in SDM_PROJECT_DOMAIN by SDM_DOMAIN_NAME, and that
				// record's object ID replaces the value written.
				PLMProjectUtil plmUtil = new PLMProjectUtil();
				String[] domainName = {iPLMiAttrValue};
				String domainNameStr = "";				
				domainNameStr = plmUtil.getDomainDescribingProjects(xdConnection, domainName);
				
				String projectObjectID = getClassPointerObjectID(page_request, "SDM_PROJECT_DOMAIN", domainNameStr, "SDM_DOMAIN_NAME");
				if(projectObjectID == null){
					sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORPLMDOMAINNOTFOUNDINPLMPROJECTDOMAINENTITYCLASSROLLBACK"));
					if (Output.Debug) 
						Output.write("\n ERROR!!! PLM Domain not found in PLM Project Domain Entity Class. ROLLBACK...");
					return true;					
				}
                                iPLMiAttrValue = projectObjectID;
			}
				else if(iPLMiAttrName.equalsIgnoreCase("IsCurrentRevision")){                                   
                            // Outside NCI the payload's IsCurrentRevision is ignored, because the
                            // flag is forced after the loop. Example: for MODIFY, a child
                            // IsCurrentRevision=False is skipped and the row is still saved as
                            // current.
                            if(!editOperation.equalsIgnoreCase("NCI"))
                                continue;
				}
			xdItemToPLMItemSet.setStringValue(0, itemToPLMClassProp, iPLMiAttrValue);	                
		 }	
		
		// New rows from any operation other than NCI are marked current with the locale's true
		// word. In the same transaction, doRevisionManagement may then turn the flag off on the
		// rows listed in the payload's revision info.
		if(!editOperation.equalsIgnoreCase("NCI")){
                final XDForm list_form= xdItemToPLMItemSet.getXDForm();
                final XDFormProperty xdFormProperty = list_form.getXDFormPropertyByDBName("ISCURRENTREVISION");
                
                if (xdFormProperty != null){
                    xdItemToPLMItemSet.setStringValue(0, xdFormProperty, xdConnection.getXDLocaleInfo().getTrueWord());
                    if (Output.Debug)
                        Output.write("\n\n ********** isCurrentRevision on Item to PLMItem is set to TRUE ***");
                }
            }
		// save the item set to commit the records into the Class
		xdItemToPLMItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		try{
			boolean insertedInItemToPLMClass = xdItemToPLMItemSet.executeEdit();
			if (Output.Debug) 
				Output.write("!!!!! Inserted record in Item To PLM Entity class = "+insertedInItemToPLMClass);
			if (Output.Debug) 
				Output.write("Edit Status : " +xdItemToPLMItemSet.getXDItem(0).getEditStatus());
			if (Output.Debug) 
				Output.write("Edit Exception : " +xdItemToPLMItemSet.getXDItem(0).getEditXDException());
			if (Output.Debug) 
				Output.write("Edit Message :" +xdItemToPLMItemSet.getXDItem(0).getEditMessage());
			if(!insertedInItemToPLMClass){
				insertIntoItemToPLMEntityClassRollback = true;
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORINSERTINTOITEMTOPLMITEMENTITYCLASSFAILED!ROLLBACK"));
			}
		}catch(Exception e){	
			insertIntoItemToPLMEntityClassRollback =true;
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());			
			if(Output.Debug)
				Output.write("\n ERROR!!! Inserting record in Item To PLM Entity class FAILED. ROLLBACK...");
		}
			return insertIntoItemToPLMEntityClassRollback;
	}	
	
	/**
	 * Removes the metamodel records of a failed new sync, then clears the server cache. It does
	 * not delete item rows; in doSync those were written under manual commit and are undone by the
	 * connection rollback. Its result equals rollbackMetamodel's result, because the item flag is
	 * never changed from true.
	 */
	public boolean rollback(PageRequest page_request, Document xmlDoc) throws Exception {
		if (Output.Debug)
			Output.write("\n\n\n\n\n ***** ROLLBACK ***** ROLLBACK ***** ROLLBACK ***** ROLLBACK ***** ROLLBACK ***** \n\n\n\n\n");
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.rollback");
		boolean rollbackMetaModel = true;
		boolean rollbackItems = true;
		boolean metaModelRolledBack = true;		
		
		if(rollbackItems){
			metaModelRolledBack = rollbackMetamodel(page_request, xmlDoc);
			XDConnection xdConnection = getModelManager(page_request).getConnection();
			xdConnection.invalidateServerCache();
		}
		return rollbackItems && metaModelRolledBack;
	}
	
	/**
	 * Deletes the records described by a sync's SDMItem elements, in the reverse of insertItems'
	 * order: PLM entity links, consumer-org links, internal items, then category items. Here true
	 * means success. Each step returns true when it deleted its rows or found nothing to delete,
	 * and the first false ends the method with false.
	 */
	public boolean rollbackItems(PageRequest page_request, Document xmlDoc) throws Exception {
		if (Output.Debug)
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.rollbackItems");
		boolean rollback = true;
		NodeList itemNodes = xmlDoc.getElementsByTagName("SDMItem");
		if (Output.Debug)
			 Output.write("\n Number of <SDMItem> elements = "+itemNodes.getLength());
		
		// First delete record items in Item to PLM Item Entity Class 
		 for (int i = 0; i < itemNodes.getLength(); i++) {
				// Get the SDMItem node Element
				Element itemNodeElement = (Element)itemNodes.item(i);				
				String targetClass = itemNodeElement.getAttribute("TargetClass");
				
				if(!targetClass.equalsIgnoreCase("Item To PLM Item Entity"))
					continue;
				
				rollback = deleteFromItemToPLMEntityClass(page_request, itemNodeElement);
				
				if(!rollback)
					return rollback;
				
		 }
		 // Delete record items in Item to Consumer Org Class
		 for (int i = 0; i < itemNodes.getLength(); i++) {
				// Get the SDMItem node Element
				Element itemNodeElement = (Element)itemNodes.item(i);
				String targetClass = itemNodeElement.getAttribute("TargetClass");
				
				if(!targetClass.equalsIgnoreCase("Internal Item"))
					continue;
				
				rollback = deleteFromItemToConsumerOrgClass(page_request, itemNodeElement);
				
				if(!rollback)
					return rollback;
				
		 }
		 
		 // Delete record items in Internal Item Class i.e., targetclass = 'Internal Item'
		 for (int i = 0; i < itemNodes.getLength(); i++) {
				// Get the SDMItem node Element
				Element itemNodeElement = (Element)itemNodes.item(i);
				String targetClass = itemNodeElement.getAttribute("TargetClass");
				
				if(!targetClass.equalsIgnoreCase("Internal Item"))
					continue;
				
				rollback = deleteFromInternalItemClass(page_request, itemNodeElement);
				
				if(!rollback)
					return rollback;
				
		 }
		 
		// Regular items delete records
		for (int i = 0; i < itemNodes.getLength(); i++) {
			// Get the SDMItem node Element
			Element itemNodeElement = (Element)itemNodes.item(i);			
			String targetClass = itemNodeElement.getAttribute("TargetClass");
			if(targetClass.equalsIgnoreCase(("Internal Item")) || targetClass.equalsIgnoreCase("Item To PLM Item Entity"))
				continue;
			
			
			rollback = deleteFromSupplementalInfoClass(page_request, itemNodeElement);
			
			if(!rollback)
				return rollback;
		}
		return rollback;
	}
	
	/**
	 * Deletes the SDM_ITEM_TO_PLM_ITEM rows that match one element's attributes, each used as a
	 * query filter by property label. Item Ptr is matched through the CDM_ITEM record whose
	 * CDM_ITEM_ID equals the value. PLM Project Domain Ptr goes through the same domain lookup as
	 * the insert. A missing class, item or domain record returns true as nothing to do. A missing
	 * property, a failing domain lookup, or a delete that fails or throws returns false with a
	 * message.
	 */
	public boolean deleteFromItemToPLMEntityClass(PageRequest page_request, Element itemNodeElement) throws Exception {
		if (Output.Debug)
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.deleteFromItemToPLMEntityClass");
		boolean rollback = true;
		
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdItemToPLMEntityClass = xdConnection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
		if (xdItemToPLMEntityClass == null) {			
			if(Output.Debug)
				Output.write("\n Item To PLM Item Entity CLASS NOT FOUND. ROLLBACK NOT APPLICABLE HERE...");
			return true;
		}
		XDForm xdItemToPLMEntityClassForm = xdItemToPLMEntityClass.getDetailXDForm();
		XDItemSet xdItemToPLMEntityClassItemSet = xdItemToPLMEntityClassForm.getXDItemSet();
		
		NodeList itemAttrNodes = itemNodeElement.getElementsByTagName("attribute");
		if(Output.Debug)
			Output.write("### Number of Attributes in Item To PLM Item Entity class for which data is available = "+itemAttrNodes.getLength());
		
		for(int j = 0; j < itemAttrNodes.getLength(); j++) {
			Element itemAttrElement = (Element)itemAttrNodes.item(j);
			String iPLMiAttrName = itemAttrElement.getAttribute("name");
			String iPLMiAttrValue = itemAttrElement.getAttribute("value");
			if (Output.Debug) 
				Output.write("iPLMiAttrName = "+iPLMiAttrName+" iPLMiAttrValue = "+iPLMiAttrValue);
			
			if(iPLMiAttrName.equalsIgnoreCase("ConsumerOrganization") || iPLMiAttrName.equalsIgnoreCase("CreatorOrganization"))
				continue;				
				
			XDFormProperty itemToPLMClassProp = xdItemToPLMEntityClassForm.getXDFormPropertyByLabel(iPLMiAttrName);
			
			if(itemToPLMClassProp == null){				
				if (Output.Debug) 
					Output.write("\n ERROR!!! Property "+iPLMiAttrName+" not found in Item To PLM Entity class. ROLLBACK FAILED...");
				return false;
			}
			
			if(iPLMiAttrName.equalsIgnoreCase("Item Ptr")) {
				// Unlike the insert path, the item is found by its ID alone, read from the
				// attribute's value rather than from child elements.
				iPLMiAttrValue = getClassPointerObjectID(page_request, "CDM_ITEM", iPLMiAttrValue, "CDM_ITEM_ID");
				if(iPLMiAttrValue == null){				
					if (Output.Debug) 
						Output.write("Item not found in ITEM class, ROLLBACK NOT APPLICABLE in Item To PLM Item Entity class...");
					return true;				
				}
			} else if(iPLMiAttrName.equalsIgnoreCase("PLM Project Domain Ptr")) { 
				PLMProjectUtil plmUtil = new PLMProjectUtil();
				String[] domainName = {iPLMiAttrValue};
				
				String domainNameStr = "";
				try{
					domainNameStr = plmUtil.getDomainDescribingProjects(xdConnection, domainName);
				}catch (Exception e){
					sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
					if(Output.Debug)
						Output.write("\n ERROR!!! Deleting records from Item To PLM Entity class FAILED. ROLLBACK FAILED...");
					return false;
				}
				
				String projectObjectID = getClassPointerObjectID(page_request, "SDM_PROJECT_DOMAIN", domainNameStr, "SDM_DOMAIN_NAME");
				if(projectObjectID == null){									
					return true;					
				}
				iPLMiAttrValue = projectObjectID;
			}
			// Each remaining attribute adds a literal filter on its property before the query
			// runs.
			itemToPLMClassProp.setLiteralStringValue(iPLMiAttrValue);
		 }
		 			
		// query the matching records to delete them
		xdItemToPLMEntityClassItemSet.executeQuery();
		if(xdItemToPLMEntityClassItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
	            Output.write("\n ##### ##### No records found in Item to PLM Item Entity class to Delete...");
			return true;
		}
		xdItemToPLMEntityClassItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			boolean deletedFromItemToPLMClass = xdItemToPLMEntityClassItemSet.executeEdit();
			if (Output.Debug)
				Output.write("!!!!! Deleted record from Item To PLM Entity class = "+deletedFromItemToPLMClass);
			if(!deletedFromItemToPLMClass){				
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMITEMTOPLMENTITYCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Item To PLM Entity class FAILED. ROLLBACK FAILED...");
				return false;
			}
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Item To PLM Entity class FAILED. ROLLBACK FAILED...");
			return false;
		}
		return rollback;
	}	
	
	/**
	 * Deletes the Item to Consumer Org rows that point at the item named by the first Item ID
	 * attribute, found through CDM_ITEM by CDM_ITEM_ID. A missing class or item returns true as
	 * nothing to do. A delete that fails or throws returns false with a message.
	 */
	public boolean deleteFromItemToConsumerOrgClass(PageRequest page_request, Element itemNodeElement) throws Exception {
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.deleteFromItemToConsumerOrgClass");
		boolean deletedFromItemToConsOrgClass = true;
     
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdItemToConsOrgClass = xdConnection.getXDClassByDBName("CDM_ITEM_TO_CONS_ORG");
		if (xdItemToConsOrgClass == null) {			
			if(Output.Debug)
				Output.write("\n Item To Consumer Organization CLASS NOT FOUND. ROLLBACK NOT APPLICABLE HERE...");
			return true;
		}
		XDForm xdItemToConsOrgClassForm = xdItemToConsOrgClass.getDetailXDForm();
		XDItemSet xdItemToConsOrgItemSet = xdItemToConsOrgClassForm.getXDItemSet();
		String sInternalItemPtr = "";
		
		NodeList itemAttrNodes = itemNodeElement.getElementsByTagName("attribute");
		for(int k = 0; k < itemAttrNodes.getLength(); k++) {
			Element itemAttrElement = (Element)itemAttrNodes.item(k);
			String itemAttrName = itemAttrElement.getAttribute("name");
			String itemAttrValue = itemAttrElement.getAttribute("value");			
								
			if(itemAttrName.equalsIgnoreCase("Item ID")){								
				sInternalItemPtr = getClassPointerObjectID(page_request, "CDM_ITEM", itemAttrValue, "CDM_ITEM_ID");
				if(sInternalItemPtr == null){				
					if (Output.Debug) 
						Output.write("Item not found in ITEM class, ROLLBACK NOT APPLICABLE in Item To Consumer Org class...");
					return true;				
				}
				XDFormProperty sdmItemPtrProp = xdItemToConsOrgClassForm.getXDFormPropertyByDBName("CDM_ITEM_PTR");
				sdmItemPtrProp.setLiteralStringValue(sInternalItemPtr);
				// Only the first Item ID attribute is used.
				break;
			}
		}
			
		xdItemToConsOrgItemSet.executeQuery();
		if(xdItemToConsOrgItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
	            Output.write("\n ##### ##### No records found in Item To Consumer Org class to Delete...");
			return true;
		}
		xdItemToConsOrgItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			deletedFromItemToConsOrgClass = xdItemToConsOrgItemSet.executeEdit();
			if (Output.Debug)
				Output.write("!!!!! Deleted record from Item To Consumer Org class = "+deletedFromItemToConsOrgClass);
			if(!deletedFromItemToConsOrgClass){
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMITEMTOCONSUMERORGCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Item To Consumer Org class FAILED. ROLLBACK FAILED...");
				return false;
			}
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Item To Consumer Org class FAILED. ROLLBACK FAILED...");
			return false;
		}
		return deletedFromItemToConsOrgClass;
	}
	
	/**
	 * Deletes the CDM_INTERNAL_ITEM rows that match one Internal Item element. Attributes are
	 * handled as in insertIntoInternalItemClass, but applied as query filters, plus item type I. A
	 * missing specification or organization record returns true as nothing to delete. A missing
	 * property, or a delete that fails or throws, returns false.
	 */
	public boolean deleteFromInternalItemClass(PageRequest page_request, Element itemNodeElement) throws Exception {
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.deleteFromInternalItemClass");
		boolean deletedFromInternalItemClass = true;
     
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdInternalItemClass = xdConnection.getXDClassByDBName("CDM_INTERNAL_ITEM");
		if (xdInternalItemClass == null) {			
			if(Output.Debug)
				Output.write("\n Internal Item CLASS NOT FOUND. ROLLBACK NOT APPLICABLE HERE...");
			return true;
		}
		XDForm xdInternalItemClassForm = xdInternalItemClass.getDetailXDForm();
		XDItemSet xdInternalItemItemSet = xdInternalItemClassForm.getXDItemSet();
		
		NodeList itemAttrNodes = itemNodeElement.getElementsByTagName("attribute");
		if(Output.Debug)
			Output.write("### Number of Attributes in Internal Item class for which data is available = "+itemAttrNodes.getLength());
		
		for(int j = 0; j < itemAttrNodes.getLength(); j++) {
			Element itemAttrElement = (Element)itemAttrNodes.item(j);
			String iiAttrName = itemAttrElement.getAttribute("name");
			String iiAttrValue = itemAttrElement.getAttribute("value");
			if (Output.Debug) 
				Output.write("iiAttrName = "+iiAttrName+" iiAttrValue = "+iiAttrValue);
			
			if(iiAttrName.equalsIgnoreCase("ConsumerOrganization") || iiAttrName.equalsIgnoreCase("Creator Ptr") || iiAttrName.equalsIgnoreCase("Item Type"))
				continue;
				
			XDFormProperty internalItemClassProp = null;
			if(iiAttrName.equalsIgnoreCase("CreatorOrganization"))				
				internalItemClassProp = xdInternalItemClassForm.getXDFormPropertyByDBName("CDM_CREATOR_PTR");
			else
				internalItemClassProp = xdInternalItemClassForm.getXDFormPropertyByLabel(iiAttrName);
			
			if(internalItemClassProp == null){				
				if (Output.Debug) 
					Output.write("\n ERROR!!! Property "+iiAttrName+" not found in Internal Item class. ROLLBACK FAILED...");
				return false;
			}
			
			if(iiAttrName.equalsIgnoreCase("Defining Specification Ptr")) { 
				String objectID = getClassPointerObjectID(page_request, "CDM_SUPPLEMENTAL_INFO", iiAttrValue, "CDM_ID");
				if(objectID == null){
					if (Output.Debug) 
						Output.write("Item not found in SUPPLEMENTAL INFO class, ROLLBACK NOT APPLICABLE in Internal Item...");
					return true;
				}
				internalItemClassProp.setLiteralStringValue(objectID);
			} else if (iiAttrName.equalsIgnoreCase("CreatorOrganization")) {
				String objectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", iiAttrValue, "CDM_ORGANIZATION_CODE");
				if(objectID == null){
                    String defaultObjectID = null;
                    String defaultCreatorOrgName = ConstantsFactory.getConsts("DefaultCreatorOrganization");
                    if(defaultCreatorOrgName != null)
                            defaultObjectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", defaultCreatorOrgName, "CDM_ORGANIZATION_CODE");
                
                    if(defaultCreatorOrgName == null || defaultObjectID == null){
						if (Output.Debug) 
							Output.write("Creator Organization not found in ORGANIZATION class, ROLLBACK NOT APPLICABLE in Internal Item...");
						return true;					                    
                    }
                    sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.CREATORORGNOTFOUNDINORGANIZATIONCLASSUSINGDEFAULTCREATORORG")+defaultCreatorOrgName);
					if (Output.Debug) 
						Output.write("\n Consumer Org not found in Organization Class. Using Default Creator Org: "+defaultCreatorOrgName);
                    internalItemClassProp.setLiteralStringValue(defaultObjectID);
                } else
					internalItemClassProp.setLiteralStringValue(objectID);
			} else 
				internalItemClassProp.setLiteralStringValue(iiAttrValue);			
		}
		
		// Add Local Name - 'I' for Item Type in record to be deleted
		XDFormProperty itemTypeProp = xdInternalItemClassForm.getXDFormPropertyByDBName("CDM_ITEM_TYPE");
		itemTypeProp.setLiteralStringValue("I");
		
		xdInternalItemItemSet.executeQuery();
		if(xdInternalItemItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
	            Output.write("\n ##### ##### No records found in Internal Item class to Delete...");
			return true;
		}
		xdInternalItemItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			deletedFromInternalItemClass = xdInternalItemItemSet.executeEdit();
			if (Output.Debug)
				Output.write("!!!!! Deleted record from Internal Item class = "+deletedFromInternalItemClass);
			if(!deletedFromInternalItemClass){
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMINTERNALITEMCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Internal Item class FAILED. ROLLBACK FAILED...");
				return false;
			}
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Internal Item class FAILED. ROLLBACK FAILED...");
			return false;
		}
		return deletedFromInternalItemClass;
	}
	
	/**
	 * Deletes the CDM_SUPPLEMENTAL_INFO rows of one category item, filtered by its ID attribute
	 * and by its creator organization, with the same default-organization fallback as the insert.
	 * Other attributes are not used as filters. An organization that does not resolve even by
	 * default returns true with a not-applicable message.
	 */
	public boolean deleteFromSupplementalInfoClass(PageRequest page_request, Element itemNodeElement) throws Exception {
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.deleteFromSupplementalInfoClass");
		boolean deletedFromSupplementalInfoClass = true;
     
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdSuppInfoClass = xdConnection.getXDClassByDBName("CDM_SUPPLEMENTAL_INFO");
		if (xdSuppInfoClass == null) {			
			if(Output.Debug)
				Output.write("\n Supplemental Info CLASS NOT FOUND. ROLLBACK NOT APPLICABLE HERE...");
			return true;
		}
		XDForm xdSuppInfoClassForm = xdSuppInfoClass.getDetailXDForm();
		XDItemSet xdSuppInfoItemSet = xdSuppInfoClassForm.getXDItemSet();
		
		NodeList itemAttrNodes = itemNodeElement.getElementsByTagName("attribute");
		for(int j = 0; j < itemAttrNodes.getLength(); j++) {
			Element itemAttrElement = (Element)itemAttrNodes.item(j);
			String categoryAttrName = itemAttrElement.getAttribute("name");
			String categoryAttrValue = itemAttrElement.getAttribute("value");			
			XDFormProperty categoryAttrProp = null;
			if(categoryAttrName.equalsIgnoreCase("ID")){
				if (Output.Debug) 
					Output.write("categoryAttrName = "+categoryAttrName+" categoryAttrValue = "+categoryAttrValue);
				categoryAttrProp = xdSuppInfoClassForm.getXDFormPropertyByLabel(categoryAttrName);
				categoryAttrProp.setLiteralStringValue(categoryAttrValue);
			} else if(categoryAttrName.equalsIgnoreCase("CreatorOrganization")) {
				if (Output.Debug) 
					Output.write("categoryAttrName = "+categoryAttrName+" categoryAttrValue = "+categoryAttrValue);
				categoryAttrProp = xdSuppInfoClassForm.getXDFormPropertyByDBName("CDM_CREATOR_PTR");
				String objectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", categoryAttrValue, "CDM_ORGANIZATION_CODE");
				if(objectID == null){
                    String defaultObjectID = null;
                    String defaultCreatorOrgName = ConstantsFactory.getConsts("DefaultCreatorOrganization");
                    if(defaultCreatorOrgName != null)
                            defaultObjectID = getClassPointerObjectID(page_request, "CDM_ORGANIZATION", defaultCreatorOrgName, "CDM_ORGANIZATION_CODE");
                
                    if(defaultCreatorOrgName == null || defaultObjectID == null){
						sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORCREATORORGNOTFOUNDINORGANIZATIONCLASSROLLBACKNOTAPPLICABLE"));
						if (Output.Debug) 
							Output.write("\n ERROR!!! Creator Org not found in Organization Class. ROLLBACK NOT APPLICABLE...");
						return true;	                    
                    }
                    categoryAttrProp.setLiteralStringValue(defaultObjectID);
				} else 
					categoryAttrProp.setLiteralStringValue(objectID);
			}
		 }	
			
		xdSuppInfoItemSet.executeQuery();
		if(xdSuppInfoItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
	            Output.write("\n ##### ##### No records found in Supplemental Info class to Delete...");
			return true;
		}
		xdSuppInfoItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			deletedFromSupplementalInfoClass = xdSuppInfoItemSet.executeEdit();
			if (Output.Debug)
				Output.write("!!!!! Deleted record from Supplemental Info class = "+deletedFromSupplementalInfoClass);
			if(!deletedFromSupplementalInfoClass){
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMSUPPLEMENTALINFOCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Supplemental Info class FAILED. ROLLBACK FAILED...");
				return false;
			}
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Supplemental Info class FAILED. ROLLBACK FAILED...");
			return false;
		}
		return deletedFromSupplementalInfoClass;
	}
	
	/**
	 * Deletes the metamodel of a failed new sync for the categories that rollbackCategory allows.
	 * It removes their class-property rows, then the link rows where they are the child, and
	 * finally their Classes rows. Returns true when done or when no category qualifies, and false
	 * with a message when a delete fails or throws.
	 */
	public boolean rollbackMetamodel(PageRequest page_request, Document xmlDoc) throws Exception {
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.rollbackMetamodel");
		boolean metamodelRollback = true;		
     
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		
		String sClassQueryList = "";
		String sListExistingClasses = "";
		
		NodeList categoryNodes = xmlDoc.getElementsByTagName("SDMCategory");
		if (Output.Debug)
			 Output.write("\n Number of Categories = "+categoryNodes.getLength());
		 
		 for (int i = 0; i < categoryNodes.getLength(); i++) {
			String sCategoryName =  ((Element)categoryNodes.item(i)).getAttribute("name");
			// Only categories whose class exists and holds no items qualify. Example: categories
			// A, B and C, all qualifying with object IDs 10, 11 and 12, give the label list A|B|C
			// and the ID list 10|11|12.
			if(rollbackCategory(page_request, sCategoryName)){
				sClassQueryList += sCategoryName; 
				
				String categoryID = getClassPointerObjectID(page_request, "S_CLS_TABLE", sCategoryName, "S_CLS_LABEL");
				if(categoryID != null)
					sListExistingClasses += categoryID;
				if (i != categoryNodes.getLength() - 1){
					sClassQueryList += "|";
				}
				if(i != categoryNodes.getLength() - 1 && categoryID != null)
					sListExistingClasses += "|";
			}
		}
		if(Output.Debug)
			Output.write(" categoryClassNames = "+sClassQueryList);
		if(Output.Debug)
			Output.write(" categoryClassObjIDs = "+sListExistingClasses+"\n");
		// With no qualifying ID there is nothing to delete, so the three deletes are skipped and
		// true is returned.
		if (sListExistingClasses.equals("")){
			if(Output.Debug)
				Output.write("\n No Metamodel Entries for the Category classes... ROLLBACK NOT APPLICABLE...");
			return true;
		}
		
		//********** rollback for Category attribute names -> S_CLP_TABLE (Class Properties) class items
		XDClass xdClpClass = xdConnection.getXDClassByDBName("S_CLP_TABLE");
		XDForm xdClpClassForm = xdClpClass.getDetailEditXDForm();		
		XDItemSet xdClpClassItemSet = xdClpClassForm.getXDItemSet();
		
		XDFormProperty clsIDProperty = xdClpClassForm.getXDFormPropertyByDBName("S_CLP_CLS_ID");
		clsIDProperty.setLiteralStringValue(sListExistingClasses);
		xdClpClassItemSet.executeQuery();
		// An empty result is only logged; the delete edit below still runs on the empty set. The
		// link step does the same.
		if(xdClpClassItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
				Output.write("\n ##### ##### No records found in Class Properties class to Delete...");			
		}
		xdClpClassItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			boolean deletedInClassPropsClass = xdClpClassItemSet.executeEdit();
			if (Output.Debug) 
				Output.write("!!!!! Deleted "+xdClpClassItemSet.getNumberOfRows()+" records from Class Properties class = "+deletedInClassPropsClass);
			if(!deletedInClassPropsClass){
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMCLASSPROPERTIESCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Class Properties class FAILED. ROLLBACK FAILED...");
				return false;
			} 
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Class Properties class FAILED. ROLLBACK FAILED...");
			return false;
		}
		
		//********** rollback for Category Links -> S_CLL_TABLE (Class Link) class items
		XDClass xdLinkClass = xdConnection.getXDClassByDBName("S_CLL_TABLE");
		XDForm xdLinkClassForm = xdLinkClass.getDetailEditXDForm();
		XDItemSet xdLinkItemSet = xdLinkClassForm.getXDItemSet();
		
		XDFormProperty childIDProperty = xdLinkClassForm.getXDFormPropertyByDBName("S_CLL_CLS_ID_CHILD");
		childIDProperty.setLiteralStringValue(sListExistingClasses);
		xdLinkItemSet.executeQuery();
		if(xdLinkItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
				Output.write("\n ##### ##### No records found in Class Link class to Delete...");
		}
		xdLinkItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			boolean deletedInLinkClass = xdLinkItemSet.executeEdit();
			if (Output.Debug) 
		    	Output.write("!!!!! Deleted "+xdLinkItemSet.getNumberOfRows()+" records from Class Link class = "+deletedInLinkClass);
			if(!deletedInLinkClass){
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMCLASSLINKCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Class Link class FAILED. ROLLBACK FAILED...");
				return false;
			} 
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Class Link class FAILED. ROLLBACK FAILED...");
			return false;
		}
		
		//********** rollback for Category names -> S_CLS_TABLE (Classes) class items
		XDClass xdClassesClass = xdConnection.getXDClassByDBName("S_CLS_TABLE");
		XDForm xdClassesClassForm = xdClassesClass.getDetailEditXDForm();
		XDItemSet xdClassesClassItemSet = xdClassesClassForm.getXDItemSet();
		
		XDFormProperty cNameProperty = xdClassesClassForm.getXDFormPropertyByDBName("S_CLS_LABEL");
		// Classes rows are selected by label, using the label list rather than the ID list.
		cNameProperty.setLiteralStringValue(sClassQueryList);
		xdClassesClassItemSet.executeQuery();
		// Unlike the two steps above, finding no Classes row ends the method here with true.
		if(xdClassesClassItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
				Output.write("\n ##### ##### No records found in Classes class to Delete...");
			return true;
		}
		xdClassesClassItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			boolean deletedInClassesClass = xdClassesClassItemSet.executeEdit();
			if (Output.Debug) 
				Output.write("!!!!! Deleted "+xdClassesClassItemSet.getNumberOfRows()+" records from Classes class = "+deletedInClassesClass);
			if(!deletedInClassesClass) {
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMCLASSESCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Classes class FAILED. ROLLBACK FAILED...");
				return false;
			} 
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Classes class FAILED. ROLLBACK FAILED...");
			return false;
		}
		return metamodelRollback;
	}
	
	/**
	 * Called by rollbackMetamodel for each payload category. A label that matches no class returns
	 * false, so that category is left out of every delete.
	 */
	boolean rollbackCategory(PageRequest page_request, String categoryName) throws Exception{
		boolean rollbackCategory = false;
		
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdCategoryClass = xdConnection.getXDClassByLabel(categoryName);
			
		if(xdCategoryClass == null)
			// this category was not found in the 'Classes' class
			return rollbackCategory;
	
		// We need to check if although category exists but no records for this category can be found in Items class
		// Then, this category class can be deleted (part of this transaction)
		XDItemSet categoryItemSet = xdCategoryClass.getDefaultXDForm().getXDItemSet();
		if(categoryItemSet.getTotalItemCount() == 0)
			rollbackCategory = true;
		
		return rollbackCategory;
	}
	
	/**
	 * Returns the object ID of the first record of class className, given as a DB name, whose
	 * property propEditField equals propEditFieldValue, or null when none matches. A null or empty
	 * value sets no filter, and the query then runs unfiltered. Example: CDM_ORGANIZATION, ORG1,
	 * CDM_ORGANIZATION_CODE returns the object ID of the organization with code ORG1. The class
	 * and the property must exist, or the next call on the null result throws.
	 */
	String getClassPointerObjectID(PageRequest page_request, String className, String propEditFieldValue, String propEditField) throws Exception{
		
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdClass = xdConnection.getXDClassByDBName(className);
		XDForm xdClassForm = xdClass.getDefaultXDForm();
		
		XDItemSet xdClassItemSet = xdClassForm.getXDItemSet();
		 
		XDFormProperty clsFieldProperty = xdClassForm.getXDFormPropertyByDBName(propEditField);
		if(propEditFieldValue != null && !propEditFieldValue.equals(""))
			clsFieldProperty.setLiteralStringValue(propEditFieldValue);
		
		xdClassItemSet.executeQuery();
		if(xdClassItemSet.getNumberOfRows() == 0){
			return null;
		}
			
		XDItem xdItem = xdClassItemSet.getXDItem(0);
		String objID = xdItem.getObjectID();
		if (Output.Debug)
            Output.write("\n In getClassPointerObjectID, classDBName = "+className+" queryCriteria = "+propEditFieldValue+" propDBName = "+propEditField+" objID = "+objID+"\n");
		
		return objID;		
	}
	
	
            /**
             * The same lookup as getClassPointerObjectID, but it returns the first matching XDItem
             * itself, which callers need for pointer properties such as CDM_CREATOR_PTR.
             */
            XDItem getClassPointerXDItem(PageRequest page_request, String className, String propEditFieldValue, String propEditField) throws Exception{
		
		XDConnection xdConnection = getModelManager(page_request).getConnection();
		XDClass xdClass = xdConnection.getXDClassByDBName(className);
		XDForm xdClassForm = xdClass.getDefaultXDForm();
		
		XDItemSet xdClassItemSet = xdClassForm.getXDItemSet();
		 
		XDFormProperty clsFieldProperty = xdClassForm.getXDFormPropertyByDBName(propEditField);
		if(propEditFieldValue != null && !propEditFieldValue.equals(""))
			clsFieldProperty.setLiteralStringValue(propEditFieldValue);
		
		xdClassItemSet.executeQuery();
		if(xdClassItemSet.getNumberOfRows() == 0){
			return null;
		}
			
		XDItem xdItem = xdClassItemSet.getXDItem(0);
		
		if (Output.Debug)
            Output.write("\n In getClassPointerObjectID, classDBName = "+className+" queryCriteria = "+propEditFieldValue+" propDBName = "+propEditField+" xdItem = "+xdItem+"\n");
		
		return xdItem;		
	}
	
	/**
	 * Multi-criteria form of the lookup. Each map key is a property DB name on the class's default
	 * form, and its value filters that property. Values must be Strings, except under
	 * CDM_CREATOR_PTR, which must be an XDItem and is set as a pointer value; null or empty values
	 * are skipped. HashMap order does not matter, because each key sets only its own property.
	 * Returns the first matching record's object ID, or null.
	 */
	String getClassPointerObjectID(PageRequest page_request, String className, HashMap propEditFieldMap) throws Exception{
		
		XDConnection xdConnection = getModelManager(page_request).getConnection();		
		XDClass xdClass = xdConnection.getXDClassByDBName(className);		
		XDForm xdClassForm = xdClass.getDefaultXDForm();		
		XDItemSet xdClassItemSet = xdClassForm.getXDItemSet();
		
		Set keys = propEditFieldMap.keySet(); 
		Iterator it = keys.iterator();
		
		while(it.hasNext()) {
	     String dbname = (String)it.next();
	     XDFormProperty clsFieldProperty = xdClassForm.getXDFormPropertyByDBName(dbname);
            // the creator pointer is matched by item, the other fields by literal value
            if(dbname.equals("CDM_CREATOR_PTR")){

                XDItem  dbvalue = (XDItem)propEditFieldMap.get(dbname);
                if (Output.Debug)
                    Output.write("dbname:  " + dbname + "   dbvalue:  "+dbvalue);
                if(dbvalue!=null && !dbvalue.equals("")){
                     clsFieldProperty.setPointerValue(dbvalue);
                }
            }
            else{
                String dbvalue = (String)propEditFieldMap.get(dbname);
                if (Output.Debug)
                    Output.write("dbname:  " + dbname + "   dbvalue:  "+dbvalue);
                if(dbvalue!=null && !dbvalue.equals("")){
                    clsFieldProperty.setLiteralStringValue(dbvalue);
                }
            }
	
     }
	
		xdClassItemSet.executeQuery();
		if(xdClassItemSet.getNumberOfRows() == 0){
			return null;
		}
			
		XDItem xdItem = xdClassItemSet.getXDItem(0);
		String objID = xdItem.getObjectID();
		if (Output.Debug)
            Output.write("\n In getClassPointerObjectID with more than one property, classDBName = "+className+" objID = "+objID+"\n");
		
		return objID;		
	}
	
	/**
	 * Always answers false; this handler takes no redirect events.
	 */
	public boolean handlRedirectEvents(String event_name, String state_no, PageRequest page_request) throws Exception {
		return false;
	}
	
	/**
	 * Gets the session's ModelManager through the servlet request. When that throws, the stack
	 * trace is printed and null is returned.
	 */
	private ModelManager getModelManager(PageRequest pr) {
		HttpServletRequest httpRequest = pr.getServletRequest();
		ModelManager models = null; 
		try {
			models = SessionUtils.getModelManager(httpRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return models;
	}
	
	/**
	 * Looks first for the model stored for this state, then for the component's model without a
	 * state. Returns null when neither exists, and handleEvent then creates one.
	 */
	private SDMFamilyPartsModel getModel(String state_no, PageRequest page_request)
            throws ExcaliburException, XDException {
        SDMFamilyPartsModel model;
        model = (SDMFamilyPartsModel) ExcaliburUtil.getModel(state_no,
                _handler.getComponentName(), page_request);
        if (model == null) {
            model = (SDMFamilyPartsModel) ExcaliburUtil.getModel(_handler
                    .getComponentName(), page_request);
            if (DiscoveryConstants.DEBUG)
				CommonFunc.debug("Could not get SDMFamilyPartsModel for state="
						+ state_no);
            if (model != null) {
                if (DiscoveryConstants.DEBUG)
					CommonFunc
							.debug("Retrieved SDMFamilyPartsModel from the session");
            }
        }
        return model;
    }
	
	/**
	 * Resolves any message key through the request saved by handleEvent. It is used for success
	 * and warning texts as well as for errors.
	 */
	public String getLocalizedErrorMessage(String key) throws Exception{
		return LocalizationHelper.getLocalizedlabel(_httpRequest, key);	
	}
    /**
     * Fills the family's approval status, and the creator and consumer organization codes, from
     * the first matching link row. A missing or empty family name, or a family with no rows, returns the
     * model unchanged.
     */
    public ExcaliburComponentModel getItemCreatorConsumerOrgInfo(String state_no, PageRequest page_request) throws Exception{
        if(Output.Debug)
            Output.write("$$$$$$ Inside  SDMFamilyPartsUtilEventHandler getItemCreatorConsumerOrgInfo");
        
        XDConnection xdConnection = UIHelper.getSavedXDConnection(page_request);
        String page = ExcaliburUtil.getParameter(page_request, _handler, "page");
        String PFName = ExcaliburUtil.getParameter(page_request, _handler, "partfamilyname");

        if(Output.Debug)
            Output.write("$$$$$$ Part Family Name " + PFName);
        // An empty family name ends the handler early, and so does a family with no rows further
        // down. Both early exits skip storing the model with setModel.
        if (PFName == null || "".equals(PFName))
            return sdmFamilyPartsModel;

        XDForm thisForm;
        XDItemSet thisItemSet;
        XDFormProperty PFProp;

        XDClass  PLMAllItems = xdConnection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
        thisForm = PLMAllItems.getDefaultXDForm();
        thisItemSet = thisForm.getXDItemSet();
        PFProp = thisForm.getXDFormPropertyByDBName("SDM_PART_FAM_NAME");

        XDFormProperty sdminternalitempropobj = thisForm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
        XDFormProperty approvalprop = thisForm.getXDFormPropertyByDBName("SDM_APPROVAL_STATUS");

        String sInternalItemPtr;
        String PFApprovalStatus;
        // The family name filters SDM_ITEM_TO_PLM_ITEM. Only the first row's item pointer and
        // approval status are used, whatever the row count.
        PFProp.setStringValue(PFName);

        int iNoItems = thisItemSet.executeQuery();

        if(iNoItems <= 0)
            return sdmFamilyPartsModel;

        sInternalItemPtr = thisItemSet.getStringValue(0, sdminternalitempropobj);
        PFApprovalStatus = thisItemSet.getStringValue(0, approvalprop);
        sdmFamilyPartsModel.setPFApprovalStatus(PFApprovalStatus);
        if(Output.Debug)
            Output.write("$$$$$$ sInternalItemPtr " + sInternalItemPtr);

        thisForm = xdConnection.getXDClassByDBName("CDM_ITEM_TO_CONS_ORG").getDefaultXDForm();
        thisItemSet = thisForm.getXDItemSet();
        XDFormProperty consumerPtr = thisForm.getXDFormPropertyByDBName("CDM_CONSUMER_PTR");
        XDFormProperty itemPtr = thisForm.getXDFormPropertyByDBName("CDM_ITEM_PTR");

        // Both codes are read through pointer chains from the same consumer-org row: consumer
        // pointer to organization code, and item pointer to creator pointer to organization code.
        XDFormProperty orgCode = (XDFormProperty) consumerPtr.getPointedPrimaryKeyByDBName("CDM_ORGANIZATION_CODE");
        XDFormProperty creatorOrgCode = (XDFormProperty) ((XDFormProperty) itemPtr.getPointedPrimaryKeyByDBName("CDM_CREATOR_PTR"))
                .getPointedPrimaryKeyByDBName("CDM_ORGANIZATION_CODE");
        // The consumer-org row is selected by the item pointer value read from the PLM link row
        // above.
        itemPtr.setStringValue(sInternalItemPtr);
        
        iNoItems = thisItemSet.executeQuery();

        // With no consumer-org row, the approval status is still kept and the organization names
        // stay as they were.
        if(iNoItems > 0){
           String ItemConsumerOrg= thisItemSet.getStringValue(0, orgCode);
           String ItemCreatorOrg= thisItemSet.getStringValue(0, creatorOrgCode);
           if(Output.Debug)
              Output.write("*** Creator Org " + ItemCreatorOrg + "  Consumer Org  " + ItemConsumerOrg);
           sdmFamilyPartsModel.setItemCreatorOrgName(ItemCreatorOrg);
           sdmFamilyPartsModel.setItemConsumerOrgName(ItemConsumerOrg);
        }
        sdmFamilyPartsModel.setState(state_no);
        ExcaliburUtil.setModel(state_no, _handler.getComponentName(), page_request, sdmFamilyPartsModel);
        return sdmFamilyPartsModel;
    }
   
    /**
     * Removes the stored items of the family named by the first PartFamilySettings element before
     * autoSync inserts them again. It deletes the consumer-org and PLM link rows that point at
     * those items, then the internal items, then the specifications the items pointed to. Each
     * helper throws on a failed delete, which doSync's catch turns into a rollback of the whole
     * transaction. Without a PartFamilySettings element nothing is deleted.
     */
    public void deleteExisitingPFData(PageRequest page_request, Document xmlDoc) throws Exception{
        NodeList partFamilyNodes = xmlDoc.getElementsByTagName("PartFamilySettings");        
        Element partFamilyElement;
        if (partFamilyNodes.getLength() > 0) {
            String objectIDs = "";
            partFamilyElement = (Element)partFamilyNodes.item(0);
            String partFamilyName = partFamilyElement.getAttribute("PFName");
            objectIDs = getInternalItemsObjIdsForPF(page_request, partFamilyName);
            // getInternalItemsObjIdsForPF returns its initial empty literal when no row matched,
            // so a family without items deletes nothing.
            if(objectIDs != ""){
                deleteItemRelatedClass(page_request, "CDM_ITEM_TO_CONS_ORG", "CDM_ITEM_PTR", objectIDs);
                deleteItemRelatedClass(page_request, "SDM_ITEM_TO_PLM_ITEM", "SDM_ITEM_PTR", objectIDs);
                // Spec IDs are collected from the internal items before those items are deleted,
                // and the specs are deleted last.
                deleteSpecItems(page_request, getSpecObjIdsAndDeleteItems(page_request, objectIDs));
            }            
        }
    }
    
    /**
     * Collects the SDM_ITEM_PTR values of every SDM_ITEM_TO_PLM_ITEM row of the family, page by
     * page, joined by a pipe. Example: rows pointing at 11, 12 and 13 give 11|12|13, and no rows
     * give an empty string.
     */
    public String getInternalItemsObjIdsForPF(PageRequest page_request, String partFamilyName) throws Exception{
        String itemObjIDs = "";
        
        XDConnection xdConnection = getModelManager(page_request).getConnection();
        XDForm subItemForm = xdConnection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();
        XDFormProperty CDM_Item_Ptr = subItemForm.getXDFormPropertyByDBName("SDM_ITEM_PTR");

        XDFormProperty FamNameProp = subItemForm.getXDFormPropertyByDBName("SDM_PART_FAM_NAME");
        FamNameProp.setStringValue(partFamilyName);

        // Get all approved, unapproved and edit items for the given part family
        XDItemSet subItemSet = subItemForm.getXDItemSet();
        subItemSet.executeQuery();

        // The first page loaded by executeQuery is read before getNextPage loads the next one. The
        // loop ends when getNextPage returns zero or less.
        do{
            int rows = subItemSet.getNumberOfRows();
            for(int i = 0; i < rows; i++){
                String id = subItemSet.getStringValue(i, CDM_Item_Ptr);
                if(itemObjIDs == "")
                    itemObjIDs = id;
                else
                    itemObjIDs += "|" + id;
            }                    
        }while(subItemSet.getNextPage() > 0);  
        return itemObjIDs;
    }
    
    /**
     * Deletes every row of classDBName whose pointer property itemPtrProp matches the pipe-joined
     * object IDs. The batch size is set to -1 before the query, as in the other bulk deletes here.
     * A false delete result throws, so the caller's transaction rolls back.
     */
    public void deleteItemRelatedClass(PageRequest page_request, String classDBName, String itemPtrProp, String objectIDs) throws Exception{        
        XDConnection xdConnection = getModelManager(page_request).getConnection();
        XDForm relatedClassForm = xdConnection.getXDClassByDBName(classDBName).getDefaultXDForm();
        XDFormProperty CDM_Item_Ptr = relatedClassForm.getXDFormPropertyByDBName(itemPtrProp);
        CDM_Item_Ptr.setStringValue(objectIDs);
        
        XDItemSet relatedItemSet = relatedClassForm.getXDItemSet();
        relatedItemSet.setBatchSize(-1);
        int rollbackRows = relatedItemSet.executeQuery();
        
        relatedItemSet.setEditOperation(XDEditOperationENC.DELETE);
        boolean relatedItemsRemoved = relatedItemSet.executeEdit();        
        if(!relatedItemsRemoved){
        if (Output.Debug)
            Output.write(" Failed in Delete of " + classDBName);
        throw new Exception("Failed in Delete of " + classDBName);
                   }
        else
             if (Output.Debug)
                  Output.write("Deleted " + rollbackRows + " Records in class " + classDBName);
                    }
        
        
    /**
     * Selects the internal items by object ID, returns their CDM_DEF_SPEC_PTR values joined by a
     * pipe, and deletes those items. The pointer values are read before the delete, while the rows
     * are still loaded. Example: items pointing at specs 21 and 22 return 21|22. A failed delete
     * throws.
     */
    public String getSpecObjIdsAndDeleteItems(PageRequest page_request, String objectIDs) throws Exception{
        String specObjIDs = "";
        
        XDConnection xdConnection = getModelManager(page_request).getConnection();
        XDForm subItemForm = xdConnection.getXDClassByDBName("CDM_INTERNAL_ITEM").getDefaultXDForm();
        XDFormProperty CDM_Def_Spec_Ptr = subItemForm.getXDFormPropertyByDBName("CDM_DEF_SPEC_PTR");
          
        // Get the internal items with the given object ids
        subItemForm.setObjectIDProperty(objectIDs);
        
        XDItemSet subItemSet = subItemForm.getXDItemSet();
        subItemSet.setBatchSize(-1);
        int rollbackRows = subItemSet.executeQuery();        
        
        for(int i = 0; i < rollbackRows; i++){
            String id = subItemSet.getStringValue(i, CDM_Def_Spec_Ptr);
            if(specObjIDs == "")
                specObjIDs = id;
            else
                specObjIDs += "|" + id;
        }
        
        subItemSet.setEditOperation(XDEditOperationENC.DELETE);
        boolean subItemsRemoved = subItemSet.executeEdit();    
        if(!subItemsRemoved){
          if (Output.Debug)
              Output.write(" Failed in Delete of Internal Item");
          throw new Exception("Failed in Delete of Internal Item");
                              }
        else
            if (Output.Debug)
                 Output.write("Deleted " + rollbackRows + " Records in Internal Item Class");
        
        return specObjIDs;
    }

    /**
     * Deletes the CDM_SUPPLEMENTAL_INFO records whose object IDs are listed, joined by a pipe, in
     * specObjIDs. A failed delete throws, so the sync rolls back.
     */
    public void deleteSpecItems(PageRequest page_request, String specObjIDs) throws Exception{
        // no item points at a spec (an empty criterion would select every spec)
        if (specObjIDs == null || specObjIDs.equals(""))
            return;
        XDConnection xdConnection = getModelManager(page_request).getConnection();
        XDForm specForm = xdConnection.getXDClassByDBName("CDM_SUPPLEMENTAL_INFO").getDefaultXDForm();
        specForm.setObjectIDProperty(specObjIDs);
        
        XDItemSet specItemSet = specForm.getXDItemSet();
        specItemSet.setBatchSize(-1);
        int rollbackRows = specItemSet.executeQuery();
        
        specItemSet.setEditOperation(XDEditOperationENC.DELETE);
        boolean specRemoved = specItemSet.executeEdit();   
        if(!specRemoved){
        if (Output.Debug)
            Output.write(" Failed in Delete of Spec Items");
        throw new Exception("Failed in Delete of Spec Items");
                        }
        else
             if (Output.Debug)
                      Output.write("Deleted " + rollbackRows + " Spec Records ");
                    }
    
    /**
     * Builds a map from each family name found in SDM_ITEM_TO_PLM_ITEM to a two-element list
     * holding its family ID and last sync stamp, reading every page. Name and ID are both filtered
     * with the fixed value set below. Only the first row seen for a name is kept, and an empty
     * stamp becomes 0. Example: rows (F1, 7, empty) and then (F1, 7, 123) give F1 mapped to [7,
     * 0]. The model is filled but not stored again with setModel.
     */
    public ExcaliburComponentModel getListExistingPFs(PageRequest page_request) throws Exception{
        XDConnection xdConnection = UIHelper.getSavedXDConnection(page_request);
        XDForm xdform_SDMToPLMClass = xdConnection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();
        XDItemSet itemset_SDMToPLMClass = xdform_SDMToPLMClass.getXDItemSet();
        XDFormProperty prop_PartFamName = xdform_SDMToPLMClass.getXDFormPropertyByDBName("SDM_PART_FAM_NAME");
        XDFormProperty prop_PFID = xdform_SDMToPLMClass.getXDFormPropertyByDBName("SDM_PART_FAM_ID");
        XDFormProperty prop_LastSyncStamp = xdform_SDMToPLMClass.getXDFormPropertyByDBName("SDM_SYNC_STAMP");

        prop_PartFamName.setStringValue("!@");
        prop_PFID.setStringValue("!@");

        itemset_SDMToPLMClass.executeQuery();
        HashMap pfInfo = new HashMap();
        do{
            int rows = itemset_SDMToPLMClass.getNumberOfRows();
            for(int i = 0; i < rows; i++){
                String id = itemset_SDMToPLMClass.getStringValue(i, prop_PartFamName);
                if (pfInfo.get(id) == null){
                    String pfid = itemset_SDMToPLMClass.getStringValue(i, prop_PFID);
                    String lastSyncStamp = itemset_SDMToPLMClass.getStringValue(i, prop_LastSyncStamp);
                    if ("".equals(lastSyncStamp))
                        lastSyncStamp = "0";
                    ArrayList aInfo = new ArrayList();
                    aInfo.add(pfid);
                    aInfo.add(lastSyncStamp);
                    pfInfo.put(id, aInfo);
                }
            }
        }while(itemset_SDMToPLMClass.getNextPage() > 0);
        sdmFamilyPartsModel.setExistingPFInfo(pfInfo);
        return sdmFamilyPartsModel;
    }

    /**
     * Answers with XML for one family: the latest revision of each internal item, and six naming
     * settings of the family. It reads SelectedPFName straight from the request, not through
     * ExcaliburUtil. Item ID, revision, creator and item pointer come through the SDM_ITEM_PTR
     * pointer of every SDM_ITEM_TO_PLM_ITEM row, page by page. The PFAllInternalItemsRevisionInfo
     * block it writes carries ItemToPLMItemObjectId, the attribute that doRevisionManagement reads
     * from an element of the same name in a sync payload.
     */
    public ExcaliburComponentModel getLatestRevisionForPFInternalItems(PageRequest page_request) throws Exception{
        XDConnection xdConnection = UIHelper.getSavedXDConnection(page_request);
        String  SelectedPFName = page_request.getParameter("SelectedPFName");
        
        String revNo;
        String itemId;
        String objectId;
        String internalItemsCreatorOrgID;
        String internalItemObjectID;
        HashMap uniqueNewRevInfo = new HashMap(); // <itemId, revNo>
        HashMap newRevItemToPLMObjId =   new HashMap(); // <itemId, newRevObjId>
        HashMap internalItemsCreatorOrg =   new HashMap(); // <itemId, sCreatorOrg>
        HashMap internalItemsObjectID = new HashMap(); // <itemId, internalItemObjId>

        XDForm xdform_SDMToPLMForm =xdConnection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();
        XDFormProperty prop_PartFamName = xdform_SDMToPLMForm.getXDFormPropertyByDBName("SDM_PART_FAM_NAME");
        XDFormProperty prop_ItemReference = xdform_SDMToPLMForm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
        // Pointed primary keys read values of the referenced item from the same link row, without
        // a second query.
        XDFormProperty prop_ItemID = (XDFormProperty) prop_ItemReference.getPointedPrimaryKeyByDBName("CDM_ITEM_ID");
        XDFormProperty prop_Revision = (XDFormProperty) prop_ItemReference.getPointedPrimaryKeyByDBName("CDM_REVISION");
        XDFormProperty prop_ItemCreatorOrg = (XDFormProperty) prop_ItemReference.getPointedPrimaryKeyByDBName("CDM_CREATOR_PTR");
        
        prop_PartFamName.setStringValue(SelectedPFName);
        
        XDItemSet set_ItemsPFToPLM = xdform_SDMToPLMForm.getXDItemSet();
        set_ItemsPFToPLM.executeQuery();
        int iNoItems;
        do{
            iNoItems = set_ItemsPFToPLM.getNumberOfRows();
            for(int i = 0; i < iNoItems; i++){
                itemId = set_ItemsPFToPLM.getStringValue(i, prop_ItemID);
                revNo = set_ItemsPFToPLM.getStringValue(i, prop_Revision);
                // objectId is the link row's own object ID, while internalItemObjectID is the item
                // that row points at.
                objectId = set_ItemsPFToPLM.getXDItem(i).getObjectID();
                internalItemsCreatorOrgID = set_ItemsPFToPLM.getStringValue(i, prop_ItemCreatorOrg);
                internalItemObjectID = set_ItemsPFToPLM.getStringValue(i, prop_ItemReference);
                // Keeps one entry per item ID and replaces it only by a numerically higher
                // revision. Revisions 1, 3, 2 keep 3; revisions that are not integers compare as
                // text (A, B keep B).
                if(uniqueNewRevInfo.get(itemId) == null){
                    uniqueNewRevInfo.put(itemId, revNo);
                    newRevItemToPLMObjId.put(itemId, objectId);
                    internalItemsCreatorOrg.put(itemId,internalItemsCreatorOrgID);
                    internalItemsObjectID.put(itemId,internalItemObjectID);
                    }
                else{
                    try{
                        String keptRevision = (String)uniqueNewRevInfo.get(itemId);
                        if(isLaterRevision(revNo, keptRevision)){
                            uniqueNewRevInfo.put(itemId, revNo);
                            newRevItemToPLMObjId.put(itemId, objectId);
                            internalItemsCreatorOrg.put(itemId,internalItemsCreatorOrgID);
                            internalItemsObjectID.put(itemId,internalItemObjectID);
                        }
                    }catch(NumberFormatException nfe){
                        if(Output.Debug)
                            Output.write(nfe.getMessage());
                        nfe.printStackTrace();
                    }
                }
            }        
        }while(set_ItemsPFToPLM.getNextPage() > 0);                
        
        // write the output
        XMLData thisXMLData = page_request.getXMLData();               
        // Writes one PFInternalItem element per item ID, in HashMap order, so the output order is
        // not defined. Its attributes are the five values kept for that item's latest revision.
        Iterator iterator = uniqueNewRevInfo.keySet().iterator();
        thisXMLData.addStartTag("PFAllInternalItemsRevisionInfo");
        Hashtable ItemData = new Hashtable();
        while(iterator.hasNext()){
            itemId = (String)iterator.next();
            revNo = (String)uniqueNewRevInfo.get(itemId);
            String itemToPLMItemObjectId = (String)newRevItemToPLMObjId.get(itemId);
            String theInternalItemsCreatorOrgID= (String)internalItemsCreatorOrg.get(itemId);
            String theInternalItemObjectID= (String)internalItemsObjectID.get(itemId);
            ItemData.put("ItemId", itemId);
            ItemData.put("RevisionNo", revNo);
            ItemData.put("ItemToPLMItemObjectId", itemToPLMItemObjectId);
            ItemData.put("InternalItemsCreatorOrgID", theInternalItemsCreatorOrgID);
            ItemData.put("InternalItemObjectID", theInternalItemObjectID);
            thisXMLData.addStartTag("PFInternalItem", ItemData);
            thisXMLData.addEndTag("PFInternalItem");
            // The Hashtable is cleared after each item, so it is empty again when the settings
            // below reuse it with only a value key.
            ItemData.clear();
           }
        thisXMLData.addEndTag("PFAllInternalItemsRevisionInfo");

        // Get the internal item mapped properties (ID and Desc) and pass in the response
        String sInternalItemIdMappedAttrib = "";
        String sInternalItemDescMappedAttrib = "";
        String sInternalItemIdPrefix = "";
        String sInternalItemIdSuffix = "";
        String sInternalItemDescPrefix = "";
        String sInternalItemDescSuffix = "";
        
        // Settings of the family are read through the fixed DB names PART_FAMILY_NAME,
        // SETTINGS_NAME and SETTINGS_VALUE. If a setting name appears in more than one row, the
        // last row read wins.
        XDForm partFamilySettingsClassForm = xdConnection.getXDClassByDBName(ConstantsFactory.getConsts("SDM_PART_FAMILY_SETTINGS_CLASS_DBNAME")).getDefaultXDForm();				
        XDFormProperty partFamilyNameProp = partFamilySettingsClassForm.getXDFormPropertyByDBName("PART_FAMILY_NAME");
        XDFormProperty settingsNameProperty = partFamilySettingsClassForm.getXDFormPropertyByDBName("SETTINGS_NAME");
        XDFormProperty settingsValueProperty = partFamilySettingsClassForm.getXDFormPropertyByDBName("SETTINGS_VALUE");
        partFamilyNameProp.setStringValue(SelectedPFName);
        XDItemSet pfSettingsSet = partFamilySettingsClassForm.getXDItemSet();
        pfSettingsSet.executeQuery();
        int iNoRows = pfSettingsSet.getNumberOfRows();
        if (Output.Debug)
            Output.write("$$$$ iNoRows " + iNoRows);
        for(int i = 0; i < iNoRows; i++){
            String sSettingsName = pfSettingsSet.getStringValue(i, settingsNameProperty);		
            if (Output.Debug)
                Output.write("$$$$ sSettingsName " + sSettingsName);
            if (sSettingsName.equals("InternalItemIdMappedAttribute")){
                sInternalItemIdMappedAttrib = pfSettingsSet.getStringValue(i, settingsValueProperty);
            }
            else if (sSettingsName.equals("InternalItemDescMappedAttribute")){
                sInternalItemDescMappedAttrib = pfSettingsSet.getStringValue(i, settingsValueProperty);
            }
            else if (sSettingsName.equals("InternalItemIdPrefix")){
                sInternalItemIdPrefix = pfSettingsSet.getStringValue(i, settingsValueProperty);
            }
            else if (sSettingsName.equals("InternalItemIdSuffix")){
                sInternalItemIdSuffix = pfSettingsSet.getStringValue(i, settingsValueProperty);
            }else if (sSettingsName.equals("InternalItemDescPrefix")){
                sInternalItemDescPrefix = pfSettingsSet.getStringValue(i, settingsValueProperty);
            }else if (sSettingsName.equals("InternalItemDescSuffix")){
                sInternalItemDescSuffix = pfSettingsSet.getStringValue(i, settingsValueProperty);
            }
        }    
        if (Output.Debug)
            Output.write("$$$ sInternalItemIdMappedAttrib " + sInternalItemIdMappedAttrib);
        if (Output.Debug)
            Output.write("$$$ sInternalItemDescMappedAttrib " + sInternalItemDescMappedAttrib);
        // Hashtable rejects null values with a NullPointerException, so a setting that read null
        // becomes an empty string before being put. A setting with no row keeps its initial empty
        // string.
        if(sInternalItemIdMappedAttrib == null)
            sInternalItemIdMappedAttrib = "";
        // Each setting is written as its own element carrying a single value attribute, the key
        // being overwritten each time. Example: InternalItemIdPrefix set to PF- gives a start tag
        // InternalItemIdPrefix with value PF-, followed by its end tag.
        ItemData.put("value", sInternalItemIdMappedAttrib);
        thisXMLData.addStartTag("InternalItemIdMappedAttribute", ItemData);
        thisXMLData.addEndTag("InternalItemIdMappedAttribute");
        if(sInternalItemDescMappedAttrib == null)
            sInternalItemDescMappedAttrib = "";
        ItemData.put("value", sInternalItemDescMappedAttrib);
        thisXMLData.addStartTag("InternalItemDescMappedAttribute", ItemData);
        thisXMLData.addEndTag("InternalItemDescMappedAttribute");
        if(sInternalItemIdPrefix == null)
            sInternalItemIdPrefix = "";
        ItemData.put("value", sInternalItemIdPrefix);
        thisXMLData.addStartTag("InternalItemIdPrefix", ItemData);
        thisXMLData.addEndTag("InternalItemIdPrefix");
        if(sInternalItemIdSuffix == null)
            sInternalItemIdSuffix = "";
        ItemData.put("value", sInternalItemIdSuffix);
        thisXMLData.addStartTag("InternalItemIdSuffix", ItemData);
        thisXMLData.addEndTag("InternalItemIdSuffix");
        if(sInternalItemDescPrefix == null)
            sInternalItemDescPrefix = "";
        ItemData.put("value", sInternalItemDescPrefix);
        thisXMLData.addStartTag("InternalItemDescPrefix", ItemData);
        thisXMLData.addEndTag("InternalItemDescPrefix");
        if(sInternalItemDescSuffix == null)
            sInternalItemDescSuffix = "";
        ItemData.put("value", sInternalItemDescSuffix);
        thisXMLData.addStartTag("InternalItemDescSuffix", ItemData);
        thisXMLData.addEndTag("InternalItemDescSuffix");

return sdmFamilyPartsModel;
    }
    
   
    
    /** Whether revision a comes after b: by number when both are integers, else by text. */
    public static boolean isLaterRevision(String a, String b) {
        try {
            // When both strings parse, the compare is numeric, so 10 is later than 9 although the
            // text 10 sorts before 9. When either is not an integer, String compareTo decides,
            // case-sensitive: B is later than A, and A (code 65) is later than 2 (code 50).
            return Integer.parseInt(a) > Integer.parseInt(b);
        } catch (NumberFormatException e) {
            return a.compareTo(b) > 0;
        }
    }

    /**
     * Turns off the current-revision flag on the link rows listed in the payload's
     * PFAllInternalItemsRevisionInfo, but only for NCI, or for MODIFY with CreateNewRevision TRUE.
     * Like the insert helpers it returns true on failure; a missing or empty revision block, or
     * any other operation, returns false. Each child of the block is cast to Element, so the block
     * must hold no text nodes; a text node throws, and doSync's catch rolls back.
     */
    private boolean doRevisionManagement(PageRequest page_request, Document xmlDoc){
        
        if (Output.Debug)
            Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.doRevisionManagement");
        
        boolean setCurVersionFailed = true;
        String search_string="";
        
        NodeList xmlNodeList = xmlDoc.getElementsByTagName("PFAllInternalItemsRevisionInfo");
        if (xmlNodeList == null || xmlNodeList.getLength() == 0)
            return false;

        NodeList nodeList = ((Element)xmlNodeList.item(0)).getChildNodes();
        if (nodeList.getLength() == 0)
            return false;
        if (Output.Debug)
            Output.write ( "nodeList:  getLength " + nodeList.getLength());
        // older revisions are reset only for NCI or when a modification creates a new revision
        if (editOperation.equalsIgnoreCase("NCI")
                || (editOperation.equalsIgnoreCase("MODIFY") && createNewRevision.equalsIgnoreCase("TRUE"))) {
           // Each ItemToPLMItemObjectId is wrapped in double quotes and joined by a pipe. Example:
           // children with IDs 5 and 7 give the string "5"|"7", and a single child gives "5".
           for (int j =0; j < nodeList.getLength() - 1; j++) {
                Element item = (Element)nodeList.item(j);
               search_string=search_string+"\""+item.getAttribute("ItemToPLMItemObjectId")+"\""+"|";
           }
           Element item = (Element)nodeList.item(nodeList.getLength() -1);
           search_string=search_string +"\""+item.getAttribute("ItemToPLMItemObjectId")+"\"";
          if (Output.Debug)
            Output.write("\n\n ********** search string for current version  :"+search_string);
           
           setCurVersionFailed=updateCurrentVersionInItemToPLMItemClass(page_request,search_string);  
        } else
           setCurVersionFailed = false;
           return setCurVersionFailed;

    }
    
    
    /**
     * Loads the SDM_ITEM_TO_PLM_ITEM rows whose object IDs are in search_string, sets
     * ISCURRENTREVISION on each to the locale's false word, and saves them with one MODIFY edit.
     * Returns false only when that edit succeeds. A failed edit, or any exception (which is
     * printed), gives true, and doSync then rolls back.
     */
    boolean updateCurrentVersionInItemToPLMItemClass(PageRequest page_request, String search_string ) {
		if (Output.Debug) 
			Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.updateCurrentVerion");		
		boolean setCurVersionFailed = true;
                try{			
		XDConnection xdConnection = getModelManager(page_request).getConnection();		                
		
		XDForm xdform_SDMToPLMClass = xdConnection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDetailXDForm();				
		XDItemSet itemset_SDMToPLMClass = xdform_SDMToPLMClass.getXDItemSet();
                xdform_SDMToPLMClass.setObjectIDProperty(search_string);
                
                XDFormProperty prop_isCurrentRevision = xdform_SDMToPLMClass.getXDFormPropertyByDBName("ISCURRENTREVISION");
                    
                int rows=itemset_SDMToPLMClass.executeQuery();
           for(int i=0;i<rows;i++){
               itemset_SDMToPLMClass.setStringValue(i,prop_isCurrentRevision,xdConnection.getXDLocaleInfo().getFalseWord());               
           }
		itemset_SDMToPLMClass.setEditOperation(XDEditOperationENC.MODIFY);
		boolean  resultUpdate = itemset_SDMToPLMClass.executeEdit();
           		
              
                if (resultUpdate == true){
                    if (Output.Debug)
                Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.updateCurrentVerion Succeeded!!!!!!!!!");
                    setCurVersionFailed=false;                    
                }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
   
      
		
       return setCurVersionFailed;               
	}
    
   /**
    * Deletes the family named by the PART_FAMILY_NAME parameter. An empty name does nothing.
    * Exceptions from deletePartFamily are printed and not rethrown, so the outcome reaches the
    * model only through the sync message deletePartFamily sets. The model is returned without
    * being stored again.
    */
   public ExcaliburComponentModel doDeletePartFamily(PageRequest page_request) throws Exception{
        System.out.println("\n\n ********** Inside SDMFamilyPartsEventHandler.doDeletePartFamily");
        String objectIDs = "";
        
        String PartFamilyName = ExcaliburUtil.getParameter(page_request, _handler, "PART_FAMILY_NAME");
        if (!"".equals(PartFamilyName)){            
            try{
                deletePartFamily(page_request, PartFamilyName);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return sdmFamilyPartsModel;
    }
   
   /**
    * Joins the SDM_ITEM_PTR values of the rows already loaded in itemset, each in double quotes,
    * with a pipe. Example: one row gives "11", and three rows give "11"|"12"|"13". Zero rows, or a
    * form without that property, give an empty string. On an exception it prints the trace and
    * returns what was built so far.
    */
   String getInternalItemObjectids(XDItemSet itemset) {
       System.out.println("\n\n ********** Inside SDMFamilyPartsEventHandler.getInternalItemObjectids");
       String objectIDs = "";
       
       try{
           XDForm tempForm = itemset.getXDForm();
           XDFormProperty CDM_Item_Ptr = tempForm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
           
           int nItems = itemset.getNumberOfRows();
           
           if(nItems == 0)
               return objectIDs;
           
           if(CDM_Item_Ptr != null){                               
               if(nItems == 1)
                   return objectIDs + "\"" + itemset.getStringValue(0, CDM_Item_Ptr) + "\"";
                else{
                   for(int i=0; i < nItems-1; i++){
                       objectIDs += "\"" + itemset.getStringValue(i, CDM_Item_Ptr) + "\"|";
                   }
                   objectIDs +=  "\"" + itemset.getStringValue(nItems-1, CDM_Item_Ptr) + "\"";
               }
           }                               
       }catch (Exception e){
           e.printStackTrace();
       }
       
       if (Output.Debug)
           Output.write("\n\n ********** Inside SDMFamilyPartsEventHandler.InternalItemObjectids" + objectIDs);
       
       return objectIDs;
   }
   
   /**
    * Removes the metamodel of one family class: the class-property rows carrying its class ID, the
    * link rows where it is the child, and then the Classes row with its label. Returns false with
    * a message when a delete fails or throws, and true otherwise, including when no Classes row
    * matches.
    */
   public boolean deletePartFamilyMetamodel(PageRequest page_request, String partFamilyName) throws Exception {
		System.out.println("\n\n ********** Inside SDMFamilyPartsEventHandler.deletePartFamilyMetamodel");
                System.out.println("\n\n ********** PartFamilyName :"+partFamilyName);
		boolean deletePartFamilyRollback = true;
     
		XDConnection xdConnection = getModelManager(page_request).getConnection();
                
                String partFamilyClassObjectID= getClassPointerObjectID(page_request, "S_CLS_TABLE", partFamilyName, "S_CLS_LABEL");
                
                if(partFamilyName.equals("")){
			if(Output.Debug)
				Output.write("\n No Metamodel Entries for the Category classes... ROLLBACK NOT APPLICABLE...");
			return true;                    
                }
                
		//********** rollback for Category attribute names -> S_CLP_TABLE (Class Properties) class items
		XDClass xdClpClass = xdConnection.getXDClassByDBName("S_CLP_TABLE");
		XDForm xdClpClassForm = xdClpClass.getDetailEditXDForm();		
		XDItemSet xdClpClassItemSet = xdClpClassForm.getXDItemSet();
		
		XDFormProperty clsIDProperty = xdClpClassForm.getXDFormPropertyByDBName("S_CLP_CLS_ID");
		// Class-property rows are selected by the family class's object ID, looked up from its
		// label at the start.
		clsIDProperty.setLiteralStringValue(partFamilyClassObjectID);
		xdClpClassItemSet.executeQuery();
		if(xdClpClassItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
				Output.write("\n ##### ##### No records found in Class Properties class to Delete...");			
		}
		xdClpClassItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			boolean deletedInClassPropsClass = xdClpClassItemSet.executeEdit();
			if (Output.Debug) 
				Output.write("!!!!! Deleted "+xdClpClassItemSet.getNumberOfRows()+" records from Class Properties class = "+deletedInClassPropsClass);
			if(!deletedInClassPropsClass){
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMCLASSPROPERTIESCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Class Properties class FAILED. ROLLBACK FAILED...");
				return false;
			} 
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Class Properties class FAILED. ROLLBACK FAILED...");
			return false;
		}
		
		//********** rollback for Category Links -> S_CLL_TABLE (Class Link) class items
		XDClass xdLinkClass = xdConnection.getXDClassByDBName("S_CLL_TABLE");
		XDForm xdLinkClassForm = xdLinkClass.getDetailEditXDForm();
		XDItemSet xdLinkItemSet = xdLinkClassForm.getXDItemSet();
		
		XDFormProperty childIDProperty = xdLinkClassForm.getXDFormPropertyByDBName("S_CLL_CLS_ID_CHILD");
		childIDProperty.setLiteralStringValue(partFamilyClassObjectID);
		xdLinkItemSet.executeQuery();
		if(xdLinkItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
				Output.write("\n ##### ##### No records found in Class Link class to Delete...");
		}
		xdLinkItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			boolean deletedInLinkClass = xdLinkItemSet.executeEdit();
			if (Output.Debug) 
		    	Output.write("!!!!! Deleted "+xdLinkItemSet.getNumberOfRows()+" records from Class Link class = "+deletedInLinkClass);
			if(!deletedInLinkClass){
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMCLASSLINKCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Class Link class FAILED. ROLLBACK FAILED...");
				return false;
			} 
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Class Link class FAILED. ROLLBACK FAILED...");
			return false;
		}
		
		//********** rollback for Category names -> S_CLS_TABLE (Classes) class items
		XDClass xdClassesClass = xdConnection.getXDClassByDBName("S_CLS_TABLE");
		XDForm xdClassesClassForm = xdClassesClass.getDetailEditXDForm();
		XDItemSet xdClassesClassItemSet = xdClassesClassForm.getXDItemSet();
		
		XDFormProperty cNameProperty = xdClassesClassForm.getXDFormPropertyByDBName("S_CLS_LABEL");
		cNameProperty.setLiteralStringValue(partFamilyName);
		xdClassesClassItemSet.executeQuery();
		if(xdClassesClassItemSet.getNumberOfRows() == 0){
			if(Output.Debug)
				Output.write("\n ##### ##### No records found in Classes class to Delete...");
			return true;
		}
		xdClassesClassItemSet.setEditOperation(XDEditOperationENC.DELETE);
		try{
			boolean deletedInClassesClass = xdClassesClassItemSet.executeEdit();
			if (Output.Debug) 
				Output.write("!!!!! Deleted "+xdClassesClassItemSet.getNumberOfRows()+" records from Classes class = "+deletedInClassesClass);
			if(!deletedInClassesClass) {
				sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.ERRORDELETINGRECORDSFROMCLASSESCLASSFAILEDROLLBACKFAILED"));
				if(Output.Debug)
					Output.write("\n ERROR!!! Deleting records from Classes class FAILED. ROLLBACK FAILED...");
				return false;
			} 
		}catch (Exception e){
			sdmFamilyPartsModel.setSyncMessage("\n EXCEPTION: "+e.getLocalizedMessage());
			if(Output.Debug)
				Output.write("\n ERROR!!! Deleting records from Classes class FAILED. ROLLBACK FAILED...");
			return false;
		}
		return deletePartFamilyRollback;
	}
   
   /**
    * Deletes everything stored for a family in one manual-commit transaction, in this order: its
    * PLM link rows; the consumer-org rows and internal items those links pointed at; every item of
    * the class labelled with the family name; its attribute-mapping rows; its settings rows; and
    * its metamodel. Any failed step throws, the whole transaction is rolled back, auto commit is
    * restored, and the exception is rethrown with a failure message on the model. The return value
    * is the last step's success flag, which is true after a commit.
    */
   boolean  deletePartFamily(PageRequest page_request, String PartFamilyName) throws Exception{
       System.out.println("\n\n ********** Inside SDMFamilyPartsEventHandler.deletePartFamily");
       boolean rollback = false;
       ModelManager manager = this.getModelManager(page_request);
       int noItems = 0;
       String objectIDs = "";
       XDConnection connection = null;
      
       try {
				connection = manager.getConnection();
				connection.setCommitMode(XDCommitModeENC.MANUAL);
	
				//Delete all items under specified part family
			{				
				//	Get all approved, unapproved and edit items for the given part family
				XDForm xdform_SDMToPLMForm = connection.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getDefaultXDForm();
				XDFormProperty prop_PartFamName = xdform_SDMToPLMForm.getXDFormPropertyByDBName("SDM_PART_FAM_NAME");
				XDItemSet set_ItemsPFToPLM = xdform_SDMToPLMForm.getXDItemSet();
				prop_PartFamName.setStringValue(PartFamilyName);				
                                set_ItemsPFToPLM.setBatchSize(-1);
				set_ItemsPFToPLM.executeQuery();
				// Item pointers are read from the loaded rows before the delete below removes
				// them.
				String internalItemObjectids = getInternalItemObjectids(set_ItemsPFToPLM);
				set_ItemsPFToPLM.setEditOperation(XDEditOperationENC.DELETE);
                                rollback = set_ItemsPFToPLM.executeEdit();
				if(!rollback) throw new Exception("Unable to delete Item to PLM Items" );
				
				// a family without items has no item rows to delete (an empty criterion would select them all)
				if (!internalItemObjectids.equals("")) {
				XDForm xdform_SDMToConsOrg = connection.getXDClassByDBName("CDM_ITEM_TO_CONS_ORG").getDefaultXDForm();				
				XDFormProperty prop_Item_Ptr = xdform_SDMToConsOrg.getXDFormPropertyByDBName("CDM_ITEM_PTR");
				XDItemSet set_ItemToConsOrg = xdform_SDMToConsOrg.getXDItemSet();				
				prop_Item_Ptr.setStringValue(internalItemObjectids);
                                set_ItemToConsOrg.setBatchSize(-1);
				set_ItemToConsOrg.executeQuery();
				set_ItemToConsOrg.setEditOperation(XDEditOperationENC.DELETE);
				rollback = set_ItemToConsOrg.executeEdit();
				if(!rollback) throw new Exception("Unable to delete Item to Consumer Org Items" );
				
				XDForm xdform_SDMINTERNALITEMForm = connection.getXDClassByDBName("CDM_INTERNAL_ITEM").getDefaultXDForm();				
				xdform_SDMINTERNALITEMForm.setObjectIDProperty(internalItemObjectids);
				XDItemSet SDMINTERNALITEMset = xdform_SDMINTERNALITEMForm.getXDItemSet();
				SDMINTERNALITEMset.setBatchSize(-1);
                                SDMINTERNALITEMset.executeQuery();
				SDMINTERNALITEMset.setEditOperation(XDEditOperationENC.DELETE);
				rollback = SDMINTERNALITEMset.executeEdit();
				if(!rollback) throw new Exception("Unable to delete Internal Items");
				}
								
				// The family's own class is found by label and all of its items are deleted. A
				// label with no class makes this line throw, which rolls everything back.
				XDItemSet SDMSPECItemset = connection.getXDClassByLabel(PartFamilyName).getDefaultXDForm().getXDItemSet();
                                SDMSPECItemset.setBatchSize(-1);
                                SDMSPECItemset.executeQuery();
				SDMSPECItemset.setEditOperation(XDEditOperationENC.DELETE);
				rollback = SDMSPECItemset.executeEdit();
				if(!rollback) throw new Exception("Unable to delete Spect Items");
				
				
				// Mapping rows are matched where SDM_PLM_CAT equals the family name, in the
				// SDM_PLM_ATTR_MAP class named directly here rather than through a constant.
				XDForm xdForm_SDMPlmAttrMap = connection.getXDClassByDBName("SDM_PLM_ATTR_MAP").getDefaultXDForm();
			    XDItemSet set_SDMPlmAttrMap = xdForm_SDMPlmAttrMap.getXDItemSet();
			    XDFormProperty prop_Category = xdForm_SDMPlmAttrMap.getXDFormPropertyByDBName("SDM_PLM_CAT");
			    prop_Category.setStringValue(PartFamilyName);                
                            set_SDMPlmAttrMap.setBatchSize(-1);
			    set_SDMPlmAttrMap.executeQuery();
			    set_SDMPlmAttrMap.setEditOperation(XDEditOperationENC.DELETE);
			    rollback = set_SDMPlmAttrMap.executeEdit();
			    if(!rollback) throw new Exception("Unable to delete Attribute Mapping Items");
			    
			    // Settings rows are in U_PART_FAMILY_SETTINGS, filtered where PART_FAMILY_NAME
			    // equals the family name.
			    XDForm xdForm_SDMPartFamilySettings = connection.getXDClassByDBName("U_PART_FAMILY_SETTINGS").getDefaultXDForm();
			    XDItemSet set_SDMPartFamilySettings = xdForm_SDMPartFamilySettings.getXDItemSet();
			    XDFormProperty prop_PFTFamName = xdForm_SDMPartFamilySettings.getXDFormPropertyByDBName("PART_FAMILY_NAME");
			    prop_PFTFamName.setStringValue(PartFamilyName);
			    set_SDMPartFamilySettings.setBatchSize(-1);
			    set_SDMPartFamilySettings.executeQuery();
			    set_SDMPartFamilySettings.setEditOperation(XDEditOperationENC.DELETE);
			    rollback = set_SDMPartFamilySettings.executeEdit();
			    if(!rollback) throw new Exception("Unable to delete Attribute Mapping Items");
			    
			    // The metamodel delete runs last, inside the same transaction, once no item of the
			    // class remains.
			    rollback = deletePartFamilyMetamodel(page_request,PartFamilyName);
			    if(!rollback) throw new Exception("Unable to delete MetaModel");
			    
	            // Commits only after every step succeeded. The server cache is cleared after the
	            // commit.
	            connection.commit();
                sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.PARTFAMILYDELETIONSUCCESSFUL"));
                connection.invalidateServerCache();
				
			}			
		} 
       catch (Exception e) {
    	   System.out.println("...............................Rolling Back the changes");
    	   connection.rollback();
    	   connection.setCommitMode(XDCommitModeENC.AUTO); // the session's later edits commit again
			//update model with the error message
    	   sdmFamilyPartsModel.setSyncMessage(getLocalizedErrorMessage("PARTFAMILY.SYNCMESSAGE.PARTFAMILYDELETIONFAILED.ROLLBACKSUCCESSFUL"));
			e.printStackTrace();
			// Rethrown after the rollback; doDeletePartFamily catches and prints it.
			throw e;
       }
      
       // Reached only after a commit, because the failure path restores auto commit itself before
       // rethrowing.
       connection.setCommitMode(XDCommitModeENC.AUTO);
       
       
       return rollback;
   }
}
