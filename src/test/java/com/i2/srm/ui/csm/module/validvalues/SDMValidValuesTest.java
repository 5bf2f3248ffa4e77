/*
 * Drives the valid-values picker page in one PageClient session. It checks paging of the values,
 * unit conversion and which values stay checked. sizeCodes signs in and opens the inductor size
 * codes, 10 values per page. picker then sends further events to the same session, and the checks
 * depend on that order.
 */
package com.i2.srm.ui.csm.module.validvalues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import org.junit.Test;

/**
 * The valid-values picker SDMValidValuesPage. Seed: the inductors' size codes (12 values, two pages of 10) and rated
 * currents (5 values, in A or mA).
 */
public class SDMValidValuesTest {
	private final PageClient browser = new PageClient();

	private String sizeCodes() throws Exception {
		browser.signIn("buyer", "buyer123");
		return browser.get("SDMValidValuesPage", "CLS_NAME", "Inductors", "FORM_NAME", "CSM_INT_CONTENT_II", "SELECTED_PROP", "SIZE_CODE", "DEST_FORM_ID", "f1");
	}

	private String picker(String... params) throws Exception {
		return browser.get("SDMValidValuesPage", params);
	}

	@Test
	public void pickerListsThePropertysValuesInTheChosenUnit() throws Exception {
		String page = sizeCodes();
		assertTrue(page, page.contains("count=\"12\" currentPage=\"1\" destFormId=\"f1\" fieldName=\"s_SIZE_CODE\" handler=\"dummy_Excal_HANDLER\" "
				+ "label=\"Size Code\" pageCount=\"2\" property=\"SIZE_CODE\" vvType=\"6\"><VV>0201</VV>"));
		// Splitting on <VV> and subtracting one counts the value tags: 10 of the 12 values are on
		// page 1.
		assertEquals(10, page.split("<VV>").length - 1);
		// Values held in A are shown in mA, each times 1000, e.g. 0.5 A appears as 500.
		page = picker("CLS_NAME", "Inductors", "FORM_NAME", "Inductors", "SELECTED_PROP", "RATED_CURRENT", "u_RATED_CURRENT", "mA");
		assertTrue("by the form's label, in mA (held in A)", page.contains("property=\"RATED_CURRENT\" uom=\"mA\"") && page.contains("<VV>500</VV><VV>1000</VV><VV>1500</VV>"));
		page = picker("CLS_NAME", "Resistors", "FORM_NAME", "CSM_INT_CONTENT_II", "SELECTED_PROP", "PACKAGE", "FROM_EDIT", "1");
		assertTrue("no search form in the session: still this property's list (S6)", page.contains("property=\"PACKAGE\""));
	}

	@Test
	public void jumpingKeepsTheCheckedValuesOnce() throws Exception {
		sizeCodes();
		// Destination 10 gives page 2, which holds the last two of the 12 values. Only 3225 is
		// shown checked there, since 0402 is on page 1.
		String page = picker("EVENT", "jumpToNextItem", "DESTINATION_ITEM_NUMBER", "10", "SELECTED_VVS", "3225", "SELECTED_VVS", "0402", "STATE", "1");
		assertTrue(page, page.contains("currentPage=\"2\"") && page.contains("<VV selected=\"true\">3225</VV><VV>4532</VV></ValidValues></page>"));
		assertEquals("written once (W6)", 1, page.split("<ValidValues ").length - 1);
		// A negative destination gives page 1, where 0402 is still checked.
		page = picker("EVENT", "jumpToNextItem", "DESTINATION_ITEM_NUMBER", "-3", "SELECTED_VVS", "0402", "STATE", "1");
		assertTrue(page.contains("currentPage=\"1\"") && page.contains("<VV selected=\"true\">0402</VV>"));
		assertTrue(picker("EVENT", "jumpToNextItem", "DESTINATION_ITEM_NUMBER", "x", "STATE", "1").contains("<EXCEPTION>eXcalibur: For input string"));
	}

	@Test
	public void anotherEventReplacesTheCheckedValues() throws Exception {
		sizeCodes();
		picker("EVENT", "jumpToNextItem", "SELECTED_VVS", "0201", "SELECTED_VVS", "0603", "STATE", "1");
		// The select event replaces the checked set with 0603 alone, so 0201 is no longer checked.
		String page = picker("EVENT", "select", "SELECTED_VVS", "0603", "STATE", "1");
		assertTrue(page, page.contains("<VV>0201</VV><VV>0402</VV><VV selected=\"true\">0603</VV>"));
		page = picker("EVENT", "select", "invokedComponent", "Other", "STATE", "1");
		assertTrue("an event for another component keeps them", page.contains("<VV selected=\"true\">0603</VV>"));
	}
}
