/*
 * Walks the find-similar flow: a checked result row leads by redirect to a pre-filled search form,
 * and the form's values drive the find-similar results page. All requests go through one page
 * client, whose session, signed in once per test, carries the search between calls. similarTo10uH
 * opens the search for PLM-4001 and then loads results for 10 uH within 10%, leaving that search
 * in the session for later calls. Redirects are not followed; tests read the status and location.
 */
package com.i2.srm.ui.csm.module.searchresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import org.junit.Test;

/**
 * Find similar: from a checked row of SDMResultsPage to the pre-filled search FindSimilarSearchPage, then the
 * find-similar results FindSimilarResultsPage. Seed: inductors SPEC_L1..L4 of 10, 10.8, 9.5 and 22 uH; L3's PLM item is
 * an old revision, L2's domain is D_ELEC (project Alpha), the others' D_PUBLIC.
 */
public class FindSimilarResultsTest {
	private final PageClient browser = new PageClient();

	/**
	 * Parameters are passed through SDMResultsTest.with before the request.
	 */
	private String page(String page, String... params) throws Exception {
		return browser.get(page, SDMResultsTest.with(params));
	}

	/** Signs in and runs a find-similar search for the inductors around 10 uH ± 10% with more parameters. */
	private String similarTo10uH(String... params) throws Exception {
		browser.signIn("buyer", "buyer123");
		// The find-similar event must run before the results load, which depends on it.
		page("FindSimilarSearchPage", "EVENT", "WINTOP_FIND_SIMILAR", "SDM_PLM_ITEM_ID", "PLM-4001", "SDM_PLM_REV", "A");
		String[] all = new String[params.length + 8];
		// Eight fixed entries come first and the caller's follow. Ten within 10 percent gives 9.0
		// to 11.0, which keeps 10, 10.8 and 9.5 uH and drops 22.
		System.arraycopy(new String[] { "EVENT", "load", "CURRENT_CLASS_NAME", "Inductors", "s_INDUCTANCE", "10", "per_INDUCTANCE", "10" }, 0, all, 0, 8);
		System.arraycopy(params, 0, all, 8, params.length);
		return page("FindSimilarResultsPage", all);
	}

	@Test
	public void findSimilarFromTheResultsPrefillsFromTheCheckedItem() throws Exception {
		browser.signIn("buyer", "buyer123");
		page("SDMSearchPage", "EVENT", "load_new");
		page("SDMResultsPage", "EVENT", "load");
		// Only the checked row o_1_SPEC_R2 is sent; the answer is a redirect, followed by hand on
		// the next lines.
		page("SDMResultsPage", "EVENT", "loadFindSimilar", "row_selection", "o_1_SPEC_R2");
		assertEquals(302, browser.status);
		String page = browser.get(browser.location.substring(browser.location.indexOf("FindSimilarSearchPage")));
		// Both bounds are 10% from 4.7, 4.7 × 0.9 and 4.7 × 1.1, with float rounding shown on the
		// low end.
		assertTrue(page, page.contains("propValue=\"&gt;= 4.2299995 &amp; &lt;= 5.17\" searchField=\"s_RESISTANCE\"")
				&& page.contains("subClassName=\"Resistors\""));
		page("SDMResultsPage", "EVENT", "loadFindSimilar", "row_selection", "o_3_SPEC_R3");
		// Row o_3_SPEC_R3 leads to a new, empty search.
		assertTrue("no PLM item: a new search", browser.location.endsWith("/FindSimilarSearchPage?EVENT=load_new&STATE=1"));
	}

	@Test
	public void percentRangeWithTheProjectAndRevisionScope() throws Exception {
		assertEquals("SPEC_L1 SPEC_L2 SPEC_L3", SDMResultsTest.ids(similarTo10uH()));
		// These loads run without signing in again and rely on the session opened by
		// similarTo10uH.
		assertEquals("current revisions", "SPEC_L1 SPEC_L2", SDMResultsTest.ids(page("FindSimilarResultsPage", "EVENT", "load", "s_INDUCTANCE", "10",
				"per_INDUCTANCE", "10", "PROJ_REV_OPTION", "ALL_PROJ_CURR_REV")));
		assertEquals("Beta's domains", "SPEC_L1", SDMResultsTest.ids(page("FindSimilarResultsPage", "EVENT", "load", "s_INDUCTANCE", "10",
				"per_INDUCTANCE", "10", "PROJ_REV_OPTION", "CURR_PROJ_CURR_REV", "CURRENT_USR_PROJECT", "Beta")));
		// A range expression given directly as the value, together with a percentage, yields an
		// exception instead of results.
		assertTrue(page("FindSimilarResultsPage", "EVENT", "load", "s_INDUCTANCE", ">= 9.0 & <= 11.0", "per_INDUCTANCE", "10").contains("EXCEPTION"));
	}

	@Test
	public void resultsWithAPageSizeAndTheSearchValues() throws Exception {
		String page = similarTo10uH("BATCH_SIZE", "2");
		assertEquals("SPEC_L1 SPEC_L2", SDMResultsTest.ids(page));
		// Three matches at two per page give two pages, the first holding L1 and L2.
		assertTrue(page, page.contains("batchSize=\"2\" count=\"3\" currentPage=\"1\" pageCount=\"2\""));
		String summary = "<SearchValues><SearchValue label=\"Inductance\">&gt;= 9.0 &amp; &lt;= 11.0</SearchValue></SearchValues>";
		assertTrue(page, page.contains(summary));
		// The configuration value is not used; the form comes back with its label and the search
		// summary but no result rows.
		page = page("FindSimilarResultsPage", "EVENT", "getformproperties", "SEL_CONFIG", "ignored");
		assertTrue(page, page.contains("<XDForm label=\"Inductors\"") && page.contains(summary) && !page.contains("<Row"));
		// For -10 the bounds come out as -11.0 and -9.0, the low end first.
		assertTrue("a negative value", page("FindSimilarResultsPage", "EVENT", "load", "s_INDUCTANCE", "-10", "per_INDUCTANCE", "10")
				.contains("<SearchValue label=\"Inductance\">&gt;= -11.0 &amp; &lt;= -9.0</SearchValue>"));
	}

	@Test
	public void compareAndExportFromTheFindSimilarResults() throws Exception {
		similarTo10uH();
		// Compare redirects to the price results page with the selected row.
		page("FindSimilarResultsPage", "EVENT", "loadwebcompare", "row_selection", "o_1_SPEC_L2");
		assertEquals(302, browser.status);
		assertTrue(browser.location, browser.location.endsWith("/PriceResultsPage?EVENT=load&STATE=1&page=PriceResultsPage"));
		page("FindSimilarResultsPage", "EVENT", "export", "row_selection", "o_0_SPEC_L1");
		assertTrue("the export redirect stays (W4)", browser.status == 302 && browser.location.endsWith("/CESExportPage?EVENT=load&STATE=1"));
		// With no event, the page shows the list as left by the export call, with row 0 selected.
		assertTrue("no event: the list as it is", page("FindSimilarResultsPage").contains("obj_id=\"SPEC_L1\" row_id=\"0\" selected=\"true\""));
	}
}
