/*
 * Drives the item selector pages and the administration results list over HTTP and checks the
 * paging header and row ids of each response. openSelector signs in and sends the init event. The
 * search, sort and jump events that follow in each test act on the list that init set up in STATE
 * 1, so the calls within a test must keep their order. page adds that state to every request, and
 * list reduces a response to one comparable line.
 */
package com.i2.srm.ui.csm.module.itemSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The item selectors CESItemSelectorPage (single) and CESMultipleItemSelectorPage over the inductors (PF_INDUCTOR:
 * SPEC_L1..L4 of 10, 10.8, 9.5 and 22 uH; L1 and L3 are of size 1008), and the administration list CESAdminResultsPage
 * over the PLM projects (Alpha, Beta, Gamma, Delta).
 */
public class CESItemSelectorTest {
	/**
	 * JUnit 4 makes a new test instance, and so a new client, for each test method. The same
	 * client then carries all requests of one test after its sign-in.
	 */
	private final PageClient browser = new PageClient();

	private String page(String page, String... params) throws Exception {
		// The caller's pairs are copied first and STATE=1 is appended as the last pair, so every
		// request of these tests works in state 1. For example, page("P", "EVENT", "init") sends
		// EVENT, init, STATE, 1.
		String[] all = new String[params.length + 2];
		System.arraycopy(params, 0, all, 0, params.length);
		all[params.length] = "STATE";
		all[params.length + 1] = "1";
		return browser.get(page, all);
	}

	/** The paging figures and the rows' object ids. */
	private static String list(String page) {
		// The four attributes must appear in exactly this order and spacing. If they do not,
		// assertTrue fails and prints the whole response as its message.
		Matcher m = Pattern.compile("count=\"(\\d+)\" currentPage=\"(\\d+)\" pageCount=\"(\\d+)\" startItem=\"(\\d+)\"").matcher(page);
		assertTrue(page, m.find());
		// For example, count 4, currentPage 1, pageCount 2 and startItem 1 give "4 hits, page 1 of
		// 2 from 1:".
		StringBuilder b = new StringBuilder(m.group(1) + " hits, page " + m.group(2) + " of " + m.group(3) + " from " + m.group(4) + ":");
		// Each Row tag with an obj_id attribute adds its id after a space, in page order. A page
		// with no rows leaves the text ending in the colon.
		Matcher r = Pattern.compile("<Row [^>]*obj_id=\"([^\"]*)\"").matcher(page);
		while (r.find())
			b.append(' ').append(r.group(1));
		return b.toString();
	}

	/**
	 * Signs in as the buyer and opens the selector on the inductor class with the given page size.
	 * Every test calls this first.
	 */
	private String openSelector(String selectorPage, String batchSize) throws Exception {
		browser.signIn("buyer", "buyer123");
		return page(selectorPage, "EVENT", "init", "CLS_DBNAME", "PF_INDUCTOR", "FORM_NAME", "CSM_INT_CONTENT_II", "BATCH_SIZE", batchSize);
	}

	@Test
	public void singleSelectorOpensAndSearchesWithAPageSize() throws Exception {
		// Four inductors at three per page give two pages. Page 1 holds L1 to L3.
		assertEquals("4 hits, page 1 of 2 from 1: SPEC_L1 SPEC_L2 SPEC_L3", list(openSelector("CESItemSelectorPage", "3")));
		// The size filter 1008 keeps only L1 and L3. With a batch size of 0, the list stays on a
		// single page.
		assertEquals("size 0 is ignored", "2 hits, page 1 of 1 from 1: SPEC_L1 SPEC_L3",
				list(page("CESItemSelectorPage", "EVENT", "search", "s_SIZE_CODE", "1008", "BATCH_SIZE", "0")));
		// An empty size code drops the filter again. A batch size of 1 spreads the four hits over
		// four pages.
		assertEquals("4 hits, page 1 of 4 from 1: SPEC_L1", list(page("CESItemSelectorPage", "EVENT", "search", "s_SIZE_CODE", "", "BATCH_SIZE", "1")));
		// A non-numeric batch size comes back as an EXCEPTION element holding the
		// NumberFormatException text, with its quotes escaped as &quot;.
		assertTrue(page("CESItemSelectorPage", "EVENT", "search", "BATCH_SIZE", "x").contains("<EXCEPTION>eXcalibur: For input string: &quot;x&quot;</EXCEPTION>"));
	}

	@Test
	public void multipleSelectorSortsAndJumpsWithANewPageSize() throws Exception {
		openSelector("CESMultipleItemSelectorPage", "3");
		// In descending inductance (22, 10.8, 10, 9.5 uH), page 1 of three rows is L4 L2 L1. A
		// negative destination still lands on page 1.
		assertEquals("4 hits, page 1 of 2 from 1: SPEC_L4 SPEC_L2 SPEC_L1",
				list(page("CESMultipleItemSelectorPage", "EVENT", "dscsort", "SELECTED_COLUMN_ALIAS", "INDUCTANCE", "DESTINATION_ITEM_NUMBER", "-2")));
		// With the new size of 2, item 3 of the sorted L4 L2 L1 L3 opens page 2, which holds L1
		// and L3.
		assertEquals("the item set takes the new size (S9)", "4 hits, page 2 of 2 from 3: SPEC_L1 SPEC_L3",
				list(page("CESMultipleItemSelectorPage", "EVENT", "doJumpToNextItem", "BATCH_SIZE", "2", "DESTINATION_ITEM_NUMBER", "3")));
		// nosort returns to the seed order. The size of 2 is kept, so page 1 is L1 L2.
		assertEquals("4 hits, page 1 of 2 from 1: SPEC_L1 SPEC_L2",
				list(page("CESMultipleItemSelectorPage", "EVENT", "nosort", "SELECTED_COLUMN_ALIAS", "INDUCTANCE", "DESTINATION_ITEM_NUMBER", "1")));
	}

	@Test
	public void singleSelectorSortsAndJumps() throws Exception {
		openSelector("CESItemSelectorPage", "2");
		// Ascending inductance is L3 (9.5), L1 (10), L2 (10.8), L4 (22), and two rows fit on a
		// page.
		assertEquals("4 hits, page 1 of 2 from 1: SPEC_L3 SPEC_L1",
				list(page("CESItemSelectorPage", "EVENT", "ascsort", "SELECTED_COLUMN_ALIAS", "INDUCTANCE", "DESTINATION_ITEM_NUMBER", "0")));
		// Item 3 is the first item of page 2.
		assertEquals("4 hits, page 2 of 2 from 3: SPEC_L2 SPEC_L4", list(page("CESItemSelectorPage", "EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "3")));
		// A destination of -1 goes back to page 1.
		assertEquals("4 hits, page 1 of 2 from 1: SPEC_L3 SPEC_L1", list(page("CESItemSelectorPage", "EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "-1")));
	}

	@Test
	public void adminListPagesForwardBackAndPastTheEnd() throws Exception {
		// Opening the selector sets a page size of 3 in the session, which the admin list then
		// uses.
		openSelector("CESItemSelectorPage", "3");
		assertEquals("the session's page size", "4 hits, page 1 of 2 from 1: PRJ_ALPHA PRJ_BETA PRJ_GAMMA",
				list(page("CESAdminResultsPage", "EVENT", "init", "CLS_DBNAME", "SDM_PLM_PROJECT")));
		// Asking for item 9 of 4 starts the rows at item 4, while the reported current page stays
		// 1.
		assertEquals("past the end: the count is the last page's end", "4 hits, page 1 of 2 from 4: PRJ_DELTA",
				list(page("CESAdminResultsPage", "EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "9")));
		// Jumping to item 4 reports page 2.
		assertEquals("4 hits, page 2 of 2 from 4: PRJ_DELTA", list(page("CESAdminResultsPage", "EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "4")));
		// A destination of 0 returns to the start of the list.
		assertEquals("back to the first page (X1)", "4 hits, page 1 of 2 from 1: PRJ_ALPHA PRJ_BETA PRJ_GAMMA",
				list(page("CESAdminResultsPage", "EVENT", "doJumpToNextItem", "DESTINATION_ITEM_NUMBER", "0")));
	}
}
