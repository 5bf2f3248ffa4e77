/*
 * Handles a bulk edit of several items at once. doInitForEdit loads a pipe-separated list of item
 * object ids into one item set, fetches each item's pointed spec into a spec item set, and rejects
 * a selection whose specs resolve to different bottom classes. doLoadModel runs that setup, then
 * pairs item and org ids by position to collect qualifier ids into the request state.
 * mergeFromInputToItemSet and mergeColumnValue copy each submitted field onto every row, so one
 * entered value applies to all selected items. doEdit writes specs before items under manual
 * commit and commits only when both edits succeed.
 */
package com.i2.srm.ui.csm.module.edit.bulkupdate.iitem;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDCommitModeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.srm.ui.csm.module.edit.ItemEditModel;
import com.i2.srm.ui.csm.module.edit.iitem.IIEditEventHandler;
import com.i2.srm.ui.csm.module.edit.iitem.IIEditModel;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This handler is used for handling the request to update multiple Items/Supply Specs.
 */
public class BulkUpdateIIEditEventHandler extends IIEditEventHandler {

    /**
     * Constructs this object.
     *
     * @param parent The parent class in the Excalibur hierarchy.
     */
    public BulkUpdateIIEditEventHandler(ExcaliburComponent parent) { super(parent); }

    /**
     * Builds the model from the saved connection and the item ids in the request. For each id it
     * appends a row, reads that row's spec pointer and resolves the spec's bottom class. The first
     * item's class DB name becomes the baseline, and every later item must match it. For example,
     * with "A|B", where A's spec is class X and B's is class Y, an ExcaliburException is thrown
     * once B's row has been processed.
     */
    public ExcaliburComponentModel doInitForEdit(String key, PageRequest req) throws Exception {
        ItemEditModel model = (ItemEditModel) doCommonInit(key, req);
        XDConnection xdConnection = UIHelper.getSavedXDConnection(req);

        XDClass supplyCls = null;
        XDFormProperty specPointerProp = null;
        // When no item ids are given, the whole loading block is skipped and specPointerProp stays
        // null, so null is what gets stored on the model further down.
        String objIdString = this.getItemObjId(key,req);

        model.getXDClass();
        model.getItemXDForm();
        XDItemSet xdItemSet = model.getXDItemSet();
        ModelManager modelManager = model.getModelManager();
        String baseClsDBN = null;
        String curClsDBN = null;
        boolean isFirstItem = true;

        if (objIdString != null) {
            XDItem specXDItem = null;
            XDItemSet specXDItemSet = model.getSpecXDItemSet();

            // Rows are cleared before loading so that row indexes follow the order of the tokens
            // in the id string.
            xdItemSet.removeAllRows();
            StringTokenizer strTokenizer = new StringTokenizer(objIdString, "|");
            while (strTokenizer.hasMoreTokens()) {
                String singleObjId = strTokenizer.nextToken();
                XDObject objItem = xdConnection.getXDObject(singleObjId);
                xdItemSet.insertRowAtEnd();
                // insertRowAtEnd has just appended, so the last index is the new row.
                int rowindex = xdItemSet.getNumberOfRows() - 1;
                xdItemSet.setXDObject(rowindex, objItem);
                xdItemSet.fetchValues(rowindex);

                XDItem xdItem = xdItemSet.getXDItem(rowindex);
                // The pointer property is looked up again for each row from the same item set and
                // model manager.
                specPointerProp = getItemtoSpecPointerProperty(xdItemSet, modelManager);
                String specId = xdItem.getStringValue(specPointerProp);

                if (isFirstItem) {
                    isFirstItem = false;
                    // Only the first item fixes the baseline class, so any later mismatch is
                    // measured against it.
                    supplyCls = getBottomClassFromObjId(xdConnection, specId);

                    baseClsDBN = supplyCls.getDBName();
                    System.out.println("Spec Class DB Name: "+baseClsDBN);
                } else {
                    supplyCls = getBottomClassFromObjId(xdConnection, specId);
                    //If item supply Specs has different classes, display error
                    curClsDBN = supplyCls.getDBName();
                    System.out.println("nextSpecClassDBName: "+curClsDBN);
                    if (!curClsDBN.equals(baseClsDBN)) {
                        System.out.println("Items does not belong to same spec class");
                        throw new ExcaliburException("Selected Items does not have same specifications.");
                    }
                }

                // A fresh spec item set is queried for each item by setting the spec's object id
                // on its form, and row 0 of the result is taken as that item's spec.
                XDItemSet newSpecItemSet = getRelatedSpecForm(supplyCls, modelManager).getXDItemSet();

                XDForm newSpecForm = newSpecItemSet.getXDForm();

                newSpecForm.setObjectIDProperty(specId);
                newSpecItemSet.executeQuery();
                specXDItem = newSpecItemSet.getXDItem(0);

                // The first spec set becomes the model's spec set. Each later spec is appended as
                // a new row to that first set rather than kept in its own set.
                if(null == specXDItemSet) {
                    model.setSpecXDItemSet(newSpecItemSet);
                    specXDItemSet = newSpecItemSet;
                } else {
                    specXDItemSet.insertRowAtEnd();
                    rowindex = specXDItemSet.getNumberOfRows() - 1;
                    specXDItemSet.setXDObject(rowindex, specXDItem);
                    specXDItemSet.fetchValues(rowindex);
                }
            }

            // By this point supplyCls holds the last item's class, which the check above has
            // forced to share the baseline DB name.
            model.setSpecXDClass(supplyCls);
            model.setSpecXDForm(specXDItemSet.getXDForm());
            model.setXDItemSet(xdItemSet);
            model.setSpecXDItemSet(specXDItemSet);

            // The hiding steps run only after the item and spec sets are installed, because they
            // read them from the model.
            hideSomeItemProperties(model);

            hideItemPKProperties(model);

            //Hide Primary Key Properties
            hideSpecPKProperties(model);
        }

        String orgObjIdStr = getOrgObjId(key, req);

        // The org item set and org id are applied only for a non-empty org id string.
        if(null != orgObjIdStr && !orgObjIdStr.equals("")) {
            setOrgXDItemSet(model, orgObjIdStr);
            model.setOrgObjId(orgObjIdStr);
        }
        model.setSpecPointerProperty(specPointerProp);
        model.setCreaterObjID(getCreatorObjId(key, req));
        setHeader(key, req);
        return model;
    }

    /**
     * Runs doInitForEdit, then stores the raw item and org id strings in state under ITEM_OBJID
     * and ORG_OBJID. It looks up a qualifier for each item/org pair and joins the results with "|"
     * under QLFR_OBJID. For example, items "A|B" and orgs "O1|O2" give pairs (A,O1) and (B,O2). If
     * only the second pair has qualifier Q2, the stored value is "Q2".
     */
    public IIEditModel doLoadModel(String key, PageRequest request)
            throws Exception {
        IIEditModel model = (IIEditModel) this.doInitForEdit(key, request);

        //org-supplier relation
        String qualifierObjIds = null;
    	
        String itemObjIds = getItemObjId(key,request);
        ExcaliburUtil.setStateAttribute(key, request, "ITEM_OBJID", itemObjIds);    
        String orgObjIds = getOrgObjId(key, request);
        ExcaliburUtil.setStateAttribute(key, request, "ORG_OBJID", orgObjIds);
    
        ArrayList itemObjIDList = null;
        if(null!=itemObjIds)
       		itemObjIDList = getObjIDList(itemObjIds);
        ArrayList orgIDList = null;
        if(null!=orgObjIds)
        	orgIDList = getObjIDList(orgObjIds);
        // Without item or org ids there are no pairs; otherwise ids pair up by position and only
        // equal counts are handled.
        if(itemObjIDList != null && orgIDList != null && itemObjIDList.size() == orgIDList.size()){
        	String allQualifierObjIds = "";
        	for(int i=0;i<itemObjIDList.size();i++){
        		String itemObjId = (String) itemObjIDList.get(i);
        		String orgObjId = (String) orgIDList.get(i);
        		// StringTokenizer never yields empty tokens, so this check never skips a pair.
        		// Note that pairing is by position after empty tokens are dropped: "A||B" counts
        		// as two ids.
        		if(itemObjId!=null && !itemObjId.equals("")&& orgObjId!=null && !orgObjId.equals("")){
        			qualifierObjIds = getQualifierPtr(model, orgObjId, itemObjId);
        			// A pair with no qualifier is left out.
        			if(qualifierObjIds == null) continue;
        			if(allQualifierObjIds.equals("")){
        				allQualifierObjIds = qualifierObjIds;
        			}else{
        			    allQualifierObjIds = allQualifierObjIds + "|" + qualifierObjIds;
        			}
        		}
        	}
        	// The joined string is stored when any pair produced a qualifier.
        	if(!allQualifierObjIds.equals(""))
            ExcaliburUtil.setStateAttribute(key, request, "QLFR_OBJID", allQualifierObjIds);
        }else{
        	System.out.println("Item Obj IDs and Org Obj IDs are not equal.");
        }
    return model;
    }

    /**
     * Splits on "|" and drops empty tokens, so "A||B|" becomes [A, B] and "" becomes an empty
     * list.
     */
    private ArrayList getObjIDList(String objIdString) {
        ArrayList objIdList = new ArrayList();
        StringTokenizer strTokenizer = new StringTokenizer(objIdString, "|");
        while (strTokenizer.hasMoreTokens()) {
            objIdList.add(strTokenizer.nextToken());
        }
    return objIdList;
    }

    //merge all the items form item set
	protected boolean mergeFromInputToItemSet(ItemEditModel model, XDItemSet itemSet, PageRequest req)
		throws XDException,Exception
	{
		XDForm itemForm = null;
		XDFormProperty curProp = null;
		boolean noError= true;
		boolean isMerged = true;
		XDFormProperty[] xdProps = null;

		// Only visible properties are merged, and of those only ones that are not externally
		// derived, not part of the item info and not primary keys. Every such property is merged
		// even after a failure, and the result stays false once any merge returns false.
		itemForm = itemSet.getXDForm();
		xdProps = itemForm.getXDFormProperties();
		for(int idx = 0; idx < xdProps.length; idx++) 
		{
			curProp = xdProps[idx];
			if(!curProp.isHidden()&&(!curProp.isHiddenFromDisplay()))
			{
				if(!curProp.isDerivedExternally()&&!model.isPropertyInItemInfo(curProp.getUniqueIdentificationString())&&!curProp.isPrimaryKeyInOwningXDClass())	
				{
					isMerged = mergeColumnValue(model, itemSet, curProp, req);
					if(noError) {
						noError = isMerged;
					}
				}
			}
		} //End of For loop
	return noError;
	}

	/**
	 * Reads the request parameters "e_" plus the property's unique id for the value and "u_" plus
	 * the same id for the unit. A missing value parameter leaves every row untouched and counts as
	 * success. A present value is written to every row of the set.
	 */
	protected boolean mergeColumnValue(ItemEditModel model, XDItemSet xdItemSet, XDFormProperty item, PageRequest req ) throws XDException,Exception	{
		String dispName = item.getUniqueIdentificationString();
		item.getDisplayType();
		String displayNameKey = "e_" + dispName;
		String displayUOMKey = "u_" + dispName;
		String displayValue = null;
		String displayUomValue = null;
		boolean isSuccess = true;

		// Do not merge if form property is not in request
		if ((displayValue = ExcaliburUtil.getParameter(req, _handler, displayNameKey)) == null){

			return isSuccess;
		}

		// An empty submitted value means "clear", so it is turned into null.
		if ((displayValue != null) && (displayValue.equals(""))) displayValue = null;

		XDUOM uom = null;
		if((displayUomValue = ExcaliburUtil.getParameter(req, _handler, displayUOMKey)) != null) {
			if(displayUomValue.equals("")) displayUomValue = null;
		}

		if (Output.Debug) {
			Output.write(item.getLabel() + " = " + displayValue + " @" + displayUomValue, 1);
		}

		// Set the unit of measure
		if(displayUomValue != null) {
			// The unit is matched against the property's UOMs by label, and the match is recorded
			// as the model's display UOM.
			XDUOM[] uoms = item.getXDUOMs();

			for (int u = 0; u < uoms.length; u++) {
				uom = uoms[u];
				if (uom.getLabel().equals(displayUomValue)) {
					model.setDisplayUOM(item, uom);
					break;
				}
			} // end for()
		}

		// Each row gets the same value. For example, with three items selected and "10" entered,
		// rows 0, 1 and 2 are all set to 10.
		for(int idx = 0; idx < xdItemSet.getNumberOfRows(); idx++) {
			if (item.isPointer()) {
				// For pointers, "-1" and "0" are not stored as targets. Null or "0" clears the
				// pointer through setXDItemSetValue only when the request carries no primary key
				// values for it. Any other case nulls the string value and marks it unmodified so
				// that the edit does not write it.
				if(((displayValue != null) && (!displayValue.equals("-1"))) &&(!displayValue.equals("0"))) {
					isSuccess = setXDItemSetValue(model, xdItemSet, idx, item, displayValue, null) && isSuccess;
				}else if((displayValue==null||displayValue.equals("0")) && !hasPrimaryKeyValues(item, req)) {
					isSuccess = setXDItemSetValue(model, xdItemSet, idx, item, null, null) && isSuccess;
				}else {
					xdItemSet.setStringValue(idx, item, null);
					xdItemSet.markValueAsModified(idx, item, false);
				}

				// The pointed primary key properties are merged recursively through this same
				// method, and each result is folded into isSuccess.
				XDProperty subordinate[] = item.getPointedPrimaryKeys();
				if ((null != subordinate) && (subordinate.length>0)) {
					for(int j = 0; j < subordinate.length; j++) {
						boolean subFlag = true;
						XDFormProperty subordinateProperty = (XDFormProperty)subordinate[j];
						subFlag = mergeColumnValue(model, xdItemSet, subordinateProperty, req);
						if (isSuccess) {
							isSuccess = subFlag;
						}
					}
				}
			} else {		
				if(displayValue != null) {
					// When the value differs from the row's current one during a
					// "loaditemselector" event, the model is flagged as coming from the item
					// selector. The flag is only raised, never cleared here.
					String event = ExcaliburUtil.getParameter(req, _handler, "EVENT");									
					if(!model.isComingFromItemSelector()&&event.equals("loaditemselector")){									
						String existingValue = null;						
						existingValue = xdItemSet.getStringValue(idx, item);
						if(existingValue!=null&&(!existingValue.equals(displayValue)))
						model.setIsComingFromItemSelector(true);										
					}
					isSuccess = setXDItemSetValue(model, xdItemSet, idx, item, displayValue, uom) && isSuccess;
				}
				// A null value is written only to rows that currently hold a value, so rows that
				// are already empty are not marked as edited.
				if (displayValue == null) {
					if(xdItemSet.getStringValue(idx, item) != null) {
						isSuccess = setXDItemSetValue(model, xdItemSet, idx, item, null, null) && isSuccess;
					}
				}
			}
		} //End of for(idx)
	return isSuccess;
	}

	/**
	 * Saves the changes held in the saved model. Data return mode is set on both forms, and
	 * auto-sequence override is set on the item form only.
	 */
	public ItemEditModel doEdit(String key, PageRequest req) throws Exception{
		ItemEditModel model       = getSavedModel(key, req);
		XDItemSet itemXDItemSet = model.getXDItemSet();
		
		System.out.println("BulkUpdateIIEditEventHandler:doEdit()XD Item Set header" + itemXDItemSet.getNumberOfRows());
		
		XDItemSet specXDItemSet = model.getSpecXDItemSet();
		System.out.println("BulkUpdateIIEditEventHandler:doEdit()XD Item Set specs" + (specXDItemSet == null ? 0 : specXDItemSet.getNumberOfRows()));
		
		boolean specEdited      = true;
		XDConnection xdConnection = model.getXDConnection();
		XDForm xdForm = null;
		
		//Set the DataReturnMode to TRUE
		xdForm = itemXDItemSet.getXDForm();
		xdForm.setDataReturnMode(true);

		if (specXDItemSet != null)
		specXDItemSet.getXDForm().setDataReturnMode(true);
		//Setting the Override Auto Sequence properties to true.
		xdForm.setOverrideAutoSequenceProperties(true);

		// execute the inserts and updates
		if (specXDItemSet != null) {
			// Spec defaults are applied and externally derived values cleared only for create,
			// spec create or duplicate. Items use the same rule but without spec create.
			if (model.isCreate() || model.isSpecCreate() || model.isDuplicate()) {
				setSpecDefaultProperties(model);
				clearExternallyDerivedProperties(specXDItemSet);
			}
			specXDItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		}
		if (model.isCreate() || model.isDuplicate()) {
			setItemDefaultProperties(model);
			clearExternallyDerivedProperties(itemXDItemSet);
		}
		itemXDItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);

		// With manual commit, the spec edit and the item edit are committed or rolled back
		// together. The spec edit runs first.
		xdConnection.setCommitMode(XDCommitModeENC.MANUAL);

		try {
			boolean itemEdited=true;
			//Execute the edit for specs   
			if (specXDItemSet != null) {
				specEdited = specXDItemSet.executeEdit();
				System.out.println("BulkUpdateIIEditEventHandler:doEdit()Spec Edit Message" + specEdited);
			}

			//Execute the edit for items
			itemEdited=itemXDItemSet.executeEdit();
			System.out.println("BulkUpdateIIEditEventHandler:doEdit()Item Edit Message" + itemEdited);

			// Commit happens only when both edits succeed. An item failure is reported even if the
			// spec edit also failed; the spec branch is reached only when the items succeeded.
			if ((itemEdited) &&(specEdited)) {
				model.setAlert(LocalizationHelper.getLocalizedAlertMessage(req, "CSM.ITEMEDIT.ITEM_SAVE_SUCCESS"));
				xdConnection.commit(); 
	        } else if(!itemEdited){ 
  	        	// The status and exception of the first row that failed are read.
  	        	XDEditStatusENC editStatus = itemXDItemSet.getEditStatus(getFailedRow(itemXDItemSet));
  	        	String cancelMessage =
  	        		LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.EditComponent.EDIT_CANCELLED");
  
  	        	if (editStatus==XDEditStatusENC.CANCELLED) {
				// Edit was cancelled because the edit for a previous item failed
  		            model.setAlert(cancelMessage);
  	        	} else {
    	            XDException xde = itemXDItemSet.getEditXDException(getFailedRow(itemXDItemSet));
    	            if (xde instanceof XDEditException.EditCancelledException) {
    		  
    		        model.setAlert(cancelMessage);
    	            } else {
    		        // A real edit failure shows its message in the connection's locale and stores
    		        // the exception on the model as an error.
    		        model.setAlert(xde.getLocalizedMessage(xdConnection.getXDLocaleInfo().getLocale()));
    	                model.setException(xde); 
    	                model.setHasError(true);
    	            }
  	            }

  	        // Roll back the connection
  	        xdConnection.rollback();
	        } else if(!specEdited){ 
	                // The same handling as the item branch is applied to the first failed spec
	                // row.
	                XDEditStatusENC editStatus = specXDItemSet.getEditStatus(getFailedRow(specXDItemSet));
	                String cancelMessage =
	                   LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.EditComponent.EDIT_CANCELLED");
	  
	                if (editStatus==XDEditStatusENC.CANCELLED) {
	                  // Edit was cancelled because the edit for a previous item failed
	                  model.setAlert(cancelMessage);
	                } else {
	                  XDException xde = specXDItemSet.getEditXDException(getFailedRow(specXDItemSet));
	                  if (xde instanceof XDEditException.EditCancelledException) {
	  
	                    model.setAlert(cancelMessage);
	                  } else {
	                    model.setAlert(xde.getLocalizedMessage(xdConnection.getXDLocaleInfo().getLocale()));
	                    model.setException(xde); 
	                    model.setHasError(true);
	                  }
	                }
	                // Roll back the connection
	                xdConnection.rollback();
			 }

		
		} catch (Exception ex) {
			// Any exception rolls back, restores AUTO commit and is rethrown wrapped, so the
			// caller sees an ExcaliburException.
			xdConnection.rollback();
			xdConnection.setCommitMode(XDCommitModeENC.AUTO);
			throw new ExcaliburException(ex);
		}

		// Both the normal path and the exception path set the commit mode back to AUTO. The model
		// is marked unmodified here after a commit or a rollback alike.
		xdConnection.setCommitMode(XDCommitModeENC.AUTO);
		model.setModified(false);
		return model;
	}

}
