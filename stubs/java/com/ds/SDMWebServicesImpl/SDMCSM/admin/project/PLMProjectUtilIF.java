// Stand-in for the PLM project web service, which cannot be had: the PLM projects and their domains.
package com.ds.SDMWebServicesImpl.SDMCSM.admin.project;

import com.i2.explore.xdapi.XDConnection;

public interface PLMProjectUtilIF {
	String[] getAllProjects(XDConnection connection) throws PLMProjectException;

	String[] getProjectsDescribedByDomain(XDConnection connection, String domain) throws PLMProjectException;

	String[] getDomainsApprovedForProject(XDConnection connection, String project) throws PLMProjectException;

	String getDomainDescribingProjects(XDConnection connection, String[] projects) throws PLMProjectException;
}
