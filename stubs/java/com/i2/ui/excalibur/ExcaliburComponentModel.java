// Stand-in for the UI framework, which cannot be had: the model a component keeps in the session.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;

public class ExcaliburComponentModel {
	private final XDConnection connection;
	private String state;
	private final String page;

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
}
