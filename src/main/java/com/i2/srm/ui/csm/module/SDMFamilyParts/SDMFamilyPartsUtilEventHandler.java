/*
 * Answers part family screen events by querying a database class through the saved connection and
 * wrapping the result rows in a results model. Each lookup event reads request parameters, may
 * narrow one form property to the part family name, runs the query, and stores the model under the
 * component state and component name. Any other event reads that stored model back through
 * getModel, which falls back to a model stored under the component name alone.
 */
package com.i2.srm.ui.csm.module.SDMFamilyParts;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.common.ConstantsFactory;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsEventHandler;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Serves part family screens: builds a results model for one of three lookup events and otherwise
 * hands back the model already stored for the state.
 */
public class SDMFamilyPartsUtilEventHandler extends ResultsEventHandler
{
    public SDMFamilyPartsUtilEventHandler(ExcaliburComponent rwxComponent)
    {
        super(rwxComponent);
    }


    //Handles a certain event and calculates a new state   
    public ExcaliburComponentModel handleEvent(String event, String componentState, PageRequest request) throws ExcaliburException
    {
        if (DiscoveryConstants.DEBUG)
            CommonFunc.debug("Inside SDMFamilyPartsUtilEventHandler.handleEvent " + "curStateId=" + componentState + " event=" + event);

        try
        {
            // Event names match without regard to case, so "GetPFSettings" selects the settings
            // lookup; a null event throws here and leaves through the catch below.
            if (event.equalsIgnoreCase("getpfsettings"))
            {
                return getPFSettings(componentState, request);
            }
            else if (event.equalsIgnoreCase("getplmattributemapping"))
            {
                return getPLMAttributeMapping(componentState, request);
            }
            else if (event.equalsIgnoreCase("getItemCreatorConsumerOrgInfo"))
            {
                return getItemCreatorConsumerOrgInfo(componentState, request);
            }

            if (DiscoveryConstants.DEBUG)
                CommonFunc.debug("returning saved model for curStateId=" + componentState);

            // Events other than the three lookups build nothing and return whatever model an
            // earlier lookup stored for this state.
            return getModel(componentState, request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Every exception, including the checked ones the lookup methods declare, leaves as an
            // ExcaliburException wrapping the original and its message.
            throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
        }
    }

    @Override
    public ExcaliburComponentModel doInitModel(String componentState, PageRequest request) throws Exception
    {
        // Builds no initial model and returns null.
        return null;
    }

    /**
     * Queries the part family settings class through its default form, narrowing by the part
     * family name parameter when it is given, and returns the rows as a model that is also stored
     * for the state.
     */
    public ExcaliburComponentModel getPFSettings(String componentState, PageRequest request) throws Exception
    {
        XDConnection conn = UIHelper.getSavedXDConnection(request);

        System.out.println("\n conn = " + conn);

        // The database class name is read from ConstantsFactory rather than written here, as are
        // the property names below.
        String clsName = ConstantsFactory.getConsts("SDM_PART_FAMILY_SETTINGS_CLASS_DBNAME");

        System.out.println("ConstantsFactory = " + clsName);

        XDClass pfSettingsXDClass = conn.getXDClassByDBName(clsName);

        System.out.println("\n pfSettingsXDClass = " + pfSettingsXDClass.toString());

        XDForm currXDForm = pfSettingsXDClass.getDefaultXDForm();

        System.out.println("\n currXDForm = " + currXDForm.toString());

        XDItemSet xdItemSet = currXDForm.getXDItemSet();

        XDFormProperty xdFormProperty = currXDForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("PART_FAMILY_NAME_CLASSPROP_DBNAME"));

        String partFamilyName = ExcaliburUtil.getParameter(request, _handler, "partfamilyname");

        // A missing or empty name leaves the name property untouched before the query runs.
        if((null != partFamilyName) && (partFamilyName.length() > 0))
            xdFormProperty.setLiteralStringValue(partFamilyName);

        xdItemSet.executeQuery();

        // The page parameter is handed to the model as its theme.
        String theme = ExcaliburUtil.getParameter(request, _handler, "page");

        SDMFamilyPartsUtilModel pfSettings = new SDMFamilyPartsUtilModel(conn, xdItemSet, componentState, theme);

        pfSettings.setState(componentState);

        // Storing under the state and component name is what lets a later non-lookup event get
        // this model back from getModel.
        ExcaliburUtil.setModel(componentState, _handler.getComponentName(), request, pfSettings);
        
        return pfSettings;
    }

    /**
     * Same steps as getPFSettings, but on the PLM attribute mapping class, with the part family
     * name placed in its category property.
     */
    public ExcaliburComponentModel getPLMAttributeMapping(String componentState, PageRequest request) throws Exception
    {
        XDConnection conn = UIHelper.getSavedXDConnection(request);

        String clsName = ConstantsFactory.getConsts("SDM_PLM_ATTR_MAP_CLASS_DBNAME");

        XDClass pfPLMAttrClass = conn.getXDClassByDBName(clsName);

        XDForm currXDForm = pfPLMAttrClass.getDefaultXDForm();

        XDItemSet xdItemSet = currXDForm.getXDItemSet();

        XDFormProperty xdFormProperty = currXDForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("PLM_CATEGORY_CLASSPROP_DBNAME"));

        String partFamilyName = ExcaliburUtil.getParameter(request, _handler, "partfamilyname");

        if((null != partFamilyName) && (partFamilyName.length() > 0))
            xdFormProperty.setLiteralStringValue(partFamilyName);

        xdItemSet.executeQuery();

        String theme = ExcaliburUtil.getParameter(request, _handler, "page");

        SDMFamilyPartsUtilModel pfSettings = new SDMFamilyPartsUtilModel(conn, xdItemSet, componentState, theme);

        pfSettings.setState(componentState);

        ExcaliburUtil.setModel(componentState, _handler.getComponentName(), request, pfSettings);
        
        return pfSettings;
    }

    public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
    {
        return false;
    }

    /**
     * Finds the first internal item for the named part family, then the creator and consumer
     * organization names of that item, and records them on the returned model; the model's rows
     * are the part family item rows whatever the second query finds.
     */
    public ExcaliburComponentModel getItemCreatorConsumerOrgInfo(String componentState, PageRequest request) throws Exception
    {
        System.out.println("$$$$$$ Inside  SDMFamilyPartsUtilEventHandler getItemCreatorConsumerOrgInfo");

        String sInternalPartFamilyItemPtr			= "";
        String sInternalItemCreatorOrgName			= "";
        String sInternalItemConsumerOrgName			= "";
        
        ExcaliburComponentModel model = null;

        XDConnection conn = UIHelper.getSavedXDConnection(request);

        String theme = ExcaliburUtil.getParameter(request, _handler, "page");
    
        String partFamilyName = ExcaliburUtil.getParameter(request, _handler, "partfamilyname");

        System.out.println("$$$$$$ Part Family Name "+partFamilyName);
        // A missing or empty name returns null here.
        if(partFamilyName == null || "".equals(partFamilyName))
        {
            return model;
        }

        XDClass pfItemPFNamePtrClass = conn.getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM");
    
        XDForm currPartFamilyXDForm = pfItemPFNamePtrClass.getDefaultXDForm();

        XDItemSet partFamilyXdItemSet = currPartFamilyXDForm.getXDItemSet();

        XDFormProperty partFamilyNameXdFormProperty = currPartFamilyXDForm.getXDFormPropertyByDBName("SDM_PART_FAM_NAME");
        XDFormProperty xdFormPropertyItemPtr = currPartFamilyXDForm.getXDFormPropertyByDBName("SDM_ITEM_PTR");

        partFamilyNameXdFormProperty.setStringValue(partFamilyName);

        int partFamilyItemCount = partFamilyXdItemSet.executeQuery();

        // The model is built over the part family item rows and stored before the organization
        // lookup runs.
        SDMFamilyPartsUtilModel pfItemSettings = new SDMFamilyPartsUtilModel(conn, partFamilyXdItemSet, componentState, theme);

        pfItemSettings.setState(componentState);

        ExcaliburUtil.setModel(componentState, _handler.getComponentName(), request, pfItemSettings);

        // With no rows the stored model is returned with both organization names still empty.
        if (partFamilyItemCount <= 0)
            return pfItemSettings;    //No internal items found for this part family
        
        // Only row 0 is read; if several items share the family name, the rest are ignored.
        sInternalPartFamilyItemPtr = partFamilyXdItemSet.getStringValue(0, xdFormPropertyItemPtr);

        System.out.println("$$$$$$ sInternalItemPtr "+sInternalPartFamilyItemPtr);


        XDClass ItemConsumerOrgClass = conn.getXDClassByDBName("CDM_ITEM_TO_CONS_ORG");

        XDForm currItemConsumerOrgXDForm = ItemConsumerOrgClass.getDefaultXDForm();

        XDItemSet ItemConsumerOrgXdItemSet = currItemConsumerOrgXDForm.getXDItemSet();

        XDFormProperty consumerPtrXdFormProperty = currItemConsumerOrgXDForm.getXDFormPropertyByDBName("CDM_CONSUMER_PTR");
        XDFormProperty itemPtrXdFormProperty = currItemConsumerOrgXDForm.getXDFormPropertyByDBName("CDM_ITEM_PTR");

        // Follows the consumer pointer to the consumer's name so that column can be read straight
        // from the result rows.
        XDFormProperty consumerPtrPKXdFormProperty = (XDFormProperty)consumerPtrXdFormProperty.getPointedPrimaryKeyByDBName("CDM_NAME");

        // Goes from the item pointer to the item's creator pointer; the next step continues from
        // there.
        XDFormProperty creatorPtrPKXdFormProperty = (XDFormProperty)itemPtrXdFormProperty.getPointedPrimaryKeyByDBName("CDM_CREATOR_PTR");
        //Follow the creator pointer on to the creator's name
        creatorPtrPKXdFormProperty = (XDFormProperty)creatorPtrPKXdFormProperty.getPointedPrimaryKeyByDBName("CDM_NAME");

        // Restricts the item-to-consumer rows to the item pointer read from the first part family
        // row.
        itemPtrXdFormProperty.setStringValue(sInternalPartFamilyItemPtr);

        // No matching row leaves both organization names as the empty strings the model starts
        // with.
        if (ItemConsumerOrgXdItemSet.executeQuery() <= 0)
            return pfItemSettings;

        // Both names come from the first matching row only.
        sInternalItemConsumerOrgName = ItemConsumerOrgXdItemSet.getStringValue(0, consumerPtrPKXdFormProperty);

        sInternalItemCreatorOrgName = ItemConsumerOrgXdItemSet.getStringValue(0, creatorPtrPKXdFormProperty);

        System.out.println("*** Creator Org " +sInternalItemCreatorOrgName+ "  Consumer Org  "+ sInternalItemConsumerOrgName );

        pfItemSettings.setItemCreatorOrgName(sInternalItemCreatorOrgName);
        pfItemSettings.setItemConsumerOrgName(sInternalItemConsumerOrgName);

        return pfItemSettings;
    }

    /**
     * Reads the model stored for this state and component; if there is none, tries the one stored
     * under the component name alone, and can still return null.
     */
    public ResultsModel getModel(String componentState, PageRequest request) throws ExcaliburException
    {
    SDMFamilyPartsUtilModel model = null;
    
    try
    {
        model=(SDMFamilyPartsUtilModel)ExcaliburUtil.getModel(componentState, _handler.getComponentName(), request);
    }
    catch(XDException e)
    {
        // An XDException from the lookup is rethrown as an ExcaliburException carrying only its
        // localized message.
        throw new ExcaliburException(e.getLocalizedMessage());
    }

    if (model == null)
    {
        model = (SDMFamilyPartsUtilModel)ExcaliburUtil.getModel(_handler.getComponentName(), request);

        // This message is logged whether or not the fallback finds a model.
        if (DiscoveryConstants.DEBUG)
            CommonFunc.debug("Could not get SDMFamilyPartsUtilModel for state=" + componentState);

        if (model !=null)
        {
            if (DiscoveryConstants.DEBUG)
                CommonFunc.debug("Retrieved SDMFamilyPartsUtilModel from the session");
        }
    }

    return model;
    }

}
