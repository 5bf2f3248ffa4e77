// Stand-in for the UI framework, which cannot be had: the event handler of the valid-values picker.
package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Works on the ValidValuesModel kept in the session (VALID_VALUES_MODEL), which the component builds for the
 * property; every event answers that model. Subclasses handle the selection and the paging.
 */
public class ValidValuesEventHandler extends ExcaliburEventHandler {
	public ValidValuesEventHandler(ExcaliburComponent component) {
		super(component);
	}

	/** Makes the given model the session's, the one the event works on. */
	public void beforeHandleEvent(String event, String stateId, PageRequest req, ExcaliburComponentModel model) {
		if (model != null)
			req.setSessionAttribute(ValidValuesModel.SESSION_KEY, model);
	}

	public ExcaliburComponentModel handleEvent(String event, String stateId, PageRequest req) throws ExcaliburException {
		return (ValidValuesModel) req.getSessionAttribute(ValidValuesModel.SESSION_KEY);
	}

	public ExcaliburComponentModel doInitModel(String stateId, PageRequest req) throws Exception {
		return handleEvent("noop", stateId, req);
	}

	/** No redirects. */
	public boolean handlRedirectEvents(String event, String stateId, PageRequest req) throws Exception {
		return false;
	}
}
