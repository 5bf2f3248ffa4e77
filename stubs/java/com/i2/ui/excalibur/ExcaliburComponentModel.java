// Stand-in for the UI framework, which cannot be had: the model a component keeps in the session.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;

import java.util.Locale;

public class ExcaliburComponentModel {
	private final XDConnection connection;
	private String state;
	private final String page;
	private String returnHandler;
	private String alert;

	public ExcaliburComponentModel(XDConnection connection, String state, String page) {
		this.connection = connection;
		this.state = state;
		this.page = page;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public XDConnection getXDConnection() {
		return connection;
	}

	/** The page the component returns to when its work is done (a page name). */
	public void setReturnHandler(String returnHandler) {
		this.returnHandler = returnHandler;
	}

	public String getReturnHandler() {
		return returnHandler;
	}

	/** The locale of the model's catalog connection, null without one. */
	public Locale getLocale() {
		return connection == null ? null : connection.getXDLocaleInfo().getLocale();
	}

	/** A message for the user from the last event, which the component's XML shows; null if none. */
	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getAlert() {
		return alert;
	}
}
