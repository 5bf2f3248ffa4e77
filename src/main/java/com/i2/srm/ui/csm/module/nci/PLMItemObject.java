package com.i2.srm.ui.csm.module.nci;

/**
 * A PLM item asked for by checkPLMItemPresence, and whether the catalog holds a link to it
 * ("true" or "false").
 */
public class PLMItemObject {

	private String PLMItemid;
	private String PLMItemRevision;
	private String isExisting;

	PLMItemObject(String plmItemid, String plmItemRevision, String isExisting) {
		this.PLMItemid = plmItemid;
		// "" when checkPLMItemPresence was given fewer revisions than item ids.
		this.PLMItemRevision = plmItemRevision;
		// "false" also for an empty item id, which is never queried.
		this.isExisting = isExisting;
	}
	public String getPLMItemid() {
		return PLMItemid;
	}
	public String getPLMItemRevision() {
		return PLMItemRevision;
	}
	public String getIsExisting() {
		return isExisting;
	}
}
