/*
 * Runs the export wizard end to end. A search, a results list and the checked rows feed the export
 * event, which redirects to the wizard. The wizard steps (file setup, common options, columns) are
 * driven by next, previous and gotoFileSetup, and finish returns the file Base64-encoded in the
 * page. Every wizard request uses STATE 1, the results list's state, and options posted with next
 * are shown again on later visits and used by finish.
 */
package com.i2.srm.ui.csm.module.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The export wizard CESExportPage, opened by the results page's export event. Seed: the parts search finds 8 parts
 * for the buyer, in order SPEC_R1 R2 C1 R3 R4 R5 C3 C4 (ids below), all created by Our Company.
 */
public class CESExportTest {
	/**
	 * Listed in search order, so IDS[i] is the ID of the hit at index i.
	 */
	private static final String[] IDS = { "RES-10K-0603", "RES-4K7-0805", "CAP-100N-0603", "RES-1K-0402", "RES-100R-0603",
			"RES-10K5-1206", "CAP-1U-0805", "CAP-22P-0402" };
	private final PageClient browser = new PageClient();

	/** Signs in, lists the parts search's hits (batchSize a page), checks the rows (row_selection values), exports. */
	private String opened(String batchSize, String... rows) throws Exception {
		// Sign-in, search and results load must come first so that state 1 holds a list the export
		// event can read.
		browser.signIn("buyer", "buyer123");
		browser.get("SDMSearchPage", "EVENT", "load_new", "STATE", "1");
		browser.get("SDMResultsPage", "EVENT", "load", "BATCH_SIZE", batchSize, "STATE", "1");
		String[] export = { "EVENT", "export", "STATE", "1" };
		// Each row adds one row_selection pair. The value names the row index and object ID, as in
		// "o_2_SPEC_C1".
		for (String row : rows)
			export = with(export, "row_selection", row);
		browser.get("SDMResultsPage", export);
		// The export event answers with a redirect to the wizard's load in the same state.
		assertTrue(browser.location, browser.location.endsWith("/CESExportPage?EVENT=load&STATE=1"));
		return wizard("EVENT", "load");
	}

	private static String[] with(String[] params, String... more) {
		// Appends more to a copy of params: with({"EVENT", "next"}, "format", "ascii") gives four
		// values.
		String[] all = Arrays.copyOf(params, params.length + more.length);
		System.arraycopy(more, 0, all, params.length, more.length);
		return all;
	}

	private String wizard(String... params) throws Exception {
		// STATE goes last, so every wizard request runs in state 1.
		return browser.get("CESExportPage", with(params, "STATE", "1"));
	}

	/** Fires finish and answers the exported file, decoded. */
	private String finish(String... params) throws Exception {
		return file(wizard(with(new String[] { "EVENT", "finish" }, params)));
	}

	private static String file(String page) {
		// The file sits between the CESExportData tags. Base64 text never holds '<', so [^<]*
		// takes all of it, and the bytes are read as UTF-8.
		Matcher m = Pattern.compile("<CESExportData>([^<]*)</CESExportData>").matcher(page);
		assertTrue(page, m.find());
		return new String(java.util.Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8);
	}

	@Test
	public void loadOpensTheFileSetupStepForTheResultsSelection() throws Exception {
		// TotalItems counts all 8 hits although a page shows 3, while SelectedItems counts the 2
		// checked rows.
		String page = opened("3", "o_0_SPEC_R1", "o_2_SPEC_C1");
		assertTrue(page, page.contains("<ExportFileSetupOption><FormatSelected>csv</FormatSelected><HeaderSelected>csv</HeaderSelected>"
				+ "<FileName></FileName><RangeSelected>selection</RangeSelected><From></From><To></To><TotalItems>8</TotalItems>"
				+ "<SelectedItems>2</SelectedItems></ExportFileSetupOption><wizardSteps><step status=\"current\" stepid=\"filesetup\">"));
		assertTrue(page.contains("<SessionInfo STATE=\"1\" returnHandler=\"SDMResultsPage\">"));
		// State 7 holds no results list, so the load fails.
		assertTrue("a state without a list", browser.get("CESExportPage", "EVENT", "load", "STATE", "7").contains("<EXCEPTION>eXcalibur: "));
	}

	@Test
	public void commonOptionsAreKeptShownAndUsed() throws Exception {
		opened("25", "o_0_SPEC_R1");
		// The format posted with next from file setup shows up on the common step.
		String page = wizard("EVENT", "next", "format", "ascii");
		assertTrue(page, page.contains("<ExportOptionsSetup_RecordDelimiter><CheckedRadio>crlf</CheckedRadio>")
				&& page.contains("<FormatSelected>ascii</FormatSelected></ExportFileSetupOption></ExportCommonOption>"));
		String[] options = { "recorddelimiter", "lf", "objectid", "objectid", "leading", "leading", "trailing", "trailing",
				"fielddelimiter", "before", "delimiter", ";", "progressbar", "1" };
		// These options are posted with next and then read back on the common step after previous.
		wizard(with(new String[] { "EVENT", "next" }, options));
		page = wizard("EVENT", "previous");
		assertTrue(page, page.contains("<ExportOptionsSetup_RecordDelimiter><CheckedRadio>lf</CheckedRadio></ExportOptionsSetup_RecordDelimiter>"
				+ "<ExportOptionCESExportOption_OutputOptions><CheckedCheckbox>objectid</CheckedCheckbox></ExportOptionCESExportOption_OutputOptions>"
				+ "<ExportOptionsSetup_RemoveBlanks><CheckedCheckbox>leading</CheckedCheckbox><CheckedCheckbox>trailing</CheckedCheckbox>"
				+ "</ExportOptionsSetup_RemoveBlanks><ExportOptionsSetup_FieldDelimiter><CheckedRadio>before</CheckedRadio><Delimiter>;</Delimiter>"));
		assertTrue(page.contains("<step status=\"current\" stepid=\"common\">") && page.contains("<Progressbar>true</Progressbar>"));
		wizard(with(new String[] { "EVENT", "next" }, options));
		// With these options the ObjectId column comes first, each field is preceded by ";" and
		// records end in lf: ";SPEC_R1;" + IDS[0] + "\n".
		assertEquals("ObjectId,ID\n;SPEC_R1;" + IDS[0] + "\n", finish("property", "ID"));
	}

	@Test
	public void theColumnStepChoosesTheExportedProperties() throws Exception {
		opened("25", "o_0_SPEC_R1");
		wizard("EVENT", "next");
		String page = wizard("EVENT", "next");
		assertTrue(page, page.contains("<ExportColumnOption><ExportColumnSetup_Property><Name>ID</Name><PrimaryKey>true</PrimaryKey>"
				+ "<CheckedCheckbox>true</CheckedCheckbox>") && page.contains("<step status=\"current\" stepid=\"column\">"));
		wizard("EVENT", "previous", "property", "Description");
		page = wizard("EVENT", "next");
		assertTrue(page, page.contains("<Name>ID</Name><PrimaryKey>true</PrimaryKey><CheckedCheckbox>false</CheckedCheckbox>")
				&& page.contains("<Name>Description</Name><PrimaryKey>false</PrimaryKey><CheckedCheckbox>true</CheckedCheckbox>"));
		// Without ascii the csv format wraps values as ="..." and ends lines in CRLF.
		assertEquals("Description\r\n=\"Resistor 10 kohm 1% 0603\"\r\n", finish("property", "Description"));
	}

	@Test
	public void stepsMoveBackAndForthAndEventsForOtherComponentsChangeNothing() throws Exception {
		opened("25", "o_0_SPEC_R1");
		wizard("EVENT", "next", "format", "ascii");
		wizard("EVENT", "next");
		// gotoFileSetup ignores the csv posted with it, so ascii is still selected.
		String page = wizard("EVENT", "gotoFileSetup", "format", "csv");
		assertTrue("nothing posted is kept", page.contains("<FormatSelected>ascii</FormatSelected>") && page.contains("status=\"current\" stepid=\"filesetup\""));
		assertTrue(wizard("EVENT", "next").contains("status=\"current\" stepid=\"common\""));
		assertTrue(wizard("EVENT", "previous").contains("status=\"current\" stepid=\"filesetup\""));
		wizard("EVENT", "next");
		// A finish naming another component exports nothing and leaves the common step current.
		page = wizard("EVENT", "finish", "invokedComponent", "SDMResultsComponent");
		assertTrue(page, !page.contains("CESExportData") && page.contains("status=\"current\" stepid=\"common\""));
		assertTrue(wizard("EVENT", "noop").contains("status=\"current\" stepid=\"filesetup\""));
		// In state 9, which has no export, such a finish answers neither an exception nor wizard
		// steps.
		page = browser.get("CESExportPage", "EVENT", "finish", "invokedComponent", "SDMResultsComponent", "STATE", "9");
		assertTrue("nor in a state without an export", !page.contains("EXCEPTION") && !page.contains("wizardSteps"));
	}

	@Test
	public void finishExportsTheSelectionAsCsv() throws Exception {
		opened("3", "o_0_SPEC_R1", "o_2_SPEC_C1");
		wizard("EVENT", "next", "filename", "v1.2_parts.csv");
		wizard("EVENT", "next");
		// The header lists the three posted properties in an order other than the posted one.
		String page = wizard("EVENT", "finish", "property", "ID", "property", "Description", "property", "Name");
		assertTrue(page, page.contains("<CESExportFileName>v1.2_parts.csv</CESExportFileName>"));
		assertEquals("ID,Creator Ptr->Name,Description\r\n"
				+ "=\"" + IDS[0] + "\",=\"Our Company\",=\"Resistor 10 kohm 1% 0603\"\r\n"
				+ "=\"" + IDS[2] + "\",=\"Our Company\",=\"Capacitor 100 nF 50 V X7R 0603\"\r\n", file(page));
		// The lookbehind split keeps "\r\n" on each piece, so piece 0 is the whole header line.
		assertEquals("a column under a pointer last", "ID,Creator Ptr->Name\r\n", finish("property", "ID", "property", "Name").split("(?<=\n)")[0]);
	}

	@Test
	public void finishExportsAllOrAFromToRangeAsAscii() throws Exception {
		opened("3");
		wizard("EVENT", "next", "format", "ascii", "header", "aspect");
		String[] options = { "delimiter", ";", "leading", "l", "trailing", "t", "recorddelimiter", "lf" };
		wizard(with(new String[] { "EVENT", "next" }, options));
		// The aspect header names the ";" delimiter and the columns, and each of its lines ends in
		// lf.
		String header = "#FIELD DELIMITED BY ;\n#FIELDS = {ID}\n#BEGINDATA\n";
		// All 8 hits are exported, although the list pages by 3, each followed by ";" and lf.
		assertEquals("all, page by page", header + String.join(";\n", IDS) + ";\n", finish("property", "ID"));
		assertTrue("the list stays on its page", browser.get("SDMResultsPage", "STATE", "1").contains("batchSize=\"3\" count=\"8\" currentPage=\"1\""));
		wizard("EVENT", "gotoFileSetup");
		// Items 9 to 12 lie past the 8th hit, so only the header remains.
		wizard("EVENT", "next", "range", "items", "from", "9", "to", "12");
		assertEquals("from past the last item: no rows", header, finish(options));
		wizard("EVENT", "gotoFileSetup");
		// From 7 gives the seventh and eighth hits, IDS[6] and IDS[7], so from counts from 1.
		wizard("EVENT", "next", "from", "7");
		assertEquals(header + IDS[6] + ";\n" + IDS[7] + ";\n", finish(options));
	}

	@Test
	public void optionsNotPostedOrUnknownTakeTheirDefaults() throws Exception {
		opened("25", "o_0_SPEC_R1");
		// With no header, ascii uses "|" and CRLF here, because the unknown "tab" delimiter falls
		// back to the defaults.
		wizard("EVENT", "next", "format", "ascii", "header", "none");
		wizard("EVENT", "next", "recorddelimiter", "tab", "trailing", "t");
		assertEquals(IDS[0] + "|\r\n", finish("property", "ID"));
		wizard("EVENT", "gotoFileSetup");
		wizard("EVENT", "next", "header", "aspect");
		wizard("EVENT", "next");
		// No property posted: the header has empty fields and one empty record follows.
		assertEquals("no columns", "#FIELD DELIMITED BY |\r\n#FIELDS = {}\r\n#BEGINDATA\r\n\r\n", finish());
	}

	@Test
	public void progressValuesAreLeftInTheSession() throws Exception {
		String[] rows = new String[8];
		String[] objIds = { "SPEC_R1", "SPEC_R2", "SPEC_C1", "SPEC_R3", "SPEC_R4", "SPEC_R5", "SPEC_C3", "SPEC_C4" };
		// Builds the row_selection value of each hit, as in "o_3_SPEC_R3".
		for (int i = 0; i < 8; i++)
			rows[i] = "o_" + i + "_" + objIds[i];
		opened("25", rows);
		wizard("EVENT", "next");
		wizard("EVENT", "next");
		finish("property", "ID");
		assertEquals("8 selected: 75% reached", "5", browser.sessionAttribute("progressbarvalue"));
		// finish removes the in-progress flag and the item set from the session, leaving only
		// progressbarvalue.
		assertNull(browser.sessionAttribute("isExportInProgress"));
		assertNull(browser.sessionAttribute("ExportInProgress.ItemSet"));
		wizard("EVENT", "gotoFileSetup");
		wizard("EVENT", "next", "range", "all");
		finish();
		assertEquals("all: no steps without the progress bar", "2", browser.sessionAttribute("progressbarvalue"));
		// The range all is still in force, and progressbar posted with finish gives the same value
		// as with the 8-row selection.
		finish("progressbar", "1");
		assertEquals("5", browser.sessionAttribute("progressbarvalue"));
	}
}
