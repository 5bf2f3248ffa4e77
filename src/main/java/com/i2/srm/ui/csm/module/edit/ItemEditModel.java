package com.i2.srm.ui.csm.module.edit;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDUOM;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The edit of one or more items of a class and of their specifications: the item set (through the
 * class's edit form) and the parallel spec set, the item's pointer to its spec, the modes (create,
 * spec create, duplicate), and the error the last event left for the user (with the alert).
 */
public class ItemEditModel extends ExcaliburComponentModel {
	private final ModelManager modelManager;
	private final XDClass xdClass;
	private final XDForm itemXDForm;
	/**
	 * The item set can be replaced; the form stays the one from construction.
	 */
	private XDItemSet xdItemSet;
	private XDClass specXDClass;
	private XDForm specXDForm;
	/**
	 * Null until a reclassify sets it. The component and the handler read null as no
	 * specifications.
	 */
	private XDItemSet specXDItemSet;
	private XDFormProperty specPointerProperty;
	private boolean create, duplicate, specCreate, comingFromItemSelector, hasError, modified;
	private String createrObjID, orgObjId;
	private XDException exception;
	private XDItemSet orgXDItemSet;
	/**
	 * Properties are kept by unique id string, not by object.
	 */
	private final Set<String> hiddenProperties = new HashSet<String>();
	private final Set<String> itemInfo = new HashSet<String>();
	/**
	 * Holds the units chosen for this edit; a property without an entry uses its own display unit.
	 */
	private final Map<XDFormProperty, XDUOM> displayUOMs = new HashMap<XDFormProperty, XDUOM>();

	public ItemEditModel(XDConnection conn, String stateId, String page, ModelManager modelManager, XDClass xdClass)
			throws XDException {
		super(conn, stateId, page);
		this.modelManager = modelManager;
		this.xdClass = xdClass;
		// xdClass must not be null. The items are edited through the class's detail edit form, and
		// the set starts from that form.
		itemXDForm = xdClass.getDetailEditXDForm();
		xdItemSet = itemXDForm.getXDItemSet();
	}

	/** The edit model of a state: this one when it is the state's, else none. */
	public ItemEditModel getEditModelGivenState(String stateId) {
		// stateId must not be null, since the comparison calls it.
		return stateId.equals(getState()) ? this : null;
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	public XDClass getXDClass() {
		return xdClass;
	}

	public XDForm getItemXDForm() {
		return itemXDForm;
	}

	public XDItemSet getXDItemSet() {
		return xdItemSet;
	}

	public void setXDItemSet(XDItemSet xdItemSet) {
		this.xdItemSet = xdItemSet;
	}

	public XDClass getSpecXDClass() {
		return specXDClass;
	}

	public void setSpecXDClass(XDClass specXDClass) {
		this.specXDClass = specXDClass;
	}

	public void setSpecXDForm(XDForm specXDForm) {
		this.specXDForm = specXDForm;
	}

	public XDItemSet getSpecXDItemSet() {
		return specXDItemSet;
	}

	public void setSpecXDItemSet(XDItemSet specXDItemSet) {
		this.specXDItemSet = specXDItemSet;
	}

	/** The item's pointer to its defining specification. */
	public XDFormProperty getSpecPointerProperty() {
		return specPointerProperty;
	}

	public void setSpecPointerProperty(XDFormProperty specPointerProperty) {
		this.specPointerProperty = specPointerProperty;
	}

	public boolean isCreate() {
		return create;
	}

	public boolean isDuplicate() {
		return duplicate;
	}

	/** Set while the items are reclassified: their new specifications are made on save. */
	public boolean isSpecCreate() {
		return specCreate;
	}

	public void setSpecCreate(boolean specCreate) {
		this.specCreate = specCreate;
	}

	public boolean isComingFromItemSelector() {
		return comingFromItemSelector;
	}

	public void setIsComingFromItemSelector(boolean comingFromItemSelector) {
		this.comingFromItemSelector = comingFromItemSelector;
	}

	public boolean hasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public void setException(XDException exception) {
		this.exception = exception;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public String getCreaterObjID() {
		return createrObjID;
	}

	public void setCreaterObjID(String createrObjID) {
		this.createrObjID = createrObjID;
	}

	public void setOrgObjId(String orgObjId) {
		this.orgObjId = orgObjId;
	}

	public void setOrgXDItemSet(XDItemSet orgXDItemSet) {
		this.orgXDItemSet = orgXDItemSet;
	}

	/** The unit a property's values are shown and entered in. */
	public void setDisplayUOM(XDFormProperty prop, XDUOM uom) {
		displayUOMs.put(prop, uom);
	}

	public XDUOM getDisplayUOM(XDFormProperty prop) {
		// This uses containsKey rather than a null check, so a property mapped to null shows no
		// unit instead of its default one.
		return displayUOMs.containsKey(prop) ? displayUOMs.get(prop) : prop.getDisplayXDUOM();
	}

	/** Keeps a property (by unique id) off the edit page. */
	public void hideProperty(String propId) {
		// Hiding only adds; nothing here shows a hidden property again.
		hiddenProperties.add(propId);
	}

	public boolean isPropertyHidden(XDFormProperty prop) {
		// A property is hidden either by the form itself or by this edit.
		return prop.isHidden() || hiddenProperties.contains(prop.getUniqueIdentificationString());
	}

	/** Shows a property (by unique id) in the item information of the page header, where it is not edited. */
	public void addItemInfo(String propId) {
		itemInfo.add(propId);
	}

	public boolean isPropertyInItemInfo(String propId) {
		return itemInfo.contains(propId);
	}
}
