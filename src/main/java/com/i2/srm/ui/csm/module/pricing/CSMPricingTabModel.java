package com.i2.srm.ui.csm.module.pricing;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pricing table of one item: its price types (DropDownItems) and the current one, the prices
 * the pricing service answered (CDMSvcPricingInfo), the rows picked, the sort asked for, the
 * item/company relationship ids (MI_TO_MFR_ORG, SI_TO_SUPP_ORG, EI_TO_CONS_ORG) and item numbers
 * (MI, SI, II) it was priced for, and the index it is kept under (the model id).
 */
public class CSMPricingTabModel extends ExcaliburComponentModel {
	private ArrayList pricingTypes;
	private String currentPriceType;
	private ArrayList pricingInfoList;
	/**
	 * These must be Integer objects, because the XML writer tests them with contains against
	 * Integer row indexes.
	 */
	private ArrayList selectedRowNums;
	private String sortOrder;
	private String sortColumn;
	private String sortColumnType;
	/**
	 * Both maps are keyed by name; setting the same key again replaces the earlier value, and an
	 * unset key reads as null.
	 */
	private final HashMap objIds = new HashMap();
	private final HashMap itemNumbers = new HashMap();
	/**
	 * This is the i in the component name + "_<i>" that the model is stored under, written as the
	 * table's modelId.
	 */
	private int modelID;
	/**
	 * These flags default to false and are written as "true"/"false" attributes of the table.
	 */
	private boolean pricingInfoAvailable;
	private boolean noResultsFound;
	private boolean hasError;
	private Exception exception;

	public CSMPricingTabModel(XDConnection connection, String page) {
		// The second argument of the base model is always null here.
		super(connection, null, page);
	}

	public ArrayList getPricingTypes() {
		return pricingTypes;
	}

	public void setPricingTypes(ArrayList pricingTypes) {
		this.pricingTypes = pricingTypes;
	}

	public String getCurrentPriceType() {
		return currentPriceType;
	}

	public void setCurrentPriceType(String currentPriceType) {
		this.currentPriceType = currentPriceType;
	}

	public ArrayList getPricingInfoList() {
		return pricingInfoList;
	}

	public void setPricingInfoList(ArrayList pricingInfoList) {
		this.pricingInfoList = pricingInfoList;
	}

	/** The picked rows (Integer indexes into the pricing info list), or null. */
	public ArrayList getSelectedRowNums() {
		return selectedRowNums;
	}

	public void setSelectedRowNums(ArrayList selectedRowNums) {
		this.selectedRowNums = selectedRowNums;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}

	public String getSortColumnType() {
		return sortColumnType;
	}

	public void setSortColumnType(String sortColumnType) {
		this.sortColumnType = sortColumnType;
	}

	/** The object id of a relationship (MI_TO_MFR_ORG, SI_TO_SUPP_ORG, EI_TO_CONS_ORG), or null. */
	public String getObjId(String relation) {
		return (String) objIds.get(relation);
	}

	public void setObjId(String relation, String objId) {
		// A null objId is stored but reads the same as an absent relation, so no Relation element
		// is written.
		objIds.put(relation, objId);
	}

	/** The item number of an item type (MI, SI, II), or null. */
	public String getItemNumber(String itemType) {
		return (String) itemNumbers.get(itemType);
	}

	public void setItemNumber(String itemType, String itemNumber) {
		itemNumbers.put(itemType, itemNumber);
	}

	public int getModelID() {
		return modelID;
	}

	public void setModelID(int modelID) {
		this.modelID = modelID;
	}

	public boolean getPricingInfoAvailable() {
		return pricingInfoAvailable;
	}

	public void setPricingInfoAvailable(boolean pricingInfoAvailable) {
		this.pricingInfoAvailable = pricingInfoAvailable;
	}

	public boolean getNoResultsFound() {
		return noResultsFound;
	}

	public void setNoResultsFound(boolean noResultsFound) {
		this.noResultsFound = noResultsFound;
	}

	public boolean getHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
