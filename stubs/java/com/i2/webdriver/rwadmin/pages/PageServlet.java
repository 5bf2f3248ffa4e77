// Stand-in for the host page driver, which cannot be had: maps each page to its components.
package com.i2.webdriver.rwadmin.pages;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.utils.HttpHistoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves /<Page>: creates the components that pages.properties lists for the page
 * (Page=Name:fully.qualified.Class,Name2:Class2), names them, invokes each in order and answers
 * the page XML, or the redirect a component asked for. A component that answers the request itself (setIsRedirected) ends
 * the page: its raw XML so far is the answer. Each page answered with its XML as a page, without failure, joins the
 * session's history (HttpHistoryManager), and the history of the object OBJ_ID when the request names one.
 */
public class PageServlet extends HttpServlet {
	private final Properties pages = new Properties();

	public void init() throws ServletException {
		try (InputStream in = getClass().getResourceAsStream("/pages.properties")) {
			pages.load(in);
		} catch (IOException | NullPointerException e) {
			throw new ServletException("Cannot read the page registry pages.properties", e);
		}
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String page = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
		String components = pages.getProperty(page);
		if (components == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No page " + page);
			return;
		}
		req.setCharacterEncoding("UTF-8");
		PageRequest request = new PageRequest(this, req, resp);
		XMLData xml = request.getXMLData();
		boolean failed = false;
		for (String entry : components.split(",")) {
			String[] nameAndClass = entry.trim().split(":");
			try {
				ExcaliburComponent component = (ExcaliburComponent) Class.forName(nameAndClass[1].trim())
						.getDeclaredConstructor().newInstance();
				component.setComponentName(nameAndClass[0].trim());
				component.invoke(request);
			} catch (Exception e) {
				log("Component " + entry + " failed", e);
				xml.addString("EXCEPTION", String.valueOf(e.getMessage()));
				failed = true;
			}
			if (request.getRedirectURL() != null) {
				resp.sendRedirect(request.getRedirectURL());
				return;
			}
			if (request.isRedirected())
				break;
		}
		if (!failed && !request.isRedirected()) {
			String url = req.getRequestURI() + (req.getQueryString() == null ? "" : "?" + req.getQueryString());
			HttpHistoryManager.getHttpHistoryManager(req.getSession()).add(page, url);
			if (req.getParameter("OBJ_ID") != null)
				HttpHistoryManager.getHttpHistoryManager(req.getSession(), req.getParameter("OBJ_ID")).add(page, url);
		}
		resp.setStatus(failed ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_OK);
		resp.setContentType("text/xml;charset=UTF-8");
		resp.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page name=\"" + page + "\">"
				+ xml + "</page>\n");
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req, resp);
	}
}
