// Stand-in for the UI framework, which cannot be had: where a page stands in its chain of pages.
package com.i2.ui.utils;

/** The state a page works in and the page it returns to (its return handler, a page name; null if none). */
public class SessionInfo {
	private final String stateId;
	private final String returnHandler;

	public SessionInfo(String stateId, String returnHandler) {
		this.stateId = stateId;
		this.returnHandler = returnHandler;
	}

	public String getStateId() {
		return stateId;
	}

	public String getReturnHandler() {
		return returnHandler;
	}
}
