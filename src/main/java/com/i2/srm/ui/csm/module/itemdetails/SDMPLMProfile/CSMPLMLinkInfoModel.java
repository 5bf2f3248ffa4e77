package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the PLM link info gives the PLM side: the link rows of a catalog object, the PLM domain type used,
 * the PLM search criteria (PLM attribute to value) and the PLM to catalog attribute mapping (rows of
 * String[]{plmAttr, cesAttr, isPK, plmType, cesType, cesClass}).
 */
public class CSMPLMLinkInfoModel extends ExcaliburComponentModel {
	/**
	 * linkItem is fixed at construction. The domain type, criteria and mapping are set later and
	 * stay null until then.
	 */
	private final XDItemSet linkItem;
	private String currentPLMDomainType;
	private HashMap PLMCriteriaMap;
	private ArrayList PLMAttributeMapping;

	public CSMPLMLinkInfoModel(XDConnection connection, XDItemSet linkItem, String state, String page, String invokerPage) {
		super(connection, state, page);
		this.linkItem = linkItem;
	}

	public XDItemSet getLinkItem() {
		return linkItem;
	}

	public String getCurrentPLMDomainType() {
		return currentPLMDomainType;
	}

	public void setCurrentPLMDomainType(String currentPLMDomainType) {
		this.currentPLMDomainType = currentPLMDomainType;
	}

	public HashMap getPLMCriteriaMap() {
		return PLMCriteriaMap;
	}

	public void setPLMCriteriaMap(HashMap PLMCriteriaMap) {
		this.PLMCriteriaMap = PLMCriteriaMap;
	}

	public ArrayList getPLMAttributeMapping() {
		return PLMAttributeMapping;
	}

	public void setPLMAttributeMapping(ArrayList PLMAttributeMapping) {
		this.PLMAttributeMapping = PLMAttributeMapping;
	}
}
