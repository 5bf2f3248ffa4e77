// Stand-in for the UI framework, which cannot be had: a page component and its request pipeline.
package com.i2.ui.excalibur;

import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * A component of a page. The page driver names it and calls invoke for every request; invoke runs
 * the event handler, keeps the model in the session and writes the model's XML.
 */
public abstract class ExcaliburComponent {
	private String componentName;

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentName() {
		return componentName;
	}

	/** The event the request fires: the EVENT parameter, null if none. */
	public String getEvent(PageRequest req) {
		return req.getParameter("EVENT");
	}

	/** The state the request continues: the STATE parameter, null if none. */
	protected String getCurrentStateId(PageRequest req) {
		return req.getParameter("STATE");
	}

	/** The components the event is meant for, separated by ':', '|' or ','; null if not named. */
	protected String getInvokedComponent(PageRequest req) {
		return req.getParameter("invokedComponent");
	}

	/** True when the request names no target component, or names this one. */
	public boolean eventTargetedForThisComponent(PageRequest req) {
		String invoked = getInvokedComponent(req);
		if (invoked == null)
			return true;
		for (String target : invoked.split("[:|,]"))
			if (target.equals(getComponentName()))
				return true;
		return false;
	}

	/** Keeps in the session, under <componentName>_STATE, the state the component last handled an event in. */
	public void addSessionInfo(String stateId, PageRequest req) {
		req.setSessionAttribute(getComponentName() + "_STATE", stateId);
	}

	protected ExcaliburEventHandler getEventHandler() {
		return null;
	}

	protected ExcaliburConfigData getConfigDataSource() {
		return new ExcaliburConfigData(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		return null;
	}

	public void invoke(PageRequest req) throws ExcaliburException {
		if (!UIHelper.checkLoggedIn(req))
			return;
		try {
			String event = getEvent(req);
			if (event == null)
				event = "noop";
			String stateId = getCurrentStateId(req);
			if (stateId == null)
				stateId = ExcaliburUtil.newState(req).getId();
			ExcaliburEventHandler handler = getEventHandler();
			if (handler == null || handler.handlRedirectEvents(event, stateId, req))
				return;
			ExcaliburConfigData config = getConfigDataSource();
			ExcaliburComponentModel model = handler.handleEvent(event, stateId, req);
			model = handler.afterHandleEvent(event, stateId, req, model, true);
			ExcaliburXMLData xml = getXMLDataSource(req.getXMLData(), config, model, stateId, req);
			if (xml != null)
				xml.toXML();
		} catch (ExcaliburException e) {
			throw e;
		} catch (Exception e) {
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}
}
