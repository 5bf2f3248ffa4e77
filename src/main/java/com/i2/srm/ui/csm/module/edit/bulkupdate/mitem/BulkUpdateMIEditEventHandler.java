/*
 * Loads several selected items into one editing model so a single set of entered values can be
 * saved to all of them at once, together with their specs. doInitForEdit reads a "|"-separated
 * list of item object ids, puts each item into the model's item set and finds each item's spec
 * through the spec pointer property. It requires every spec to have the same bottom class, and
 * gathers the specs into one spec item set. mergeFromInputToItemSet and mergeColumnValue copy
 * submitted request values into every row of an item set. doEdit then saves the spec set and the
 * item set inside one manual transaction.
 */
package com.i2.srm.ui.csm.module.edit.bulkupdate.mitem;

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
import com.i2.srm.ui.csm.module.edit.mitem.MIEditEventHandler;
import com.i2.srm.ui.csm.module.edit.mitem.MIEditModel;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.StringTokenizer;

/**
 * Changes the parent MI edit handler's init, merge and save steps so that they work on many rows
 * instead of one item.
 */
public class BulkUpdateMIEditEventHandler extends MIEditEventHandler
{
    /**
     * Constructor
     */
    public BulkUpdateMIEditEventHandler(ExcaliburComponent handler)
    {
        super(handler);
    }

    /**
     * Performs the model initialization for the edit process.
     */
    public ExcaliburComponentModel doInitForEdit(String stateId,
            PageRequest request) throws Exception
    {
        //
        // Initialize
        //

        ItemEditModel model = (ItemEditModel) doCommonInit(stateId, request);
        XDConnection xdconnection = UIHelper.getSavedXDConnection(request);
        XDClass itemXdc = model.getXDClass();
        XDForm bulkUpdateForm = model.getItemXDForm();
        XDItemSet bulkUpdateXDItemSet = model.getXDItemSet();
        XDItem item = null;
        XDClass specXdc = null;
        String specClassName = null;
        XDForm specForm = null;

        XDFormProperty specPointerProp = null;
        // Holds item ids joined by "|", such as "A|B|C". When it is null no items are loaded, and
        // the spec pointer property stays null.
        String objId = getItemObjId(stateId, request);
        if (objId != null)
        {
            ModelManager modelManager = model.getModelManager();
            XDItemSet specItemSet = model.getSpecXDItemSet();
            // Clears the item set so it holds only the items selected for this edit.
            bulkUpdateXDItemSet.removeAllRows();
            // StringTokenizer returns only non-empty tokens, so "A||B" gives two ids, A and B.
            StringTokenizer st = new StringTokenizer(objId, "|");
            boolean foundFirstSpecLink = true;
            while (st.hasMoreTokens())
            {
                String curobjid = st.nextToken();

                XDObject obj = xdconnection.getXDObject(curobjid);
                bulkUpdateXDItemSet.insertRowAtEnd();
                // Gives the index of the row just appended. After the third insert the set has 3
                // rows, so the new row is row 2.
                int curRowNumber = bulkUpdateXDItemSet.getNumberOfRows() - 1;
                bulkUpdateXDItemSet.setXDObject(curRowNumber, obj);
                bulkUpdateXDItemSet.fetchValues(curRowNumber);
                item = bulkUpdateXDItemSet.getXDItem(curRowNumber);
                // This is looked up again for every item. The value from the last item is the one
                // stored on the model after the loop.
                specPointerProp = getItemtoSpecPointerProperty(bulkUpdateXDItemSet, modelManager);
                String specObjID = item.getStringValue(specPointerProp);
                //Insert here, if match with the previous then add
                if (foundFirstSpecLink)
                {
                    // The first item's spec class becomes the reference class. Every later item's
                    // spec class is compared against it.
                    foundFirstSpecLink = false;
                    specXdc = getBottomClassFromObjId(xdconnection,
                            specObjID);
                    specClassName = specXdc.getDBName();
                    System.out.println("Spec Class DB Name: " +specClassName);

                }
                else
                {
                    //
                    // Get the n+1st Spec's class name and compare to
                    // 1st Spec's class name.
                    //
                    specXdc = getBottomClassFromObjId(xdconnection,
                            specObjID);
                    String nextSpecClassName = specXdc.getDBName();
                    System.out.println("nextSpecClassDBName: " +nextSpecClassName);

                    // For example, if the first spec's class is X and a later one is Y, init stops
                    // with an exception and no model is returned.
                    if(!nextSpecClassName.equals(specClassName))
                    {
                        System.out.println("Items does not belong to same spec class");
                        throw new ExcaliburException("Selected Items does not have same specifications.");
                    }
                }

                // Runs the spec form's query restricted to this spec's object id, then reads its
                // first result row as the spec.
                specForm = getRelatedSpecForm(specXdc, modelManager);
                XDItemSet specSet = specForm.getXDItemSet();
                specSet.getXDForm().setObjectIDProperty(specObjID);
                specSet.executeQuery();
                XDItem specitem = specSet.getXDItem(0); 
                // The first spec's result set becomes the model's spec set. Each later spec is
                // appended to it as a new row and its values are fetched.
                if (null == specItemSet)
                {
                    model.setSpecXDItemSet(specSet);
                    specItemSet = specSet;
                }
                else
                {
                    specItemSet.insertRowAtEnd();
                    int curRowInLoop = specItemSet.getNumberOfRows() - 1;
                    specItemSet.setXDObject(curRowInLoop, specitem);
                    specItemSet.fetchValues(curRowInLoop);
                }
            }
            // All specs share the same class, so the class from the last item is the class of
            // every spec.
            model.setSpecXDClass(specXdc);
            model.setSpecXDForm(specItemSet.getXDForm());
            model.setXDItemSet(bulkUpdateXDItemSet);
            model.setSpecXDItemSet(specItemSet);
            // Hides item and spec properties, including primary-key properties, that should not be
            // edited in bulk.
            hideSomeItemProperties(model);
            hideItemPKProperties(model);
            hideSpecPKProperties(model);
        }

        // save org if any
        objId = getOrgObjId(stateId, request);

        // The org item set is set only when the org id is neither null nor empty.
        if (objId != null && !objId.equals(""))
        {
            setOrgXDItemSet(model, objId);

            model.setOrgObjId(objId);
        }

        model.setSpecPointerProperty(specPointerProp);
        model.setCreaterObjID(getCreatorObjId(stateId, request));
        setHeader(stateId, request);

        return model;
    }

    public MIEditModel doLoadModel(String stateId, PageRequest request)
            throws Exception
    {
        // Delegates to doInitForEdit. The cast requires the model built by doCommonInit to be an
        // MIEditModel.
        return (MIEditModel) doInitForEdit(stateId, request);
    }

    protected boolean mergeFromInputToItemSet(ItemEditModel model, XDItemSet itemSet,
            PageRequest request) throws XDException, Exception
    {
        // Starts as true and becomes false at the first property whose merge fails. It stays false
        // after that.
        boolean result = true;

        XDForm xdForm = itemSet.getXDForm();

        XDFormProperty[] props = xdForm.getXDFormProperties();

        for (int i = 0; i < props.length; i++)
        {
            XDFormProperty prop = props[i];

            // Skips hidden properties and properties derived externally, because the user has no
            // field for them.
            if (!prop.isHidden() && !prop.isHiddenFromDisplay()
                    && !prop.isDerivedExternally())
            {
                String propId = prop.getUniqueIdentificationString();

                // Properties already in the item info are skipped here.
                if (model.isPropertyInItemInfo(propId))
                {
                    continue;
                }

                // create a new item when is duplicating or editing, we don't
                // copy PK property value
                if (!prop.isPrimaryKeyInOwningXDClass())
                {
                    // Every property is still merged after a failure, so all submitted values
                    // reach the set before the result is returned.
                    boolean propResult = mergeColumnValue(model, itemSet, prop, request);

                    if (result)
                    {
                        result = propResult;
                    }
                }
            }
        }

        return result;
    }

    protected boolean mergeColumnValue(ItemEditModel model, XDItemSet itemSet,
            XDFormProperty prop, PageRequest request) throws XDException, Exception
    {
        String propId = prop.getUniqueIdentificationString();

        prop.getDisplayType();

        // The form posts the value as "e_" plus the property's id and its unit of measure as "u_"
        // plus the same id.
        String paramName = "e_" + propId;
        String uomParamName = "u_" + propId;

        boolean result = true;

        String strValue = null; // strValue contains the actual display value (e.g '-1' for no selection, etc...)
        XDUOM selectedUOM = null;

        strValue = ExcaliburUtil.getParameter(request, _handler, paramName);

        // A missing parameter means the field was not submitted, so every row keeps its current
        // value.
        if (null == strValue)
        {
            return result;
        }
        
        // An empty value is treated as no value.
        if (strValue != null && strValue.equals(""))
        {
            // A field that was submitted empty becomes null, which clears the value in each row
            // below.
            strValue = null;
        }
            
        String uomLabel = ExcaliburUtil.getParameter(request, _handler, uomParamName);

        if (uomLabel != null && uomLabel.equals(""))
        {
            uomLabel = null;
        }

        if (Output.Debug)
        {
            Output.write(prop.getLabel() + " = " + strValue + " @" + uomLabel, 1);
        }

        // Looks up the unit of measure whose label matches the submitted label and records it as
        // the display unit for this property.
        if (uomLabel != null)
        {
            XDUOM[] uoms = prop.getXDUOMs();

            for (int j = 0; j < uoms.length; j++)
            {
                selectedUOM = uoms[j];

                if (selectedUOM.getLabel().equals(uomLabel))
                {
                    model.setDisplayUOM(prop, selectedUOM);
                    break;
                }
            }
        }

        // Applies the same submitted value to each row, which is what makes the update a bulk
        // update.
        for (int row = 0; row < itemSet.getNumberOfRows(); row++)
        {
            if (prop.isPointer())
            {
                // For pointers, "-1" and "0" are not real selections. Any other value is stored as
                // the pointer.
                if (strValue != null && !strValue.equals("-1") && !strValue.equals("0"))
                {
                    result = setXDItemSetValue(model, itemSet, row, prop, strValue, null) && result;
                }
                // If a blank value was selected.  Exclude a scenario where no selection is made, but a PK value exists.
                else if ((null == strValue || strValue.equals("0"))
                        && !hasPrimaryKeyValues(prop, request))
                {
                    // Clears the pointer when "0" or an empty value was chosen and the pointed key
                    // fields hold no values.
                    result = setXDItemSetValue(model, itemSet, row, prop, null, null) && result;
                }
                else
                {
                    // Clear out the ItemSet values.  Usual scenario is drop down was not changed so value was null, but PK Fields still exist.  This would set all the values correctly.
                    itemSet.setStringValue(row, prop, null);
                    // Marking the value as not modified keeps the edit from writing it. The
                    // pointed primary-key fields merged below supply the pointer's value instead.
                    itemSet.markValueAsModified(row, prop, false);
                }

                // or has <ASPS> or pointed primary keys, don't care if it is primary
                // in owner class
                XDProperty[] pointedPKs = prop.getPointedPrimaryKeys();
                // Each pointed primary key has its own "e_" parameter, so it is merged through a
                // recursive call. The results are combined in the same way as in
                // mergeFromInputToItemSet.
                if (pointedPKs != null && pointedPKs.length > 0)
                {
                    for (int i = 0; i < pointedPKs.length; i++)
                    {
                        boolean pkResult = mergeColumnValue(model, itemSet,
                                (XDFormProperty) pointedPKs[i], request);

                        if (result)
                        {
                            result = pkResult;
                        }
                    }
                }
            }
            else
            {
                // Only check for match when user is expected to modify the field
                // is it derived externally, hidden or editable? check
                if (strValue != null)
                {
                    
                    // When the page was reloaded by the loaditemselector event, the handler checks
                    // whether the row already held a different value.
                    String invokingEvent = ExcaliburUtil.getParameter(request, _handler, "EVENT");
                    if (!model.isComingFromItemSelector() && 
                        (invokingEvent.equals("loaditemselector")))
                    {
                        String propertyValue = itemSet.getStringValue(row, prop);
                        //
                        // If the value originally is different than the value now, then set the
                        // appropriate flag to indicate that we are here because of that.
                        //
                        if ((null != propertyValue) && (!propertyValue.equals(strValue)))
                        {
                            // For example, if the row holds "10" and the user submitted "12", the
                            // model is flagged as coming from the item selector.
                            model.setIsComingFromItemSelector(true);
                        }
                    }
                    
                    result = setXDItemSetValue(model, itemSet, row, prop, strValue, selectedUOM) && result;
                }

                // An empty submission clears only the rows that currently hold a value, so rows
                // that are already empty are not written.
                if (strValue == null)
                {
                    if (itemSet.getStringValue(row, prop) != null)
                    {
                        result = setXDItemSetValue(model, itemSet, row, prop, null, null) && result;
                    }
                }
            }
        }

        return result;
    }

    public ItemEditModel doEdit(String stateId, PageRequest request) throws Exception
    {
        // get saved model
        ItemEditModel model = getSavedModel(stateId, request);

        XDItemSet itemSet = model.getXDItemSet();
        System.out.println("BulkUpdateMIEditEventHandler:doEdit()XD Item Set header"+itemSet.getNumberOfRows());
        XDItemSet specItemSet = model.getSpecXDItemSet();
        System.out.println("BulkUpdateMIEditEventHandler:doEdit()XD Item Set specs"+(specItemSet == null ? 0 : specItemSet.getNumberOfRows()));
        XDConnection xdconnection = model.getXDConnection();

        XDForm form = itemSet.getXDForm();
        // These form settings are made before any edit is executed on the item set.
        form.setDataReturnMode(true);
        form.setOverrideAutoSequenceProperties(true);

        if (specItemSet != null)
        {
            if (model.isCreate() || model.isSpecCreate() || model.isDuplicate())
            {
                // Defaults are filled in only when specs are being created or duplicated, not when
                // existing ones are edited.
                setSpecDefaultProperties(model);
            }
            // Both sets use insert-or-modify, so new rows are inserted and existing rows are
            // updated.
            specItemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);

            clearExternallyDerivedProperties(specItemSet);
        }

        if (model.isCreate() || model.isDuplicate())
        {
            setItemDefaultProperties(model);
        }

        itemSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
        clearExternallyDerivedProperties(itemSet);

        // edit
        xdconnection.setCommitMode(XDCommitModeENC.MANUAL);

        try
        {
            // The row whose status and exception are read: the first that failed (set below).
            int failedRow = 0;

            boolean result = true;
            boolean specEditResult = true;

            // Execute the spec first
            if (specItemSet != null)
            {
                // Specs are written before items. If the spec set is null, specEditResult stays
                // true and only the items are written.
                specEditResult = specItemSet.executeEdit();
                System.out.println("BulkUpdateMIEditEventHandler:doEdit()Spec Edit Message"+specEditResult);
            }

            result = itemSet.executeEdit();
            System.out.println("BulkUpdateMIEditEventHandler:doEdit()Item Edit Message"+result);
            // The transaction is committed only when both the item edit and the spec edit
            // succeeded.
            if (result && specEditResult)
            {
                model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request,"CSM.ITEMEDIT.ITEM_SAVE_SUCCESS"));
                xdconnection.commit();
              
            }
            else if (!result)
            {
                // Get status of the item edit operation
                failedRow = getFailedRow(itemSet);
                // Reads the status of the first failed row so the alert reflects the error that
                // actually stopped the edit.
                XDEditStatusENC statusItemEdit = itemSet.getEditStatus(failedRow);

                String cancelMsg = LocalizationHelper.getLocalizedAlertMessage(request,"Excalibur.EditComponent.EDIT_CANCELLED");

                // Was the edit cancelled?
                if (statusItemEdit == XDEditStatusENC.CANCELLED)
                {
                    model.setAlert(cancelMsg);
                
                }
                else
                {
                    XDException ex = itemSet.getEditXDException(failedRow);

                    if (ex instanceof XDEditException.EditCancelledException)
                    {
                        model.setAlert(cancelMsg);
                    
                    }
                    else
                    {
                        model.setAlert(ex.getLocalizedMessage(xdconnection.getXDLocaleInfo().getLocale()));
                        model.setException(ex);
                        model.setHasError(true);
                      
                    }
                }

                // The rollback also undoes the spec writes that were already executed in this
                // transaction.
                xdconnection.rollback();
            }
            else if (!specEditResult)
            {
                // Get status of the Spec edit operation
                failedRow = getFailedRow(specItemSet);
                XDEditStatusENC statusSpecEdit = specItemSet.getEditStatus(failedRow);

                String cancelMsg = LocalizationHelper.getLocalizedAlertMessage(request,"Excalibur.EditComponent.EDIT_CANCELLED");

                // Was the edit cancelled?
                if (statusSpecEdit == XDEditStatusENC.CANCELLED)
                {
                    model.setAlert(cancelMsg);
                    
                }
                else
                {
                    XDException ex = specItemSet.getEditXDException(failedRow);

                    if (ex instanceof XDEditException.EditCancelledException)
                    {
                        model.setAlert(cancelMsg);
                    
                    }
                    else
                    {
                        model.setAlert(ex.getLocalizedMessage(xdconnection.getXDLocaleInfo().getLocale()));
                        model.setException(ex);
                        model.setHasError(true);
                
                    }
                }

                // Undoes the item writes, so no item keeps changes whose spec failed to save.
                xdconnection.rollback();
            }

         
        }
        catch (Exception e)
        {
            // On any exception, the transaction is rolled back and auto commit is restored before
            // the exception is wrapped and rethrown.
            xdconnection.rollback();
            xdconnection.setCommitMode(XDCommitModeENC.AUTO);
            throw new ExcaliburException(e);
        }

        // Restores auto commit on the connection after a commit or a rollback.
        xdconnection.setCommitMode(XDCommitModeENC.AUTO);

        // The model is marked as not modified whether the save succeeded or failed. Success or
        // failure is reported through the alert and the error flag.
        model.setModified(false);

        return model;
    }
}
