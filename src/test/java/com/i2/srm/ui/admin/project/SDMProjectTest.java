/*
 * Signs in through PageClient, sends events to SDMProjectPage, and compares the XML it answers
 * with the seed's projects and domains.
 */
package com.i2.srm.ui.admin.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;

import org.junit.Test;

/** Seed: D_PUBLIC describes every project, D_ELEC Alpha and Delta, D_MECH Beta, D_PCB Alpha and Gamma. */
public class SDMProjectTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own cookie jar and session
	 * while the server is shared.
	 */
	private final PageClient browser = new PageClient();

	private String body(String... params) throws Exception {
		String page = browser.get("SDMProjectPage", params);
		// Drops whatever precedes the page element so that tests compare from <page on; an answer
		// without it makes substring(-1) throw.
		return page.substring(page.indexOf("<page"));
	}

	@Test
	public void domainDescribingProjects() throws Exception {
		browser.signIn("buyer", "buyer123");
		assertEquals("<page name=\"SDMProjectPage\"><DOMAINS><DOMAIN>D_ELEC</DOMAIN></DOMAINS></page>\n",
				body("EVENT", "domainforProjects", "SDMPROJECT", "Delta", "SDMPROJECT", "Alpha"));
		assertTrue(body("EVENT", "domainforProjects", "SDMPROJECT", "ALL").contains("<DOMAIN>D_PUBLIC</DOMAIN>"));
		assertTrue("no lookup without a project",
				body("EVENT", "domainforProjects").contains("<DOMAINS><DOMAIN></DOMAIN></DOMAINS>"));
	}

	@Test
	public void domainsApprovedForTheFirstProject() throws Exception {
		browser.signIn("buyer", "buyer123");
		// Only the first project counts: Alpha gives D_ELEC, D_PCB and D_PUBLIC, and Beta's D_MECH
		// is absent.
		assertTrue(body("EVENT", "domainsforProject", "SDMPROJECT", "Alpha", "SDMPROJECT", "Beta")
				.contains("<DOMAINS><DOMAIN>D_ELEC</DOMAIN><DOMAIN>D_PCB</DOMAIN><DOMAIN>D_PUBLIC</DOMAIN></DOMAINS>"));
		assertEquals("no project: no domains", "<page name=\"SDMProjectPage\"><DOMAINS></DOMAINS></page>\n", body("EVENT", "domainsforProject"));
	}

	@Test
	public void projectsDescribedByDomainAndAllProjects() throws Exception {
		browser.signIn("buyer", "buyer123");
		assertTrue(body("EVENT", "projectsforDomain", "SDMDOMAIN", "D_PCB")
				.contains("<PROJECTS><PROJECT>Alpha</PROJECT><PROJECT>Gamma</PROJECT></PROJECTS>"));
		assertEquals("no domain: no projects", "<page name=\"SDMProjectPage\"><PROJECTS></PROJECTS></page>\n", body("EVENT", "projectsforDomain"));
		// All four seeded projects, in the order Alpha, Beta, Gamma, Delta.
		assertTrue(body("EVENT", "allProjects").contains("<PROJECTS><PROJECT>Alpha</PROJECT><PROJECT>Beta</PROJECT>"
				+ "<PROJECT>Gamma</PROJECT><PROJECT>Delta</PROJECT></PROJECTS>"));
	}

	@Test
	public void lookupsNeedASignedInUser() throws Exception {
		// There is no signIn here, so the session has no user and the page stays empty.
		assertEquals("<page name=\"SDMProjectPage\"></page>\n", body("EVENT", "allProjects"));
	}
}
