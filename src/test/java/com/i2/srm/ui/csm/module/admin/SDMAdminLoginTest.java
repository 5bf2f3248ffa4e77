/*
 * Checks the XML that the admin login pages answer, through a PageClient that issues page requests
 * and exposes the last status, a sign-in helper and the embedded server. The checks cover the
 * message alert and logout flag on the load page, the change-password branch, the admin log-out
 * event, which needs both an admin sign-in and a valid check entry, and the list of database
 * labels. JUnit makes a new instance for each test, so each test starts with its own client.
 */
package com.i2.srm.ui.csm.module.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class SDMAdminLoginTest {
	private final PageClient browser = new PageClient();

	@Test
	public void loginPageShowsTheMessageAsAlertAndTheLogoutFlag() throws Exception {
		// The first message comes back as an info alert with a true logout flag. The second, sent
		// without logout, comes back as an error alert with its angle brackets escaped and no
		// logout element.
		String page = browser.get("SDMAdminLoadLoginPage", "message", "Password successfully changed", "logout", "1");
		assertTrue(page, page.contains("<alert type=\"info\">Password successfully changed</alert>"
				+ "<loggedin status=\"n\"></loggedin><logout>true</logout>"));
		page = browser.get("SDMAdminLoadLoginPage", "message", "Sign-in failed <again>");
		assertTrue(page, page.contains("<alert type=\"error\">Sign-in failed &lt;again&gt;</alert><loggedin status=\"n\">"));
		assertFalse(page, page.contains("<logout>"));
	}

	@Test
	public void changePasswordShowsTheUser() throws Exception {
		// With the changePassword event the USER value comes back as USERNAME and the status turns
		// to y. Without USER the page answers HTTP 500.
		String page = browser.get("SDMAdminLoadLoginPage", "EVENT", "changePassword", "USER", "admin", "PASSWORD", "old");
		assertTrue(page, page.contains("<ChangePassword USERNAME=\"admin\"></ChangePassword>"
				+ "<loggedin status=\"y\">"));
		browser.get("SDMAdminLoadLoginPage", "EVENT", "changePassword");
		assertEquals("a missing user fails the page", 500, browser.status);
	}

	@Test
	public void adminLogOutClosesTheAdminConnection() throws Exception {
		assertTrue(browser.signIn("admin", "admin123").contains("<loggedin status=\"y\">"));
		// After an admin sign-in, a CheckEntry of "x" gives no log-out element, while "valid"
		// gives one with Status true.
		String page = browser.get("SDMAdminLoginPage", "EVENT", "SDMAdminLogOut", "CheckEntry", "x");
		assertFalse(page, page.contains("SDMAdminLogOut"));
		page = browser.get("SDMAdminLoginPage", "EVENT", "SDMAdminLogOut", "CheckEntry", "valid");
		assertTrue(page, page.contains("<SDMAdminLogOut Status=\"true\"></SDMAdminLogOut>"));
	}

	@Test
	public void wrongPasswordOrPlainUserGetsNoAdminConnection() throws Exception {
		// A failed sign-in and a sign-in as a plain buyer both leave the log-out event unanswered,
		// even with a valid check entry.
		String page = browser.signIn("admin", "wrong");
		assertTrue(page, page.contains("<alert type=\"error\">Invalid user name or password</alert><loggedin status=\"n\">"));
		page = browser.get("SDMAdminLoginPage", "EVENT", "SDMAdminLogOut", "CheckEntry", "valid");
		assertFalse(page, page.contains("SDMAdminLogOut"));
		assertTrue(browser.signIn("buyer", "buyer123").contains("<loggedin status=\"y\">"));
		page = browser.get("SDMAdminLoginPage", "EVENT", "SDMAdminLogOut", "CheckEntry", "valid");
		assertFalse(page, page.contains("SDMAdminLogOut"));
	}

	@Test
	public void dbLabelsListsTheConfiguredDatabases() throws Exception {
		String page = browser.get("SDMAdminLoginPage", "EVENT", "getDBLabels");
		assertTrue(page, page.contains("<DBLabels><DBLabel>SRM_CATALOG</DBLabel><DBLabel>SRM_CATALOG_TEST</DBLabel></DBLabels>"));
		// a server URL set, and the labels not yet kept by the servlet context
		((ServletContextHandler) PageClient.server().getHandler()).getServletContext().removeAttribute("ExploreJavaServer.DBCONFIGS");
		System.setProperty("server.url", "http://localhost:8080");
		try {
			page = browser.get("SDMAdminLoginPage", "EVENT", "getDBLabels");
		} finally {
			System.clearProperty("server.url");
		}
		assertTrue(page, page.contains("<DBLabels><DBLabel>SRM_CATALOG</DBLabel><DBLabel>SRM_CATALOG_TEST</DBLabel></DBLabels>"));
	}
}
