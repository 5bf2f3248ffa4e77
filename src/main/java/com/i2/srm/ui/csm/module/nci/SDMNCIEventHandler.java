package com.i2.srm.ui.csm.module.nci;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDValue;
import com.i2.srm.ui.csm.common.ConstantsFactory;
import com.i2.srm.ui.csm.module.SDMFamilyParts.SDMFamilyPartsEventHandler;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Fills the SDMNCIModel for the NCI events. Event names are matched exactly, as SDMNCIXMLData
 * matches them; any other event leaves the model as it is. SDM items are internal items, named
 * by object id; PLM items by PLM item id.
 */
public class SDMNCIEventHandler extends ExcaliburEventHandler {

	/**
	 * Set at the top of every handleEvent. checkPLMItemPresence writes into it directly, so it
	 * must run only after that.
	 */
	SDMNCIModel sdmNCIModel;

	public SDMNCIEventHandler(ExcaliburComponent component) {
		super(component);
	}

	public ExcaliburComponentModel handleEvent(String event_name, String state_no, PageRequest page_request)
	throws ExcaliburException{
		if (Output.Debug)
			Output.write("\n\n ********** Inside SDMNCIEventHandler.handleEvent " + event_name);
		try {
			// Models are kept per state number and component name. Values set by an earlier event
			// of the same state stay until an event overwrites them.
			sdmNCIModel = (SDMNCIModel) ExcaliburUtil.getModel(state_no, _handler.getComponentName(), page_request);
			if (sdmNCIModel == null)
				sdmNCIModel = (SDMNCIModel) doInitModel(state_no, page_request);
			XDConnection connection = UIHelper.getSavedXDConnection(page_request);
			// Case-sensitive exact names, which must agree with the names SDMNCIXMLData matches.
			if (event_name.equals("SDMItemWithHighestRevision")) {
				HashMap plmitem = getItemWithHighestRevision(connection, getParameter(page_request, "PLMITEMID"));
				// numRows is always filled, so parseInt never sees null. With 0 rows the other
				// keys are absent and these setters get null.
				sdmNCIModel.setNumRows(Integer.parseInt((String)plmitem.get("numRows")));
				sdmNCIModel.setItemId((String)plmitem.get("itemid"));
				sdmNCIModel.setRevision((String)plmitem.get("revision"));
				sdmNCIModel.setCreatorOrg((String)plmitem.get("orgid"));
				sdmNCIModel.setCreatorName((String)plmitem.get("orgName"));
				sdmNCIModel.setConsumerOrg((String)plmitem.get("consumerOrgid"));
				sdmNCIModel.setConsumerName((String)plmitem.get("consumerOrgName"));
				sdmNCIModel.setItemObjid((String)plmitem.get("itemObjid"));
				sdmNCIModel.setItemToPLMItemObjid((String)plmitem.get("itemToPLMItemObjid"));
				sdmNCIModel.setItemCreatorOrgObjid((String)plmitem.get("itemCreatorOrgObjid"));
			} else if (event_name.equals("SDMItemsWithHighestRevision")) {
				// A missing parameter gives an empty array, so the loop is skipped.
				String plmItemIds[] = getParameterValues(page_request, "PLMITEMID");
				String plmItemVersions[] = getParameterValues(page_request, "PLMITEMVERSION");
				sdmNCIModel.initializeitemswithhighestRevisions();
				for (int i = 0; i < plmItemIds.length; i++) {
					HashMap plmitem = getItemWithHighestRevision(connection, plmItemIds[i]);
					// Versions pair with ids by position. Fewer versions give "".
					plmitem.put("PLMITEMVERSION", valueAt(plmItemVersions, i));
					sdmNCIModel.addItemwithhighestRevision(plmitem);
				}
			} else if (event_name.equals("modifyInternalItemStatus")) {
				sdmNCIModel.setCommited(modifyInternalItemStatus(connection, page_request));
			} else if (event_name.equals("mapAttributes")) {
				sdmNCIModel.setCommited(mapAttributes(connection, page_request));
			} else if (event_name.equals("validateSync")) {
				sdmNCIModel.setAttributeMap(validateSync(connection, page_request));
			} else if (event_name.equals("validateCategoryWithMappingName")) {
				String mapName = getParameter(page_request, "MAPPINGNAME");
				// An empty name answers "false" without loading any mapping.
				sdmNCIModel.setCommited(String.valueOf(!"".equals(mapName) && !loadMappings(connection, mapName).isEmpty()));
			} else if (event_name.equals("loadMappingDetails")) {
				// Unlike the event above, an empty name is passed on to loadMappings as it is.
				Vector mappings = loadMappings(connection, getParameter(page_request, "MAPPINGNAME"));
				sdmNCIModel.setMapVector(mappings);
				sdmNCIModel.setCommited(String.valueOf(!mappings.isEmpty()));
			} else if (event_name.equals("syncItems")) {
				sdmNCIModel.setSyncstatus(syncItems(connection, page_request));
			} else if (event_name.equals("checkPLMItemPresence")) {
				sdmNCIModel.setPlmobjs(checkPLMItemPresence(connection, page_request));
			}
			// Runs for every event, unknown names included, so the model is always stored back
			// under this state.
			sdmNCIModel.setState(state_no);
			ExcaliburUtil.setModel(state_no, _handler.getComponentName(), page_request, sdmNCIModel);
			return sdmNCIModel;
		} catch (Exception e) {
			// Every failure is printed and rethrown with its message after "eXcalibur: ".
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	public ExcaliburComponentModel doInitModel(String s, PageRequest pagerequest)
	throws Exception {
		XDConnection xdConnection = UIHelper.getSavedXDConnection(pagerequest);
		String page = ExcaliburUtil.getParameter(pagerequest, _handler, "page");
		SDMNCIModel model = new SDMNCIModel(xdConnection, s, page);
		model.setState(s);
		ExcaliburUtil.setModel(s, _handler.getComponentName(), pagerequest, model);
		return model;
	}

	public boolean handlRedirectEvents(String s, String s1, PageRequest pagerequest) throws Exception {
		return false;
	}

	/** A request parameter, "" when it is missing. */
	String getParameter(PageRequest page_request, String name) {
		String value = ExcaliburUtil.getParameter(page_request, _handler, name);
		// "" instead of null lets callers compare with equals directly.
		return value == null ? "" : value;
	}

	/** All values of a request parameter, none when it is missing. */
	String[] getParameterValues(PageRequest page_request, String name) {
		String values[] = ExcaliburUtil.getParameterValues(page_request, _handler, name);
		return values == null ? new String[0] : values;
	}

	/** The i-th of the values that go with the i-th item, "" when there are fewer. */
	static String valueAt(String values[], int i) {
		// For example, values {"A"} with i = 1 give "".
		return i < values.length ? values[i] : "";
	}

	/**
	 * The internal item linked to the PLM item that has the highest revision (compared as the part
	 * family sync compares revisions): its id and revision, its creator's and first consumer's
	 * organization code and name, and the object ids of the item, its PLM link and its creator.
	 * numRows counts the internal items linked to the PLM item; with none only numRows and PLMITEMID
	 * are set.
	 */
	HashMap getItemWithHighestRevision(XDConnection connection, String plmItemId) throws Exception {
		HashMap plmitem = new HashMap();
		plmitem.put("PLMITEMID", plmItemId);
		int numRows = 0;
		String revision = null;
		// Columns of the internal item are reached through the pointed keys of SDM_ITEM_PTR, so
		// each link row carries its item's id, type, revision and creator.
		XDForm linkForm = connection.getXDClassByDBName(ConstantsFactory.getConsts("PLM_ITEM_CLS_DBNAME")).getDefaultXDForm();
		XDFormProperty prop_ItemReference = linkForm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
		XDFormProperty prop_ItemID = (XDFormProperty) prop_ItemReference.getPointedPrimaryKeyByDBName("CDM_ITEM_ID");
		XDFormProperty prop_ItemType = (XDFormProperty) prop_ItemReference.getPointedPrimaryKeyByDBName("CDM_ITEM_TYPE");
		XDFormProperty prop_Revision = (XDFormProperty) prop_ItemReference.getPointedPrimaryKeyByDBName("CDM_REVISION");
		XDFormProperty prop_ItemCreatorOrg = (XDFormProperty) prop_ItemReference.getPointedPrimaryKeyByDBName("CDM_CREATOR_PTR");
		XDFormProperty prop_CreatorCode = (XDFormProperty) prop_ItemCreatorOrg.getPointedPrimaryKeyByDBName("CDM_ORGANIZATION_CODE");
		XDFormProperty prop_CreatorName = (XDFormProperty) prop_ItemCreatorOrg.getPointedPrimaryKeyByDBName("CDM_NAME");
		// An empty PLM id runs no query and leaves numRows at 0.
		if (!"".equals(plmItemId)) {
			linkForm.getXDFormPropertyByDBName("SDM_PLM_ITEM_ID").setLiteralStringValue(plmItemId);
			XDItemSet linkSet = linkForm.getXDItemSet();
			linkSet.executeQuery();
			// The rows of a page are read before the next page is asked for. The loop ends when
			// getNextPage answers 0 or less.
			do {
				for (int i = 0; i < linkSet.getNumberOfRows(); i++) {
					// Rows whose item type is not "I" are neither counted nor considered for the
					// highest revision.
					if (!"I".equals(linkSet.getStringValue(i, prop_ItemType)))
						continue;
					numRows++;
					String revNo = linkSet.getStringValue(i, prop_Revision);
					// The first counted row is always taken. A later row replaces it only when
					// isLaterRevision(revNo, revision) is true.
					if (revision == null || SDMFamilyPartsEventHandler.isLaterRevision(revNo, revision)) {
						revision = revNo;
						plmitem.put("itemid", linkSet.getStringValue(i, prop_ItemID));
						plmitem.put("revision", revNo);
						plmitem.put("orgid", linkSet.getStringValue(i, prop_CreatorCode));
						plmitem.put("orgName", linkSet.getStringValue(i, prop_CreatorName));
						plmitem.put("itemObjid", linkSet.getStringValue(i, prop_ItemReference));
						plmitem.put("itemToPLMItemObjid", linkSet.getXDItem(i).getObjectID());
						plmitem.put("itemCreatorOrgObjid", linkSet.getStringValue(i, prop_ItemCreatorOrg));
					}
				}
			} while (linkSet.getNextPage() > 0);
		}
		// Kept as a string; handleEvent parses it back to an int.
		plmitem.put("numRows", String.valueOf(numRows));
		if (numRows > 0) {
			XDForm consForm = connection.getXDClassByDBName(ConstantsFactory.getConsts("IITOCODBNAME")).getDefaultXDForm();
			XDFormProperty consumerPtr = consForm.getXDFormPropertyByDBName("CDM_CONSUMER_PTR");
			// Consumers are looked up by the object id of the chosen item only.
			consForm.getXDFormPropertyByDBName("CDM_ITEM_PTR").setLiteralStringValue((String)plmitem.get("itemObjid"));
			XDItemSet consSet = consForm.getXDItemSet();
			// Only the first consumer row is read. With no row, both consumer values are "".
			boolean hasConsumer = consSet.executeQuery() > 0;
			plmitem.put("consumerOrgid", hasConsumer ? consSet.getStringValue(0, (XDFormProperty) consumerPtr.getPointedPrimaryKeyByDBName("CDM_ORGANIZATION_CODE")) : "");
			plmitem.put("consumerOrgName", hasConsumer ? consSet.getStringValue(0, (XDFormProperty) consumerPtr.getPointedPrimaryKeyByDBName("CDM_NAME")) : "");
		}
		return plmitem;
	}

	/** The PLM links of an SDM item, on the edit form of the link class (not yet queried). */
	XDItemSet getPLMLinks(XDConnection connection, String itemObjId) throws Exception {
		// The detail form, which the edits use. The query is left to the caller, and every call
		// builds a fresh item set.
		XDForm linkForm = connection.getXDClassByDBName(ConstantsFactory.getConsts("PLM_ITEM_CLS_DBNAME")).getDetailXDForm();
		linkForm.getXDFormPropertyByDBName("SDM_ITEM_PTR").setLiteralStringValue(itemObjId);
		return linkForm.getXDItemSet();
	}

	/**
	 * Sets the approval status STATUS on the PLM links of each internal item ITEMOBJID. It answers
	 * "true" only when every item has a link and every edit succeeded; a status that is not one of
	 * the approval status values fails the edit.
	 */
	String modifyInternalItemStatus(XDConnection connection, PageRequest page_request) throws Exception {
		String itemObjIds[] = getParameterValues(page_request, "ITEMOBJID");
		String status = getParameter(page_request, "STATUS");
		// With no ITEMOBJID at all the answer is "false".
		boolean commited = itemObjIds.length > 0;
		for (int i = 0; i < itemObjIds.length; i++) {
			XDItemSet linkSet = getPLMLinks(connection, itemObjIds[i]);
			XDFormProperty approvalprop = linkSet.getXDForm().getXDFormPropertyByDBName(ConstantsFactory.getConsts("SDM_APPROVAL_STATUS_CLASSPROP_DBNAME"));
			int rows = linkSet.executeQuery();
			for (int j = 0; j < rows; j++)
				linkSet.setStringValue(j, approvalprop, status);
			linkSet.setEditOperation(XDEditOperationENC.MODIFY);
			// rows > 0 comes first, so an item without links skips its edit. commited comes last,
			// so an earlier failure does not skip the edits of later items.
			commited = rows > 0 && linkSet.executeEdit() && commited;
		}
		return String.valueOf(commited);
	}

	/**
	 * Saves the mapping MAPPINGNAME: one attribute map row per SDMATTR with the PLMATTR at the same
	 * place, introduced by NCI; a row of the same SDM attribute is replaced.
	 */
	String mapAttributes(XDConnection connection, PageRequest page_request) throws Exception {
		String sdmAttrs[] = getParameterValues(page_request, "SDMATTR");
		String plmAttrs[] = getParameterValues(page_request, "PLMATTR");
		XDForm mapForm = connection.getXDClassByDBName(ConstantsFactory.getConsts("SDM_PLM_ATTR_MAP_CLASS_DBNAME")).getDetailXDForm();
		XDFormProperty sdmAttrProp = mapForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("SDM_ATTR_CLASSPROP_DBNAME"));
		XDFormProperty plmAttrProp = mapForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("PLM_ATTR_CLASSPROP_DBNAME"));
		XDFormProperty categoryProp = mapForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("PLM_CATEGORY_CLASSPROP_DBNAME"));
		XDFormProperty introducedByProp = mapForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("SDM_PLM_INTRODUCED_BY_DBNAME"));
		XDItemSet mapSet = mapForm.getXDItemSet();
		for (int i = 0; i < sdmAttrs.length; i++) {
			// Rows are addressed by i, so this relies on the unqueried set holding only the rows
			// inserted here.
			mapSet.insertRowAtEnd();
			mapSet.setStringValue(i, sdmAttrProp, sdmAttrs[i]);
			// PLM attributes pair with SDM attributes by position. Fewer PLMATTR values give "".
			mapSet.setStringValue(i, plmAttrProp, valueAt(plmAttrs, i));
			mapSet.setStringValue(i, categoryProp, getParameter(page_request, "MAPPINGNAME"));
			mapSet.setStringValue(i, introducedByProp, ConstantsFactory.getConsts("NCI_LOCAL_NAME"));
		}
		mapSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
		// With no SDMATTR values the edit is not run and the answer is "false".
		return String.valueOf(sdmAttrs.length > 0 && mapSet.executeEdit());
	}

	/**
	 * The attribute mappings (one per PLM category, SDM attribute -> PLM attribute) in the order the
	 * rows come; only the one named mapName unless that is empty.
	 */
	Vector loadMappings(XDConnection connection, String mapName) throws Exception {
		XDForm mapForm = connection.getXDClassByDBName(ConstantsFactory.getConsts("SDM_PLM_ATTR_MAP_CLASS_DBNAME")).getDefaultXDForm();
		XDFormProperty sdmAttrProp = mapForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("SDM_ATTR_CLASSPROP_DBNAME"));
		XDFormProperty plmAttrProp = mapForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("PLM_ATTR_CLASSPROP_DBNAME"));
		XDFormProperty categoryProp = mapForm.getXDFormPropertyByDBName(ConstantsFactory.getConsts("PLM_CATEGORY_CLASSPROP_DBNAME"));
		// Filters the rows on the PLM category named mapName.
		categoryProp.setLiteralStringValue(mapName);
		LinkedHashMap mappings = new LinkedHashMap();
		XDItemSet mapSet = mapForm.getXDItemSet();
		mapSet.executeQuery();
		do {
			for (int i = 0; i < mapSet.getNumberOfRows(); i++) {
				String category = mapSet.getStringValue(i, categoryProp);
				// Rows are grouped by category in first-seen order, which LinkedHashMap keeps.
				MappingDetails md = (MappingDetails) mappings.get(category);
				if (md == null) {
					md = new MappingDetails(category);
					mappings.put(category, md);
				}
				String plmAttr = mapSet.getStringValue(i, plmAttrProp);
				// A null PLM attribute is stored as "". A repeated SDM attribute in one category
				// keeps the last row.
				md.getAttributes().put(mapSet.getStringValue(i, sdmAttrProp), plmAttr == null ? "" : plmAttr);
			}
		} while (mapSet.getNextPage() > 0);
		// Empty when no row matches.
		return new Vector(mappings.values());
	}

	/**
	 * For each internal item OBJID: its item id; whether it is in sync, that is linked to a PLM item;
	 * the PLM domain type of its link, else PLM_DOMAIN_TYPE; its values of the PLM primary-key
	 * attributes of that domain type; and the attribute mapping of its link's part family. Object ids
	 * of no internal item are left out.
	 */
	HashMap validateSync(XDConnection connection, PageRequest page_request) throws Exception {
		HashMap attributeMap = new HashMap();
		String objIds[] = getParameterValues(page_request, "OBJID");
		XDForm itemForm = connection.getXDClassByDBName(ConstantsFactory.getConsts("INTERNAL_ITEM_CLS_DBNAME")).getDetailXDForm();
		for (int i = 0; i < objIds.length; i++) {
			// The form is reused for every id, so the object id filter is reset on each pass.
			itemForm.setObjectIDProperty("\"" + objIds[i] + "\"");
			XDItemSet itemSet = itemForm.getXDItemSet();
			// An empty id is skipped before any query is run.
			if (objIds[i].equals("") || itemSet.executeQuery() == 0)
				continue;
			String isSync = "false";
			// The request's domain type is the default. The link's own domain type replaces it
			// when set.
			String plmDomainType = getParameter(page_request, "PLM_DOMAIN_TYPE");
			HashMap mapAttributes = null;
			XDItemSet linkSet = getPLMLinks(connection, objIds[i]);
			XDForm linkForm = linkSet.getXDForm();
			// With several links, only the first row is read.
			if (linkSet.executeQuery() > 0) {
				// In sync means the first link holds a non-null PLM item id.
				isSync = String.valueOf(linkSet.getStringValue(0, linkForm.getXDFormPropertyByDBName("SDM_PLM_ITEM_ID")) != null);
				String linkDomainType = linkSet.getStringValue(0, linkForm.getXDFormPropertyByDBName("SDM_PLM_DOM_TYPE"));
				if (linkDomainType != null)
					plmDomainType = linkDomainType;
				String partFamilyName = linkSet.getStringValue(0, linkForm.getXDFormPropertyByDBName("SDM_PART_FAM_NAME"));
				Vector mappings = partFamilyName == null ? new Vector() : loadMappings(connection, partFamilyName);
				if (!mappings.isEmpty())
					mapAttributes = new HashMap(((MappingDetails) mappings.get(0)).getAttributes());
			}
			XDItem item = itemSet.getXDItem(0);
			attributeMap.put(objIds[i], new NCISyncSDMItem(item.getStringValue(itemForm.getXDFormPropertyByDBName("CDM_ITEM_ID")),
					isSync, plmDomainType, getPLMPKAttributes(connection, plmDomainType, item, itemForm), mapAttributes));
		}
		return attributeMap;
	}

	/**
	 * The PLM primary-key attributes of items in a PLM domain type (PLM System Identification rows),
	 * each with the item's value of the catalog attribute it stands for.
	 */
	HashMap getPLMPKAttributes(XDConnection connection, String plmDomainType, XDItem item, XDForm itemForm) throws Exception {
		HashMap pkAttributes = new HashMap();
		// Without a domain type, no query is run.
		if (plmDomainType.equals(""))
			return pkAttributes;
		XDForm form = connection.getXDClassByDBName("CES_PLM_SYSTEM_IDENTIFICATION").getDefaultXDForm();
		form.getXDFormPropertyByDBName("PLM_DOMAIN_TYPE").setLiteralStringValue(plmDomainType);
		form.getXDFormPropertyByDBName("IS_PLM_PK").setXDValue(new XDValue(true));
		form.getXDFormPropertyByDBName("CES_OBJECT_TYPE").setStringValue("ITEM");
		XDItemSet pkSet = form.getXDItemSet();
		int rows = pkSet.executeQuery();
		for (int i = 0; i < rows; i++) {
			// CES_ATTRIBUTE names a property DB name of the internal item form. A name the form
			// lacks gives "".
			XDFormProperty cesProp = itemForm.getXDFormPropertyByDBName(pkSet.getStringValue(i, form.getXDFormPropertyByDBName("CES_ATTRIBUTE")));
			String value = cesProp == null ? null : item.getStringValue(cesProp);
			// A PLM attribute named by two rows keeps the last value.
			pkAttributes.put(pkSet.getStringValue(i, form.getXDFormPropertyByDBName("PLM_ATTRIBUTE")), value == null ? "" : value);
		}
		return pkAttributes;
	}

	/**
	 * Links each internal item OBJID to the PLM item PLMITEMID at the PLMITEMREVISION at the same
	 * place, stamping the sync time and the PLM_DOMAIN_TYPE if given: its PLM link is updated, or made
	 * when it has none. Only the items whose edit failed get a status, the catalog's reason.
	 */
	HashMap syncItems(XDConnection connection, PageRequest page_request) throws Exception {
		HashMap syncstatus = new HashMap();
		String objIds[] = getParameterValues(page_request, "OBJID");
		String plmItemIds[] = getParameterValues(page_request, "PLMITEMID");
		String plmItemRevisions[] = getParameterValues(page_request, "PLMITEMREVISION");
		String plmDomainType = getParameter(page_request, "PLM_DOMAIN_TYPE");
		// One stamp for the whole request, in server local time, 24-hour.
		String syncStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (int i = 0; i < objIds.length; i++) {
			XDItemSet linkSet = getPLMLinks(connection, objIds[i]);
			XDForm linkForm = linkSet.getXDForm();
			// With no link (or an empty id, which is never queried), a new row pointing at the
			// item is added at index 0.
			if (objIds[i].equals("") || linkSet.executeQuery() == 0) {
				linkSet.insertRowAtBeginning();
				linkSet.setStringValue(0, linkForm.getXDFormPropertyByDBName("SDM_ITEM_PTR"), objIds[i]);
			}
			// Only row 0 is written, so with several links only the first is updated.
			linkSet.setStringValue(0, linkForm.getXDFormPropertyByDBName("SDM_PLM_ITEM_ID"), valueAt(plmItemIds, i));
			linkSet.setStringValue(0, linkForm.getXDFormPropertyByDBName("SDM_PLM_REV"), valueAt(plmItemRevisions, i));
			linkSet.setStringValue(0, linkForm.getXDFormPropertyByDBName("SDM_SYNC_STAMP"), syncStamp);
			// A blank domain type leaves the link's stored one as it was.
			if (!plmDomainType.equals(""))
				linkSet.setStringValue(0, linkForm.getXDFormPropertyByDBName("SDM_PLM_DOM_TYPE"), plmDomainType);
			linkSet.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
			// Successes add nothing: an empty map means every edit succeeded. A repeated object id
			// keeps its last failure message.
			if (!linkSet.executeEdit(0))
				syncstatus.put(objIds[i], linkSet.getEditMessage(0));
		}
		return syncstatus;
	}

	/**
	 * Whether the catalog links an item to each PLM item PLMITEMID at the PLMITEMREVISION at the same
	 * place (any revision when that is empty); ALLITEMEXIST is "true" only when every one is linked.
	 */
	LinkedHashSet checkPLMItemPresence(XDConnection connection, PageRequest page_request) throws Exception {
		String plmItemIds[] = getParameterValues(page_request, "PLMITEMID");
		String plmItemRevisions[] = getParameterValues(page_request, "PLMITEMREVISION");
		LinkedHashSet plmobjs = new LinkedHashSet();
		// With no PLMITEMID values the answer is "true".
		boolean allarepresent = true;
		XDForm linkForm = connection.getXDClassByDBName(ConstantsFactory.getConsts("PLM_ITEM_CLS_DBNAME")).getDefaultXDForm();
		for (int i = 0; i < plmItemIds.length; i++) {
			String revision = valueAt(plmItemRevisions, i);
			// Both filters are set on every pass, so nothing from the previous id remains on the
			// reused form.
			linkForm.getXDFormPropertyByDBName("SDM_PLM_ITEM_ID").setLiteralStringValue(plmItemIds[i]);
			linkForm.getXDFormPropertyByDBName("SDM_PLM_REV").setLiteralStringValue(revision);
			// An empty id counts as not linked and runs no query.
			boolean existing = !plmItemIds[i].equals("") && linkForm.getXDItemSet().executeQuery() > 0;
			allarepresent = allarepresent && existing;
			// Request order is kept. PLMItemObject has no equals of its own, so repeated ids each
			// get an entry.
			plmobjs.add(new PLMItemObject(plmItemIds[i], revision, String.valueOf(existing)));
		}
		// Written straight into the model loaded by handleEvent.
		sdmNCIModel.setAllarepresent(String.valueOf(allarepresent));
		return plmobjs;
	}
}
