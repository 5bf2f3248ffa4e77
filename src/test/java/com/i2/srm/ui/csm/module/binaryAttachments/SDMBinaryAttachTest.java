/*
 * Fires document events of one component on the item details page and compares the PLM document
 * IDs each answer lists. The events load the documents of an item or company, attach new ones and
 * detach one. Every call goes through an ItemDetailsClient signed in as a given user.
 */
package com.i2.srm.ui.csm.module.binaryAttachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.csm.module.itemdetails.ItemDetailsClient;

import org.junit.Test;

/**
 * The PLM documents of an item or company on ItemDetailsPage. Seed: II_1 has DOC-501, MI_1 DOC-502, ORG_ACME DOC-900;
 * II_4 has DOC-9001 and DOC-9002 (domain Electronics), and is changed here.
 */
public class SDMBinaryAttachTest {
	/**
	 * Component name passed with every event below.
	 */
	private static final String DOCS = "SDMBinaryAttachComponent";

	/**
	 * Reads the PLM_DOCUMENT_ID column of an answered page. The assertions treat the result as IDs
	 * separated by spaces.
	 */
	private static String ids(String page) {
		return ItemDetailsClient.column(page, "PLM_DOCUMENT_ID");
	}

	@Test
	public void documentsOfAnItemACompanyOrTheHeadersItem() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "d1");
		assertEquals("DOC-501", ids(page.event(DOCS, "loadItemAttachments", "Type", "Item", "objId", "II_1")));
		assertEquals("DOC-900", ids(page.event(DOCS, "loadItemAttachments", "Type", "Company", "objId", "ORG_ACME")));
		// Once MI_1 is opened, an event without objId takes the opened item.
		page.open("MI_1", "MI");
		assertEquals("DOC-502", ids(page.event(DOCS, "loadItemAttachments", "Type", "Item")));
		assertTrue("the type is required", page.event(DOCS, "loadItemAttachments", "objId", "II_1").contains("<EXCEPTION>"));
	}

	@Test
	public void attachAddsOneLinkPerDocumentAndListsTheObjectsLinks() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("planner", "d2");
		// Each repeated s_PLM_DOCUMENT_ID value adds one link. The answer lists every link of
		// II_4, with DOC-9101 and DOC-9102 last.
		String after = ids(page.event(DOCS, "attachItemAttachments", "Type", "Item", "objId", "II_4", "PLM_DOMAIN", "Electronics",
				"PLM_DOMAIN_TYPE", "PLM1", "s_PLM_DOCUMENT_ID", "DOC-9101", "s_PLM_DOCUMENT_ID", "DOC-9102"));
		assertTrue(after, after.startsWith("DOC-9001 ") && after.endsWith(" DOC-9101 DOC-9102") && !after.contains("DOC-501"));
		// The name after the s_ prefix shows up in the error, here NO_SUCH.
		assertTrue(page.event(DOCS, "attachItemAttachments", "Type", "Item", "objId", "II_4", "s_NO_SUCH", "1")
				.contains("DBName NO_SUCH specified"));
		assertTrue("no document: the failure is answered", page.event(DOCS, "attachItemAttachments", "Type", "Item", "objId", "II_4").contains("<EXCEPTION>"));
	}

	@Test
	public void detachRemovesTheDocumentAndListsTheOthers() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("planner", "d3");
		String after = ids(page.event(DOCS, "detachItemAttachments", "Type", "Item", "objId", "II_4", "PLM_DOCUMENT_ID", "DOC-9002",
				"PLM_DOMAIN", "Electronics"));
		assertTrue(after, after.startsWith("DOC-9001") && !after.contains("DOC-9002"));
		// The first eight characters are the first ID, since "DOC-9001" is eight characters long.
		assertEquals("DOC-9001", ids(page.event(DOCS, "loadItemAttachments", "Type", "Item", "objId", "II_4")).substring(0, 8));
	}
}
