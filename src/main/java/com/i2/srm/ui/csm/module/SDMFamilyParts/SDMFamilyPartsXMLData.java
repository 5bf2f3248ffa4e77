/*
 * Renders the part-family page model as XML. toXML first gets a ModelManager from the HTTP
 * session, then writes these sections in a fixed order: sync messages, a rollback flag, form
 * property metadata for each class, the part family hierarchy, approval status valid values,
 * creator/consumer/approval info and existing part families. Each add method reads the shared
 * _model and writes start and end tags into the XMLData it is given. Only addClassProperties uses
 * the connection from _mm, so initModelManager must run before it. getPropertyAttributes turns one
 * form property into tag attributes, including labels cropped to the column width. Some sections
 * clear their model data after writing it, so they appear in a single render only.
 */
package com.i2.srm.ui.csm.module.SDMFamilyParts;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class SDMFamilyPartsXMLData extends ExcaliburXMLData {
    /**
     * Element names used in the generated XML; T_ROLLBACL_FLAG writes an element called
     * ROLLBACK_FLAG, while ALIAS and DISPLAYTYPE are attribute keys set in getPropertyAttributes.
     */
    public static final String T_SYNC_MESSAGE = "SyncMessage";
    public static final String T_MESSAGE = "Message";
    public static final String T_PROPERTY_INFO = "PropertyInfo";
    public static final String T_XDFORMPROPERTIES = "XDFormProperties";
    public static final String T_XDFORMPROPERTY = "XDFormProperty";
    public static final String T_PARTFAMILY_HIERARCHY = "PartFamilyHierarchy";
    public static final String T_ASVVS = "ApprovalStatusValidValues";
    public static final String T_VV = "ValidValue";
    public static final String T_ROLLBACL_FLAG = "ROLLBACK_FLAG";
    public static final String ALIAS = "alias";
    public static final String DISPLAYTYPE = "displaytype";
    /** This is the data model. */
    protected SDMFamilyPartsModel _model = null;
    /** This is the ModelManager instance. */
    protected ModelManager _mm = null;

    /**
     * Stores the model that every add method reads; the component and request go to the
     * superclass, and _mm stays null until toXML runs.
     */
    public SDMFamilyPartsXMLData(PageRequest request, SDMFamilyPartsModel model, SDMFamilyPartsComponent comp) {
        super(comp, request);
        _model = model;
    }

    public void toXML(XMLData xmlData) throws Exception {
        System.out.println("\n\n\n ********** In  SDMFamilyPartsXMLData.toXML");
        // must have a model manager instance to talk to xd database
        initModelManager();
        // The calls below set the order of the child elements in the output, which any consumer of
        // this XML sees.
        addSyncMsg(xmlData);
        addSyncFlag(xmlData);
        addClassProperties(xmlData);
        addPartFamilyHierarchy(xmlData);
        addApprovalStatusVVs(xmlData);
        addCreatorConsumerOrgInfoXML(xmlData);
        addExisitingPFXML(xmlData);
        System.out.println("\n\n\n XML = " + xmlData.toString());
    }

    /**
     * add Approval Status Values
     * @param data
     */
    public void addApprovalStatusVVs(XMLData data) {
        System.out.println("\n ********** In  SDMFamilyPartsXMLData.addApprovalStatusVVs");
        // The ApprovalStatusValidValues wrapper is always written, so a null array from the model
        // still yields an empty element.
        Hashtable tagAtts = new Hashtable();
        data.addStartTag(this.T_ASVVS, tagAtts);
        String[] approvalStatusVVs = this._model.getApprovalStatusVVs();
        if (approvalStatusVVs != null) {
            for (int i = 0; i < approvalStatusVVs.length; i++) {
    			// A new Hashtable per value gives each ValidValue element only its own value
    			// attribute.
    			tagAtts = new Hashtable();
    	        String vv = approvalStatusVVs[i];
    	        tagAtts.put("value", vv);
    			data.addStartTag(this.T_VV, tagAtts);
    			data.addEndTag(this.T_VV);
    		}
    	}
    	data.addEndTag(this.T_ASVVS);
    }

    /**
     * add PartFamily Hierarchy
     * @param data
     */
    public void addPartFamilyHierarchy(XMLData data) {
        System.out.println("\n ********** In  SDMFamilyPartsXMLData.addPartFamilyHierarchy");
		Hashtable tagAtts = new Hashtable();
        String partFamilyName = this._model.getPFName();
        String partFamilyHierarchy = this._model.getPFHierarchy();
        // Hashtable rejects null values, so the model must return non-null name and hierarchy
        // strings here.
        tagAtts.put("partfamilyname", partFamilyName);
        tagAtts.put("partfamilyhierarchy", partFamilyHierarchy);
        // partfamilyexists is derived from the hierarchy alone: any non-empty hierarchy string
        // gives true and an empty one gives false, whatever the name holds.
        if (this._model.getPFHierarchy().length()>0)
            tagAtts.put("partfamilyexists", "true");
        else
            tagAtts.put("partfamilyexists", "false");
		data.addStartTag(this.T_PARTFAMILY_HIERARCHY, tagAtts);
		data.addEndTag(this.T_PARTFAMILY_HIERARCHY);
	}

    /**
     * add Sync Message
     * @param data
     */
    public void addSyncMsg(XMLData data) {
        System.out.println("\n ********** In  SDMFamilyPartsXMLData.addSyncMsg");
        System.out.println("##### ##### ##### Sync Message from Model = " + this._model.getSyncMessage());
    	data.addStartTag(this.T_SYNC_MESSAGE);
    	Vector msg = this._model.getSyncMessage();
    	// A null vector is treated as having no messages, which leaves an empty SyncMessage
    	// element.
    	int msgLength = (msg != null) ? msg.size() : 0;
        String msgAsStr = "";
    	for (int i = 0; i < msgLength; i++){
    		data.addStartTag(this.T_MESSAGE);
            msgAsStr = (String)msg.elementAt(i);
    		// Every vector entry gets its own Message element, even a null or empty one, so the
    		// element count always matches the vector size; only non-empty entries get text.
    		if (msgAsStr != null && !msgAsStr.equals("")){
                data.addString(msgAsStr);
    		}
            msgAsStr = "";
            data.addEndTag(this.T_MESSAGE);
        }
    	data.addEndTag(this.T_SYNC_MESSAGE);
    }

    /**
     * add Synchronisation Flag
     * @param data
     */
    public void addSyncFlag(XMLData data) throws Exception {
        // The rollback state is written as the text TRUE or FALSE.
        boolean returnValue = this._model.isRollback();
        data.addStartTag(this.T_ROLLBACL_FLAG);
        try {
            if (returnValue) {
    		    data.addString("TRUE");
            } else {
                data.addString("FALSE");
            }
        } finally {
            data.addEndTag(this.T_ROLLBACL_FLAG );
        }
	}

    /**
     * add Class Properties
     * @param data
     */
    public void addClassProperties(XMLData data) throws Exception {
        String[] clsDBNames = this._model.getClassDBNames();
		Hashtable tagAtts = new Hashtable();
        // Both a null and an empty class list produce an empty PropertyInfo element and return
        // before the XD connection is touched.
        if (clsDBNames == null) {
    		data.addStartTag(this.T_PROPERTY_INFO, tagAtts);
    		data.addEndTag(this.T_PROPERTY_INFO);
            return;
        }

        if ((clsDBNames.length <= 0) ) {
    		data.addStartTag(this.T_PROPERTY_INFO, tagAtts);
    		data.addEndTag(this.T_PROPERTY_INFO);
            return;
        }

        System.out.println("\n ********** In  SDMFamilyPartsXMLData.addClassProperties");
        System.out.println("Class DB Names = " + clsDBNames.toString());
        XDConnection xdConn = this._mm.getConnection();
		XDFormProperty[] xdProps = null;
		String clsDBName = "";

		data.addStartTag(this.T_PROPERTY_INFO, tagAtts);
        // Writes one XDFormProperties element per class DB name, each marked as the DEFAULT form
        // and holding that class's default form properties.
        for (int i = 0; i < clsDBNames.length; i++) {
            clsDBName = clsDBNames[i];
            tagAtts = new Hashtable();
            tagAtts.put("clsdbname", clsDBName);
            tagAtts.put("form", "DEFAULT");
			data.addStartTag(this.T_XDFORMPROPERTIES, tagAtts);
            // Looks up the class by DB name and reads the properties of its default form, in the
            // order the form returns them.
            xdProps = xdConn.getXDClassByDBName(clsDBName).getDefaultXDForm().getXDFormProperties();
            for (int j = 0; j < xdProps.length; j++) {
                // skip the hidden S_ROT_ATT_COUNT and S_ROT_NOTE_COUNT properties
                if ( (!xdProps[j].getDBName().equals("S_ROT_ATT_COUNT")) &&
                     (!xdProps[j].getDBName().equals("S_ROT_NOTE_COUNT")) ) {
                    addProperty(data, xdProps[j]);
                }
            }
			data.addEndTag(this.T_XDFORMPROPERTIES);
        }
		data.addEndTag(this.T_PROPERTY_INFO);
    }

    /**
     * Adds one form property tag.
     * @param data
     * @param prop
     */
    public void addProperty(XMLData data, XDFormProperty prop) throws Exception {
        System.out.println("\n In SDMFamilyPartsXMLData, addProperty");
        data.addStartTag(this.T_XDFORMPROPERTY, getPropertyAttributes(prop));
        data.addEndTag(this.T_XDFORMPROPERTY);
    }

    /**
     * Builds the attributes of a form property tag.
     * @param prop
     */
    public Hashtable getPropertyAttributes(XDFormProperty prop) throws Exception {
        System.out.println("\n In SDMFamilyPartsXMLData, getPropertyAttributes");
        Hashtable tagAtts = new Hashtable();

        // The full custom label is kept for the label attribute; its length drives the cropping
        // decisions further down.
        String uncroppedLabel = prop.getCustomLabel();
        int uncroppedLabelLength = uncroppedLabel.length();
        String pointerPrefix = null;

        tagAtts.put("label", uncroppedLabel);
        tagAtts.put(ALIAS, prop.getUniqueIdentificationString());
        // Concatenating with "" turns the helper's result into a String that can never be null, as
        // Hashtable requires.
        tagAtts.put("description", UIHelper.getLiteralStringValue(prop.getDescription()) + "");
        tagAtts.put("dbname", prop.getDBName());

		XDDataTypeENC xdPropDT = prop.getDisplayType();
        tagAtts.put(DISPLAYTYPE, xdPropDT.toString() );

        int propDisplayLength = prop.getDisplayLength();
        tagAtts.put("displayLength", propDisplayLength + "");


		// The search field width is the display length minus 4, clamped to 2..15; for example 10
		// gives 6, 5 gives 1 and is raised to 2, and 30 gives 26 and is capped at 15.
		int visualSearchLength = propDisplayLength - 4;

		if (visualSearchLength < 2) {
			visualSearchLength = 2;
		} else if (visualSearchLength > 15) {
			visualSearchLength = 15;
		}

		tagAtts.put("visualSearchTextFieldLength",visualSearchLength + "");

        // the title alignment decides on which side long labels are cropped
        boolean isLeftJustified=false;
        boolean isRightJustified=false;

        // The alignment is set here to right, so each cropped label below keeps its first
        // characters and gets ".." appended.
        String calculatedTitleAlignment = "right";

        if (calculatedTitleAlignment.equalsIgnoreCase("left")){
            isLeftJustified=true;
        } else if (calculatedTitleAlignment.equalsIgnoreCase("right")){
            isRightJustified=true;
        }

        // If neither alignment flag is set, only the pointer attributes are added and no label is
        // cropped.
        if ( (isLeftJustified==false) && (isRightJustified==false) ) {
            if (prop.isUnderPointer()){
                tagAtts.put("isUnderPointer", "true");
                XDFormProperty pointerProperty = (XDFormProperty) prop.getPointerXDProperty();
                tagAtts.put("PointerProperty", pointerProperty.getLabel());
                tagAtts.put("PointerPropertyAlias", pointerProperty.getUniqueIdentificationString());
            }
        } else {
            String propLabel = uncroppedLabel;

		    XDFormProperty pointerProperty = null;

		    String croppedPointerPropLabel = null;
		    int propLabelLength = uncroppedLabelLength;

		    // pointer property crop length
		    int pointerDisplayLength = 0;
		    String uncroppedPointerPropLabel = null;

		    // For a property reached through a pointer, the pointer's label and alias are
		    // recorded, and the pointer label may be cropped as well.
		    if (prop.isUnderPointer()==true) {
			    tagAtts.put("isUnderPointer", "true");
			    pointerProperty = (XDFormProperty)prop.getPointerXDProperty();

			    // handling of field length depending on r/l justification
			    uncroppedPointerPropLabel = pointerProperty.getLabel();
			    croppedPointerPropLabel = uncroppedPointerPropLabel;

			    tagAtts.put("PointerProperty", uncroppedPointerPropLabel);
			    tagAtts.put("PointerPropertyAlias", pointerProperty.getUniqueIdentificationString());


			    pointerDisplayLength = pointerProperty.getDisplayLength();
			    int pointerPropLabelLength = uncroppedPointerPropLabel.length();

			    // Boolean columns crop the pointer label at 10 characters; for example
			    // "Manufacturer Name" (17 characters) becomes "Manufactur..". Other types crop
			    // only when the label is longer than the pointer's own display length.
			    if ( (xdPropDT == XDDataTypeENC.BOOLEAN) && (pointerPropLabelLength > 10) ) {
				    if (isRightJustified ){
					    croppedPointerPropLabel = uncroppedPointerPropLabel.substring(0,10) + "..";
				    } else if (isLeftJustified ){
					    croppedPointerPropLabel = ".." + uncroppedPointerPropLabel.substring(pointerPropLabelLength-10,pointerPropLabelLength);
				    }
				    tagAtts.put("trimmedPointerPropLabel", croppedPointerPropLabel);

			    } else if (pointerPropLabelLength > pointerDisplayLength) {
				    if ( isRightJustified ){
					    croppedPointerPropLabel = uncroppedPointerPropLabel.substring(0,pointerDisplayLength) + "..";
				    } else if (isLeftJustified ){
					    croppedPointerPropLabel = ".." + uncroppedPointerPropLabel.substring(pointerPropLabelLength-pointerDisplayLength,pointerPropLabelLength);
				    }
				    tagAtts.put("trimmedPointerPropLabel", croppedPointerPropLabel);

			    }
		    }

            // Boolean columns are narrow, so their labels are cropped to fixed shorter lengths
		    if  (xdPropDT == XDDataTypeENC.BOOLEAN)  {

			    // A boolean under a pointer is cropped at 10 characters. Any other boolean, or a
			    // pointer one of 10 characters or fewer, falls to the 22-character test; for
			    // example a 25-character label keeps 22 characters plus "..".
			    if ( (prop.isUnderPointer()==true) && (propLabelLength > 10) ) {
				    if ( isRightJustified){
					    propLabel = uncroppedLabel.substring(0,10) + ".." ;
				    } else if (isLeftJustified){
					    propLabel = ".." + uncroppedLabel.substring(propLabelLength-10,propLabelLength);
				    }
				    tagAtts.put("trimmedPropLabel", propLabel);
                    if (prop.isUnderPointer()) {
                        pointerPrefix = uncroppedPointerPropLabel + "->";
                    } else {
                        pointerPrefix = "";
                    }
                    // columnActualLabel holds the uncropped text, prefixed with the pointer label
                    // and "->" when the property is under a pointer, so the full name stays
                    // available beside the cropped one.
                    tagAtts.put("columnActualLabel", pointerPrefix + uncroppedLabel);


			    } else if (propLabelLength > 22){
                    if ( isRightJustified ){
					    propLabel = uncroppedLabel.substring(0,22 ) + ".." ;
				    } else if (isLeftJustified){
					    propLabel = ".." + uncroppedLabel.substring(propLabelLength-22,propLabelLength);
				    }
				    tagAtts.put("trimmedPropLabel",propLabel);
                    if (prop.isUnderPointer()) {
                        pointerPrefix = uncroppedPointerPropLabel + "->";
                    } else {
                        pointerPrefix = "";
                    }
                    tagAtts.put("columnActualLabel", pointerPrefix + uncroppedLabel);

			    }
		    } else if (propLabelLength > propDisplayLength) {

			    if ( isRightJustified ){
				    propLabel = uncroppedLabel.substring(0,propDisplayLength) + "..";
			    } else if (isLeftJustified){
				    propLabel = ".." + uncroppedLabel.substring(propLabelLength-propDisplayLength,propLabelLength);
			    }
			    tagAtts.put("trimmedPropLabel",propLabel);

                if (prop.isUnderPointer()) {
                    pointerPrefix = uncroppedPointerPropLabel + "->";
                } else {
                    pointerPrefix = "";
                }
                tagAtts.put("columnActualLabel", pointerPrefix + uncroppedLabel);
            }

		}

        // Flag attributes are added only when true and are simply absent otherwise.
        if (prop.isPrimaryKey()==true) {
            tagAtts.put("isPrimaryKey", "true");
        }
        // isRequired covers both required and mandatory properties.
        if (prop.isRequired() || prop.isMandatory()) {
            tagAtts.put("isRequired", "true");
        }
        if (prop.isRecommended()) {
            tagAtts.put("isRecommended", "true");
        }
        // if property has a unit of measure, indicate it on the column header...
        XDUOM xdUOM = prop.getDisplayXDUOM();
        // A display unit of measure turns on the UOM attributes. The unit attached to the
        // property's value is then preferred, and the display unit is the fallback when the value
        // has none.
        if (xdUOM != null) {
            tagAtts.put("hasUOM", "true");
            xdUOM = prop.getXDValue().getXDUOM();
            if (xdUOM == null) {
                xdUOM = prop.getDisplayXDUOM();
            }
            tagAtts.put("UOMName", xdUOM.getName());
            tagAtts.put("UOM", xdUOM.getLabel());
        }
        // Initial Value Set
        if (prop.isValueSet()) {
            tagAtts.put("isValueSet", "true");
            // A property with an initial value always gets a value attribute; the literal "@" is
            // written when the value's string form is null.
            String value = prop.getStringValue();
            if (value != null) {
                tagAtts.put("value", value);
            } else {
                tagAtts.put("value", "@");
            }
        }
        // sort direction
        XDSortDirectionENC sortDir = prop.getSortDirection();
        String sortDirStr = null;
        // A null sort direction is written as NONE so the sortdir attribute is always present.
        if (sortDir == null) {
            sortDirStr = "NONE";
        } else {
            sortDirStr = sortDir.toString();
        }
        tagAtts.put("sortdir", sortDirStr);
        // help URL
        String helpURL = prop.getHelpURL();
        String encodedURL = "";
        // A missing help URL yields an empty helpUrl attribute; otherwise the URL is encoded
        // through UIHelper before it goes into the tag.
        if (helpURL == null) {
            encodedURL = "";
        } else {
            encodedURL = UIHelper.encodeURL(helpURL);
        }
        tagAtts.put("helpUrl", encodedURL);

        tagAtts.put("titleAlignment",prop.getTitleAlignment().toString());

        // suggested visible rows
        tagAtts.put("suggestedVisibleRows", prop.getSuggestedVisibleRows()+"");

        return tagAtts;
    }

    /**
     * addCreatorConsumerOrgInfoXML
     * @param xmlData
     * @throws java.lang.Exception
     */
    public void addCreatorConsumerOrgInfoXML(XMLData xmlData) throws Exception {
        // Each of the three values below gets its own element, written only when the value is not
        // the literal "".
        String creator = this._model.getItemCreatorOrgName();
        String consumer = this._model.getItemConsumerOrgName();
        String approvalStatus = this._model.getPFApprovalStatus();

        // A single attribute table is shared by the three elements; each puts its own name first,
        // replacing the previous one.
        Hashtable tagAtts = new Hashtable();
        if (creator != ""){
            tagAtts.put("name", creator);
    		xmlData.addStartTag("PartFamilyItemCreatorOrgName", tagAtts);
    		xmlData.addEndTag("PartFamilyItemCreatorOrgName");
            // Resetting the model value after writing it means the element appears in only one
            // render until the model is filled again.
            this._model.setItemCreatorOrgName("");
        }
        if (consumer != ""){
            tagAtts.put("name", consumer);
    		xmlData.addStartTag("PartFamilyItemConsumerOrgName", tagAtts);
    		xmlData.addEndTag("PartFamilyItemConsumerOrgName");
            this._model.setItemConsumerOrgName("");
        }
        if (approvalStatus != ""){
            tagAtts.put("name", approvalStatus);
    		xmlData.addStartTag("PartFamilyApprovalStatus", tagAtts);
    		xmlData.addEndTag("PartFamilyApprovalStatus");
            this._model.setPFApprovalStatus("");
        }
        System.out.println("#$##$#$#$ XMLData is " + xmlData.toString());
    }

    /**
     * addExisitingPFXML
     * @param xmlData
     * @throws java.lang.Exception
     */
    public void addExisitingPFXML(XMLData xmlData) throws Exception {
        HashMap pfInfo = this._model.getExistingPFInfo();
        // With no map, nothing is written, not even the ExistingPartFamilies wrapper.
        if (pfInfo == null){
            return;
        }
        Iterator it = pfInfo.keySet().iterator();
        String name = null;
        ArrayList values = null;
        String partNo = null;
        String syncStamp = null;
        xmlData.addStartTag("ExistingPartFamilies");
        // One attribute table is reused for every family; all three keys are replaced on each
        // pass, so no value carries over from the previous entry.
        Hashtable tagAtts = new Hashtable();

        while (it.hasNext()){
            name = (String)it.next();
            // Each map value is a list holding the part number at index 0 and the sync stamp at
            // index 1; the name comes from the map key. The families come out in HashMap iteration
            // order.
            values = (ArrayList)pfInfo.get(name);
            partNo = (String)values.get(0);
            syncStamp = (String)values.get(1);
            if (syncStamp==null){
                // A missing sync stamp is written as "0" so the attribute is never null.
                syncStamp = "0";
            }

            tagAtts.put("name", name);
            tagAtts.put("partNo", partNo);
            tagAtts.put("syncStamp", syncStamp);

    		xmlData.addStartTag("PartFamily", tagAtts);
    		xmlData.addEndTag("PartFamily");
        }
        xmlData.addEndTag("ExistingPartFamilies");
        // Clearing the map after writing it limits the existing families to a single render.
        this._model.setExistingPFInfo(null);
    }

    protected void initModelManager() {
        // The manager is fetched once and reused by later toXML calls on this instance.
        if (_mm != null) {
            return;
        }
        HttpServletRequest req = _request.getServletRequest();

        ModelManager mm = null;
        try {
            mm = SessionUtils.getModelManager(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _mm = mm;
    }

}
