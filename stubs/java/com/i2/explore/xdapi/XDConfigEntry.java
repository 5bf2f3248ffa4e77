// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** Where the catalog server is reached. The in-memory catalog keeps the values and needs none of them. */
public class XDConfigEntry {
	private String serverUrl;
	private String host;
	private int port;
	private String protocol;
	private String j2eeServer;
	private XDObserverModeENC observerMode;

	public void setServerValues(String serverUrl, String host, int port, String protocol) {
		this.serverUrl = serverUrl;
		this.host = host;
		this.port = port;
		this.protocol = protocol;
	}

	public void setJ2EEServer(String j2eeServer) {
		this.j2eeServer = j2eeServer;
	}

	public void setObserverMode(XDObserverModeENC observerMode) {
		this.observerMode = observerMode;
	}
}
