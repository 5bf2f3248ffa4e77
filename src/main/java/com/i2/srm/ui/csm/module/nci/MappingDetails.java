package com.i2.srm.ui.csm.module.nci;

import java.util.Hashtable;

/**
 * A named attribute mapping: the rows of the attribute map class under one PLM category
 * (SDM attribute -> PLM attribute).
 */
public class MappingDetails {

	private String mapName;
	/**
	 * SDM attribute to PLM attribute. loadMappings stores "" for a missing PLM attribute, and a
	 * repeated SDM attribute keeps the last row's value.
	 */
	private Hashtable attributes = new Hashtable();

	MappingDetails(String mapName) {
		this.mapName = mapName;
	}
	public String getMapName() {
		return mapName;
	}
	public Hashtable getAttributes() {
		return attributes;
	}
}
