// Stand-in for the UI framework, which cannot be had: the signed-in connection, alerts and server settings.
package com.i2.ui.utils;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class UIHelper {
	/** Session key of the signed-in user's catalog connection. */
	public static final String XD_CONNECTION = "ExploreNet.XDConnection";

	public static XDConnection getSavedXDConnection(PageRequest req) {
		return (XDConnection) req.getSessionAttribute(XD_CONNECTION);
	}

	public static boolean checkLoggedIn(PageRequest req) {
		return getSavedXDConnection(req) != null;
	}

	/** Adds an alert to the page: an error, or a message for information. */
	public static void addAlert(PageRequest req, String message, boolean isError) {
		Hashtable attributes = new Hashtable();
		attributes.put("type", isError ? "error" : "info");
		req.getXMLData().addString("alert", message, attributes);
	}

	public static void addAlert(XMLData xml, String message) {
		xml.addString("alert", message);
	}

	/** A URL with its reserved characters escaped (UTF-8 form encoding). */
	public static String encodeURL(String url) {
		return java.net.URLEncoder.encode(url, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The text of a literal value (null as ""). */
	public static String getLiteralStringValue(String value) {
		return value == null ? "" : value;
	}

	/** The address of this application, e.g. http://localhost:8080/ */
	public static String getBaseURL(PageRequest req) {
		HttpServletRequest r = req.getServletRequest();
		return r.getScheme() + "://" + r.getServerName() + ":" + r.getServerPort() + r.getContextPath() + "/";
	}

	/** The catalog server's URL setting (-Dserver.url=); null when the host, port and protocol settings apply. */
	public static String getServerURL() {
		return System.getProperty("server.url");
	}

	public static String getJ2EEServer() {
		return System.getProperty("j2ee.server", "JETTY");
	}

	public static String getServerHostName() {
		return System.getProperty("server.host", "localhost");
	}

	public static String getServerPort() {
		return System.getProperty("server.port", System.getProperty("port", "8080"));
	}

	public static String getProtocol() {
		return System.getProperty("server.protocol", "http");
	}

	/** The URL of a page (the current one when null) firing an event, with more parameters ("a=1&b=2"). */
	public static String createPageURL(PageRequest req, String page, String event, String extraQuery) {
		if (page == null)
			page = req.getServletRequest().getPathInfo().substring(1);
		String url = getBaseURL(req) + page + "?EVENT=" + event;
		if (extraQuery != null && !extraQuery.isEmpty())
			url += (extraQuery.startsWith("&") ? "" : "&") + extraQuery;
		return url;
	}

	/** Answers the request with a redirect to the URL instead of the page XML. */
	public static void redirect(PageRequest req, String url) {
		req.setRedirectURL(url);
	}
}
