package com.i2.srm.ui.csm.module.edit.bulkupdate.sitem;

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
import com.i2.srm.ui.csm.module.edit.sitem.SIEditEventHandler;
import com.i2.srm.ui.csm.module.edit.sitem.SIEditModel;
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

public class BulkUpdateSIEditEventHandler extends SIEditEventHandler {

    public BulkUpdateSIEditEventHandler(ExcaliburComponent component) {
        super(component);
    }

    /* 
     * @return ItemEditModel
     * 
     */
    public ExcaliburComponentModel doInitForEdit(String stateId, PageRequest request) throws Exception {

        ItemEditModel model = (ItemEditModel) doCommonInit(stateId, request);

        XDConnection con = UIHelper.getSavedXDConnection(request);

        XDClass cls = null;
        XDForm form = null;
        XDItemSet is = null;
        XDItemSet sis = null;
        XDFormProperty specPointer = null;
        String specClassDBName = null;

        ModelManager modelManager = model.getModelManager();

        form = model.getItemXDForm();
        is = model.getXDItemSet();

        //
        // Get the new object IDs.
        //
        String objid = getItemObjId(stateId, request); // Item object IDs are separated by |

        //
        // Object IDs not sent, return the model without items. This method should not be called with empty OIDs
        //
        if ( objid != null ) {

            is = model.getXDItemSet();
            // If the model has no spec set yet, the first item's spec query creates it in the loop
            // below.
            sis = model.getSpecXDItemSet();

            //
            // reset the item set for edit...
            //
            is.removeAllRows();
            //
            int row;

            //
            // Append each item on IS; its spec is looked up through the spec pointer.
            //
            StringTokenizer tkn = new StringTokenizer( objid, "|" );
            XDObject obj;
            boolean first = true;

            while (tkn.hasMoreTokens()) {

                obj = con.getXDObject(tkn.nextToken());
                // Each token adds one row at the end, so row N of the item set corresponds to the
                // N-th OID in the |-separated list.
                is.insertRowAtEnd();
                row = is.getNumberOfRows() - 1;
                is.setXDObject(row, obj);
                is.fetchValues(row);

                String specOid = "";

                XDItemSet nextSis = null;

                XDItem item = is.getXDItem(row);
                // This is re-read for each item, and the last value is later stored on the model
                // as the spec pointer property; it stays null when no OIDs were sent.
                specPointer = getItemtoSpecPointerProperty(is,modelManager);

                specOid = item.getStringValue(specPointer);

                // Find the BOTTOM class 'spec' referred to by the 'item'
                if (first) {

                    first = false;
                    // The first item fixes the spec class that every later item is compared
                    // against; cls keeps the last item's class, and by then all items are known to
                    // match.
                    cls = getBottomClassFromObjId(con, specOid);
                    specClassDBName = cls.getDBName();

                    System.out.println("Spec Class DB Name: " + specClassDBName);
                }
                // check
                // that
                // following
                // class
                // name match the first class name
                else {
                    // other
                    // specs
                    cls = getBottomClassFromObjId(con, specOid);
                    String nextSpecClassDBName = cls.getDBName();
                    System.out.println("nextSpecClassDBName: "	+ nextSpecClassDBName);

                    if (!(nextSpecClassDBName.equals(specClassDBName))) {
                        System.out.println("Items does not belong to same spec class");
                        String msg = "Selected Items does not have same specifications.";
                        // Every item's spec must resolve to the same bottom class as the first
                        // item's spec; one mismatch aborts the whole init with this exception, so
                        // a mixed selection never reaches the edit form.
                        throw new ExcaliburException(msg);
                    }
                }

                // get the spec XD Form
                form = getRelatedSpecForm(cls, modelManager);

                nextSis = form.getXDItemSet();
                // The spec form is re-pointed at this item's spec OID before querying, and only
                // row 0 of the result is used.
                nextSis.getXDForm().setObjectIDProperty( specOid );
                nextSis.executeQuery();

                row = 0;
                XDItem specItem = nextSis.getXDItem(row);

                // The first spec query's item set becomes the shared spec set; each later spec row
                // is appended to it, so spec rows stay in the same order as item rows.
                if (null == sis) {
                    sis = nextSis;
                    model.setSpecXDItemSet(nextSis);
                }
                else {
                    sis.insertRowAtEnd();
                    row = sis.getNumberOfRows() - 1;
                    sis.setXDObject(row, specItem);
                    sis.fetchValues(row);
                }
            }
            

            // This needs at least one token: with a non-null but token-free OID string, cls and
            // sis remain null here.
            model.setSpecXDClass(cls);
            model.setSpecXDForm(sis.getXDForm());

            //
            //Initialise everything needed...
            model.setXDItemSet( is );
            model.setSpecXDItemSet( sis );

            //
            // Hide properties
            //
            hideSomeItemProperties( model );
            hideItemPKProperties(model);
            hideSpecPKProperties(model);
        }

        //                
        // set the org xditemset for validation
        //
        String orgObId = getOrgObjId(stateId, request);

        // An empty org OID is treated the same as a missing one, so no org item set is loaded.
        if ( orgObId != null && !orgObId.equals("")) {
            setOrgXDItemSet( model, orgObId );
            model.setOrgObjId(orgObId);
        }
        
        model.setSpecPointerProperty( specPointer);
        
        //Set the creator's oId
        model.setCreaterObjID( getCreatorObjId( stateId, request ) );
        
        setHeader( stateId, request );
        
        return model;
    }

    @Override
    public SIEditModel doLoadModel(String stateId, PageRequest request) throws Exception {
        // Loading a model runs a full edit init, so it re-reads the item OIDs from the request
        // each time.
        return (SIEditModel) this.doInitForEdit(stateId, request);
    }

    /**
     * Merge all property values from the parameters into the XDItemSet.
     * Hidden, externally derived, item info and primary key properties are skipped.
     *
     * @param model - ItemEditModel containing the details of the parameters
     * @param is - XDItemSet to be modified   
     * @return - Status of merge operation
     * @throws XDException
     * @throws Exception
     */
    @Override
    protected boolean mergeFromInputToItemSet(ItemEditModel model, XDItemSet is, PageRequest request) throws XDException, Exception {
         boolean status = true;
        XDFormProperty[] props = is.getXDForm().getXDFormProperties();
        for (int i = 0; i < props.length; i++) {
            XDFormProperty prop = props[i];
            // Hidden, display-hidden, externally derived, item-info and primary-key properties are
            // never merged from input, so their current values stay unchanged.
            if ( prop.isHidden() || prop.isHiddenFromDisplay() || prop.isDerivedExternally() || model.isPropertyInItemInfo(prop.getUniqueIdentificationString()) || prop.isPrimaryKeyInOwningXDClass()) {
                continue;
            }
            // Every property is merged even after a failure; status only keeps the first false it
            // sees.
            boolean cur_status = mergeColumnValue(model, is, prop, request);
            if (status) {
                status = cur_status;
            }
        }
        return status;
    }

    /**
     * Merge the data supplied in the parameters into the supplied XDItemSet
     * for the requested property for all rows in the XDItemSet.
     *
     * @param model - ItemEditModel containing the details of the parameters
     * @param is - XDItemSet to be modified
     * @param prop - XDFormProperty to merge
     * @return Status of the merge operation.
     * @throws XDException
     * @throws Exception
     */
    protected boolean mergeColumnValue(ItemEditModel model, XDItemSet is, XDFormProperty prop,
            PageRequest request) throws XDException, Exception {
        int row;
        XDProperty[] pks = null;
        boolean status = true;
        String prop_id = prop.getUniqueIdentificationString();
        prop.getDisplayType();

        String edit_param_name = "e_" + prop_id;
        String uom_param_name = "u_" + prop_id;
        // Get edit and UOM values from parameter input;
        String edit_value = ExcaliburUtil.getParameter(request, this._handler, edit_param_name);
        // A missing parameter means the field was not posted, so the column is left unchanged.
        // This differs from an empty string, which clears the value below.
        if (null == edit_value) {
            return status;
        }
        // From here on, an empty input and an explicit clear both mean null.
        if (edit_value != null && edit_value.equals("")) {
            edit_value = null;
        }
        XDUOM edit_uom = null;
        String uom_value = ExcaliburUtil.getParameter(request, this._handler, uom_param_name);
        if (uom_value != null && uom_value.equals("")) {
            uom_value = null;
        }

        if (Output.Debug) {
            Output.write(prop.getLabel() + " = " + edit_value + " @" + uom_value, 1);
        }

        // Now parse the UOM value, if necessary.
        if (uom_value != null) {
            XDUOM[] uoms = prop.getXDUOMs();
            // If no UOM label matches, edit_uom is left at the last entry of the list and is still
            // passed to the setter. A match also records it as the display UOM.
            for (int i = 0; i < uoms.length; i++) {
                edit_uom = uoms[i];
                if (edit_uom.getLabel().equals(uom_value)) {
                    model.setDisplayUOM(prop, edit_uom);
                    break;
                }
            }
        }

        // Apply the value to every row of the XDItemSet.
        for (row = 0; row < is.getNumberOfRows(); row++) {
            // finally modify the XDItemSet.
            if (prop.isPointer()) {
                // For pointers, "-1" and "0" are not real references. Only other non-null values
                // are set as the pointer value.
                if ((edit_value != null) && !edit_value.equals("-1")
                        && !edit_value.equals("0")) {
                    // Non-Null valid entry for pointer
                    status = setXDItemSetValue(model, is, row, prop, edit_value,
                            null) && status;
                } else if ((edit_value == null || edit_value.equals("0"))
                        && !hasPrimaryKeyValues(prop, request)) {
                    // Null entry for a pointer without primary key values, so reset the pointer to null.
                    status = setXDItemSetValue(model, is, row, prop, null,
                            null) && status;
                } else {
                    // Otherwise clear the pointer without marking it as modified.
                    is.setStringValue(row, prop, null);
                    // This clears the pointer but unmarks it, so the edit does not write it back
                    // as a user change.
                    is.markValueAsModified(row, prop, false);
                }

                // If there are primary keys, get their values from the parameters.

                pks = prop.getPointedPrimaryKeys();
                // Pointed primary keys are merged through their own e_ parameters. Because this
                // happens inside the row loop, each key is merged once for every row.
                if (pks != null && pks.length > 0) {
                    for (int i = 0; i < pks.length; i++) {
                        XDFormProperty pk = (XDFormProperty) pks[i];
                        boolean cur_status = mergeColumnValue(model, is, pk,
                                request);
                        if (status) {
                            status = cur_status;
                        }
                    }
                }

            } else // Not a pointer, just set the value in the model.
            {
                if (edit_value != null) {
                    // this part will execute only when user
                    // is coming back from clicking loaditemselector button
                    String event = ExcaliburUtil.getParameter(request, this._handler, "EVENT");
                    if (!model.isComingFromItemSelector()) {
                        // The event parameter must be present whenever a non-pointer value is
                        // posted, or this line throws a NullPointerException. The flag is set only
                        // when the item-selector reload changes an existing value.
                        if (event.equals("loaditemselector")) {
                            String existing_value = null;
                            existing_value = is.getStringValue(row, prop);
                            if ((existing_value != null)) {
                                if (!existing_value.equals(edit_value)) {
                                    model.setIsComingFromItemSelector(true);
                                }
                            }
                        }
                    }
                    status = setXDItemSetValue(model, is, row, prop, edit_value,
                            edit_uom) && status;
                }
                // Clear values that were emptied in the input.
                if (edit_value == null) {
                    // The setter is called only when the row actually holds a value, so clearing
                    // an already-empty field does not mark it modified.
                    Object current_value = is.getStringValue(row, prop);
                    if (current_value != null) {
                        // this loop will reset the row with emmpty values
                        status = setXDItemSetValue(model, is, row, prop,
                                null, null) && status;
                    }
                }

            }

        }// end
        return status;
    }

    /**
     * Edit the attached XDItemSet.
     *
     * @param stateId - identifier of the saved model
     * @param request - current page request
     * @return The current Item model
     * @throws Exception
     */
    public ItemEditModel doEdit(String stateId, PageRequest request) throws Exception
    {
        // Get the saved model.
        ItemEditModel model = this.getSavedModel(stateId, request);

        XDItemSet is = model.getXDItemSet();
        System.out.println("BulkUpdateSIEditEventHandler:doEdit()" + "XD Item Set header" + is.getNumberOfRows());
        XDItemSet sis = model.getSpecXDItemSet();
        if (sis != null) {
            System.out.println("BulkUpdateSIEditEventHandler:doEdit()" + "XD Item Set specs" + sis.getNumberOfRows());
        }
                XDConnection con = model.getXDConnection();
        XDForm item_form = is.getXDForm();
        // Override auto-sequence so that values already set on the items, such as on duplicate,
        // are used instead of generated ones.
        item_form.setDataReturnMode(true);
        item_form.setOverrideAutoSequenceProperties(true);

                if (sis != null) {
            // When creating, duplicating or creating a new spec, set the spec default properties.
            if (model.isCreate() || model.isSpecCreate() || model.isDuplicate()) {
                setSpecDefaultProperties(model);
            }
            // INSERTORMODIFY lets one call both create new rows and update existing ones;
            // externally derived values are cleared so that they are not sent.
            sis.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
            clearExternallyDerivedProperties(sis);
                }
                if (model.isCreate() || model.isDuplicate()) {
            setItemDefaultProperties(model);
                }
        is.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
                clearExternallyDerivedProperties(is);
                
                // Save the items.
        con.setCommitMode(XDCommitModeENC.MANUAL);
        try {
            int row = 0;

            boolean spec_saved = true;
            if (sis != null) {
                // Specs are saved before items. A spec failure does not stop the item edit from
                // running, but the combined result still rolls back.
                spec_saved = sis.executeEdit();

                System.out.println("BulkUpdateSIEditEventHandler:doEdit()" + "Spec Edit Message" + spec_saved);
            }

            boolean item_saved = is.executeEdit();

            System.out.println("BulkUpdateSIEditEventHandler:doEdit()" + "Item Edit Message" + item_saved);

            if (item_saved && spec_saved) {
                model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request,
                        "CSM.ITEMEDIT.ITEM_SAVE_SUCCESS"));
                con.commit();
            } else if (!item_saved) {
                // The first row that failed gives the failure reason.
                row = getFailedRow(is);
                XDEditStatusENC status = is.getEditStatus(row);
                String msg = LocalizationHelper.getLocalizedAlertMessage(request,
                        "Excalibur.EditComponent.EDIT_CANCELLED");
                if (status == XDEditStatusENC.CANCELLED) {
                    model.setAlert(msg);
                } else{
                    XDException e = is.getEditXDException(row);
                    if (e instanceof XDEditException.EditCancelledException) {
                        model.setAlert(msg);
                    } else {
                        model.setAlert(e.getLocalizedMessage(con.getXDLocaleInfo().getLocale()));
                        model.setException(e);
                        model.setHasError(true);
                    }
                }
                    // An item failure is reported ahead of a spec failure; when both fail, only
                    // the item error reaches the user.
                    con.rollback();                
            } else if (!spec_saved) {
                row = getFailedRow(sis);
                XDEditStatusENC status = sis.getEditStatus(row);
                String msg = LocalizationHelper.getLocalizedAlertMessage(request,
                        "Excalibur.EditComponent.EDIT_CANCELLED");
                if (status == XDEditStatusENC.CANCELLED) {
                    model.setAlert(msg);
                } else{
                    XDException e = sis.getEditXDException(row);
                    if (e instanceof XDEditException.EditCancelledException) {
                        model.setAlert(msg);
                    } else {
                        model.setAlert(e.getLocalizedMessage(con.getXDLocaleInfo().getLocale()));
                        model.setException(e);
                        model.setHasError(true);
                    }
                }
                    con.rollback();                
                }
        } catch (Exception e) {

            // Any exception rolls back and restores auto commit before being rethrown, so the
            // shared connection does not stay in manual mode.
            con.rollback();
            con.setCommitMode(XDCommitModeENC.AUTO);

            throw new ExcaliburException(e);
        }
        // The normal path also restores auto commit, after either a commit or a rollback.
        con.setCommitMode(XDCommitModeENC.AUTO);
        // Modified is cleared even when the save failed; the error is reported through the alert,
        // the exception and hasError instead.
        model.setModified(false);
        return model;
    }
}
