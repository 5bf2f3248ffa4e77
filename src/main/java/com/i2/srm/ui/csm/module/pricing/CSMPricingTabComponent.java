package com.i2.srm.ui.csm.module.pricing;

import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.srm.ui.csm.module.misc.SelectedHTMLResults;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Vector;

/**
 * The pricing tab: the price tables of one item (item details page) or of the items picked on a
 * results page (check prices). Subclasses give the handler and the XML writer; the XML writer reads
 * every table of the state itself.
 */
public abstract class CSMPricingTabComponent extends ExcaliburComponent {
	/** The check-prices screen, which prices the items picked on a results page. */
	public static final int CHECK_PRICES_SCREEN = 24;

	/**
	 * The subclass builds the XML writer here; the other getXMLDataSource sets its state before it
	 * is used.
	 */
	public abstract CSMPricingTabXMLData getXMLDataSource(PageRequest req) throws Exception;

	protected abstract CSMPricingTabEventHandler getEventHandler();

	/**
	 * The items a results page handed over for pricing (state attribute compare_itemdetails) become
	 * the selection of the request's screen (CURRENT_SCREEN, else the check-prices screen); then the
	 * event runs.
	 */
	public void invoke(PageRequest req) throws ExcaliburException {
		String stateId = getCurrentStateId(req);
		// Without a state id nothing is looked up, so no selection is made. The attribute must be
		// a Vector or the cast fails.
		Vector picked = stateId == null ? null : (Vector) ExcaliburUtil.getStateAttribute(stateId, req, "compare_itemdetails");
		ModelManager mm = SessionUtils.getModelManager(req.getServletRequest());
		// Both are needed to store the selection; if either is missing, the event still runs
		// without one.
		if (picked != null && mm != null) {
			int screen = CHECK_PRICES_SCREEN;
			try {
				// Integer.parseInt throws NumberFormatException for a missing or non-numeric
				// parameter, so that case keeps screen 24.
				screen = Integer.parseInt(req.getParameter("CURRENT_SCREEN"));
			} catch (NumberFormatException e) {
				// no screen named: the check-prices screen
			}
			// This is set before super.invoke so the event handling of this request already sees
			// the picked items.
			mm.setSelectedHTMLResults(screen, new SelectedHTMLResults(picked));
		}
		super.invoke(req);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		try {
			CSMPricingTabXMLData data = getXMLDataSource(req);
			// toXML reads every attribute under this state, so it must be set before the writer is
			// returned.
			data.setState(stateId);
			return data;
		} catch (ExcaliburException e) {
			// An ExcaliburException passes through unchanged; any other exception is wrapped with
			// its message.
			throw e;
		} catch (Exception e) {
			throw new ExcaliburException(e, e.getMessage());
		}
	}
}
