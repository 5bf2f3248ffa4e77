// Stand-in for the host page driver, which cannot be had: one HTTP request to a page.
package com.i2.webdriver.rwadmin.pages;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** What the page driver hands each component: the request, the session and the response XML. */
public class PageRequest {
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final HttpServlet servlet;
	private final XMLData xmlData = new XMLData();
	private String redirectURL;
	private boolean redirected;

	public PageRequest(HttpServlet servlet, HttpServletRequest request, HttpServletResponse response) {
		this.servlet = servlet;
		this.request = request;
		this.response = response;
	}

	public String getParameter(String name) {
		return request.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		return request.getParameterValues(name);
	}

	public Object getSessionAttribute(String name) {
		return request.getSession().getAttribute(name);
	}

	public void setSessionAttribute(String name, Object value) {
		request.getSession().setAttribute(name, value);
	}

	public XMLData getXMLData() {
		return xmlData;
	}

	public HttpServletRequest getServletRequest() {
		return request;
	}

	public HttpServletResponse getServletResponse() {
		return response;
	}

	public HttpServlet getHttpServlet() {
		return servlet;
	}

	/**
	 * Set when a component has answered the request itself (e.g. with a file's data) rather than as a page: the
	 * driver invokes no further component and sends the raw XML written so far, kept out of the page history.
	 */
	public void setIsRedirected(boolean redirected) {
		this.redirected = redirected;
	}

	public boolean isRedirected() {
		return redirected;
	}

	/** Asks the page driver to answer with a redirect to the given URL instead of the page XML. */
	public void setRedirectURL(String url) {
		redirectURL = url;
	}

	public String getRedirectURL() {
		return redirectURL;
	}
}
