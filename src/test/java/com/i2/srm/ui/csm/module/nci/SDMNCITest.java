/*
 * Drives the NCI sync page over its page client and checks the exact markup each event returns,
 * using a buyer session opened before every test. The nci helper adds the state pair and cuts out
 * the page element's body, so each assertion compares only that body. Some tests first create
 * their own data with syncFamily, which posts a part family on the family parts page. Tests that
 * change seeded data read it back through another event, so later calls in a test depend on the
 * earlier ones.
 */
package com.i2.srm.ui.csm.module.nci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import org.junit.Before;
import org.junit.Test;

/**
 * The NCI sync page SDMNCIPage (component SDMNCIComponent). Seed: PLM-1003 links INT-1003 revisions A and B, PLM-1001
 * links INT-1001 (II_1, Resistors), PLM-M-501 a manufacturer item; II_4 (INT-2001) has no PLM link; mappings
 * Resistors and Capacitors. Other items come from a part-family sync on SDMFamilyPartsPage.
 */
public class SDMNCITest {
	/**
	 * A new client per test instance, so each test method starts from its own session.
	 */
	private final PageClient browser = new PageClient();

	/**
	 * Runs before every test, so each nci call is made as the buyer.
	 */
	@Before
	public void signIn() throws Exception {
		browser.signIn("buyer", "buyer123");
	}

	/**
	 * Callers pass alternating names and values; the same name may repeat, as OBJID and PLMITEMID
	 * do, to send several items in one call.
	 */
	String nci(String... params) throws Exception {
		String[] all = new String[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		// STATE 1 goes after the caller's parameters, so every request to this page carries it.
		all[params.length] = "STATE";
		all[params.length + 1] = "1";
		String page = browser.get("SDMNCIPage", all);
		// The offset 24 is the length of the opening tag <page name="SDMNCIPage">, so the result
		// starts right after it and ends before </page>; an event that writes nothing gives an
		// empty string.
		return page.substring(page.indexOf("<page name=\"SDMNCIPage\">") + 24, page.indexOf("</page>"));
	}

	/** Syncs family QA_<name> (op new or MODIFY) with internal item <name>-1 at a revision, linked to PLM item plmItemId if not empty. */
	String syncFamily(String op, String name, String rev, String plmItemId) throws Exception {
		// With an empty plmItemId the PLM Item ID attribute is left out, so the link entity has no
		// PLM item.
		String plm = plmItemId.isEmpty() ? "" : "<attribute name=\"PLM Item ID\" value=\"" + plmItemId + "\"/>";
		// One post creates the family QA_<name> with a double attribute Ohms, the internal item
		// <name>-1 at rev, its link entity with status PreApproved, and an Ohms mapping. For
		// example, name Rev and rev 2 give item Rev-1 revision 2 and specification Rev-P2.
		return browser.get("SDMFamilyPartsPage", "STATE", "1", "invokedComponent", "SDMFamilyPartsComponent", "EVENT", "sync", "FAMILYPARTSXML",
				"<PF name=\"Parts\"><EditSettings EditOperation=\"" + op + "\" CreateNewRevision=\"FALSE\"/><SDMCategory name=\"QA_" + name
				+ "\"><attributes><attribute name=\"Ohms\" type=\"double\"/></attributes></SDMCategory>"
				+ "<SDMItem TargetClass=\"QA_" + name + "\"><attribute name=\"ID\" value=\"" + name + "-P" + rev + "\"/>"
				+ "<attribute name=\"CreatorOrganization\" value=\"OURCO\"/></SDMItem><SDMItem TargetClass=\"Internal Item\">"
				+ "<attribute name=\"Item ID\" value=\"" + name + "-1\"/><attribute name=\"Revision\" value=\"" + rev + "\"/>"
				+ "<attribute name=\"CreatorOrganization\" value=\"OURCO\"/><attribute name=\"Creator Ptr\" value=\"OURCO\"/>"
				+ "<attribute name=\"ConsumerOrganization\" value=\"PLANT2\"/><attribute name=\"Defining Specification Ptr\" value=\"" + name + "-P" + rev
				+ "\"/></SDMItem><SDMItem TargetClass=\"Item To PLM Item Entity\"><attribute name=\"Item Ptr\"><attribute name=\"CDM_ITEM_ID\" value=\""
				+ name + "-1\"/><attribute name=\"CDM_REVISION\" value=\"" + rev + "\"/><attribute name=\"CDM_ORGANIZATION_CODE\" value=\"OURCO\"/>"
				+ "</attribute><attribute name=\"PLM Project Domain Ptr\" value=\"Alpha\"/>" + plm + "<attribute name=\"Part Family Name\" value=\"QA_"
				+ name + "\"/><attribute name=\"Approval Status\" value=\"PreApproved\"/></SDMItem>"
				+ "<AttributesMappingInfo PFName=\"QA_" + name + "\"><MappedAttribute name=\"Ohms\" MapName=\"new\"/></AttributesMappingInfo></PF>");
	}

	@Test
	public void itemWithHighestRevision() throws Exception {
		// The count is 2 for PLM-1003's two linked revisions, yet only revision B, the highest, is
		// reported.
		assertEquals("<PLMITEM><NUMBEROFITEMS>2</NUMBEROFITEMS><itemid>INT-1003</itemid><revision>B</revision><orgid>OURCO</orgid>"
				+ "<orgName>Our Company</orgName><consumerOrgName>Our Company</consumerOrgName><consumerOrgid>OURCO</consumerOrgid></PLMITEM>",
				nci("EVENT", "SDMItemWithHighestRevision", "PLMITEMID", "PLM-1003"));
		assertEquals("an unknown PLM item", "<PLMITEM><NUMBEROFITEMS>0</NUMBEROFITEMS></PLMITEM>",
				nci("EVENT", "SDMItemWithHighestRevision", "PLMITEMID", "PLM-NONE"));
		assertEquals("only internal items count", "<PLMITEM><NUMBEROFITEMS>0</NUMBEROFITEMS></PLMITEM>",
				nci("EVENT", "SDMItemWithHighestRevision", "PLMITEMID", "PLM-M-501"));
	}

	@Test
	public void itemsWithHighestRevisionAfterAFamilySync() throws Exception {
		// The family must be created with op new before MODIFY can add revision 10 to the same
		// item.
		syncFamily("new", "Rev", "2", "PLM-QA-REV");
		syncFamily("MODIFY", "Rev", "10", "PLM-QA-REV");
		// Only the first PLMITEMID is followed by a PLMITEMVERSION, so PLM-QA-REV reports version
		// 7 and PLM-NONE reports an empty version. Revision 10 must win over 2; compared as text,
		// "2" would sort above "10".
		String page = nci("EVENT", "SDMItemsWithHighestRevision", "PLMITEMID", "PLM-QA-REV", "PLMITEMVERSION", "7", "PLMITEMID", "PLM-NONE");
		// The object ids are generated, so they are matched with [^<]+ and not compared.
		assertTrue("revisions compare as numbers", page.matches("<PLMITEMS><PLMITEM id=\"PLM-QA-REV\" version=\"7\"><numRows>2</numRows>"
				+ "<itemid>Rev-1</itemid><revision>10</revision><orgid>OURCO</orgid><orgName>Our Company</orgName><consumerOrgName>Plant Two</consumerOrgName>"
				+ "<consumerOrgid>PLANT2</consumerOrgid><itemObjid>[^<]+</itemObjid><itemToPLMItemObjid>[^<]+</itemToPLMItemObjid>"
				+ "<itemCreatorOrgObjid>ORG_OURCO</itemCreatorOrgObjid></PLMITEM><PLMITEM id=\"PLM-NONE\" version=\"\"><numRows>0</numRows></PLMITEM></PLMITEMS>"));
	}

	@Test
	public void modifyInternalItemStatus() throws Exception {
		// The family page is then asked for Capacitors, which shows the approval made on II_2 at
		// family level.
		assertEquals("<COMMITED>true</COMMITED>", nci("EVENT", "modifyInternalItemStatus", "ITEMOBJID", "II_2", "STATUS", "Approved"));
		assertTrue(browser.get("SDMFamilyPartsPage", "STATE", "1", "invokedComponent", "SDMFamilyPartsComponent", "EVENT", "getItemCreatorConsumerOrgInfo",
				"partfamilyname", "Capacitors").contains("<PartFamilyApprovalStatus name=\"Approved\">"));
		assertEquals("not an approval status", "<COMMITED>false</COMMITED>", nci("EVENT", "modifyInternalItemStatus", "ITEMOBJID", "II_2", "STATUS", "Maybe"));
		assertEquals("an item without PLM link", "<COMMITED>false</COMMITED>", nci("EVENT", "modifyInternalItemStatus", "ITEMOBJID", "II_4", "STATUS", "Approved"));
	}

	@Test
	public void mapAttributes() throws Exception {
		// The second call maps the same SDM attribute again, so the order of these two calls
		// decides which PLM attribute remains.
		assertEquals("<COMMITED>true</COMMITED>", nci("EVENT", "mapAttributes", "MAPPINGNAME", "QA_Map", "SDMATTR", "OHMS", "PLMATTR", "Ohm"));
		assertEquals("<COMMITED>true</COMMITED>", nci("EVENT", "mapAttributes", "MAPPINGNAME", "QA_Map", "SDMATTR", "OHMS", "PLMATTR", "Resistance"));
		assertEquals("the same SDM attribute is mapped anew", "<MAPPINGATTRIBUTES mappingexists=\"YES\"><MAPPING name=\"QA_Map\">"
				+ "<ATTRIBUTE PLM=\"Resistance\" SDM=\"OHMS\"></ATTRIBUTE></MAPPING></MAPPINGATTRIBUTES>", nci("EVENT", "loadMappingDetails", "MAPPINGNAME", "QA_Map"));
		// Without MAPPINGNAME nothing is stored, even though both attributes are given.
		assertEquals("no mapping name", "<COMMITED>false</COMMITED>", nci("EVENT", "mapAttributes", "SDMATTR", "OHMS", "PLMATTR", "Ohm"));
	}

	@Test
	public void validateSync() throws Exception {
		// Empty plmItemId, so Val-1 gets a link entity without a PLM item.
		syncFamily("new", "Val", "1", "");
		// The greedy leading (?s).* makes the capture take the last InternalItemObjectID on the
		// page; if none matches, the whole page is left unchanged.
		String internal = browser.get("SDMFamilyPartsPage", "STATE", "1", "invokedComponent", "SDMFamilyPartsComponent", "EVENT",
				"getLatestRevisionForPFInternalItems", "SelectedPFName", "QA_Val").replaceAll("(?s).*InternalItemObjectID=\"([^\"]*)\".*", "$1");
		// Three ids in one call: a seeded linked item, an unknown id and the new item;
		// PLM_DOMAIN_TYPE fills PLMDOMIN for each.
		String page = nci("EVENT", "validateSync", "OBJID", "II_1", "OBJID", "NOPE", "OBJID", internal, "PLM_DOMAIN_TYPE", "PLM1");
		assertTrue(page.contains("<SDMITEM ISSYNC=\"true\" ItemID=\"INT-1001\" PLMDOMIN=\"PLM1\" objid=\"II_1\"><PLMPKATTRIBUTES>"
				+ "<ATTRIBUTE PLMAttribute=\"PartNumber\" Value=\"INT-1001\"></ATTRIBUTE><ATTRIBUTE PLMAttribute=\"Revision\" Value=\"A\"></ATTRIBUTE>"
				+ "</PLMPKATTRIBUTES><MAPPINGATTRIBUTES><ATTRIBUTE plmattribute=\"Resistance\" sdmattribute=\"RESISTANCE\"></ATTRIBUTE>"
				+ "<ATTRIBUTE plmattribute=\"Tolerance\" sdmattribute=\"TOLERANCE\"></ATTRIBUTE></MAPPINGATTRIBUTES></SDMITEM>"));
		assertTrue("linked to no PLM item yet, with its family's mapping", page.contains("<SDMITEM ISSYNC=\"false\" ItemID=\"Val-1\" PLMDOMIN=\"PLM1\" objid=\""
				+ internal + "\"><PLMPKATTRIBUTES><ATTRIBUTE PLMAttribute=\"PartNumber\" Value=\"Val-1\"></ATTRIBUTE><ATTRIBUTE PLMAttribute=\"Revision\" Value=\"1\">"
				+ "</ATTRIBUTE></PLMPKATTRIBUTES><MAPPINGATTRIBUTES><ATTRIBUTE plmattribute=\"Ohms\" sdmattribute=\"Ohms\"></ATTRIBUTE></MAPPINGATTRIBUTES></SDMITEM>"));
		assertTrue("an unknown object id is left out", !page.contains("NOPE"));
		// The same new item without a domain type keeps its mapping but gets no key attributes.
		assertEquals("no domain type: no key attributes", "<SDMITEMS><SDMITEM ISSYNC=\"false\" ItemID=\"Val-1\" PLMDOMIN=\"\" objid=\"" + internal
				+ "\"><PLMPKATTRIBUTES></PLMPKATTRIBUTES><MAPPINGATTRIBUTES><ATTRIBUTE plmattribute=\"Ohms\" sdmattribute=\"Ohms\"></ATTRIBUTE>"
				+ "</MAPPINGATTRIBUTES></SDMITEM></SDMITEMS>", nci("EVENT", "validateSync", "OBJID", internal));
	}

	@Test
	public void validateCategoryWithMappingName() throws Exception {
		assertEquals("<ISMAPPING_NAME_EXISTS>true</ISMAPPING_NAME_EXISTS>", nci("EVENT", "validateCategoryWithMappingName", "MAPPINGNAME", "Resistors"));
		// Mapping names match case-sensitively: Resistors exists, resistors does not.
		assertEquals("<ISMAPPING_NAME_EXISTS>false</ISMAPPING_NAME_EXISTS>", nci("EVENT", "validateCategoryWithMappingName", "MAPPINGNAME", "resistors"));
		// With no MAPPINGNAME parameter the answer is false.
		assertEquals("no name", "<ISMAPPING_NAME_EXISTS>false</ISMAPPING_NAME_EXISTS>", nci("EVENT", "validateCategoryWithMappingName"));
	}

	@Test
	public void loadMappingDetails() throws Exception {
		assertEquals("<MAPPINGATTRIBUTES mappingexists=\"YES\"><MAPPING name=\"Capacitors\"><ATTRIBUTE PLM=\"Capacitance\" SDM=\"CAPACITANCE\"></ATTRIBUTE>"
				+ "<ATTRIBUTE PLM=\"Dielectric\" SDM=\"DIELECTRIC\"></ATTRIBUTE></MAPPING></MAPPINGATTRIBUTES>",
				nci("EVENT", "loadMappingDetails", "MAPPINGNAME", "Capacitors"));
		assertEquals("<MAPPINGATTRIBUTES mappingexists=\"NO\"></MAPPINGATTRIBUTES>", nci("EVENT", "loadMappingDetails", "MAPPINGNAME", "Nope"));
		assertTrue("no name: every mapping", nci("EVENT", "loadMappingDetails").matches(".*<MAPPING name=\"Resistors\">.*<MAPPING name=\"Capacitors\">.*"));
	}

	@Test
	public void syncItems() throws Exception {
		// Two items in one call, the second without a revision; only the failing NOPE is reported,
		// so II_4's successful link leaves no entry.
		assertEquals("<EDITSTATUS><SDMITEM COMMITED=\"NO\" OBJ_ID=\"NOPE\"><MESSAGE>Item Ptr: no Item with object id NOPE</MESSAGE></SDMITEM></EDITSTATUS>",
				nci("EVENT", "syncItems", "OBJID", "II_4", "PLMITEMID", "PLM-2001", "PLMITEMREVISION", "A", "OBJID", "NOPE", "PLMITEMID", "PLM-2", "PLM_DOMAIN_TYPE", "PLM1"));
		// After the sync, II_4 counts as synced in domain PLM1.
		assertTrue(nci("EVENT", "validateSync", "OBJID", "II_4").startsWith("<SDMITEMS><SDMITEM ISSYNC=\"true\" ItemID=\"INT-2001\" PLMDOMIN=\"PLM1\""));
		assertEquals("<ALLITEMEXIST>true</ALLITEMEXIST><PLMITEMS><PLMITEM ISEXISTING=\"true\" PLMITEMID=\"PLM-2001\" PLMITEMREVISION=\"A\"></PLMITEM></PLMITEMS>",
				nci("EVENT", "checkPLMItemPresence", "PLMITEMID", "PLM-2001", "PLMITEMREVISION", "A"));
		// Revision B on the link just made is stored without error.
		assertEquals("a new revision on the same link", "<EDITSTATUS></EDITSTATUS>", nci("EVENT", "syncItems", "OBJID", "II_4", "PLMITEMID", "PLM-2001", "PLMITEMREVISION", "B"));
		// The count stays 1, unlike PLM-1003's 2, so the new revision updates the one link instead
		// of adding another.
		assertTrue(nci("EVENT", "SDMItemWithHighestRevision", "PLMITEMID", "PLM-2001").startsWith("<PLMITEM><NUMBEROFITEMS>1</NUMBEROFITEMS>"));
	}

	@Test
	public void checkPLMItemPresence() throws Exception {
		// ALLITEMEXIST is false because revision B is missing; PLM-1003 is sent without a revision
		// and is reported with an empty one yet as existing.
		assertEquals("<ALLITEMEXIST>false</ALLITEMEXIST><PLMITEMS><PLMITEM ISEXISTING=\"true\" PLMITEMID=\"PLM-1001\" PLMITEMREVISION=\"A\"></PLMITEM>"
				+ "<PLMITEM ISEXISTING=\"false\" PLMITEMID=\"PLM-1001\" PLMITEMREVISION=\"B\"></PLMITEM>"
				+ "<PLMITEM ISEXISTING=\"true\" PLMITEMID=\"PLM-1003\" PLMITEMREVISION=\"\"></PLMITEM></PLMITEMS>",
				nci("EVENT", "checkPLMItemPresence", "PLMITEMID", "PLM-1001", "PLMITEMREVISION", "A", "PLMITEMID", "PLM-1001", "PLMITEMREVISION", "B", "PLMITEMID", "PLM-1003"));
		// A lowercase event name matches no handler and leaves the page element empty.
		assertEquals("event names are exact", "", nci("EVENT", "checkplmitempresence", "PLMITEMID", "PLM-1001"));
	}
}
