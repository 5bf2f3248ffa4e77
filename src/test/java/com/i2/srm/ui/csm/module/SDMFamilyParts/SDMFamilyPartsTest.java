/*
 * Drives the part-family page over HTTP: each test signs in, syncs family documents built by doc
 * through the family component, then reads the results back with the lookup events and checks the
 * XML text. The lookup events cover the hierarchy, the latest revisions, the existing families and
 * the organizations. The server is started once and shared, so a family synced in one test stays
 * for the rest of the run. The seeded families Resistors and Capacitors are read by several tests,
 * and deleteAFamily changes Capacitors.
 */
package com.i2.srm.ui.csm.module.SDMFamilyParts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import org.junit.Test;

/**
 * The part-family page SDMFamilyPartsPage: the family component and the result lists of the util component. Each test
 * syncs a family of its own name under Parts (seed: organizations OURCO "Our Company" and PLANT2 "Plant Two", PLM
 * project Alpha, approval status values PreApproved|Approved|Rejected, internal item INT-1003 revisions A and B).
 */
public class SDMFamilyPartsTest {
	/**
	 * A new client for each test instance gives each test its own session and cookie jar.
	 */
	private final PageClient browser = new PageClient();

	/** A request of the page's family component. */
	String page(String... params) throws Exception {
		return component("SDMFamilyPartsComponent", params);
	}

	/**
	 * Appends STATE=1 and invokedComponent=target after the caller's pairs; for example
	 * page("EVENT", "sync") sends EVENT=sync&STATE=1&invokedComponent=SDMFamilyPartsComponent.
	 * Callers must pass name/value pairs, since PageClient reads params two at a time.
	 */
	String component(String target, String... params) throws Exception {
		String[] all = new String[params.length + 4];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(new String[] { "STATE", "1", "invokedComponent", target }, 0, all, params.length, 4);
		return browser.get("SDMFamilyPartsPage", all);
	}

	/** A family document: the family class with a double attribute, a part, its internal item and PLM link, mapping, settings. */
	static String doc(String op, String newRev, String family, String partClass, String rev, String extra) {
		// The part's ID is family-P plus rev, and the internal item's Item ID is family-1 at
		// revision rev. The PLM link points at that item by CDM_ITEM_ID and revision, under
		// project Alpha. For example, family QA_New with rev 1 gives part QA_New-P1 and item
		// QA_New-1. partClass sets only the part's TargetClass, which lets tests name an unknown
		// class, and extra is inserted just before </PF>.
		return "<PF name=\"Parts\"><EditSettings EditOperation=\"" + op + "\" CreateNewRevision=\"" + newRev + "\"/>"
				+ "<SDMCategory name=\"" + family + "\"><attributes><attribute name=\"Ohms\" type=\"double\"/></attributes></SDMCategory>"
				+ "<SDMItem TargetClass=\"" + partClass + "\"><attribute name=\"ID\" value=\"" + family + "-P" + rev + "\"/>"
				+ "<attribute name=\"CreatorOrganization\" value=\"OURCO\"/><attribute name=\"Ohms\" value=\"100\"/></SDMItem>"
				+ "<SDMItem TargetClass=\"Internal Item\"><attribute name=\"Item ID\" value=\"" + family + "-1\"/>"
				+ "<attribute name=\"Revision\" value=\"" + rev + "\"/><attribute name=\"CreatorOrganization\" value=\"OURCO\"/>"
				+ "<attribute name=\"Creator Ptr\" value=\"OURCO\"/><attribute name=\"ConsumerOrganization\" value=\"PLANT2\"/>"
				+ "<attribute name=\"Defining Specification Ptr\" value=\"" + family + "-P" + rev + "\"/></SDMItem>"
				+ "<SDMItem TargetClass=\"Item To PLM Item Entity\"><attribute name=\"Item Ptr\">"
				+ "<attribute name=\"CDM_ITEM_ID\" value=\"" + family + "-1\"/><attribute name=\"CDM_REVISION\" value=\"" + rev + "\"/>"
				+ "<attribute name=\"CDM_ORGANIZATION_CODE\" value=\"OURCO\"/></attribute>"
				+ "<attribute name=\"PLM Project Domain Ptr\" value=\"Alpha\"/><attribute name=\"Part Family Name\" value=\"" + family + "\"/>"
				+ "<attribute name=\"Part Family ID\" value=\"PF-" + family + "\"/><attribute name=\"Approval Status\" value=\"PreApproved\"/>"
				+ "<attribute name=\"IsCurrentRevision\" value=\"TRUE\"/></SDMItem>"
				+ "<AttributesMappingInfo PFName=\"" + family + "\"><MappedAttribute name=\"Resistance\" MapName=\"new\"/></AttributesMappingInfo>"
				+ "<PartFamilySettings PFName=\"" + family + "\"><attribute name=\"InternalItemIdPrefix\" value=\"R-\"/></PartFamilySettings>"
				+ extra + "</PF>";
	}

	String sync(String xml) throws Exception {
		return page("EVENT", "sync", "FAMILYPARTSXML", xml);
	}

	static String flag(String page) {
		// 15 is the length of "<ROLLBACK_FLAG>", so the text between the two tags, TRUE or FALSE,
		// is returned.
		return page.substring(page.indexOf("<ROLLBACK_FLAG>") + 15, page.indexOf("</ROLLBACK_FLAG>"));
	}

	String hierarchy(String family) throws Exception {
		String page = page("EVENT", "getpartfamilyhierarchy", "partfamilyname", family);
		// Takes the opening tag through its attributes and content and excludes the closing tag,
		// so attribute checks need no knowledge of what follows.
		return page.substring(page.indexOf("<PartFamilyHierarchy "), page.indexOf("</PartFamilyHierarchy>"));
	}

	String latest(String family) throws Exception {
		String page = page("EVENT", "getLatestRevisionForPFInternalItems", "SelectedPFName", family);
		// Stops before <SyncMessage>, so the revision list is checked without the messages that
		// follow it.
		return page.substring(page.indexOf("<PFAllInternalItemsRevisionInfo>"), page.indexOf("<SyncMessage>"));
	}

	@Test
	public void syncOfANewFamilyMakesItsClassAndItems() throws Exception {
		browser.signIn("buyer", "buyer123");
		String page = sync(doc("new", "FALSE", "QA_New", "QA_New", "1", ""));
		assertTrue(page.contains("<SyncMessage><Message>PLM attribute mapping updated.</Message><Message>Part family settings updated.</Message>"
				+ "<Message>Component family introduction successful.</Message></SyncMessage><ROLLBACK_FLAG>FALSE</ROLLBACK_FLAG>"));
		assertTrue(hierarchy("QA_New").contains("partfamilyexists=\"true\" partfamilyhierarchy=\"Parts|QA_New\""));
		// The synced class is looked up by the db name PF_QA_NEW, which this test expects to be
		// the family name upper-cased with a PF_ prefix.
		page = page("EVENT", "getpropdbnames", "CLSDBNAMES", "PF_QA_NEW");
		// The double attribute Ohms comes back as property OHMS with display type FLOAT.
		assertTrue(page.contains("<XDFormProperty alias=\"OHMS\" dbname=\"OHMS\" description=\"Ohms\" displayLength=\"100\" displaytype=\"FLOAT\""));
		assertTrue(latest("QA_New").matches(".*<PFInternalItem [^>]*ItemId=\"QA_New-1\" [^>]*RevisionNo=\"1\">.*<InternalItemIdPrefix value=\"R-\">.*"));
	}

	@Test
	public void modifyWithANewRevisionAutoSyncAndNci() throws Exception {
		browser.signIn("buyer", "buyer123");
		sync(doc("new", "FALSE", "QA_Mod", "QA_Mod", "1", ""));
		// (?s) lets . cross line breaks; the capture is the revision-1 PLM link's
		// ItemToPLMItemObjectId, which is handed back in extra to the MODIFY below.
		String old = latest("QA_Mod").replaceAll("(?s).*ItemToPLMItemObjectId=\"([^\"]*)\".*", "$1");
		String revisions = "<PFAllInternalItemsRevisionInfo><PFInternalItem ItemToPLMItemObjectId=\"" + old + "\"/></PFAllInternalItemsRevisionInfo>";
		// MODIFY with CreateNewRevision TRUE at revision 2; latest must then report revision 2.
		String page = sync(doc("MODIFY", "TRUE", "QA_Mod", "QA_Mod", "2", revisions));
		assertTrue(page.contains("<Message>Component family modification successful.</Message></SyncMessage><ROLLBACK_FLAG>FALSE"));
		assertTrue(latest("QA_Mod").contains("RevisionNo=\"2\""));

		// The replace renames the item to QA_Mod-9 in both Item ID and CDM_ITEM_ID, so autoSync
		// sees a different item at revision 5.
		page = sync(doc("autoSync", "FALSE", "QA_Mod", "QA_Mod", "5", "").replace("QA_Mod-1", "QA_Mod-9"));
		assertEquals("FALSE", flag(page));
		// The pattern allows exactly one PFInternalItem, the QA_Mod-9 one, before the list ends.
		assertTrue("the family's earlier items are gone", latest("QA_Mod").matches("<PFAllInternalItemsRevisionInfo><PFInternalItem [^>]*ItemId=\"QA_Mod-9\"[^>]*></PFInternalItem></PFAll.*"));

		// Renaming the attribute leaves the internal item without a Defining Specification Ptr.
		String noSpec = doc("new", "FALSE", "QA_NoSpec", "QA_NoSpec", "1", "").replace("Defining Specification Ptr", "Description");
		sync(noSpec);
		assertEquals("FALSE", flag(sync(noSpec.replace("\"new\"", "\"autoSync\""))));
		// The seeded inductor item IND-10U-1008 must still be listed after that autoSync.
		assertTrue("items without specifications delete no specification", browser.get("CESAdminResultsPage", "EVENT", "init",
				"CLS_DBNAME", "PF_INDUCTOR", "STATE", "1").contains("IND-10U-1008"));

		// nci at revision 6 with the renamed item must give an empty message list, no rollback,
		// and revision 6 as the latest.
		page = sync(doc("nci", "FALSE", "QA_Mod", "QA_Mod", "6", "").replace("QA_Mod-1", "QA_Mod-9"));
		assertTrue("NCI writes no mapping or settings", page.contains("<SyncMessage></SyncMessage><ROLLBACK_FLAG>FALSE"));
		assertTrue(latest("QA_Mod").contains("RevisionNo=\"6\""));
	}

	@Test
	public void aDocumentNamingAnUnknownClassRollsBack() throws Exception {
		browser.signIn("buyer", "buyer123");
		// partClass NoSuchClass makes the part's TargetClass unknown, which must roll back the
		// whole introduction.
		String page = sync(doc("new", "FALSE", "QA_Bad", "NoSuchClass", "1", ""));
		assertTrue(page.contains("<Message>Error: class NoSuchClass not found. Rolling back.</Message>"
				+ "<Message>Component family introduction failed; rollback successful.</Message>"));
		assertEquals("TRUE", flag(page));
		assertTrue(hierarchy("QA_Bad").contains("partfamilyexists=\"false\""));
		assertFalse(page("EVENT", "getListExistingPFs").contains("<PartFamily name=\"QA_Bad\""));
		sync(doc("new", "FALSE", "QA_Keep", "QA_Keep", "1", ""));
		// A failed MODIFY of an existing family rolls back without removing the family.
		assertEquals("TRUE", flag(sync(doc("MODIFY", "FALSE", "QA_Keep", "NoSuchClass", "2", ""))));
		assertTrue("a listed class holding parts stays", hierarchy("QA_Keep").contains("partfamilyexists=\"true\""));
		// A bare family: a category with no attributes and no items.
		sync("<PF name=\"Parts\"><EditSettings EditOperation=\"new\" CreateNewRevision=\"FALSE\"/><SDMCategory name=\"QA_Bare\"><attributes/></SDMCategory></PF>");
		assertEquals("TRUE", flag(sync(doc("MODIFY", "FALSE", "QA_Bare", "NoSuchClass", "1", ""))));
		assertTrue("an empty class the failed modify did not make stays", hierarchy("QA_Bare").contains("partfamilyexists=\"true\""));
		// Only the PLM Project Domain Ptr holds the value Alpha, so the link names project Zeta,
		// which the seed lacks.
		page = sync(doc("new", "FALSE", "QA_Zeta", "QA_Zeta", "1", "").replace("value=\"Alpha\"", "value=\"Zeta\""));
		assertTrue("no such project", page.contains("<ROLLBACK_FLAG>TRUE") && hierarchy("QA_Zeta").contains("partfamilyexists=\"false\""));

		// All three value="OURCO" occurrences change: CreatorOrganization, Creator Ptr and
		// CDM_ORGANIZATION_CODE. The expected messages show a fallback to OURCO that still ends in
		// rollback.
		page = sync(doc("new", "FALSE", "QA_Nope", "QA_Nope", "1", "").replace("value=\"OURCO\"", "value=\"NOPE\""));
		assertTrue(page.contains("<Message>Creator organization not found; using the default creator organization OURCO</Message>"
				+ "<Message>Error: creator organization not found. Rolling back.</Message>"
				+ "<Message>Component family introduction failed; rollback successful.</Message></SyncMessage><ROLLBACK_FLAG>TRUE"));
	}

	@Test
	public void aMalformedOrNonAsciiDocument() throws Exception {
		browser.signIn("buyer", "buyer123");
		// Puts a line break and indentation before the CDM_ITEM_ID attribute; the sync must report
		// an EXCEPTION message and roll back.
		String page = sync(doc("new", "FALSE", "QA_Pretty", "QA_Pretty", "1", "").replace("<attribute name=\"CDM_ITEM_ID\"", "\n  <attribute name=\"CDM_ITEM_ID\""));
		assertTrue(page.contains("<Message>\n EXCEPTION: "));
		assertTrue(page.contains("<Message>Component family introduction failed; rollback successful.</Message></SyncMessage><ROLLBACK_FLAG>TRUE"));
		assertTrue(hierarchy("QA_Pretty").contains("partfamilyexists=\"false\""));
		assertFalse("its items are rolled back too", latest("QA_Pretty").contains("<PFInternalItem "));

		// Only the Part Family ID changes, to non-ASCII text, which must come back unchanged in
		// the family list.
		page = sync(doc("new", "FALSE", "QA_Ohm", "QA_Ohm", "1", "").replace("PF-QA_Ohm", "PF-Ω-é"));
		assertEquals("FALSE", flag(page));
		assertTrue(page("EVENT", "getListExistingPFs").contains("<PartFamily name=\"QA_Ohm\" partNo=\"PF-Ω-é\" syncStamp=\"0\">"));
	}

	@Test
	public void lookupsOfFamiliesApprovalStatusAndOrganizations() throws Exception {
		browser.signIn("buyer", "buyer123");
		sync(doc("new", "FALSE", "QA_Look", "QA_Look", "1", ""));
		assertTrue(hierarchy("Resistors").contains("partfamilyexists=\"true\" partfamilyhierarchy=\"Parts|Resistors\" partfamilyname=\"Resistors\""));
		assertTrue(hierarchy("NoSuchFamily").contains("partfamilyexists=\"false\" partfamilyhierarchy=\"\""));
		// The three valid values, in the seed's order.
		assertTrue(page("EVENT", "getapprovalstatusvvs").contains("<ApprovalStatusValidValues><ValidValue value=\"PreApproved\"></ValidValue>"
				+ "<ValidValue value=\"Approved\"></ValidValue><ValidValue value=\"Rejected\"></ValidValue></ApprovalStatusValidValues>"));
		String page = page("EVENT", "getItemCreatorConsumerOrgInfo", "partfamilyname", "QA_Look");
		// The family component answers with the organization codes OURCO and PLANT2 from the
		// synced items, together with the approval status.
		assertTrue(page.contains("<PartFamilyItemCreatorOrgName name=\"OURCO\"></PartFamilyItemCreatorOrgName>"
				+ "<PartFamilyItemConsumerOrgName name=\"PLANT2\"></PartFamilyItemConsumerOrgName><PartFamilyApprovalStatus name=\"PreApproved\">"));
		page = page("EVENT", "getListExistingPFs");
		// The organization info from the previous request is not written again.
		assertFalse("written once", page.contains("PartFamilyItemCreatorOrgName"));
		// A seeded family carries its stored syncStamp, while a synced one shows 0.
		assertTrue(page.contains("<PartFamily name=\"Resistors\" partNo=\"CLS_RESISTORS\" syncStamp=\"2026-01-10 10:00:00\">"));
		assertTrue(page.contains("<PartFamily name=\"QA_Look\" partNo=\"PF-QA_Look\" syncStamp=\"0\">"));
		// refresh does not repeat the existing families written by the previous request.
		assertFalse("written once", page("EVENT", "refresh").contains("ExistingPartFamilies"));
	}

	@Test
	public void latestRevisionOfEachInternalItem() throws Exception {
		browser.signIn("buyer", "buyer123");
		// Of revisions A and B of INT-1003, B is reported.
		assertTrue("seed: INT-1003 revisions A and B", latest("Resistors")
				.matches(".*<PFInternalItem InternalItemObjectID=\"II_3\" [^>]*ItemId=\"INT-1003\" [^>]*RevisionNo=\"B\">.*"));
		sync(doc("new", "FALSE", "QA_Rev", "QA_Rev", "1", ""));
		sync(doc("MODIFY", "FALSE", "QA_Rev", "QA_Rev", "3", ""));
		sync(doc("MODIFY", "FALSE", "QA_Rev", "QA_Rev", "2", ""));
		// Revisions 1, 3 and 2 are synced in that order, and the single item reports 3, the
		// highest, not the last synced.
		assertTrue(latest("QA_Rev").matches("<PFAllInternalItemsRevisionInfo><PFInternalItem [^>]*RevisionNo=\"3\"></PFInternalItem></PFAll.*"));
	}

	@Test
	public void deleteAFamily() throws Exception {
		browser.signIn("buyer", "buyer123");
		sync(doc("new", "FALSE", "QA_Del", "QA_Del", "1", ""));
		String page = page("EVENT", "deletePartFamily", "PART_FAMILY_NAME", "QA_Del");
		assertTrue(page.contains("<Message>Part family deleted.</Message></SyncMessage>"));
		assertTrue(hierarchy("QA_Del").contains("partfamilyexists=\"false\""));
		assertFalse(page("EVENT", "getListExistingPFs").contains("<PartFamily name=\"QA_Del\""));
		assertTrue(page("EVENT", "deletePartFamily", "PART_FAMILY_NAME", "NoSuchFamily")
				.contains("<Message>Part family deletion failed; rollback successful.</Message></SyncMessage>"));
		// The match is non-greedy, so the first internal item object id of Capacitors is captured.
		String item = latest("Capacitors").replaceAll("(?s).*?InternalItemObjectID=\"([^\"]*)\".*", "$1");
		// Sets that item's status to Rejected through SDMNCIPage; a sync with an unknown class
		// then fails and rolls back, and the Rejected status must survive that rollback.
		browser.get("SDMNCIPage", "STATE", "1", "EVENT", "modifyInternalItemStatus", "ITEMOBJID", item, "STATUS", "Rejected");
		sync(doc("new", "FALSE", "QA_Del2", "NoSuchClass", "1", ""));
		assertTrue("an edit after a failed delete is committed (S5)", page("EVENT", "getItemCreatorConsumerOrgInfo",
				"partfamilyname", "Capacitors").contains("<PartFamilyApprovalStatus name=\"Rejected\">"));

		// a family without items: the other families' items stay
		sync("<PF name=\"Parts\"><EditSettings EditOperation=\"new\" CreateNewRevision=\"FALSE\"/><SDMCategory name=\"QA_Empty\">"
				+ "<attributes><attribute name=\"Size\" type=\"SString30\"/></attributes></SDMCategory></PF>");
		assertTrue(hierarchy("QA_Empty").contains("partfamilyexists=\"true\""));
		assertTrue(page("EVENT", "deletePartFamily", "PART_FAMILY_NAME", "QA_Empty").contains("<Message>Part family deleted.</Message></SyncMessage>"));
		// Deleting a family with no items leaves Capacitors' seeded consumer organization OURCO in
		// place.
		assertTrue(page("EVENT", "getItemCreatorConsumerOrgInfo", "partfamilyname", "Capacitors").contains("<PartFamilyItemConsumerOrgName name=\"OURCO\">"));
	}

	@Test
	public void anyOtherEventShowsTheStateAgain() throws Exception {
		browser.signIn("buyer", "buyer123");
		// The failed sync's page is kept so that its messages can be compared with the re-rendered
		// state below.
		String page = sync(doc("new", "FALSE", "QA_Show", "NoSuchClass", "1", ""));
		page("EVENT", "getpropdbnames", "CLSDBNAMES", "CDM_INTERNAL_ITEM");
		String again = page("EVENT", "whatever");
		// An unknown event writes the component's saved results again: the last property list, and
		// the sync messages with the flag.
		assertTrue(again.contains("<XDFormProperties clsdbname=\"CDM_INTERNAL_ITEM\" form=\"DEFAULT\">"));
		assertTrue(again.contains(page.substring(page.indexOf("<SyncMessage>"), page.indexOf("</ROLLBACK_FLAG>"))));
		// A request with STATE 1 and no invokedComponent also shows the CDM_INTERNAL_ITEM
		// properties.
		assertTrue("other states are apart", browser.get("SDMFamilyPartsPage", "EVENT", "whatever", "STATE", "1").contains("CDM_INTERNAL_ITEM"));
	}

	String util(String... params) throws Exception {
		return component("SDMFamilyPartsUtilComponent", params);
	}

	@Test
	public void settingsAndAttributeMappingAsResultLists() throws Exception {
		browser.signIn("buyer", "buyer123");
		sync(doc("new", "FALSE", "QA_List", "QA_List", "1", ""));
		String page = util("EVENT", "getpfsettings", "partfamilyname", "QA_List");
		// One settings row, with batch size 25, one page, starting at item 1.
		assertTrue(page.contains("<Results STATE=\"1\" batchSize=\"25\" count=\"1\" currentPage=\"1\" pageCount=\"1\" startItem=\"1\">"));
		assertTrue(page.matches("(?s).*<Row obj_id=\"[^\"]*\" row_id=\"0\"><Col uid=\"PART_FAMILY_NAME\">QA_List</Col>"
				+ "<Col uid=\"SETTINGS_NAME\">InternalItemIdPrefix</Col><Col uid=\"SETTINGS_VALUE\">R-</Col></Row></Results>.*"));
		// Without partfamilyname, the settings of every family are listed, seeded Capacitors
		// included.
		page = util("EVENT", "getpfsettings");
		assertTrue("no name: every family's settings", page.contains("<Col uid=\"PART_FAMILY_NAME\">Capacitors</Col>") && page.contains(">QA_List<"));
		page = util("EVENT", "getplmattributemapping", "partfamilyname", "QA_List");
		// With MapName new, the expected row has the SDM name Resistance as its PLM attribute,
		// introduced by NFI.
		assertTrue(page.contains("<Col uid=\"SDM_PLM_CAT\">QA_List</Col><Col uid=\"SDM_ATTR\">Resistance</Col>"
				+ "<Col uid=\"PLM_ATTR\">Resistance</Col><Col uid=\"SDM_PLM_INTRODUCED_BY\">NFI</Col></Row></Results>"));
		// An unknown event on the util component answers with the identical saved list.
		assertEquals("any other event shows the saved list", page, util("EVENT", "next"));
		// The family component keeps its own state apart from the util component's list.
		assertTrue(page("EVENT", "whatever").contains("<PartFamilyHierarchy "));
	}

	@Test
	public void organizationNamesThroughTheUtilComponent() throws Exception {
		browser.signIn("buyer", "buyer123");
		sync(doc("new", "FALSE", "QA_Org", "QA_Org", "1", ""));
		// Through the util component the organization names come back in full, Our Company and
		// Plant Two, instead of the codes the family component gives.
		assertTrue(util("EVENT", "getItemCreatorConsumerOrgInfo", "partfamilyname", "QA_Org").contains("<page name=\"SDMFamilyPartsPage\">"
				+ "<PartFamilyItemCreatorOrgName>Our Company</PartFamilyItemCreatorOrgName><PartFamilyItemConsumerOrgName>Plant Two</PartFamilyItemConsumerOrgName></page>"));
		// An unknown family gives an empty result list with count 0 instead of organization names.
		assertTrue("a family without items: an empty list",
				util("EVENT", "getItemCreatorConsumerOrgInfo", "partfamilyname", "NoSuchFamily").contains("<Results STATE=\"1\" batchSize=\"25\" count=\"0\""));
	}
}
