package com.i2.srm.ui.csm.module.export;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Vector;

/**
 * Export File Setup Option: the first step of the wizard, which sets the file's format, header and
 * name, and the range of items to export.
 */
public class CESExportFileSetupOption extends CESExportOption {
	/** EXPORT_FILESETUP_OPTION */
	private static final String EXPORT_FILE_SETUP_OPTION = "ExportFileSetupOption";

	/** the format: csv or ascii */
	public String format = "csv";
	/** the header: aspect, csv, or anything else for none */
	public String header = "csv";
	/** the file name the user asked for; empty for a generated one */
	public String filename = "";
	/** the range: all, selection (the items checked on the results page) or items (from-to) */
	public String range;
	/** the item numbers (1-based, as typed) of an items range */
	private String from;
	private String to;

	/**
	 * the constructor: the range starts at the selection when there is one, else all items. The
	 * common step is built here, and with it the column and finish steps.
	 */
	public CESExportFileSetupOption(CESExportModel model, CESExportOption lastoption) throws XDException {
		super(model, lastoption);
		range = model.hasSelection() ? "selection" : "all";
		setNextOption(new CESExportCommonOption(model, this));
	}

	/** the constructor for saved operation settings, which the later steps take */
	public CESExportFileSetupOption(CESExportModel model, XDOperationInfo info) throws XDException {
		// The chain of later steps is built by this call, so setOption below has steps to fill.
		this(model, (CESExportOption) null);
		setOption(info);
	}

	/** The posted values of this step; a value not posted stays as it was. */
	public void setOption(PageRequest request) {
		format = getParameter(request, "format", format);
		header = getParameter(request, "header", header);
		filename = getParameter(request, "filename", filename);
		range = getParameter(request, "range", range);
		from = getParameter(request, "from", from);
		to = getParameter(request, "to", to);
	}

	private String getParameter(PageRequest request, String name, String value) {
		String posted = ExcaliburUtil.getParameter(request, _model._handler, name);
		return posted == null ? value : posted;
	}

	/** The saved settings are the later steps' (delimiters, object id, blanks). */
	public void setOption(XDOperationInfo info) throws XDException {
		// This step keeps nothing from saved settings; each later step takes its own from info.
		for (CESExportOption option = getNextOption(); option != null; option = option.getNextOption()) {
			option.setOption(info);
		}
	}

	public String getRange() throws XDException {
		return range;
	}

	/**
	 * The items numbered from-to (as set on this step) in the item set, in order; a "to" past the
	 * last item stops at the last item. Empty when from and to are not numbers with 1 <= from <= to,
	 * or from lies past the last item. The item set is left on the page it was on.
	 */
	public Vector getSelectedItemFromTo(PageRequest request, XDItemSet itemSet) throws XDException {
		Vector items = new Vector();
		int first;
		int last;
		try {
			// A null or non-numeric from or to throws here (NullPointerException or
			// NumberFormatException), and both end in an empty result.
			first = Integer.parseInt(from.trim());
			last = Integer.parseInt(to.trim());
		} catch (RuntimeException e) {
			return items;
		}
		if (first < 1 || first > last) {
			return items;
		}
		// The page start is remembered so the caller's page of the item set is back in place
		// afterwards.
		int head = itemSet.getRelativeStartingItemIndex();
		// E.g. from 3, to 10 with 7 items gives indexes 2 to 6, five items.
		last = Math.min(last, itemSet.getTotalItemCount());
		for (int n = first - 1; n < last; n++) {
			// When index n is off the loaded page, a page starting at n is fetched, because
			// getXDItem takes the index relative to the loaded page.
			if (n < itemSet.getRelativeStartingItemIndex()
					|| n >= itemSet.getRelativeStartingItemIndex() + itemSet.getNumberOfRows()) {
				itemSet.getPageStartingAtItem(n);
			}
			items.addElement(itemSet.getXDItem(n - itemSet.getRelativeStartingItemIndex()));
		}
		itemSet.getPageStartingAtItem(head);
		return items;
	}

	/**
	 * Generate the XML data for UI.
	 */
	public void toXML(CESExportXMLData exportxmldata, PageRequest request) {
		XMLData xmldata = request.getXMLData();
		xmldata.addStartTag(EXPORT_FILE_SETUP_OPTION);
		xmldata.addString("FormatSelected", format);
		xmldata.addString("HeaderSelected", header);
		xmldata.addString("FileName", filename);
		xmldata.addString("RangeSelected", range);
		xmldata.addString("From", from);
		xmldata.addString("To", to);
		xmldata.addString("TotalItems", "" + _model._itemset.getTotalItemCount());
		// The count is zero when nothing is checked.
		xmldata.addString("SelectedItems", "" + (_model.hasSelection() ? _model.getSelectedItems().size() : 0));
		xmldata.addEndTag(EXPORT_FILE_SETUP_OPTION);
		// As the first step, file setup is current, with the common and column steps still to
		// come.
		addWizardSteps(xmldata, "current", "incompleted", "incompleted");
		setShowProgressBar(xmldata);
	}
}
