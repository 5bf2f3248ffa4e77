package com.i2.srm.ui.admin.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import org.junit.Test;

/** Seed: PUBLIC describes every project, AERO describes ALPHA and BETA, AUTO GAMMA, MED BETA and DELTA. */
public class SDMProjectTest {
	private final PageClient browser = new PageClient();

	private String body(String... params) throws Exception {
		String page = browser.get("SDMProjectPage", params);
		return page.substring(page.indexOf("<page"));
	}

	@Test
	public void domainDescribingProjects() throws Exception {
		browser.signIn("buyer", "buyer123");
		assertEquals("<page name=\"SDMProjectPage\"><DOMAINS><DOMAIN>AERO</DOMAIN></DOMAINS></page>\n",
				body("EVENT", "domainforProjects", "SDMPROJECT", "BETA", "SDMPROJECT", "ALPHA"));
		assertTrue(body("EVENT", "domainforProjects", "SDMPROJECT", "ALL").contains("<DOMAIN>PUBLIC</DOMAIN>"));
		assertTrue("no lookup without a project",
				body("EVENT", "domainforProjects").contains("<DOMAINS><DOMAIN></DOMAIN></DOMAINS>"));
	}

	@Test
	public void domainsApprovedForTheFirstProject() throws Exception {
		browser.signIn("buyer", "buyer123");
		assertTrue(body("EVENT", "domainsforProject", "SDMPROJECT", "BETA", "SDMPROJECT", "GAMMA")
				.contains("<DOMAINS><DOMAIN>PUBLIC</DOMAIN><DOMAIN>AERO</DOMAIN><DOMAIN>MED</DOMAIN></DOMAINS>"));
	}

	@Test
	public void projectsDescribedByDomainAndAllProjects() throws Exception {
		browser.signIn("buyer", "buyer123");
		assertTrue(body("EVENT", "projectsforDomain", "SDMDOMAIN", "MED")
				.contains("<PROJECTS><PROJECT>BETA</PROJECT><PROJECT>DELTA</PROJECT></PROJECTS>"));
		assertTrue(body("EVENT", "allProjects").contains(
				"<PROJECTS><PROJECT>ALPHA</PROJECT><PROJECT>BETA</PROJECT><PROJECT>GAMMA</PROJECT><PROJECT>DELTA</PROJECT></PROJECTS>"));
	}

	@Test
	public void lookupsNeedASignedInUser() throws Exception {
		assertEquals("<page name=\"SDMProjectPage\"></page>\n", body("EVENT", "allProjects"));
	}
}
