/*
 * Turns search results into XML rows and, on one event, the fields of the session's search form
 * instead. addProperty collects the values the user searched with into searchValues, keyed by
 * label, while hasSearchValues is true. toXML picks between rendering the form and rendering the
 * results. addRow writes each result as a Row element and gathers its attributes along the way:
 * selection, notes, configuration names, related item and company object ids, and edit or error
 * state. updateItemObjID and updateCompanyObjId find the properties tagged for item or
 * organisation links, and getPointerValue turns each one into the object id it points at.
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
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class FindSimilarResultsXMLData extends SDMResultsXMLData
{

    public FindSimilarResultsXMLData(XMLData xmlData, ResultsModel model, String formId, ResultsComponent component, PageRequest request)
        throws com.i2.explore.xdapi.XDException, Exception
    {
        super(xmlData, model, formId, component, request);
    }

    /**
     * Runs after the superclass has handled the property. For an advanced search, it stores the
     * parametric value given for this property under the property's label, skipping properties
     * with no criteria or a null value. For a smart search, it stores one localized keyword entry
     * and then clears hasSearchValues, so every later call returns at once. If the session has no
     * SearchParams, nothing is recorded and the flag stays set.
     */
    public void addProperty(XMLData xmlData, XDFormProperty property)
        throws Exception
    {
        super.addProperty(xmlData, property);
        if(!hasSearchValues)
            return;
        // The map is created lazily on the first call that gets past the flag check.
        if(searchValues == null)
            searchValues = new HashMap();
        String uniqueId = property.getUniqueIdentificationString();
        // The search parameters are read again from the session's ModelManager on every call, not
        // cached on this object.
        SearchParams searchParams = SessionUtils.getModelManager(_request.getServletRequest()).getSearchResultsData().getSearchParams();
        if(searchParams != null)
            if(searchParams.isAdvancedSearch())
            {
                SearchCriteria searchCriteria = searchParams.getParametricPropertyValues(uniqueId);
                if(searchCriteria != null && searchCriteria._value != null)
                    searchValues.put(property.getLabel(), searchCriteria._value);
            } else
            {
                // smart search contributes a single keyword entry
                String smartSearchValue = searchParams.getSmartSearchValue();
                if(smartSearchValue == null)
                    smartSearchValue = "";
                searchValues.put(LocalizationHelper.getLocalizedAlertMessage(_request, "CSM.CSMExResultsComponent.KEYWORD"), smartSearchValue);
                // Clearing the flag here is what keeps the keyword entry from being added again
                // for each later property.
                hasSearchValues = false;
            }
    }

    // Builds a ">= lower & <= upper" expression around value, widened by percentage per cent each way.
    public static String getRangeValues(String value, String percentage)
    {
        // Only the whole-number part of the percentage is used, so "12.7" gives 12, which makes
        // the factors 112 and 88 before they are divided by 100. Either string throws
        // NumberFormatException if it is not numeric.
        Float percent = new Float(percentage);
        float upperLimit = 100 + percent.intValue();
        float lowerLimit = 100 - percent.intValue();
        System.out.println("upperLtWt " + upperLimit);
        System.out.println("lowerLimitWt " + lowerLimit);
        upperLimit /= 100F;
        lowerLimit /= 100F;
        System.out.println("upperLtWtFlt " + upperLimit);
        System.out.println("lowerLimitWtFlt " + lowerLimit);
        // Example: value "50" with 12% gives factors 1.12 and 0.88, so the result is about ">=
        // 44.0 & <= 56.0" (float rounding can add trailing digits). With a negative value the two
        // bounds swap sides: "-10" with 10% gives a lower bound of -9 and an upper bound of -11.
        Float numValue = new Float(value);
        upperLimit *= numValue.floatValue();
        lowerLimit *= numValue.floatValue();
        System.out.println("upperLtWtFlt " + upperLimit);
        System.out.println("lowerLimitWtFlt " + lowerLimit);
        String modifiedStr = ">= " + lowerLimit + " & <= " + upperLimit;
        System.out.println("modifiedStr " + modifiedStr);
        return modifiedStr;
    }

    public void toXML(XMLData xmlData)
        throws Exception
    {
        String event = ExcaliburUtil.getParameter(_request, _handler, "EVENT");
        // Only the getformproperties event renders the session's search form instead of the
        // results; every other event, or none, renders the results.
        if("getformproperties".equalsIgnoreCase(event))
        {
            System.out.println("\n ***** In FindSimilarResultsXMLData, toXML(), event = getformproperties");
            String configName = ExcaliburUtil.getParameter(_request, _handler, "SEL_CONFIG");
            System.out.println(" ***** configName = " + configName);
            // The form comes from the session's current search, not from the item set being
            // displayed; configName is only logged.
            ModelManager modelManager = SessionUtils.getModelManager(_request.getServletRequest());
            XDForm form = modelManager.getSearchResultsData().getSearchForm().getXDForm();
            System.out.println(" ***** form = " + form.getLabel());
            // Only the properties that pass the getDisplayedProperties filter are written as form
            // fields.
            toXDFormXML(xmlData, form, getDisplayedProperties(form));
        } else
        {
            super.toXML(xmlData);
        }
    }

    /**
     * Expands the form's properties, including subordinates when the model displays them, and
     * keeps them in their original order. A property is dropped if it is hidden or hidden from
     * display, or if it is a pointer that has primary keys. A pointed primary key is also dropped
     * when its top pointer property is hidden.
     */
    public Vector getDisplayedProperties(XDForm form)
        throws com.i2.explore.xdapi.XDException
    {
        XDFormProperty properties[] = form.getExpandedXDFormProperties(true, _model.isDisplaySubordinates());
        Vector displayedProperties = new Vector();
        for(int i = 0; i < properties.length; i++)
        {
            XDFormProperty property = properties[i];
            // Pointer properties pass this test only when getPrimaryKeys returns null.
            if((!property.isPointer() || property.getPrimaryKeys() == null) && !property.isHidden() && !property.isHiddenFromDisplay())
                if(property.isPointedPrimaryKey())
                {
                    // skip pointed keys whose top pointer is hidden
                    XDFormProperty topPointerProperty = (XDFormProperty)property.getTopPointerXDProperty();
                    if(topPointerProperty != null && (topPointerProperty.isHidden() || topPointerProperty.isHiddenFromDisplay()))
                        continue;
                    displayedProperties.addElement(property);
                } else
                {
                    displayedProperties.addElement(property);
                }
        }

        return displayedProperties;
    }

    /**
     * Writes one Row element: first it gathers the row attributes, then it emits the start tag,
     * then one column per property, then the end tag. The order matters because every attribute
     * must be in rowAttributes before addStartTag is called.
     */
    public void addRow(XMLData xmlData, XDItemSet itemSet, Hashtable linkParams, Vector properties, int rowIndex, boolean showAllColumns)
        throws Exception
    {
        if(Output.Debug)
            Output.writeWithSessionId(_request, "Start CSMResultsXMLData->addRow()", 5);
        long startTime = System.currentTimeMillis();
        int noteCount = 0;
        int attachmentCount = 0;
        Hashtable rowAttributes = new Hashtable();
        String objectId = itemSet.getXDObject(rowIndex).getObjectID();
        // Note and attachment counts are read only for objects with an id whose item set is not in
        // a rootless class hierarchy; in every other case both stay zero.
        if(objectId != null && !isInRootlessClassHierarchy(itemSet))
        {
            noteCount = itemSet.getXDObject(rowIndex).getNumberOfNotes();
            attachmentCount = itemSet.getXDObject(rowIndex).getNumberOfAttachments();
        }
        if(objectId != null)
            rowAttributes.put("obj_id", objectId);
        rowAttributes.put("row_id", rowIndex + "");
        // The selection key joins the page number and the row index, so row 5 on page 2 is looked
        // up as "2_5".
        String selectionKey = _model.getCurrentPageNumber() + "_" + rowIndex;
        if(_model.getSelectedRowIdsAndItems().containsKey(selectionKey))
            rowAttributes.put("selected", "true");
        if(noteCount > 0)
            rowAttributes.put("hasNotes", "true");
        // Unlike hasNotes, hasAttachments is always written, carrying the count, including "0".
        rowAttributes.put("hasAttachments", "" + attachmentCount);
        // These calls use the modelManager field, not a local variable; the advanced-search flag
        // of the find-page preference decides whether the advanced or the smart configuration list
        // is searched.
        DiscoverySystemConfig discoveryConfig = modelManager.getDiscoverySystemConfigurations();
        SearchPreference searchPreference = modelManager.getSearchResultsData().getFindPageSearchPref();
        java.util.ArrayList configs = new ArrayList();
        System.out.println("IS ADV  " + searchPreference.getIsAdvanced());
        String formLabel = itemSet.getXDForm().getLabel();
        if(searchPreference.getIsAdvanced())
            configs = discoveryConfig.getAdvanceConfigs();
        else
            configs = discoveryConfig.getSmartConfigs();
        System.out.println("configVector  " + configs);
        // use the configuration whose name matches the form label, else the label itself
        boolean configFound = false;
        // The first configuration whose name equals the form label supplies both the actual name
        // and the display name.
        for(int index = 0; index < configs.size(); index++)
        {
            Configuration configuration = (Configuration)configs.get(index);
            String configName = configuration.getConfigName();
            String configLabel = configuration.getConfigLabel();
            if(configName.equals(formLabel))
            {
                rowAttributes.put("configActualName", configName);
                rowAttributes.put("configDispName", configLabel);
                System.out.println("getConfigName " + configName + " getConfigLabel " + configLabel);
                configFound = true;
                break;
            }
        }

        // With no match, the form label is used for both names, so both attributes are always
        // present.
        if(!configFound)
        {
            rowAttributes.put("configActualName", formLabel);
            rowAttributes.put("configDispName", formLabel);
        }
        updateItemObjID(itemSet, rowIndex, rowAttributes);
        updateCompanyObjId(itemSet, rowIndex, rowAttributes);
        Hashtable editedItems = _model.getEditedItems();
        // Edited items are keyed by the row index, boxed as an Integer.
        Integer rowKey = new Integer(rowIndex);
        if(editedItems.containsKey(rowKey))
        {
            rowAttributes.put("edited", "true");
            XDEditOperationENC editOperation = (XDEditOperationENC)editedItems.get(rowKey);
            rowAttributes.put("editoperation", editOperation.toString());
            // INSERT, MODIFY and NOOP count as marked for edit; only DELETE sets markedfordelete.
            // Any other operation sets both flags to false.
            if(editOperation == XDEditOperationENC.INSERT || editOperation == XDEditOperationENC.MODIFY || editOperation == XDEditOperationENC.NOOP)
                rowAttributes.put("markedforedit", "true");
            else
                rowAttributes.put("markedforedit", "false");
            if(editOperation == XDEditOperationENC.DELETE)
                rowAttributes.put("markedfordelete", "true");
            else
                rowAttributes.put("markedfordelete", "false");
        } else
        {
            rowAttributes.put("markedforedit", "false");
            rowAttributes.put("markedfordelete", "false");
        }
        String errorRowIndex = _model.getErrorRowIndex();
        XDEditStatusENC editStatus = itemSet.getEditStatus(rowIndex);
        String rowAlert = _model.getRowAlert(rowIndex + "");
        // A failed edit takes precedence: its exception message, localized with the connection's
        // locale, is shown instead of any row alert. A row alert counts as an error only when the
        // model reports a row error for this index; otherwise it is shown as an alert.
        if(editStatus == XDEditStatusENC.FAILED)
        {
            rowAttributes.put("iserror", "true");
            rowAttributes.put("errmsg", itemSet.getEditXDException(rowIndex).getLocalizedMessage(_model.getXDConnection().getXDLocaleInfo().getLocale()));
        } else
        if(rowAlert != null)
        {
            if(_model.getHasRowError(rowIndex + ""))
                rowAttributes.put("iserror", "true");
            else
                rowAttributes.put("isalert", "true");
            rowAttributes.put("errmsg", rowAlert);
        }
        // The model's error row index forces iserror on, whatever the edit status; it must hold an
        // integer, or parseInt throws.
        if(errorRowIndex != null && Integer.parseInt(errorRowIndex) == rowIndex)
            rowAttributes.put("iserror", "true");
        Vector fixedColumns = _model.getFixedColumns();
        xmlData.addStartTag("Row", rowAttributes);
        HttpServletRequest httpReq = _request.getServletRequest();
        // The User-Agent stored in the session takes precedence over the request header.
        String userAgent = (String)httpReq.getSession().getAttribute("User-Agent");
        if(userAgent == null)
            userAgent = httpReq.getHeader("User-Agent");
        for(int index = 0; index < properties.size(); index++)
        {
            XDFormProperty property = (XDFormProperty)properties.elementAt(index);
            // When all columns are shown, the frozen-column skip below is bypassed.
            if(showAllColumns)
            {
                addColumn(xmlData, itemSet, property, rowIndex);
                continue;
            }
            // in MSIE with frozen columns enabled, fixed columns are left out here
            if(userAgent != null && userAgent.indexOf("MSIE") != -1 && _configData.enableFreezeColumns() && fixedColumns.contains(property.getUniqueIdentificationString()))
                continue;
            addColumn(xmlData, itemSet, property, rowIndex);
        }

        xmlData.addEndTag("Row");
        long elapsed = System.currentTimeMillis() - startTime;
        if(Output.Debug)
            Output.writeWithSessionId(_request, "End CSMResultsXMLData->addRow(): Total Time: " + elapsed + " milliseconds", 5);
    }

    /**
     * For each property tagged CSM_PROP_ITEM_ID, matches the DB name of its base class against the
     * manufacturer, supplier and internal item class constants. It stores the pointed object id
     * under the matching attribute; if several properties match the same class, the later one
     * overwrites the earlier. Every exception is logged and swallowed, so the row still renders
     * without these attributes.
     */
    protected void updateItemObjID(XDItemSet itemSet, int rowIndex, Hashtable attribs)
    {
        Object pointer = null;
        try
        {
            ModelManager modelManager = SessionUtils.getModelManager(_request.getServletRequest());
            XDFormProperty itemIdProperties[] = modelManager.getHrefCollection().getXDFormProperties(itemSet.getXDForm(), "CSM_PROP_ITEM_ID");
            if(itemIdProperties == null)
            {
                // Messages are logged only for the first row, so they are not repeated once per
                // row.
                if(rowIndex == 0)
                    Output.write("FindSimilarResultsXMLData updateItemObjID CSM_PROP_ITEM_ID is null");
                return;
            }
            String manufacturerItemCls = ConstantsFactory.getConsts("MANUFACTURER_ITEM_CLS_DBNAME");
            String supplierItemCls = ConstantsFactory.getConsts("SUPPLIER_ITEM_CLS_DBNAME");
            String internalItemCls = ConstantsFactory.getConsts("INTERNAL_ITEM_CLS_DBNAME");
            XDItem item = itemSet.getXDItem(rowIndex);
            for(int index = 0; index < itemIdProperties.length; index++)
            {
                String dbName = itemIdProperties[index].getBaseXDClass().getDBName();
                if(rowIndex == 0)
                    Output.write("FindSimilarResultsXMLData updateItemObjID baseclass dbname=" + dbName);
                if(dbName.equals(manufacturerItemCls))
                {
                    String pointerValue = getPointerValue(item, itemIdProperties[index]);
                    if(pointerValue != null)
                        attribs.put("manufacturerItemObjID", pointerValue);
                    continue;
                }
                if(dbName.equals(supplierItemCls))
                {
                    String pointerValue = getPointerValue(item, itemIdProperties[index]);
                    if(pointerValue != null)
                        attribs.put("supplierItemObjID", pointerValue);
                    continue;
                }
                if(dbName.equals(internalItemCls))
                {
                    String pointerValue = getPointerValue(item, itemIdProperties[index]);
                    if(pointerValue != null)
                        attribs.put("internalItemObjID", pointerValue);
                }
            }

        }
        catch(DiscoveryException de)
        {
            Output.write(de);
        }
        catch(XDException xde)
        {
            Output.write(xde);
        }
        catch(Exception exception)
        {
            Output.write(exception);
        }
    }

    /**
     * The content types for manufacturer, supplier and internal items with specifications are
     * shortened to MI, SI and II. Any other content type is passed through unchanged before the
     * superclass adds its own attributes.
     */
    protected void addImageDisplayData(Hashtable attribs)
        throws Exception
    {
        if(DiscoveryConstants.MANU_ITEM_WITH_SPEC.equals(modelManager.getContentType()))
            attribs.put("ItemType", "MI");
        else
        if(DiscoveryConstants.SUPP_ITEM_WITH_SPEC.equals(modelManager.getContentType()))
            attribs.put("ItemType", "SI");
        else
        if(DiscoveryConstants.INT_ITEM_WITH_SPEC.equals(modelManager.getContentType()))
            attribs.put("ItemType", "II");
        else
            attribs.put("ItemType", modelManager.getContentType());
        super.addImageDisplayData(attribs);
    }

    /**
     * Lookup failures are only logged; with no CSM_PROP_ORG_NAME properties the method returns
     * without adding anything.
     */
    protected void updateCompanyObjId(XDItemSet itemSet, int rowIndex, Hashtable attribs)
        throws XDException
    {
        XDForm form = itemSet.getXDForm();
        XDFormProperty orgNameProperties[] = null;
        try
        {
            ModelManager modelManager = SessionUtils.getModelManager(_request.getServletRequest());
            orgNameProperties = modelManager.getHrefCollection().getXDFormProperties(form, "CSM_PROP_ORG_NAME");
        }
        catch(DiscoveryException de)
        {
            Output.write(de);
        }
        catch(XDException xde)
        {
            Output.write(xde);
        }
        catch(Exception exception)
        {
            Output.write(exception);
        }
        if(orgNameProperties == null || orgNameProperties.length == 0)
            return;
        for(int index = 0; index < orgNameProperties.length; index++)
        {
            XDRelationPath relationPath = orgNameProperties[index].getXDRelationPath();
            if(relationPath != null)
            {
                // getTerminalXDRelationNode is called before the node count is checked, so it runs
                // for single-node paths too; the class name is only used in log output.
                XDRelationNode relationNodes[] = relationPath.getAllNodes();
                String terminalClassName = relationPath.getTerminalXDRelationNode().getXDClass().getName();
                // The company relation is identified by the node before the terminal one, so paths
                // with fewer than two nodes add no attribute. That node's DB name is compared with
                // the manufacturer, supplier and consumer relation constants, and the pointed id
                // is stored under the matching attribute.
                if(relationNodes.length > 1)
                {
                    // the node before the terminal one identifies the item-to-company relation
                    Output.write("terminalClassLabel node -2:" + relationNodes[relationNodes.length - 2].getXDClass().getName());
                    Output.write("terminalClassLabel node -2:" + relationNodes[relationNodes.length - 2].getXDClass().getDBName());
                    String dbName = relationNodes[relationNodes.length - 2].getXDClass().getDBName();
                    String manufacturerRelation = ConstantsFactory.getConsts("MITOMODBNAME");
                    String supplierRelation = ConstantsFactory.getConsts("SITOSODBNAME");
                    String consumerRelation = ConstantsFactory.getConsts("IITOCODBNAME");
                    XDItem item = itemSet.getXDItem(rowIndex);
                    if(dbName.equals(manufacturerRelation))
                    {
                        String pointerValue = getPointerValue(item, orgNameProperties[index]);
                        if(pointerValue != null)
                            attribs.put("manufacturerObjID", pointerValue);
                        Output.write("FindSimilarResultsXMLData: manufacturerObjID:" + pointerValue);
                    } else
                    if(dbName.equals(supplierRelation))
                    {
                        String pointerValue = getPointerValue(item, orgNameProperties[index]);
                        if(pointerValue != null)
                            attribs.put("supplierObjID", pointerValue);
                        Output.write("FindSimilarResultsXMLData: supplierObjID:" + pointerValue);
                    } else
                    if(dbName.equals(consumerRelation))
                    {
                        String pointerValue = getPointerValue(item, orgNameProperties[index]);
                        if(pointerValue != null)
                            attribs.put("consumerObjID", pointerValue);
                        Output.write("FindSimilarResultsXMLData: consumerObjID:" + pointerValue);
                    }
                    Output.write("terminalClassLabel:" + terminalClassName);
                }
                Output.write("terminalClassLabel:" + terminalClassName);
            }
        }

    }

    /**
     * Only marks the link parameters with isplmattribute when the column's owning class is the PLM
     * item class; it writes nothing to xmlData.
     */
    protected void doBuildHyperLinkData(XMLData xmlData, XDItemSet itemSet, XDFormProperty column, int row, Hashtable linkParams)
        throws Exception
    {
        String plmItemCls = ConstantsFactory.getConsts("PLM_ITEM_CLS_DBNAME");
        if(column.getOwningXDClass().getDBName().equals(plmItemCls))
            linkParams.put("isplmattribute", "true");
    }

    /**
     * Resolves the id of the object a property leads to, by one of two routes. For a pointed
     * primary key it reads the item's value for the property's pointer property; errors there are
     * logged and give null. For a cross-class property it reads the item's value for the related
     * object pointer that the item's form gives for the relation path. Any other property, and any
     * pointer value that comes back null, gives null.
     */
    protected String getPointerValue(XDItem item, XDFormProperty property)
        throws XDException
    {
        XDObject obj = null;
        String objectId = null;
        if(property != null && property.isPointedPrimaryKey())
            try
            {
                obj = item.getPointerValue((XDFormProperty)property.getPointerXDProperty());
                if(obj != null)
                    objectId = obj.getObjectID();
            }
            catch(Exception exception)
            {
                Output.write("In CSMExResultsXMLData.doBuildHyperLinkData() - EXCEPTION while building the PTROBJID key..." + exception.getLocalizedMessage());
            }
        else
        if(property.isCrossClass())
        {
            XDRelationPath relationPath = property.getXDRelationPath();
            if(relationPath != null)
            {
                XDFormProperty relatedObjectPointer = item.getXDForm().getRelatedObjectPointer(relationPath);
                if(relatedObjectPointer != null)
                {
                    obj = item.getPointerValue(relatedObjectPointer);
                    if(obj != null)
                        objectId = obj.getObjectID();
                }
            }
        }
        return objectId;
    }

}
