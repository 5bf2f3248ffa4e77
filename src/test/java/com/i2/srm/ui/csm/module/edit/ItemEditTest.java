/*
 * Sends requests in numbered states to the item edit and bulk update pages, then reads the
 * returned rows to see what was loaded, changed, saved or rolled back. Each test loads items in
 * state 1 and posts edits or a save in that same state. It then reloads in a new state number to
 * see what is stored, since a new state does not show state 1's unsaved edits. Value checks count
 * matching column cells in the answered XML.
 */
package com.i2.srm.ui.csm.module.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * The item edit pages (MIEditPage, SIEditPage, IIEditPage: reclassify and edit) and the bulk update pages. Seed
 * (block "item editing"): manufacturer items EM_1..EM_6 and EM_BAD (no item ID), supplier items ES_1..ES_3 and
 * their specifications, resistors SPEC_ER1..4, SPEC_ER7, SPEC_ER8 and capacitors SPEC_EC1 (of EM_3 and EM_6) and SPEC_EC2; internal items
 * II_1 and II_3 (resistors), linked to ORG_OURCO by ICO_1 and ICO_4 and II_1 to ORG_PLANT2 by ICO_2.
 */
public class ItemEditTest {
	private final PageClient browser = new PageClient();

	@Before
	public void signIn() throws Exception {
		// Every test runs as the buyer.
		browser.signIn("buyer", "buyer123");
	}

	/** A request to an edit page in a state, naming the page as its requests do. */
	private String page(String page, String state, String event, String... params) throws Exception {
		// Puts page, STATE and EVENT before the caller's parameters, so the page name is sent both
		// as the path and as the "page" parameter. For example, page("MIEditPage", "1", "load",
		// "ITEM_OBJID", "EM_1") sends eight values after the path.
		String[] all = new String[params.length + 6];
		System.arraycopy(new String[] { "page", page, "STATE", state, "EVENT", event }, 0, all, 0, 6);
		System.arraycopy(params, 0, all, 6, params.length);
		return browser.get(page, all);
	}

	/** How many rows hold the value in the column. */
	private static int count(String xml, String uid, String value) {
		// Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
		// counts, and pieces minus one gives the matches: two cells give three pieces, so 2. The
		// uom attribute is optional, and Pattern.quote makes a value such as "0.47" match
		// literally.
		return xml.split("uid=\"" + uid + "\"( uom=\"[^\"]*\")?>" + Pattern.quote(value) + "</Col>", -1).length - 1;
	}

	@Test
	public void bulkLoadTakesItemsSharingOneSpecClass() throws Exception {
		// The pipe separates the selected object IDs.
		String xml = page("MIBulkUpdatePage", "1", "load", "ITEM_OBJID", "EM_1|EM_2");
		assertTrue(xml, xml.matches("(?s).*<Items class=\"CDM_MANUFACTURER_ITEM\"><Row obj_id=\"EM_1\">.*<Row obj_id=\"EM_2\">.*</Items>"
				+ "<Specs class=\"PF_RESISTOR\"><Row obj_id=\"SPEC_ER1\">.*<Row obj_id=\"SPEC_ER2\">.*"));
		assertFalse("keys and the spec pointer are not edited", xml.contains("uid=\"CDM_ITEM_ID\"") || xml.contains("CDM_DEF_SPEC_PTR"));
		assertTrue(page("SIBulkUpdatePage", "1", "load", "ITEM_OBJID", "ES_1|ES_2").contains("<Row obj_id=\"SPEC_ER4\">"));
		// A new state is used so state 1's loaded items do not carry over. EM_1 and MI_4 do not
		// share specifications, so the load fails with HTTP 500.
		xml = page("MIBulkUpdatePage", "2", "load", "ITEM_OBJID", "EM_1|MI_4");
		assertEquals(500, browser.status);
		assertTrue(xml, xml.contains("<EXCEPTION>Selected Items does not have same specifications.</EXCEPTION>"));
	}

	@Test
	public void internalItemLoadKeepsItemOrgPairsAndTheirQualifiers() throws Exception {
		// The item and organization lists pair up by position. Each pair with a link adds its
		// qualifier to QLFR_OBJID in the same order.
		String xml = page("IIBulkUpdatePage", "1", "load", "ITEM_OBJID", "II_1|II_3", "ORG_OBJID", "ORG_OURCO|ORG_OURCO");
		assertTrue(xml, xml.contains("<ITEM_OBJID>II_1|II_3</ITEM_OBJID><ORG_OBJID>ORG_OURCO|ORG_OURCO</ORG_OBJID><QLFR_OBJID>ICO_1|ICO_4</QLFR_OBJID>"));
		xml = page("IIBulkUpdatePage", "2", "load", "ITEM_OBJID", "II_1|II_3", "ORG_OBJID", "ORG_OURCO");
		assertTrue("unequal lists give no qualifiers", xml.contains("<Row obj_id=\"II_3\">") && !xml.contains("QLFR_OBJID"));
		xml = page("IIBulkUpdatePage", "3", "load", "ITEM_OBJID", "II_1|II_3");
		assertTrue("the organizations are optional", xml.contains("<Row obj_id=\"II_3\">") && !xml.contains("ORG_OBJID"));
		// Only II_1 is linked to ORG_PLANT2, so one qualifier is listed.
		xml = page("IIBulkUpdatePage", "4", "load", "ITEM_OBJID", "II_1|II_3", "ORG_OBJID", "ORG_PLANT2|ORG_PLANT2");
		assertTrue("a pair with no link is left out", xml.contains("<QLFR_OBJID>ICO_2</QLFR_OBJID>"));
	}

	@Test
	public void postedValuesGoToEverySelectedItem() throws Exception {
		page("SIBulkUpdatePage", "1", "load", "ITEM_OBJID", "ES_1|ES_2");
		// loaditemselector applies the e_ values to every loaded row without saving. An empty
		// value empties the column, a spec column changes the specs, and unposted columns such as
		// CDM_MOQ keep their values.
		String xml = page("SIBulkUpdatePage", "1", "loaditemselector", "e_CDM_DESCRIPTION", "Resistor, reel of 5000",
				"e_CDM_LEAD_TIME", "", "e_TOLERANCE", "2", "e_CDM_DEF_SPEC_PTR", "SPEC_ER1");
		assertEquals(2, count(xml, "CDM_DESCRIPTION", "Resistor, reel of 5000"));
		assertEquals("emptied", 2, count(xml, "CDM_LEAD_TIME", ""));
		assertEquals("the specs too", 2, count(xml, "TOLERANCE", "2"));
		assertEquals("not posted, kept", 2, count(xml, "CDM_MOQ", "10000"));
		xml = page("SIBulkUpdatePage", "2", "load", "ITEM_OBJID", "ES_1|ES_2");
		assertEquals("not saved yet", 2, count(xml, "CDM_LEAD_TIME", "10"));
		assertTrue("the spec pointer is item information, not edited", xml.contains("<Row obj_id=\"SPEC_ER3\">"));
	}

	@Test
	public void anEmptiedPointerIsClearedOnSave() throws Exception {
		page("SIBulkUpdatePage", "1", "load", "ITEM_OBJID", "ES_3");
		// Saving in the same state sets the pointer. The next save, posting an empty value, clears
		// it, as the reload in state 2 shows.
		assertEquals(1, count(page("SIBulkUpdatePage", "1", "save", "e_CDM_MFR_ITEM_PTR", "EM_3"), "CDM_MFR_ITEM_PTR", "EM_3"));
		page("SIBulkUpdatePage", "1", "save", "e_CDM_MFR_ITEM_PTR", "");
		assertEquals(1, count(page("SIBulkUpdatePage", "2", "load", "ITEM_OBJID", "ES_3"), "CDM_MFR_ITEM_PTR", ""));
	}

	@Test
	public void saveWritesItemsAndSpecsTogether() throws Exception {
		page("MIBulkUpdatePage", "1", "load", "ITEM_OBJID", "EM_4|EM_5");
		// u_RESISTANCE gives the unit of e_RESISTANCE. The answer shows 470 ohm, while the reload
		// shows the stored 0.47 kohm.
		String xml = page("MIBulkUpdatePage", "1", "save", "e_CDM_LIFECYCLE", "Obsolete", "e_TOLERANCE", "10", "e_RESISTANCE", "470",
				"u_RESISTANCE", "ohm");
		assertTrue(xml, xml.contains("<Alert>The items were saved.</Alert>"));
		assertEquals("shown in the unit posted", 2, count(xml, "RESISTANCE", "470"));
		xml = page("MIBulkUpdatePage", "2", "load", "ITEM_OBJID", "EM_4|EM_5");
		assertEquals(2, count(xml, "CDM_LIFECYCLE", "Obsolete"));
		assertEquals(2, count(xml, "TOLERANCE", "10"));
		assertEquals("held in kohm", 2, xml.split("uid=\"RESISTANCE\" uom=\"kohm\">0.47</Col>").length - 1);
	}

	@Test
	public void aFailingItemOtherThanTheFirstRollsBackAllWithItsError() throws Exception {
		// EM_BAD has no item ID, so the save fails on the second item. The reload shows that EM_2
		// kept its old description and tolerance as well.
		page("MIBulkUpdatePage", "1", "load", "ITEM_OBJID", "EM_2|EM_BAD");
		String xml = page("MIBulkUpdatePage", "1", "save", "e_CDM_DESCRIPTION", "Changed", "e_TOLERANCE", "3");
		assertTrue(xml, xml.contains("hasError=\"true\"") && xml.contains("<Alert>Item ID is required</Alert>"));
		xml = page("MIBulkUpdatePage", "2", "load", "ITEM_OBJID", "EM_2");
		assertTrue(count(xml, "CDM_DESCRIPTION", "Thin film resistor 2k2 0402") == 1 && count(xml, "TOLERANCE", "1") == 1);
	}

	@Test
	public void setSpecCreateFalseEndsTheReclassifyOfAnOpenEdit() throws Exception {
		page("MIEditPage", "1", "load", "ITEM_OBJID", "EM_1");
		// reclassify turns specCreate on and setSpecCreateFalse turns it off again, so the save
		// that follows keeps SPEC_ER1.
		assertTrue(page("MIEditPage", "1", "reclassify", "SPEC_CLASS", "PF_CAPACITOR").contains("specCreate=\"true\""));
		assertTrue(page("MIEditPage", "1", "setSpecCreateFalse").contains("specCreate=\"false\""));
		page("MIEditPage", "1", "save", "tabCode", "0");
		assertTrue("the old spec stays", page("MIEditPage", "2", "load", "ITEM_OBJID", "EM_1").contains("<Row obj_id=\"SPEC_ER1\">"));
		// Sent without the "page" parameter, the request fails with an exception that names
		// pageName.
		String xml = browser.get("MIEditPage", "STATE", "1", "EVENT", "setSpecCreateFalse");
		assertTrue("the page is named on each request", xml.contains("<EXCEPTION>eXcalibur: ") && xml.contains("pageName"));
	}

	@Test
	public void reclassifySaveDetachesAndDeletesTheOldSpec() throws Exception {
		// Saving EM_3 as a resistor detaches and deletes its capacitor spec SPEC_EC1. EM_6, which
		// points at the same spec, then reports it missing.
		page("MIEditPage", "1", "load", "ITEM_OBJID", "EM_3", "CREATOR_OBJID", "ORG_ACME");
		page("MIEditPage", "1", "reclassify", "SPEC_CLASS", "PF_RESISTOR");
		String xml = page("MIEditPage", "1", "save", "tabCode", "0", "e_RESISTANCE", "1000", "e_CDM_SPEC_DESC", "Now a resistor");
		assertTrue(xml, xml.contains("<Alert>The items were saved.</Alert>"));
		xml = page("MIEditPage", "2", "load", "ITEM_OBJID", "EM_3");
		assertTrue(xml, xml.contains("<Specs class=\"PF_RESISTOR\">") && count(xml, "RESISTANCE", "1000") == 1);
		xml = page("MIEditPage", "3", "load", "ITEM_OBJID", "EM_6");
		assertTrue(xml, xml.contains("There is no specification with object id SPEC_EC1"));
	}
}
