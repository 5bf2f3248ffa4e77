package com.i2.srm.ui.csm.module.nci;

import java.util.HashMap;

/**
 * One SDM item as validateSync reports it: its item id, whether it is linked to a PLM item, the PLM
 * domain type, its PLM primary-key attributes (PLM attribute -> value) and the attribute mapping of
 * its part family (SDM attribute -> PLM attribute; null when it has none).
 */
public class NCISyncSDMItem {

	private String item_id;
	private String ISSYNC;
	private String plmDomainType;
	private HashMap PLMPKAttributes;
	private HashMap MAPAttributes;

	NCISyncSDMItem(String itemId, String isSync, String plmDomainType, HashMap plmpkAttributes, HashMap mapAttributes) {
		this.item_id = itemId;
		// The string "true" or "false", not a boolean.
		this.ISSYNC = isSync;
		this.plmDomainType = plmDomainType;
		// Never null as validateSync builds it: at least an empty map when there is no domain
		// type.
		this.PLMPKAttributes = plmpkAttributes;
		// Null when the item has no link, its link has no part family, or the family has no
		// mapping.
		this.MAPAttributes = mapAttributes;
	}
	public String getItem_id() {
		return item_id;
	}
	/**
	 * Named like a boolean getter, but answers the string "true" or "false".
	 */
	public String isISSYNC() {
		return ISSYNC;
	}
	public String getPlmDomainType() {
		return plmDomainType;
	}
	public HashMap getPLMPKAttributes() {
		return PLMPKAttributes;
	}
	public HashMap getMAPAttributes() {
		return MAPAttributes;
	}
}
