package com.i2.srm.ui;

import com.i2.webdriver.rwadmin.pages.PageServer;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;

/** A browser for the tests: one cookie jar, requests to the pages of a server started on a free port. */
public class PageClient {
	private static Server server;

	/**
	 * One server serves all test clients in the JVM and is started at first use; synchronized so
	 * that two callers cannot start two servers. Port 0 lets the system pick a free port, which is
	 * read back from the server URI.
	 */
	public static synchronized Server server() throws Exception {
		if (server == null)
			server = PageServer.start(0);
		return server;
	}

	/**
	 * Each client has its own cookie jar, and so its own server session.
	 */
	private final CookieManager cookies = new CookieManager();
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();
	public int status;
	/** The Location of a redirect answer, else null. */
	public String location;

	/** Requests a page with name/value parameter pairs and answers the body. */
	public String get(String page, String... params) throws Exception {
		StringBuilder query = new StringBuilder();
		// Arguments are name/value pairs, so an odd count fails. Names go as given, values are
		// form-encoded as UTF-8, and a name may repeat.
		for (int i = 0; i < params.length; i += 2)
			query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		URI uri = URI.create("http://localhost:" + server().getURI().getPort() + "/" + page + query);
		// HttpClient's default never follows redirects, so a redirect's own status and Location
		// are seen here.
		HttpResponse<String> response = http.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
		status = response.statusCode();
		location = response.headers().firstValue("Location").orElse(null);
		return response.body();
	}

	public String signIn(String user, String password) throws Exception {
		return get("LoginPage", "EVENT", "login", "USER", user, "PASSWORD", password, "DBLABEL", "SRM_CATALOG");
	}

	/** A value in this browser's session on the server (as a page polling the session reads it), or null. */
	public Object sessionAttribute(String name) throws Exception {
		// Null before the server has set a session cookie. The session is taken from the server's
		// session handler by the id in the cookie, so the server's handler must be a servlet
		// context.
		for (HttpCookie cookie : cookies.getCookieStore().getCookies())
			if (cookie.getName().equals("JSESSIONID")) {
				SessionHandler sessions = ((ServletContextHandler) server().getHandler()).getSessionHandler();
				HttpSession session = sessions.getSession(sessions.getSessionIdManager().getId(cookie.getValue()));
				return session == null ? null : session.getAttribute(name);
			}
		return null;
	}
}
