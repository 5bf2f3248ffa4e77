/*
 * Checks the header component of the item details page through ItemDetailsClient, which signs in
 * and sends each event under its own STATE. Each scenario first opens an item with the header's
 * load event. Later noop and tabClicked events in the same state read the header that load saved.
 * A client with a state nothing was loaded in builds the header from the request parameters
 * instead.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.csm.module.itemdetails.ItemDetailsClient;

import org.junit.Test;

/** The header of ItemDetailsPage. Seed: MI_1 ACME-R10K, SI_1 DST-10001 (points to MI_1), II_1 INT-1001 (a PLM link). */
public class SDMItemDetailsHeaderTest {

	@Test
	public void loadShowsTheOpenedItemWithItsMappedTypes() throws Exception {
		// All header events of this scenario share state h1.
		ItemDetailsClient page = new ItemDetailsClient("buyer", "h1");
		String mi = page.open("MI_1", "MI");
		assertTrue(mi.contains("<SelectedTab invokedComponent=\"SDMItemDetailsHeaderComponent\" tabCode=\"GEN\">"));
		// For a manufacturer item, all three type flags are false.
		assertTrue(mi.contains("<ItemType MIMap=\"false\"></ItemType><ItemType SIMap=\"false\"></ItemType><ItemType IIMap=\"false\">"));
		assertTrue(mi.contains("<HeaderItemInfo ItemType=\"MI\" mi_Id=\"MI_1\" org_Id=\"ORG_ACME\"><Property alias=\"CDM_ITEM_ID\" dbname=\"CDM_ITEM_ID\" label=\"Item ID\" value=\"ACME-R10K\">"));
		assertTrue("the creator's name by its path", mi.contains("label=\"Name\" value=\"Acme Components\""));
		String si = page.open("SI_1", "SI");
		// SI_1 points to MI_1, so the manufacturer flag turns true.
		assertTrue("the supplier item carries its manufacturer item", si.contains("<ItemType MIMap=\"true\">"));
		assertTrue("and its supplier", si.contains("<HeaderItemInfo ItemType=\"SI\" org_Id=\"ORG_DISTRO\" si_Id=\"SI_1\">"));
		assertTrue(si.contains("label=\"Minimum Order Quantity\" value=\"5000\""));
		// The PLM object id only has to be word characters. (?s) lets .* cross line breaks in the
		// response.
		assertTrue(page.open("II_1", "II").matches("(?s).*<HeaderItemInfo ItemType=\"II\" ii_Id=\"II_1\" org_Id=\"ORG_OURCO\" plm_obj_Id=\"\\w+\">.*"));
		// The noop is sent in state h1 after II_1 was opened, so the OBJID of MI_1 is not loaded.
		String noop = page.event("SDMItemDetailsHeaderComponent", "noop", "OBJID", "MI_1", "ITEM_TYPE", "MI");
		assertTrue("noop keeps the saved header, and a missing tabCode is left out", noop.contains("<SelectedTab invokedComponent=\"SDMItemDetailsHeaderComponent\">")
				&& noop.contains("ii_Id=\"II_1\""));
		// State h1b has no saved header, so the noop takes MI_1 from its parameters.
		assertTrue("noop builds one in a new state", new ItemDetailsClient("buyer", "h1b")
				.event("SDMItemDetailsHeaderComponent", "noop", "OBJID", "MI_1", "ITEM_TYPE", "MI").contains("mi_Id=\"MI_1\""));
		ItemDetailsClient row = new ItemDetailsClient("buyer", "h1c");
		// A new search followed by loading the results gives this state a results list whose rows
		// the header can open.
		row.get("SDMSearchPage", "EVENT", "load_new", "STATE", row.state);
		row.get("SDMResultsPage", "EVENT", "load", "STATE", row.state);
		// The row is opened by ROWID without an ITEM_TYPE. The header then shows type MI with no
		// item ids.
		String noType = row.event("SDMItemDetailsHeaderComponent", "load", "invokerComponent", "SDMResultsComponent", "ROWID", "0");
		assertTrue(noType, noType.contains("<ItemType MIMap=\"false\">") && noType.contains("<HeaderItemInfo ItemType=\"MI\">"));
		// tabClicked with another item replaces the row's header with II_1.
		assertTrue("a tab click resyncs it", row.event("SDMItemDetailsHeaderComponent", "tabClicked", "OBJID", "II_1", "ITEM_TYPE", "II")
				.contains("ii_Id=\"II_1\""));
	}

	@Test
	public void tabClickedResyncsOnlyOnAnotherItem() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "h2");
		page.open("MI_1", "MI");
		// The OBJID value inSync keeps MI_1 in the header even though SI is named as the type.
		assertTrue(page.event("SDMItemDetailsHeaderComponent", "tabClicked", "OBJID", "inSync", "ITEM_TYPE", "SI").contains("mi_Id=\"MI_1\""));
		// The same item as the one loaded also keeps the header.
		assertTrue(page.event("SDMItemDetailsHeaderComponent", "tabClicked", "OBJID", "MI_1", "ITEM_TYPE", "MI").contains("mi_Id=\"MI_1\""));
		// Another item switches the header to SI_1.
		assertTrue(page.event("SDMItemDetailsHeaderComponent", "tabClicked", "OBJID", "SI_1", "ITEM_TYPE", "SI").contains("si_Id=\"SI_1\""));
		// A state with no saved header loads the item named.
		assertTrue("a new state is out of sync", new ItemDetailsClient("buyer", "h2b")
				.event("SDMItemDetailsHeaderComponent", "tabClicked", "OBJID", "II_1", "ITEM_TYPE", "II").contains("ii_Id=\"II_1\""));
	}

	@Test
	public void anotherComponentsEventKeepsTheHeaderAndAnUnknownTypeFails() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "h3");
		page.open("MI_1", "MI");
		// An event of the related-items component leaves the header on MI_1, although its
		// parameters name SI_1.
		assertTrue(page.event("SDMMSIInfoComponent", "load", "tabCode", "SI", "OBJID", "SI_1", "ITEM_TYPE", "SI").contains("mi_Id=\"MI_1\""));
		// XI is not one of MI, SI or II. The load fails with status 500 and an EXCEPTION element.
		String wrong = page.open("MI_1", "XI");
		assertEquals(500, page.status);
		assertTrue(wrong.contains("<EXCEPTION>"));
	}
}
