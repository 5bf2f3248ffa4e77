/*
 * Checks two components of the item details page that handle PLM links. The profile shows an
 * internal item's PLM link and its projects, attaches and detaches projects, and relinks the item.
 * The link info derives PLM search criteria and attribute mappings. Profile events after open and
 * load act on the item that the load put into the state. projects cuts a response down to its
 * project lists. The project scenario changes II_2's projects and then attaches Alpha and Delta
 * again, which puts the link back in D_ELEC as the seed has it.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.csm.module.itemdetails.ItemDetailsClient;

import org.junit.Test;

/**
 * The PLM profile and the PLM link info of ItemDetailsPage. Seed: II_1 links PLM-1001 in domain D_ELEC (projects Alpha
 * and Delta), II_2 PLM-1002 (also D_ELEC; changed and restored here); INT-1003 rev A and B link PLM-1003; D_MECH describes
 * Beta, D_PUBLIC every project; the PLM domain type PLM1 maps Part/ITEM and Document/DOCUMENT attributes.
 */
public class SDMPLMProfileTest {
	/**
	 * The component that serves the profile events.
	 */
	private static final String PROFILE = "SDMPLMProfileComponent";
	/**
	 * The component that serves the criteria and attribute events.
	 */
	private static final String LINK = "CSMPLMLinkInfoComponent";

	private static String projects(String page) {
		// Returns everything from PROJECTS on, including the ADD_PROJECTS list that follows it, so
		// startsWith can check both lists. Without a PROJECTS element, substring throws.
		return page.substring(page.indexOf("<PROJECTS>"));
	}

	@Test
	public void loadAndEditloadShowTheInternalItemsLinkAndProjects() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "p1");
		page.open("II_1", "II");
		String load = page.event(PROFILE, "load");
		assertEquals("PLM-1001", ItemDetailsClient.column(load, "SDM_PLM_ITEM_ID"));
		// After a plain load, the attachable list is still empty. It is filled only by
		// attachPrjLoad.
		assertTrue(projects(load).startsWith("<PROJECTS><PROJECT>Alpha</PROJECT><PROJECT>Delta</PROJECT></PROJECTS><ADD_PROJECTS></ADD_PROJECTS>"));
		// editload shows the same link as load.
		assertEquals("PLM-1001", ItemDetailsClient.column(page.event(PROFILE, "editload"), "SDM_PLM_ITEM_ID"));
		page.open("MI_1", "MI");
		// A manufacturer item gets no row from load.
		assertFalse("a manufacturer item has no PLM profile", page.event(PROFILE, "load").contains("<Row "));
		assertFalse(page.event(PROFILE, "editload").contains("<Row "));
	}

	@Test
	public void plmProfileInfoFindsTheLinkOfTheDomain() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "p2");
		// PlmProfileInfo finds the link by object id and domain name without an open item. Its
		// project list stays empty, unlike after load.
		String info = page.event(PROFILE, "PlmProfileInfo", "OBJ_ID", "II_1", "SDM_PLM_DOMAIN", "Electronics");
		assertEquals("PLM-1001", ItemDetailsClient.column(info, "SDM_PLM_ITEM_ID"));
		assertTrue(projects(info).startsWith("<PROJECTS></PROJECTS>"));
		// Elec, a prefix of Electronics, finds no row.
		assertFalse(page.event(PROFILE, "PlmProfileInfo", "OBJ_ID", "II_1", "SDM_PLM_DOMAIN", "Elec").contains("<Row "));
	}

	@Test
	public void loadPlmAttrsFindsTheLinksOfTheItemNumber() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "p3");
		// A blank ItemType is sent. Revision B picks the single link of rev B, whose project is
		// Beta.
		String revB = page.event(PROFILE, "loadPLMAtrrs", "ItemID", "INT-1003", "Rev", "B", "ItemType", " ");
		assertEquals("B", ItemDetailsClient.column(revB, "SDM_PLM_REV"));
		assertTrue(projects(revB).startsWith("<PROJECTS><PROJECT>Beta</PROJECT></PROJECTS>"));
		// With an empty Rev, both revisions of INT-1003 come back.
		assertEquals("a blank revision is no criterion", "A B",
				ItemDetailsClient.column(page.event(PROFILE, "loadPLMAtrrs", "ItemID", "INT-1003", "Rev", ""), "SDM_PLM_REV"));
	}

	@Test
	public void projectsAreOfferedAttachedAndDetachedDownToNone() throws Exception {
		// The project scenario runs as the planner in state p4.
		ItemDetailsClient page = new ItemDetailsClient("planner", "p4");
		page.open("II_2", "II");
		page.event(PROFILE, "load");
		// Beta and Gamma are offered because Alpha and Delta are already attached.
		assertTrue(projects(page.event(PROFILE, "attachPrjLoad"))
				.contains("<ADD_PROJECTS><ADD_PROJECT>Beta</ADD_PROJECT><ADD_PROJECT>Gamma</ADD_PROJECT></ADD_PROJECTS>"));
		// Each selected project is a separate ATTACH_SELECTED_PROJS pair.
		String attached = page.event(PROFILE, "attachPrj", "ATTACH_SELECTED_PROJS", "Beta", "ATTACH_SELECTED_PROJS", "Gamma", "OBJ_ID", "II_2");
		// The projects come back in Alpha-to-Delta order, not in the order they were attached.
		assertTrue(projects(attached).startsWith("<PROJECTS><PROJECT>Alpha</PROJECT><PROJECT>Beta</PROJECT><PROJECT>Gamma</PROJECT><PROJECT>Delta</PROJECT>"));
		// With all four projects attached, the link moves to D_PUBLIC, which describes every
		// project.
		assertEquals("D_PUBLIC", ItemDetailsClient.column(page.event(PROFILE, "load"), "SDM_PLM_PROJ_DOMAIN.SDM_DOMAIN_NAME"));
		String left = page.event(PROFILE, "detachPrj", "DETACH_SELECTED_PROJS", "Alpha", "DETACH_SELECTED_PROJS", "Gamma", "OBJ_ID", "II_2");
		// After Alpha and Gamma are detached, Beta and Delta remain, and no seeded domain covers
		// exactly these two.
		assertTrue("a set no domain describes gets one of its own", projects(left).startsWith("<PROJECTS><PROJECT>Beta</PROJECT><PROJECT>Delta</PROJECT></PROJECTS>"));
		// Detaching the rest leaves no project, and the following load shows that this lasts.
		assertTrue(projects(page.event(PROFILE, "detachPrj", "DETACH_SELECTED_PROJS", "Beta", "DETACH_SELECTED_PROJS", "Delta", "OBJ_ID", "II_2"))
				.startsWith("<PROJECTS></PROJECTS>"));
		assertTrue(projects(page.event(PROFILE, "load")).startsWith("<PROJECTS></PROJECTS>"));
		// Attaching Alpha and Delta again restores the seed's set.
		page.event(PROFILE, "attachPrj", "ATTACH_SELECTED_PROJS", "Alpha", "ATTACH_SELECTED_PROJS", "Delta", "OBJ_ID", "II_2");
		assertEquals("back in D_ELEC", "D_ELEC", ItemDetailsClient.column(page.event(PROFILE, "load"), "SDM_PLM_PROJ_DOMAIN.SDM_DOMAIN_NAME"));
		page.open("II_4", "II");
		page.event(PROFILE, "load");
		// II_4 has no link, so both attach and detach fail.
		assertTrue("no link to write the domain to", page.event(PROFILE, "attachPrj", "ATTACH_SELECTED_PROJS", "Beta", "OBJ_ID", "II_4").contains("<EXCEPTION>"));
		assertTrue(page.event(PROFILE, "detachPrj", "OBJ_ID", "II_4").contains("<EXCEPTION>"));
	}

	@Test
	public void linkToPlmItemRefusesAnItemLinkedElsewhere() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("planner", "p6");
		page.open("II_2", "II");
		page.event(PROFILE, "load");
		// Relinking II_2 to its own PLM-1002 raises no conflict. The unknown s_NO_SUCH criterion
		// causes no error either.
		assertFalse("relinking the item itself is no conflict", page.event(PROFILE, "linktoPLMItem", "OBJ_ID", "II_2", "s_SDM_PLM_ITEM_ID",
				"PLM-1002", "s_SDM_PLM_REV", "A", "s_NO_SUCH", "x", "PLM_DOMAIN", "Electronics", "PLM_DOMAIN_TYPE", "PLM1").contains("EXCEPTION"));
		ItemDetailsClient other = new ItemDetailsClient("planner", "p6b");
		other.open("II_1", "II");
		other.event(PROFILE, "load");
		// PLM-1002 in Electronics belongs to II_2, so linking II_1 to it fails. The message keeps
		// its double space.
		assertTrue(other.event(PROFILE, "linktoPLMItem", "OBJ_ID", "II_1", "s_SDM_PLM_ITEM_ID", "PLM-1002", "PLM_DOMAIN", "Electronics")
				.contains("<EXCEPTION>eXcalibur: PLM Item :PLM-1002 and PLM Domain :Electronics are already mapped to  another Internal Item"));
		// The next attachPrjLoad reports the same failure as an isError message.
		assertTrue(other.event(PROFILE, "attachPrjLoad").contains("<isError><message>PLM Item :PLM-1002 and PLM Domain :Electronics"));
		// II_1 keeps PLM-1001 after the refused relink.
		assertEquals("PLM-1001", ItemDetailsClient.column(other.event(PROFILE, "load"), "SDM_PLM_ITEM_ID"));
		other.open("II_4", "II");
		// II_4 has no link to write to, so linking fails.
		assertTrue("no link to write", other.event(PROFILE, "linktoPLMItem", "OBJ_ID", "II_4", "s_SDM_PLM_ITEM_ID", "PLM-2001",
				"PLM_DOMAIN", "Electronics", "PLM_DOMAIN_TYPE", "PLM1").contains("<EXCEPTION>"));
	}

	@Test
	public void plmCriteriaOfALinkedItemOrDocument() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "p7");
		// For the ITEM type, the criteria are II_1's part number INT-1001 at revision A, under
		// domain type PLM1.
		assertTrue(page.event(LINK, "loadPLMCESCriteria", "SERVER_PLM_OBJ_TYPE", "ITEM", "OBJ_ID", "II_1", "PLM_DOMAIN_TYPE", "PLM1").contains(
				"<PLMLinkInfo PLMDomainType=\"PLM1\"><Criterion name=\"PartNumber\">INT-1001</Criterion><Criterion name=\"Revision\">A</Criterion></PLMLinkInfo>"));
		// For the DOCUMENT type, the document link gives a DocumentNumber criterion.
		assertTrue(page.event(LINK, "loadPLMCESCriteria", "SERVER_PLM_OBJ_TYPE", "DOCUMENT", "OBJ_ID", "DOCLINK_D1", "PLM_DOMAIN_TYPE", "PLM1")
				.contains("<Criterion name=\"DocumentNumber\">DOC-9001</Criterion>"));
		// Without a link, the element is empty.
		assertTrue("no link, no criteria", page.event(LINK, "loadPLMCESCriteria", "SERVER_PLM_OBJ_TYPE", "ITEM", "OBJ_ID", "II_4",
				"PLM_DOMAIN_TYPE", "PLM1").contains("<PLMLinkInfo></PLMLinkInfo>"));
		// Leaving out PLM_DOMAIN_TYPE gives an EXCEPTION.
		assertTrue("the domain type is required", page.event(LINK, "loadPLMCESCriteria", "SERVER_PLM_OBJ_TYPE", "ITEM", "OBJ_ID", "II_1")
				.contains("<EXCEPTION>"));
	}

	@Test
	public void plmAttributeMappingAllOrKeysOnly() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "p8");
		String all = page.event(LINK, "loadPLMCESAttributes", "PLM_DOMAIN_TYPE", "PLM1", "PLM_OBJ_TYPE", "Part");
		// Counted the same way as rows: Part maps three attributes.
		assertEquals(3, all.split("<Attribute ", -1).length - 1);
		assertTrue(all.contains("<Attribute ces=\"CDM_DESCRIPTION\" cesClass=\"SDM_ITEM_TO_PLM_ITEM\" cesType=\"ITEM\" isPK=\"No\" plm=\"Description\" plmType=\"Part\">"));
		// The key-only list has two attributes, and Description is not among them.
		String keys = page.event(LINK, "loadPlmCesPKAttributes", "PLM_DOMAIN_TYPE", "PLM1", "SERVER_PLM_OBJ_TYPE", "ITEM");
		assertEquals(2, keys.split("<Attribute ", -1).length - 1);
		assertFalse(keys.contains("Description"));
	}
}
