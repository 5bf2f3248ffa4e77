/*
 * Exercises the search page through its events, which share one signed-in session, so each call
 * starts from the form state the previous one left. search adds STATE 1 to every request and
 * signedIn signs in first with the password derived from the user name. option cuts the opening
 * Option tag of a configuration out of a page so tests can check its attributes. Redirecting
 * events are checked by status and location, and the target is requested by hand.
 */
package com.i2.srm.ui.csm.module.searchresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The search page SDMSearchPage. Seed: the INT_ITEM_WITH_SPEC configuration CFG_II_SPEC searches the parts
 * (CDM_SUPPLEMENTAL_INFO) with views CSM_INT_CONTENT_II and CSM_INT_SPEC_SUMMARY; part RES-10K-0603 (PLM-1001 rev A)
 * is a resistor of 10 ohm; the company configurations are CFG_MC and CFG_SC.
 */
public class SDMExSearchTest {
	private final PageClient browser = new PageClient();

	/**
	 * STATE 1 always follows the caller's parameters.
	 */
	private String search(String... params) throws Exception {
		String[] all = new String[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = "STATE";
		all[params.length + 1] = "1";
		return browser.get("SDMSearchPage", all);
	}

	/**
	 * The password is the user name plus 123, so buyer signs in with buyer123.
	 */
	private String signedIn(String user, String... params) throws Exception {
		browser.signIn(user, user + "123");
		return search(params);
	}

	/**
	 * Finds the configuration's id attribute, backs up to the nearest earlier <Option and stops
	 * before the next '>', giving the tag's text without its end; the id must occur in the page.
	 */
	private static String option(String page, String configObjId) {
		int at = page.indexOf("configObjID=\"" + configObjId + "\"");
		return page.substring(page.lastIndexOf("<Option", at), page.indexOf('>', at));
	}

	@Test
	public void loadNewStartsTheInternalItemWithSpecSearch() throws Exception {
		String page = signedIn("buyer", "EVENT", "load_new", "page", "SDMSearchPage");
		assertTrue(page.contains("<AdvancedSearch ") && page.contains("searchType=\"ITEM\""));
		// The selected configuration is looked up only inside the SearchFor element.
		String selected = page.substring(page.indexOf("<SearchFor"), page.indexOf("</SearchFor>"));
		assertTrue(option(selected, "CFG_II_SPEC").contains("ContentTypeActual=\"INT_ITEM_WITH_SPEC\""));
		assertTrue(option(selected, "CFG_II_SPEC").contains("selected=\"yes\""));
		assertTrue(selected.contains("<ProjRevOptions><ProjRevOption Name=\"CURR_PROJ_CURR_REV\">"));
		assertTrue(page.contains("<Option selected=\"true\" viewTypeKey=\"CSM_INT_CONTENT_II\""));
		assertTrue(page.contains("searchField=\"s_SDM_PLM_ITEM_ID\""));
		assertTrue(page.contains("<CategoryInfo StartingClassName=\"Supplemental Info\" allCategorySelected=\"yes\""));
		// A fresh client that never signed in gets a page without the advanced search.
		assertFalse("not signed in, the page is empty", new PageClient().get("SDMSearchPage", "EVENT", "load_new").contains("AdvancedSearch"));
	}

	@Test
	public void findSimilarPrefillsTheFormFromThePlmItem() throws Exception {
		String page = signedIn("buyer", "EVENT", "WINTOP_FIND_SIMILAR", "SDM_PLM_ITEM_ID", "PLM-1001", "SDM_PLM_REV", "A");
		// The 10-ohm resistor gives 9.0 to 11.0, that is 10 within 10 percent.
		assertTrue(page.contains("propValue=\"&gt;= 9.0 &amp; &lt;= 11.0\" searchField=\"s_RESISTANCE\""));
		assertTrue(page.contains("propValue=\"*Resistor 10 kohm 1% 0603*\""));
		assertFalse("pointers are left out", page.contains("dbname=\"CDM_CREATOR_PTR\""));
		assertTrue(page.contains("subCategorySelected=\"yes\" subClassName=\"Resistors\""));
		// An unknown PLM item, sent without a revision, leaves the ID empty and no subcategory
		// selected.
		page = search("EVENT", "WINTOP_FIND_SIMILAR", "SDM_PLM_ITEM_ID", "PLM-9999");
		assertTrue(page.contains("label=\"ID\" propValue=\"\" searchField=\"s_CDM_ID\""));
		assertTrue(page.contains("subCategorySelected=\"no\""));
		// Load must come before save on the bulk update page; together they set II_3's resistance
		// to -1500.
		browser.get("IIBulkUpdatePage", "EVENT", "load", "ITEM_OBJID", "II_3", "STATE", "4");
		browser.get("IIBulkUpdatePage", "EVENT", "save", "e_RESISTANCE", "-1500", "STATE", "4");
		page = search("EVENT", "WINTOP_FIND_SIMILAR", "SDM_PLM_ITEM_ID", "PLM-1003", "SDM_PLM_REV", "B");
		// The low end is -1500 × 1.1 = -1650 and the high end -1500 × 0.9 = -1350.
		assertTrue("shown as -1,500; the range from its low end", page.contains("propValue=\"&gt;= -1650.0 &amp; &lt;= -1350.0\" searchField=\"s_RESISTANCE\""));
	}

	@Test
	public void viewSourcingPropsRedirectsToTheResultsWithThePlmId() throws Exception {
		signedIn("buyer", "EVENT", "VIEW_SOURCING_PROPS", "SDM_PLM_ITEM_ID", "PLM-1001");
		assertEquals(302, browser.status);
		// The event answers with a redirect to the results page that carries the PLM id as a
		// search value.
		assertTrue(browser.location, browser.location.endsWith("/SDMResultsPage?EVENT=load&s_SDM_PLM_ITEM_ID=PLM-1001&STATE=1"));
		search("EVENT", "VIEW_SOURCING_PROPS", "SDM_PLM_ITEM_ID", "A&B");
		// A & in the id is encoded as %26 and does not split the parameter.
		assertTrue("the id is passed whole", browser.location.contains("s_SDM_PLM_ITEM_ID=A%26B&STATE="));
	}

	@Test
	public void advanceClickSwitchesTheModeAndTheCategory() throws Exception {
		signedIn("buyer", "EVENT", "load_new");
		// ADV_CLICK no switches to the keyword search and its configuration CFG_II_SPEC_KW.
		String page = search("EVENT", "SDM_ADVANCE_CLICK", "ADV_CLICK", "no");
		assertTrue(page.contains("<SmartSearch ") && page.contains("ssInputName=\"SMART_SEARCH_VALUE\""));
		assertTrue(option(page, "CFG_II_SPEC_KW").contains("selected=\"yes\""));
		page = search("EVENT", "SDM_ADVANCE_CLICK", "ADV_CLICK", "YES", "CURRENT_CLASS_NAME", "Resistors");
		assertTrue(page.contains("<AdvancedSearch ") && page.contains("queryXDClass=\"PF_RESISTOR\""));
		assertTrue(page.contains("searchField=\"s_RESISTANCE\""));
		assertTrue(page.contains("subCategorySelected=\"yes\" subClassName=\"Resistors\""));
		// This relies on the previous call having chosen Resistors; an unknown class still
		// succeeds and keeps that category.
		page = search("EVENT", "SDM_ADVANCE_CLICK", "ADV_CLICK", "YES", "CURRENT_CLASS_NAME", "NoSuchClass");
		assertEquals(200, browser.status);
		assertTrue("an unknown class keeps the category", page.contains("subClassName=\"Resistors\""));
	}

	@Test
	public void quickSearchTakesTheChosenConfiguration() throws Exception {
		signedIn("buyer", "EVENT", "load_new");
		// SEARCH_FORM_OBJID picks the configuration and SEL_CONFIG the view; the standard cost
		// field comes from that configuration.
		String page = search("EVENT", "SDM_QUICK_SEARCH", "ADV_CLICK", "YES", "SearchType", "ITEM",
				"SEARCH_FORM_OBJID", "CFG_II", "SEL_CONFIG", "CSM_INT_CONTENT_II");
		assertTrue(option(page, "CFG_II").contains("selected=\"yes\""));
		assertTrue(page.contains("<Option selected=\"true\" viewTypeKey=\"CSM_INT_CONTENT_II\" viewTypeName=\"Internal Item\">"));
		assertTrue(page.contains("searchField=\"s_CDM_STD_COST\""));
		page = search("EVENT", "SDM_QUICK_SEARCH", "ADV_CLICK", "YES", "SEARCH_FORM_OBJID", "CFG_II_SPEC");
		assertEquals("without SearchType the search type stays", 200, browser.status);
		assertTrue(page.contains("searchType=\"ITEM\"") && option(page, "CFG_II_SPEC").contains("selected=\"yes\""));
	}

	@Test
	public void searchableFieldChangeMovesTheViewAndKeepsTheValues() throws Exception {
		signedIn("buyer", "EVENT", "load_new");
		// The view changes to the spec summary while the ID value 10 is kept, and the PLM item
		// field drops out.
		String page = search("EVENT", "SDM_SEARCHABLE_FIELD_CHANGE", "ADV_CLICK", "YES", "SEL_CONFIG",
				"CSM_INT_SPEC_SUMMARY", "s_CDM_ID", "10");
		assertTrue(page.contains("<Option selected=\"true\" viewTypeKey=\"CSM_INT_SPEC_SUMMARY\""));
		assertTrue(page.contains("label=\"ID\" owningclsdbname=\"CDM_SUPPLEMENTAL_INFO\" propValue=\"10\""));
		assertFalse(page.contains("s_SDM_PLM_ITEM_ID"));
		assertTrue("staying advanced keeps the advanced configuration", option(page, "CFG_II_SPEC").contains("selected=\"yes\""));
	}

	@Test
	public void otherColumnsAreShownInTwoGroups() throws Exception {
		signedIn("buyer", "EVENT", "load_new");
		String page = search("EVENT", "SDM_OTHER_COL_DISP_CLICK", "ADV_CLICK", "YES", "OTHER_COLS", "YES");
		assertTrue(page.contains("isDisplayOtherProps=\"YES\""));
		StringBuilder groups = new StringBuilder();
		// Collects each other-column group number in page order; five properties are expected,
		// three in group 1 and two in group 2.
		for (Matcher m = Pattern.compile("<OtherDBProperty columngrp=\"(\\d)\"").matcher(page); m.find();)
			groups.append(m.group(1));
		assertEquals("CDM_CREATOR_PTR, its two keys, CDM_SPEC_DESC, the internal item's id", "11122", groups.toString());
		// A different event name with OTHER_COLS NO hides the other columns again.
		page = search("EVENT", "COMP_OTHER_COL_DISP_CLICK", "ADV_CLICK", "YES", "OTHER_COLS", "NO");
		assertFalse(page.contains("OtherDBProperty"));
	}

	@Test
	public void changeSearchTypeGoesToTheFirstCompanyConfiguration() throws Exception {
		signedIn("buyer", "EVENT", "load_new");
		// A company search redirects to the first company configuration, CFG_MC, and the redirect
		// is followed by hand.
		search("EVENT", "SDM_CHANGE_SEARCH_TYPE", "SearchType", "COMPANY", "ADV_CLICK", "YES");
		assertEquals(302, browser.status);
		assertTrue(browser.location.endsWith("/SDMSearchPage?EVENT=SEARCH_TYPE_CHANGE&SEARCH_FORM_OBJID=CFG_MC"));
		String page = browser.get("SDMSearchPage", "EVENT", "SEARCH_TYPE_CHANGE", "SEARCH_FORM_OBJID", "CFG_MC");
		assertTrue(page.contains("searchType=\"COMPANY\"") && option(page, "CFG_MC").contains("selected=\"yes\""));
		assertTrue(page.contains("LocaleValForYes=\"Yes\" ValForNone=\"None\" columngrp=\"2\" dbname=\"CDM_IS_SUPPLIER\""));
		assertTrue(page.contains("searchField=\"b_CDM_IS_SUPPLIER\""));
		assertFalse("the manufacturer flag of a manufacturer search is left out", page.contains("CDM_IS_MANUFACTURER"));
	}

	@Test
	public void previousSearchIsRestoredUntilAnotherCommand() throws Exception {
		signedIn("buyer", "EVENT", "load_new");
		// Stores a search with ID 5 for the restore event.
		search("EVENT", "SDM_SEARCHABLE_FIELD_CHANGE", "ADV_CLICK", "YES", "s_CDM_ID", "5");
		String value = "label=\"ID\" owningclsdbname=\"CDM_SUPPLEMENTAL_INFO\" propValue=\"";
		assertTrue(search("EVENT", "SDM_GET_PREV_SEARCH").contains(value + "5\""));
		// Restoring twice returns the same values, so restoring does not consume the saved search.
		assertTrue(search("EVENT", "SDM_GET_PREV_SEARCH").contains(value + "5\""));
		search("EVENT", "SDM_ADVANCE_CLICK", "ADV_CLICK", "YES");
		// After another command the restored ID is empty.
		assertTrue(search("EVENT", "SDM_GET_PREV_SEARCH").contains(value + "\""));
	}

	@Test
	public void approvalFilterFollowsTheUserOverTheGroupSettings() throws Exception {
		String filter = "label=\"Object ID-&gt;Approval Status\" owningclsdbname=\"SDM_ITEM_TO_PLM_ITEM\" propValue=\"";
		assertTrue(signedIn("buyer", "EVENT", "load_new").contains(filter + "PreApproved|Approved\""));
		// A second client gives the planner a session separate from the buyer's.
		PageClient planner = new PageClient();
		planner.signIn("planner", "planner123");
		assertTrue("user Approved=false and Rejected=YES, a setting without value",
				planner.get("SDMSearchPage", "EVENT", "load_new").contains(filter + "PreApproved|Rejected\""));
	}
}
