/*
 * Holds the results of one project or domain lookup for SDMProjectXMLData to render; each event
 * fills at most one field and leaves the others null.
 */
package com.i2.srm.ui.admin.project;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ExcaliburComponentModel;

public class SDMProjectModel extends ExcaliburComponentModel {

	/**
	 * domainforProjects sets this single domain, domainsforProject fills PLMDomains, and both
	 * project events fill PLMProjects.
	 */
	String   PLMDomain;
	String[] PLMDomains;
	String[] PLMProjects;

	public SDMProjectModel(XDConnection conn, String compName, String page)
			throws XDException {
		super(conn, compName, page);
	}

	public String getPLMDomain() {
		return PLMDomain;
	}

	public void setPLMDomain(String plmDomain) {
		this.PLMDomain = plmDomain;
	}

	public String[] getPLMDomains() {
		return PLMDomains;
	}

	public void setPLMDomains(String[] plmDomains) {
		this.PLMDomains = plmDomains;
	}

	public String[] getPLMProjects() {
		return PLMProjects;
	}

	public void setPLMProjects(String[] plmProjects) {
		this.PLMProjects = plmProjects;
	}

}
