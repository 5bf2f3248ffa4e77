/*
 * Holds the state for the NCI events, which SDMNCIXMLData reads field by field depending on the
 * event name. Each event fills only the fields it needs, so the other fields can still be null
 * when XML is written. The commited string does double duty: SDMNCIXMLData writes it as a commit
 * flag for some events and as a mapping-name-exists flag for another.
 */
package com.i2.srm.ui.csm.module.nci;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

public class SDMNCIModel extends ExcaliburComponentModel{

	private String itemId;
	private String creatorOrg;
	private String creatorName;
	private String revision;
	private String consumerName;
	private String consumerOrg;
	private String itemObjid;
	private String itemToPLMItemObjid;
	private String itemCreatorOrgObjid;
	/**
	 * SDMNCIXMLData reads this map with objid strings as keys and NCISyncSDMItem objects as
	 * values.
	 */
	HashMap attributeMap;
	int _numRows;
	/**
	 * Stored as a string, not a boolean. It starts as "false", and the loadMappingDetails output
	 * tests it for exactly "true".
	 */
	String commited = "false";
	/**
	 * Read as a list of MappingDetails entries, each turned into one MAPPING element.
	 */
	private Vector MapVector;
	/**
	 * Maps each objid to a status message for the syncItems output.
	 */
	private HashMap syncstatus;
	/**
	 * Holds one HashMap per PLM item, keyed by strings such as numRows, PLMITEMID and itemid.
	 * Insertion order is kept, and maps with equal contents collapse into one entry.
	 */
	private LinkedHashSet itemswithhighestRevisions;
	/**
	 * Written out as ALLITEMEXIST for the checkPLMItemPresence event.
	 */
	private String allarepresent;
	/**
	 * Read as a set of PLMItemObject entries.
	 */
	private LinkedHashSet plmobjs;
	
	LinkedHashSet getPlmobjs() {
		return plmobjs;
	}

	void setPlmobjs(LinkedHashSet plmobjs) {
		this.plmobjs = plmobjs;
	}

	String getAllarepresent() {
		return allarepresent;
	}

	void setAllarepresent(String allarepresent) {
		this.allarepresent = allarepresent;
	}

	HashMap getSyncstatus() {
		return syncstatus;
	}

	void setSyncstatus(HashMap syncstatus) {
		this.syncstatus = syncstatus;
	}

	public SDMNCIModel(XDConnection xdcon, String componentName,
			String targetComps) throws XDException {
		super(xdcon, componentName, targetComps);
	}
	public String getCreatorName() {
		return creatorName;
	}
	public String getCreatorOrg() {
		return creatorOrg;
	}
	public String getItemId() {
		return itemId;
	}
	public String getRevision() {
		return revision;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	public void setCreatorOrg(String creatorOrg) {
		this.creatorOrg = creatorOrg;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public void setRevision(String revision) {
		this.revision = revision;
	}
	/**
	 * A positive count makes the single-item output include the item fields; zero writes only the
	 * count.
	 */
	public void setNumRows(int numRows) {
		_numRows = numRows;
	}
	public int getNumRows() {
		return _numRows;
	}
	public String getConsumerOrg() {
		return consumerOrg;
	}
	public void setConsumerOrg(String consumerOrg) {
		this.consumerOrg = consumerOrg;
	}
	public String getConsumerName() {
		return consumerName;
	}
	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public String isCommited() {
		return commited;
	}

	public void setCommited(String commited) {
		this.commited = commited;
	}

	HashMap getAttributeMap() {
		return attributeMap;
	}

	void setAttributeMap(HashMap attributeMap){
		this.attributeMap = attributeMap;
	}

	Vector getMapVector(){
		return MapVector;
	}

	void setMapVector(Vector mapVector){
		this.MapVector = mapVector;
	}

	String getItemCreatorOrgObjid() {
		return itemCreatorOrgObjid;
	}

	void setItemCreatorOrgObjid(String itemCreatorOrgObjid) {
		this.itemCreatorOrgObjid = itemCreatorOrgObjid;
	}

	String getItemObjid() {
		return itemObjid;
	}

	void setItemObjid(String itemObjid) {
		this.itemObjid = itemObjid;
	}

	String getItemToPLMItemObjid() {
		return itemToPLMItemObjid;
	}

	void setItemToPLMItemObjid(String itemToPLMItemObjid) {
		this.itemToPLMItemObjid = itemToPLMItemObjid;
	}

	LinkedHashSet getItemswithhighestRevisions() {
		return itemswithhighestRevisions;
	}

	/**
	 * Adds one item map to the set and does not replace it; call
	 * initializeitemswithhighestRevisions first.
	 */
	void addItemwithhighestRevision(HashMap plmitem) {
		this.itemswithhighestRevisions.add(plmitem);
	}

	/**
	 * Replaces any earlier set with a new empty one, dropping maps added before. Until this runs,
	 * the field is null and the add method throws.
	 */
	void initializeitemswithhighestRevisions() {
		this.itemswithhighestRevisions = new LinkedHashSet();
	}
}
