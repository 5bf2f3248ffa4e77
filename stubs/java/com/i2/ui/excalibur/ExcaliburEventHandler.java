// Stand-in for the UI framework, which cannot be had: a component's event handler.
package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/** Turns a component's events into its model. A new handler serves each request. */
public abstract class ExcaliburEventHandler {
	protected ExcaliburComponent _handler;
	/** The framework's helpers (the ExcaliburUtil statics) for the handler's use. */
	protected ExcaliburUtil _util = new ExcaliburUtil();

	public ExcaliburEventHandler(ExcaliburComponent component) {
		_handler = component;
	}

	public abstract ExcaliburComponentModel doInitModel(String stateId, PageRequest req) throws Exception;

	public abstract ExcaliburComponentModel handleEvent(String event, String stateId, PageRequest req)
			throws ExcaliburException;

	/** True when the handler has redirected the request, so that no model needs rendering. */
	public abstract boolean handlRedirectEvents(String event, String stateId, PageRequest req) throws Exception;

	/** True when the request's event is meant for this handler's component (see ExcaliburComponent). */
	protected boolean eventTargetedForThisComponent(PageRequest req) {
		return _handler.eventTargetedForThisComponent(req);
	}

	/** Keeps the model in the session under the state and the component's name. */
	public ExcaliburComponentModel afterHandleEvent(String event, String stateId, PageRequest req,
			ExcaliburComponentModel model, boolean addToSession) {
		if (model != null && addToSession) {
			model.setState(stateId);
			ExcaliburUtil.setModel(stateId, _handler.getComponentName(), req, model);
		}
		return model;
	}
}
