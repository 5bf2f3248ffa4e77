/*
 * Drives the parts-search results page through one PageClient session and checks paging, row ids,
 * sorting, jumps, project scopes, form properties and the compare, find-similar and export
 * redirects. Each test first calls searched to sign in and start a new search, then sends events
 * with results. Every request gets STATE=1 appended by with. ids and paging reduce the returned
 * page text to short strings for the assertions. The session lives in browser, so the order of
 * requests within a test matters: a page size, sort or selection set by one request holds for the
 * next ones.
 */
package com.i2.srm.ui.csm.module.searchresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The results page SDMResultsPage, after a search made on the search page SDMSearchPage. Seed: the parts search
 * (CFG_II_SPEC) finds 8 parts for the buyer (approved or pre-approved): in catalog order SPEC_R1 R2 C1 R3 R4 R5 C3 C4
 * (SPEC_C5 is rejected); resistances 10, 4.7, 1, 0.1, 10.5; R4's PLM item is an old revision; Beta's domains are
 * D_MECH (R2) and D_PUBLIC (R3, R4, C4).
 */
public class SDMResultsTest {
	/**
	 * JUnit makes a new instance for each test method, so each test starts with its own session.
	 */
	private final PageClient browser = new PageClient();

	/** Signs in, starts a new parts search on the search page, then fires its search events (name/value pairs, or none). */
	private void searched(String user, String... searchEvent) throws Exception {
		// The password is the user name followed by "123", e.g. buyer signs in with buyer123.
		browser.signIn(user, user + "123");
		// load_new starts the new search. Any search events go in a second request, after it.
		browser.get("SDMSearchPage", "EVENT", "load_new", "STATE", "1");
		if (searchEvent.length > 0)
			browser.get("SDMSearchPage", with(searchEvent));
	}

	/**
	 * Returns a new array of the params followed by the pair STATE, 1, e.g. ("EVENT", "load")
	 * becomes ("EVENT", "load", "STATE", "1"). With no params it is just that pair.
	 */
	static String[] with(String... params) {
		String[] all = new String[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = "STATE";
		all[params.length + 1] = "1";
		return all;
	}

	/**
	 * Sends the params, plus STATE=1, to the results page and returns its text.
	 */
	private String results(String... params) throws Exception {
		return browser.get("SDMResultsPage", with(params));
	}

	/** The rows' object ids. */
	static String ids(String page) {
		StringBuilder b = new StringBuilder();
		// [^>]* keeps the match inside one opening Row tag, so ids come out in page order. An
		// obj_id elsewhere in the page is not taken.
		Matcher m = Pattern.compile("<Row [^>]*obj_id=\"([^\"]*)\"").matcher(page);
		// The ids are joined by single spaces with no leading space. A page without rows gives the
		// empty string.
		while (m.find())
			b.append(b.length() == 0 ? "" : " ").append(m.group(1));
		return b.toString();
	}

	/**
	 * Takes the first element with count, currentPage, pageCount and startItem in exactly this
	 * order. If there is none, the test fails with the page as its message.
	 */
	private static String paging(String page) {
		Matcher m = Pattern.compile("count=\"(\\d+)\" currentPage=\"(\\d+)\" pageCount=\"(\\d+)\" startItem=\"(\\d+)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1) + " hits, page " + m.group(2) + " of " + m.group(3) + " from " + m.group(4);
	}

	@Test
	public void theSearchLandsWithThePageSizeKeptForTheUser() throws Exception {
		searched("buyer");
		// A batch size of 3 over 8 hits gives 3 pages (3+3+2).
		String page = results("EVENT", "load", "BATCH_SIZE", "3");
		assertEquals("8 hits, page 1 of 3 from 1", paging(page));
		assertEquals("SPEC_R1 SPEC_R2 SPEC_C1", ids(page));
		assertTrue(page, page.contains("<Results ItemType=\"II\" STATE=\"1\" batchSize=\"3\""));
		assertTrue(page, page.contains("<Row configActualName=\"CSM_INT_CONTENT_II\" configDispName=\"Parts\" hasAttachments=\"0\" internalItemObjID=\"II_1\" "
				+ "markedfordelete=\"false\" markedforedit=\"false\" obj_id=\"SPEC_R1\" row_id=\"0\"><Col uid=\"CDM_ID\">RES-10K-0603</Col>"));
		assertEquals("the user's page size stays", "8 hits, page 1 of 3 from 1", paging(results("EVENT", "load")));
		assertEquals("no event: the list as it is (X2)", "SPEC_R1 SPEC_R2 SPEC_C1", ids(browser.get("SDMResultsPage", "STATE", "1")));
		// A second client has a separate session, so planner's search and page size are its own.
		PageClient other = new PageClient();
		other.signIn("planner", "planner123");
		other.get("SDMSearchPage", "EVENT", "load_new", "STATE", "1");
		assertEquals("another user (other approval rights): the default size", "4 hits, page 1 of 1 from 1", paging(other.get("SDMResultsPage", "EVENT", "load", "STATE", "1")));
		other.get("SDMSearchPage", "EVENT", "SDM_ADVANCE_CLICK", "ADV_CLICK", "YES", "CURRENT_CLASS_NAME", "Resistors", "STATE", "1");
		assertEquals("a category keeps the approval filter", "SPEC_R2", ids(other.get("SDMResultsPage", "EVENT", "load", "STATE", "1")));
	}

	@Test
	public void aPartsRowOpensItsInternalItemInItemDetails() throws Exception {
		searched("buyer");
		// internalItemObjID comes before obj_id in the row tag, so this picks the internal item of
		// the SPEC_R1 row.
		Matcher row = Pattern.compile("internalItemObjID=\"([^\"]*)\"[^>]*obj_id=\"SPEC_R1\"").matcher(results("EVENT", "load"));
		assertTrue(row.find());
		String header = browser.get("ItemDetailsPage", "invokedComponent", "SDMItemDetailsHeaderComponent", "EVENT", "load", "OBJID", row.group(1),
				"ITEM_TYPE", "II", "STATE", "1");
		assertTrue(header, header.contains("<HeaderItemInfo ItemType=\"II\" ii_Id=\"II_1\"") && header.contains("value=\"INT-1001\""));
	}

	@Test
	public void joinedFormsGiveARowPerItemAndCompany() throws Exception {
		// The CFG_II form joins items with companies. II_1 gets two rows (row_id 0 and 1) for two
		// consumers.
		searched("buyer", "EVENT", "SEARCH_TYPE_CHANGE", "SEARCH_FORM_OBJID", "CFG_II", "ADV_CLICK", "YES");
		String page = results("EVENT", "load", "BATCH_SIZE", "4");
		assertEquals("II_1 II_1 II_2 II_3A", ids(page));
		assertTrue(page, page.contains("consumerObjID=\"ORG_OURCO\" hasAttachments=\"1\" markedfordelete=\"false\" markedforedit=\"false\" obj_id=\"II_1\" row_id=\"0\""));
		assertTrue(page, page.contains("consumerObjID=\"ORG_PLANT2\" hasAttachments=\"1\" markedfordelete=\"false\" markedforedit=\"false\" obj_id=\"II_1\" row_id=\"1\""));
		assertTrue("no company, no id", page.contains("markedforedit=\"false\" obj_id=\"II_3A\""));
	}

	@Test
	public void projectAndRevisionScopes() throws Exception {
		searched("buyer");
		// Project Beta with the current revision gives R2 (D_MECH) and R3 and C4 (D_PUBLIC). R4
		// drops out because its PLM item is an old revision. All projects at the current revision
		// gives every part but R4.
		assertEquals("SPEC_R2 SPEC_R3 SPEC_C4",
				ids(results("EVENT", "load", "PROJ_REV_OPTION", "CURR_PROJ_CURR_REV", "CURRENT_USR_PROJECT", "Beta")));
		assertEquals("SPEC_R1 SPEC_R2 SPEC_C1 SPEC_R3 SPEC_R5 SPEC_C3 SPEC_C4", ids(results("EVENT", "load", "PROJ_REV_OPTION", "ALL_PROJ_CURR_REV")));
		assertEquals("a new search drops the scope", "8 hits, page 1 of 1 from 1", paging(results("EVENT", "load")));
	}

	@Test
	public void aNumberWithAPercentageSearchesTheRange() throws Exception {
		searched("buyer", "EVENT", "SDM_ADVANCE_CLICK", "ADV_CLICK", "YES", "CURRENT_CLASS_NAME", "Resistors");
		// The range takes in resistances 10 and 10.5 but not 4.7, 1 or 0.1, so R1 and R5.
		assertEquals("10 ± 10% (of 10.9)", "SPEC_R1 SPEC_R5", ids(results("EVENT", "load", "s_RESISTANCE", "10", "per_RESISTANCE", "10.9")));
		assertEquals("without a percentage, the value", "SPEC_R1", ids(results("EVENT", "load", "s_RESISTANCE", "10")));
	}

	@Test
	public void sortJumpAndAllItems() throws Exception {
		searched("buyer");
		results("EVENT", "load", "BATCH_SIZE", "3");
		// After this descending sort on CDM_ID, the page is the second of three and starts at item
		// 4.
		String page = results("EVENT", "dscsort", "SELECTED_COLUMN_ALIAS", "CDM_ID", "DESTINATION_ITEM_NUMBER", "3");
		assertEquals("8 hits, page 2 of 3 from 4", paging(page));
		assertEquals("SPEC_R1 SPEC_R4 SPEC_C4", ids(page));
		assertTrue(page.contains("sort=\"DESCENDING\" type=\"STRING\" uid=\"CDM_ID\""));
		// A negative destination gives the first page. The ascending order set here stays for the
		// jumps below.
		assertEquals("SPEC_C1 SPEC_C3 SPEC_C4", ids(results("EVENT", "ascsort", "SELECTED_COLUMN_ALIAS", "CDM_ID", "DESTINATION_ITEM_NUMBER", "-5")));
		// Item 7 is the first item of page 3. The page holds the last two rows of the sort in
		// effect, the descending one from above.
		page = results("EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "7");
		assertEquals("8 hits, page 3 of 3 from 7", paging(page));
		assertEquals("SPEC_R3 SPEC_R2", ids(page));
		assertEquals("the last item of page 1", "8 hits, page 1 of 3 from 1", paging(results("EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "3")));
		assertEquals("past the end", "8 hits, page 3 of 3 from 7", paging(results("EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "100")));
		// Batch size 5 with item 0 gives the first page of the ascending order: 8 hits make 2
		// pages (5+3).
		page = results("EVENT", "doJumpToNextItem", "BATCH_SIZE", "5", "DESTINATION_ITEM_NUMBER", "0");
		assertEquals("new size, first page", "SPEC_C1 SPEC_C3 SPEC_C4 SPEC_R4 SPEC_R1", ids(page));
		assertEquals("pages of the new size", "8 hits, page 1 of 2 from 1", paging(page));
		assertEquals("the new size is the user's", "8 hits, page 1 of 2 from 1", paging(results("EVENT", "load")));
		// getAllItems returns all 8 rows, ignoring the batch size of 5.
		page = results("EVENT", "getAllItems");
		assertEquals(8, ids(page).split(" ").length);
		// A non-numeric destination comes back as an EXCEPTION element in the page, not as a
		// failed request.
		assertTrue(page.contains("EXCEPTION") == false && results("EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "x").contains("EXCEPTION"));
	}

	@Test
	public void categoryTabAndFormProperties() throws Exception {
		searched("buyer");
		String list = ids(results("EVENT", "load"));
		assertEquals("same rows", list, ids(results("EVENT", "getCategoryPath", "TAB", "1")));
		assertTrue("Capacitors is the current class",
				browser.get("SDMSearchPage", with("EVENT", "SDM_GET_PREV_SEARCH")).contains("subCategorySelected=\"yes\" subClassName=\"Capacitors\""));
		String page = results("EVENT", "getformproperties", "ENVIRONMENT", "SEARCH");
		assertTrue(page, page.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page name=\"SDMResultsPage\"><XDForm label=\"CSM_INT_CONTENT_II\""));
		// The SEARCH environment returns the form definition without rows. It has CDM_SPEC_DESC
		// but not SDM_PLM_ITEM_ID.
		assertTrue(page.contains("uid=\"CDM_SPEC_DESC\"") && !page.contains("uid=\"SDM_PLM_ITEM_ID\"") && !page.contains("<Row"));
		searched("buyer", "EVENT", "SDM_ADVANCE_CLICK", "ADV_CLICK", "no");
		results("EVENT", "load");
		// The ITEM environment with SEL_CONFIG gives the named form, labelled Part Summary, which
		// does carry SDM_PLM_ITEM_ID.
		page = results("EVENT", "getformproperties", "ENVIRONMENT", "ITEM", "SEL_CONFIG", "CSM_INT_SPEC_SUMMARY");
		assertTrue(page, page.contains("<XDForm label=\"Part Summary\"") && page.contains("uid=\"SDM_PLM_ITEM_ID\""));
	}

	@Test
	public void compareKeepsTheSelectionOverPages() throws Exception {
		searched("buyer");
		results("EVENT", "load", "BATCH_SIZE", "3");
		// A row_selection value is o_, then the row_id on its page, then the object id.
		// loadwebcompare answers with a redirect to the price results.
		results("EVENT", "loadwebcompare", "row_selection", "o_2_SPEC_C1");
		assertEquals(302, browser.status);
		assertTrue(browser.location, browser.location.endsWith("/PriceResultsPage?EVENT=load&STATE=1&page=PriceResultsPage"));
		results("EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "4");
		// A selection is made on page 2. The one made on page 1 must survive the move between
		// pages.
		results("EVENT", "loadwebcompare", "row_selection", "o_0_SPEC_R3");
		String page = results("EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "1");
		assertTrue("page 1 keeps its pick", page.contains("obj_id=\"SPEC_C1\" row_id=\"2\" selected=\"true\""));
		// A new pick on page 1 replaces C1 there. The noop event only shows the list again, so the
		// selection state can be read.
		results("EVENT", "loadwebcompare", "row_selection", "o_0_SPEC_R1");
		page = results("EVENT", "noop");
		assertTrue("unticked", !page.contains("SPEC_C1\" row_id=\"2\" selected") && page.contains("obj_id=\"SPEC_R1\" row_id=\"0\" selected=\"true\""));
	}

	@Test
	public void findSimilarAndExportRedirectWithTheSelection() throws Exception {
		searched("buyer");
		results("EVENT", "load", "BATCH_SIZE", "3");
		results("EVENT", "loadFindSimilar", "row_selection", "o_1_SPEC_R2");
		assertEquals(302, browser.status);
		// The redirect carries the PLM item id and revision of the selected R2 row.
		assertTrue(browser.location, browser.location.endsWith("/FindSimilarSearchPage?EVENT=WINTOP_FIND_SIMILAR&STATE=1&SDM_PLM_ITEM_ID=PLM-1003&SDM_PLM_REV=B"));
		// With IS_MULTIPLE_SELECTION false, this selection replaces all others, including R2 from
		// the find-similar request.
		results("EVENT", "export", "row_selection", "o_0_SPEC_R1", "IS_MULTIPLE_SELECTION", "false");
		assertTrue(browser.location, browser.location.endsWith("/CESExportPage?EVENT=load&STATE=1"));
		String page = results("EVENT", "noop");
		assertTrue("single selection drops the others", page.contains("obj_id=\"SPEC_R1\" row_id=\"0\" selected=\"true\"")
				&& !page.contains("SPEC_R2\" row_id=\"1\" selected"));
		// STATE 99 names no results model in the session, so the page carries the expired-session
		// exception.
		page = browser.get("SDMResultsPage", "EVENT", "export", "STATE", "99");
		assertTrue(page, page.contains("<EXCEPTION>eXcalibur: ResultsModel not available. Session has probably expired</EXCEPTION>"));
	}
}
