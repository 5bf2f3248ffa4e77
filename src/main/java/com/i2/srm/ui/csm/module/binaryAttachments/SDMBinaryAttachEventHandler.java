/*
 * Handles the events that list, add and remove links between an item or company and PLM documents,
 * all kept in the CES_OBJECT_TO_PLM_DOC_LINK class. handleEvent sends each named event to one of
 * three methods. Each method first queries or edits an XD item set filtered by the object id from
 * the request, then builds a fresh SDMBinaryAttachModel over the object's current links. It stores
 * that model under the current state id and component name, so the page shows the updated list
 * after each attach or detach.
 */
package com.i2.srm.ui.csm.module.binaryAttachments;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader.SDMItemDetailsHeaderModel;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Description: Event Handler for loading, attaching and detaching PLM document links of items and companies.
 */
public class SDMBinaryAttachEventHandler extends ExcaliburEventHandler {

    /**
     * Set by doInitModel on each load; the attach and detach methods fetch their own manager into
     * a local variable instead.
     */
    private ModelManager _modelManager;

    private final static String INTERNAL_ITEM = "Internal Item";


    /**
     * The component is passed to ExcaliburEventHandler, which supplies the _handler and _util
     * fields used below to read parameters and store models.
     */
    public SDMBinaryAttachEventHandler(ExcaliburComponent component) {
        super(component);
    }

    /**
     * Redirect events are not handled by this handler.
     */
    public boolean handlRedirectEvents(String strEvent, String strCurStateId, PageRequest pageRequest)
            throws Exception {
        return false;
    }

    /**
     * Overridden ExcaliburEventHandler.handleEvent method.
     */
    public ExcaliburComponentModel handleEvent(String strEvent, String strCurStateId, PageRequest pageRequest)
            throws ExcaliburException {
        SDMBinaryAttachModel binattach = null;
        if (DiscoveryConstants.DEBUG) {
            CommonFunc.debug("Inside SDMBinaryAttachEventHandler.handleEvent"
                    + " curStateId=" + strCurStateId
                    + " event=" + strEvent);            
        }
        // Event names match case-insensitively; an event other than the three shown leaves
        // binattach null, so null is returned.
        try {
            if (strEvent.equalsIgnoreCase("loadItemAttachments")) {
                binattach = (SDMBinaryAttachModel) doInitModel(strCurStateId, pageRequest);
            } else if (strEvent.equalsIgnoreCase("attachItemAttachments")) {
                binattach = (SDMBinaryAttachModel) doAttachItemAttachments(strCurStateId, pageRequest);
            } else if (strEvent.equalsIgnoreCase("detachItemAttachments")) {
                binattach = (SDMBinaryAttachModel) doDetachItemAttachments(strCurStateId, pageRequest);
            }
            return binattach;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the three methods, including the exceptions they rethrow after
            // logging, reaches the caller wrapped as an ExcaliburException whose message starts
            // with "eXcalibur: ".
            throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
        }
    }

    /**
     * Method name: doInitModel
     * Description: Loads the PLM document links of the requested object into a new model.
     * @param strCurStateId calling state id
     * @param pageRequest page request
     */
    public ExcaliburComponentModel doInitModel(String strCurStateId, PageRequest pageRequest)
            throws Exception {


        XDItemSet xdsFullSiteSet = null;
        XDItemSet xdsSiteSet = null;
        XDItemSet xdsDocSet = null;

        XDForm defaultfrm = null;
        XDFormProperty deskSelectprop = null;
        ExcaliburComponentModel model = null;

        // Kept in the field, but only its connection is used here, for class and form lookup; the
        // model itself gets the connection saved by UIHelper.
        _modelManager = getModelManager(pageRequest);
        XDConnection _xdConn = _modelManager.getConnection();
        // An explicit objId request parameter takes precedence over the item details header below.
        String objId = ExcaliburUtil.getParameter(pageRequest, _handler, "objId");
        System.out.println("retrieved object id::" + objId);
        if (objId == null) {
            // Fall back to the object of the item shown in the item details header
            SDMItemDetailsHeaderModel sDMItemDetailsHeaderModel = (SDMItemDetailsHeaderModel) ExcaliburUtil
                    .getModel(strCurStateId, "SDMItemDetailsHeaderComponent", pageRequest);
            // If the header component has no model for this state, objId stays null.
            if (sDMItemDetailsHeaderModel != null) {
                SDMItem sdmItem = sDMItemDetailsHeaderModel.getsdmitem();
                // The item type code picks which part object id identifies the item: "MI" gives
                // the manufacturer part, "SI" the supplier part and "II" the internal part; any
                // other code leaves objId null.
                if ("MI".equals(sdmItem.getitemType())) {
                    objId = sdmItem.getmfrPartObjID();
                } else if ("SI".equals(sdmItem.getitemType())) {
                    objId = sdmItem.getsuppPartObjID();
                } else if ("II".equals(sdmItem.getitemType())) {
                    objId = sdmItem.getintPartObjID();
                }
            }
            System.out.println("retrieved from item details header object id::" + objId);
        }
        // This check only logs; the code below uses _xdConn whether or not it is null.
        if (_xdConn != null) {
            System.out.println("conn not null");
        }
        // The switch value is the constant 1, so case 1 always runs, and model is non-null only
        // when it completes.
        switch (1) {

            case 1:

                XDClass _xdCls = _xdConn.getXDClassByDBName("CES_OBJECT_TO_PLM_DOC_LINK");
                System.out.println("retrieved _xdCls::" + _xdCls);
                // Loads the form named CES_PLM_DOC_LINK, while attach and detach use the class's
                // default form.
                defaultfrm = _xdCls.getXDFormByName("CES_PLM_DOC_LINK");
                System.out.println("retrieved defaultfrm::" + defaultfrm);

                String type = ExcaliburUtil.getParameter(pageRequest, _handler, "Type");

                XDFormProperty formProperty = null;
                // Type selects which pointer holds the object id: "Item" uses the item pointer and
                // "Company" the organization pointer; the two strings differ, so at most one
                // branch sets formProperty.
                if (type.equalsIgnoreCase("Item")) {
                    // The property comes from the helper form, where setting a value filters the
                    // query run from defaultfrm.
                    formProperty = defaultfrm.getHelperXDForm().getXDFormPropertyByDBName("CES_OBJECT_TO_ITEM_PTR");
                } if (type.equalsIgnoreCase("Company")) {
                    formProperty = defaultfrm.getHelperXDForm().getXDFormPropertyByDBName("CES_OBJECT_TO_ORG_PTR");
                }

           

              Output.write("inside prop name: "+(formProperty != null ? formProperty.getDBName() : null));
                // For a Type other than Item or Company no object value is set before the query.
                if (formProperty != null) {
                    formProperty.setStringValue(objId);
                }

                XDItemSet _xdsDocSet = defaultfrm.getXDItemSet();

                // The batch size is set before executeQuery, so one query returns up to
                // MAX_BATCH_SIZE links.
                _xdsDocSet.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
                _xdsDocSet.executeQuery();
              
                Output.write("inside SDMBinaryAttachEventHandler getNumberOfRows:"+_xdsDocSet.getNumberOfRows());
                XDConnection conn = UIHelper.getSavedXDConnection(pageRequest);
                String invoker = ExcaliburUtil.getParameter(pageRequest, _handler, "invokerComponent");
                String invokerPage = ExcaliburUtil.getParameter(pageRequest, _handler, "invokerPage");
                String pageName = ExcaliburUtil.getParameter(pageRequest, _handler, "page");
                model = new SDMBinaryAttachModel(conn,_xdsDocSet, strCurStateId, pageName,invokerPage);
                model.setState(strCurStateId);

                // Stored under the state id and this component's name, where later requests and
                // renders look the model up.
                _util.setModel(strCurStateId, _handler.getComponentName(), pageRequest, model);
        }


        return model;


    }
       /**
        * Inserts one link row per value of the "s_" request parameters. Each row is tied to objId
        * through the Type-chosen pointer and given one domain and domain description. The method
        * then requeries the object's links into a new model.
        */
       public ExcaliburComponentModel doAttachItemAttachments(String strCurStateId, PageRequest pageRequest)
            throws Exception {
                System.out.println("\n\n ********** Inside SDMBinaryAttachEventHandler.doAttachItemAttachments");
           ModelManager modelMgr = getModelManager(pageRequest);
           XDConnection xdConn = modelMgr.getConnection();
           String itemName = null;
           ExcaliburComponentModel model = null;

                XDClass _xdCls = xdConn.getXDClassByDBName("CES_OBJECT_TO_PLM_DOC_LINK");
                System.out.println("retrieved _xdCls::" + _xdCls);
                // Uses the default form, so the property objects below are the ones the item set
                // accepts as column keys.
                XDForm defaultfrm = _xdCls.getDefaultXDForm();

              
                String type = ExcaliburUtil.getParameter(pageRequest, _handler, "Type");

                XDFormProperty formProperty = null;
                XDItemSet _xdsDocSet = defaultfrm.getXDItemSet();
                String objId = ExcaliburUtil.getParameter(pageRequest, _handler, "objId");
                if (type.equalsIgnoreCase("Item")) {
                    formProperty = defaultfrm.getXDFormPropertyByDBName("CES_OBJECT_TO_ITEM_PTR");
                } if (type.equalsIgnoreCase("Company")) {
                    formProperty = defaultfrm.getXDFormPropertyByDBName("CES_OBJECT_TO_ORG_PTR");
                }
		// Maps each form property to all request values for its "s_" parameter, one value per row
		// to insert.
		HashMap attachmentPropertyValueMap = new HashMap();


                // Request parameters prefixed with "s_" carry the attachment values per DB name
                for (Enumeration e = pageRequest.getServletRequest().getParameterNames(); e.hasMoreElements();) {

                    String strParam = (String) e.nextElement();

                    if (strParam.startsWith("s_")) {

                        // For example, "s_PLM_DOCUMENT_ID" yields the DB name "PLM_DOCUMENT_ID".
                        String dbName = strParam.substring(2);
                        System.out.println("doAttachItemAttachments dbName:" + dbName);
                        XDFormProperty attachmentProperty = defaultfrm.getXDFormPropertyByDBName(dbName);
                        // An unknown DB name aborts the whole request before any row is inserted.
                        if (attachmentProperty == null) {
                            throw new Exception("DBName " + dbName + " specified in the \"CES System Identification\" not found in the CES Object to PLM Document Link class ");
                        }
                        attachmentPropertyValueMap.put(attachmentProperty,
                                ExcaliburUtil.getParameterValues(pageRequest, _handler, strParam));
                    }
                }
                // The domain and its description come from single-valued parameters and are
                // written into every inserted row.
                String docDomain=ExcaliburUtil.getParameter(pageRequest, _handler, "PLM_DOMAIN");
                String docDomainDesc=ExcaliburUtil.getParameter(pageRequest, _handler, "PLM_DOMAIN_TYPE");
                
                XDFormProperty docDomainProperty = defaultfrm.getXDFormPropertyByDBName("PLM_DOMAIN");
                XDFormProperty docDomainDescProperty = defaultfrm.getXDFormPropertyByDBName("PLM_DOMAIN_DESC");

                int noOfRowsToInsert = 0;
                // The row count is the length of whichever array the HashMap yields first, so each
                // "s_" parameter must carry the same number of values. For example,
                // s_PLM_DOCUMENT_ID with 3 values gives 3 rows, and each other "s_" array must
                // then have at least 3 values. With no "s_" parameters no rows are inserted.
                if (attachmentPropertyValueMap.values().iterator().hasNext()) {
                    String[] values = (String[]) attachmentPropertyValueMap.values().iterator().next();
                    if (values != null) {
                        noOfRowsToInsert = values.length;
                    }
                }
                System.out.println("No of Attachments " + noOfRowsToInsert);

                for (int i = 0; i < noOfRowsToInsert; i++) {
                    // Row i is created before its columns are set; the values at index i of every
                    // array go into that same row.
                    _xdsDocSet.insertRow(i);
                  
                    _xdsDocSet.setStringValue(i, formProperty, objId);
                    _xdsDocSet.setStringValue(i, docDomainProperty, docDomain);
                    _xdsDocSet.setStringValue(i, docDomainDescProperty, docDomainDesc);

                    for (java.util.Iterator iter = attachmentPropertyValueMap.keySet().iterator(); iter.hasNext();) {
                        XDFormProperty attachmentProperty = (XDFormProperty) iter.next();

                        String values[] = (String[]) attachmentPropertyValueMap.get(attachmentProperty);
                        String value = values[i];
                        _xdsDocSet.setStringValue(i, attachmentProperty, value);
                    }
                }


                // The INSERT operation applies to all rows added above, and executeEdit sends them
                // in one call.
                _xdsDocSet.setEditOperation(XDEditOperationENC.INSERT);
                try {
                    boolean insertStatus = _xdsDocSet.executeEdit();
                    System.out.println("!!!!! Inserted record in CES_OBJECT_TO_PLM_DOC_LINKclass = " + insertStatus);
                    // Only the first row's edit status, exception and message are logged.
                    System.out.println("Edit Status : " + _xdsDocSet.getXDItem(0).getEditStatus());
                    System.out.println("Edit Exception : " + _xdsDocSet.getXDItem(0).getEditXDException());
                    System.out.println("Edit Message :" + _xdsDocSet.getXDItem(0).getEditMessage());

                   
                formProperty.setStringValue(objId); // the refreshed list holds the links of this object only
                // A new item set from the form after the insert, so the list includes the rows
                // just added.
                XDItemSet _xdsRefreshedDocSet=defaultfrm.getXDItemSet();

                _xdsRefreshedDocSet.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
                _xdsRefreshedDocSet.executeQuery();
              
                Output.write("inside SDMBinaryAttachEventHandler getNumberOfRows:"+_xdsRefreshedDocSet.getNumberOfRows());
                XDConnection conn = UIHelper.getSavedXDConnection(pageRequest);
                String invoker = ExcaliburUtil.getParameter(pageRequest, _handler, "invokerComponent");
                String invokerPage = ExcaliburUtil.getParameter(pageRequest, _handler, "invokerPage");
                String pageName = ExcaliburUtil.getParameter(pageRequest, _handler, "page");
                // Built the same way as in doInitModel, so the page shows the same view after an
                // attach as after a load.
                model = new SDMBinaryAttachModel(conn,_xdsRefreshedDocSet, strCurStateId, pageName,invokerPage);
                model.setState(strCurStateId);
                _util.setModel(strCurStateId, _handler.getComponentName(), pageRequest, model);

                } catch (Exception e) {
                    System.out.println("\n ERROR!!! Inserting record in CES_OBJECT_TO_PLM_DOC_LINKclass FAILED. ROLLBACK...");
                    // Rethrown unchanged after logging; handleEvent wraps it for the framework.
                    throw e;

                }

           return model;

    

    }

    /**
     * Deletes the links of objId whose document id and domain appear in the request. It builds
     * qualification strings from the PLM_DOCUMENT_ID and PLM_DOMAIN values, queries the matching
     * rows and runs a DELETE edit on them. It then clears those filters and requeries the object's
     * remaining links into a new model.
     */
    public ExcaliburComponentModel doDetachItemAttachments(String strCurStateId, PageRequest pageRequest)
            throws Exception {
                System.out.println("\n\n ********** Inside SDMBinaryAttachEventHandler.detachItemAttachments");
           ModelManager modelMgr = getModelManager(pageRequest);
           XDConnection xdConn = modelMgr.getConnection();
           String itemName = null;
           ExcaliburComponentModel model = null;

                XDClass _xdCls = xdConn.getXDClassByDBName("CES_OBJECT_TO_PLM_DOC_LINK");
                System.out.println("retrieved _xdCls::" + _xdCls);
                XDForm defaultfrm = _xdCls.getDefaultXDForm();


                 String type = ExcaliburUtil.getParameter(pageRequest, _handler, "Type");

                XDFormProperty formProperty = null;
                XDItemSet _xdsDocSet = defaultfrm.getXDItemSet();
                String objId = ExcaliburUtil.getParameter(pageRequest, _handler, "objId");
                if (type.equalsIgnoreCase("Item")) {
                    formProperty = defaultfrm.getXDFormPropertyByDBName("CES_OBJECT_TO_ITEM_PTR");
                } if (type.equalsIgnoreCase("Company")) {
                    formProperty = defaultfrm.getXDFormPropertyByDBName("CES_OBJECT_TO_ORG_PTR");
                }
                // Unlike attach, the object id here is set as a filter on the default form, so the
                // delete query and the later refresh both stay within this object's links.
                formProperty.setStringValue(objId);

		// The two arrays are read as parallel: the domain at index i belongs to the document id at
		// index i.
		String[] strDocIdArr=ExcaliburUtil.getParameterValues(pageRequest, _handler, "PLM_DOCUMENT_ID");
         String[] strDomainArr=ExcaliburUtil.getParameterValues(pageRequest, _handler, "PLM_DOMAIN");

         // Build "a"|"b"|... qualifications to select the links to delete
         String docIdList="";
         XDFormProperty attachmentProperty = defaultfrm.getXDFormPropertyByDBName("PLM_DOCUMENT_ID");
        // Each id is quoted and followed by "|"; ids D1 and D2 give "\"D1\"|\"D2\"|".
        for(int i=0;i<strDocIdArr.length;i++)
        {
            docIdList=docIdList+"\""+strDocIdArr[i]+"\""+"|";
            
        }

        // Removes the trailing "|", giving "\"D1\"|\"D2\"" for the example above.
        String strQualification=docIdList.substring(0,docIdList.length()-1);
        System.out.println("docid to be deleted"+strQualification);

        attachmentProperty.setStringValue(strQualification);

         String domainList="";
        XDFormProperty docDomainProperty = defaultfrm.getXDFormPropertyByDBName("PLM_DOMAIN");
        // Bounded by the number of document ids, so strDomainArr must have at least that many
        // entries.
        for(int i=0;i<strDocIdArr.length;i++)
        {
            domainList=domainList+"\""+strDomainArr[i]+"\""+"|";
            
        }

        String strDomainQualification=domainList.substring(0,domainList.length()-1);
        System.out.println("domain to be deleted"+strDomainQualification);

        docDomainProperty.setStringValue(strDomainQualification);
        
           // The query returns the rows matching objId together with the document id and domain
           // qualifications, and those rows are what the DELETE edit below removes.
           _xdsDocSet.executeQuery();

           System.out.println("itemset count:: "+_xdsDocSet.getNumberOfRows());
                // DELETE applies to the rows just queried, so the query must run before
                // executeEdit.
                _xdsDocSet.setEditOperation(XDEditOperationENC.DELETE);
                try {
                    boolean deleteStatus = _xdsDocSet.executeEdit();
                    System.out.println("itemset count after query:: "+_xdsDocSet.getNumberOfRows());
                    System.out.println("!!!!! Deleted record from CES_OBJECT_TO_PLM_DOC_LINKclassclass = " + deleteStatus);
                    

                    // the refreshed list: the links the object keeps, so the deleted ids and domains no longer filter it
                    attachmentProperty.setStringValue(null);
                    docDomainProperty.setStringValue(null);
                    // Queried again after the two filters are cleared, so the new set holds only
                    // the links still attached to objId.
                    XDItemSet _xdsRefreshedDocSet=defaultfrm.getXDItemSet();

                _xdsRefreshedDocSet.setBatchSize(DiscoveryConstants.MAX_BATCH_SIZE);
                _xdsRefreshedDocSet.executeQuery();

                Output.write("inside SDMBinaryAttachEventHandler getNumberOfRows:"+_xdsRefreshedDocSet.getNumberOfRows());
                XDConnection conn = UIHelper.getSavedXDConnection(pageRequest);
                String invoker = ExcaliburUtil.getParameter(pageRequest, _handler, "invokerComponent");
                String invokerPage = ExcaliburUtil.getParameter(pageRequest, _handler, "invokerPage");
                String pageName = ExcaliburUtil.getParameter(pageRequest, _handler, "page");
                model = new SDMBinaryAttachModel(conn,_xdsRefreshedDocSet, strCurStateId, pageName,invokerPage);
                model.setState(strCurStateId);
                _util.setModel(strCurStateId, _handler.getComponentName(), pageRequest, model);



                } catch (Exception e) {
                    // Any delete or refresh failure is logged and rethrown, and no new model is
                    // stored.
                    System.out.println("\n ERROR!!! Deleteing record in CES_OBJECT_TO_PLM_DOC_LINKclass FAILED. ROLLBACK...");
                    throw e;

                }

                return model;
                             

    }
    /**
     * Looks up the session's model manager from the servlet request; if SessionUtils throws, the
     * stack trace is printed and null is returned.
     */
    private ModelManager getModelManager(PageRequest pageRequest) {
        HttpServletRequest request = pageRequest.getServletRequest();
        ModelManager mgr = null;
        try {
            mgr = SessionUtils.getModelManager(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mgr;
    }

  
}
