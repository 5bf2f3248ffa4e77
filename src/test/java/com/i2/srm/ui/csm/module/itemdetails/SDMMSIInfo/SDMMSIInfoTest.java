/*
 * Checks the related-items tab of the item details page. Each scenario opens an item in its own
 * state with the header's load, then sends the tab's load. tabCode names the kind of related list,
 * and IS_ORG, when present, selects a variant such as companies instead of items. tab cuts each
 * response down to its RelatedItems element, and column and rows read the values or count the rows
 * of that part.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMMSIInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.csm.module.itemdetails.ItemDetailsClient;

import org.junit.Test;

/**
 * The related-items tab of ItemDetailsPage. Seed: MI_1 is sold as SI_1 (DISTRO) and qualified for II_1, II_3A (not the
 * current revision) and II_3 (rejected); II_1 (link ICO_1) has the qualified MI_1, MI_2 (VOLTA) and MI_5 (ACME again);
 * SI_1 has the alternates SI_3 and SI_2 (Functional) and two accessories.
 */
public class SDMMSIInfoTest {
	/**
	 * The uid prefix of the internal-item list's columns. For example, QM + "CDM_REVISION" forms
	 * the full uid of the revision column.
	 */
	private static final String QM = "CDM_QML3^CDM_MFR_ITEM_PTR.CDM_INT_ITEM_PTR.";

	private static String tab(ItemDetailsClient page, String... params) throws Exception {
		String xml = page.event("SDMMSIInfoComponent", "load", params);
		// indexOf gives -1 when RelatedItems is absent, and substring then throws
		// StringIndexOutOfBoundsException. Every call expects the element to be there.
		return xml.substring(xml.indexOf("<RelatedItems"));
	}

	private static int rows(String xml) {
		// split with limit -1 keeps trailing empty pieces, so there is always one piece more than
		// there are "<Row " marks. For example, two rows give three pieces and the result 2; no
		// rows give 0.
		return xml.split("<Row ", -1).length - 1;
	}

	@Test
	public void relatedItemsAndCompaniesOfTheOtherType() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "r1");
		page.open("MI_1", "MI");
		// MI_1 is sold as SI_1, whose item id is DST-10001.
		assertEquals("DST-10001", ItemDetailsClient.column(tab(page, "tabCode", "SI"), "CDM_SUPPLIER_ITEM^CDM_MFR_ITEM_PTR.CDM_ITEM_ID"));
		// IS_ORG Y lists the supplier company instead of the item.
		assertEquals("DISTRO", ItemDetailsClient.column(tab(page, "tabCode", "SI", "IS_ORG", "Y"),
				"CDM_SUPPLIER_ITEM^CDM_MFR_ITEM_PTR.CDM_CREATOR_PTR.CDM_ORGANIZATION_CODE"));
		page.open("SI_1", "SI");
		assertEquals("ACME-R10K", ItemDetailsClient.column(tab(page, "tabCode", "MI"), "CDM_MFR_ITEM_PTR.CDM_ITEM_ID"));
		page.open("II_1", "II");
		// ACME makes both MI_1 and MI_5, yet it is listed once.
		assertEquals("every manufacturer once", "ACME VOLTA", ItemDetailsClient.column(tab(page, "tabCode", "MI", "IS_ORG", "AM"),
				"CDM_QML3^CDM_INT_ITEM_PTR.CDM_QUALIFIED_ORG_PTR.CDM_ORGANIZATION_CODE"));
		assertTrue(tab(page, "tabCode", "SI", "IS_ORG", "ASI").contains(">PN-555</Col>"));
		// A fresh results list in this state, so that the header can open its row 0.
		page.get("SDMSearchPage", "EVENT", "load_new", "STATE", page.state);
		page.get("SDMResultsPage", "EVENT", "load", "STATE", page.state);
		page.event("SDMItemDetailsHeaderComponent", "load", "invokerComponent", "SDMResultsComponent", "ROWID", "0", "ITEM_TYPE", "MI");
		// Row 0, opened through the header as type MI, gives a tab with no rows.
		assertEquals("a part row opened as a manufacturer item has none", 0, rows(tab(page, "tabCode", "SI")));
	}

	@Test
	public void qualifiedManufacturersAndSuppliersOfTheInternalItemsLink() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "r2");
		page.open("II_1", "II");
		// The three qualified manufacturer items of II_1's link, in this order.
		assertEquals("ACME-R10K VOLTA-R10K ACME-R4K7", ItemDetailsClient.column(tab(page, "tabCode", "MI"), "CDM_MFR_ITEM_PTR.CDM_ITEM_ID"));
		// QM lists the two qualified companies.
		assertEquals("ACME VOLTA", ItemDetailsClient.column(tab(page, "tabCode", "MI", "IS_ORG", "QM"), "CDM_QUALIFIED_ORG_PTR.CDM_ORGANIZATION_CODE"));
		// The supplier items that go with the qualified parts.
		assertEquals("DST-10001 PN-555", ItemDetailsClient.column(tab(page, "tabCode", "SI"), "CDM_SUPP_ITEM_PTR.CDM_ITEM_ID"));
		page.open("II_3A", "II");
		// II_3A has no link, so the list is empty.
		assertEquals("no item to consumer link, no qualified list", 0, rows(tab(page, "tabCode", "MI")));
	}

	@Test
	public void alternatesOfTheTypeAsked() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "r3");
		page.open("SI_1", "SI");
		// Both alternates of SI_1 are listed.
		assertEquals("PN-555 DST-10002", ItemDetailsClient.column(tab(page, "tabCode", "ALTERNATES"), "CDM_ALT_ITEM_PTR.CDM_ITEM_ID"));
		// Functional narrows the list to the one alternate of that kind.
		assertEquals("DST-10002", ItemDetailsClient.column(tab(page, "tabCode", "ALTERNATES", "IS_ORG", "Functional"), "CDM_ALT_ITEM_PTR.CDM_ITEM_ID"));
	}

	@Test
	public void accessoriesOfTheSupplierItemOnly() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "r4");
		page.open("SI_1", "SI");
		// The two accessories of SI_1, in this order.
		assertEquals("REEL-ADAPT-7 ESD-BAG", ItemDetailsClient.column(tab(page, "tabCode", "ACCESSORY"), "CDM_ACC_ID"));
		page.open("MI_1", "MI");
		// For a manufacturer item, the accessory list fails with the error in the EXCEPTION
		// element.
		assertTrue("no accessories of a manufacturer item", page.event("SDMMSIInfoComponent", "load", "tabCode", "ACCESSORY")
				.contains("<EXCEPTION>eXcalibur: Desired Form on Item classes is missing</EXCEPTION>"));
	}

	@Test
	public void internalItemsByApprovalProjectAndRevision() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "r5");
		page.open("MI_1", "MI");
		// The buyer gets two rows, both at revision A. II_3 is rejected and is not among them.
		assertEquals("the buyer sees no rejected item", "A A", ItemDetailsClient.column(tab(page, "tabCode", "II", "IS_ORG", "APAR"), QM + "CDM_REVISION"));
		assertEquals("INT-1001", ItemDetailsClient.column(tab(page, "tabCode", "II", "IS_ORG", "APCR"), QM + "CDM_ITEM_ID"));
		// The value after the bar names the project Beta, whose domain D_MECH selects INT-1003.
		assertEquals("Beta's domains: D_MECH", "INT-1003", ItemDetailsClient.column(tab(page, "tabCode", "II", "IS_ORG", "CPAR|Beta"), QM + "CDM_ITEM_ID"));
		assertEquals(0, rows(tab(page, "tabCode", "II", "IS_ORG", "CPCR|Beta")));
		// The admin reuses the state name r5 but has a session of its own.
		ItemDetailsClient admin = new ItemDetailsClient("admin", "r5");
		admin.open("MI_1", "MI");
		// The admin gets a third row, at revision B, that the buyer did not get.
		assertEquals("A A B", ItemDetailsClient.column(tab(admin, "tabCode", "II", "IS_ORG", "APAR"), QM + "CDM_REVISION"));
	}
}
