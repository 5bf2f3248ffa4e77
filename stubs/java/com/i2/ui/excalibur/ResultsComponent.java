// Stand-in for the UI framework, which cannot be had: a component that lists an item set page by page.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * A results list: its handler (a ResultsEventHandler) keeps a ResultsModel under the state, and its XML data (a
 * ResultsXMLData, unless a subclass gives another) writes the model's current page.
 */
public class ResultsComponent extends ExcaliburComponent {
	protected ExcaliburConfigData _configData;

	/** No model of its own: the event handler builds it (doInitModel). */
	public ExcaliburComponentModel createModel(XDConnection connection, String componentName, String page) throws ExcaliburException {
		return null;
	}

	/** A ResultsConfigData, made on first use. */
	public ExcaliburConfigData getConfigDataSource() {
		if (_configData == null)
			_configData = new ResultsConfigData(this);
		return _configData;
	}

	/** The model's current page as a ResultsXMLData. */
	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		try {
			return new ResultsXMLData(xml, (ResultsModel) model, stateId, this, req);
		} catch (Exception e) {
			throw new ExcaliburException(e);
		}
	}
}
