// Stand-in for the PLM project web service, which cannot be had: answers from the catalog's
// project data through the connection it is given.
package com.ds.SDMWebServicesImpl.SDMCSM.admin.project;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A domain describes a set of projects (class SDM_DOMAIN_PROJECT links SDM_PROJECT_DOMAIN to
 * SDM_PLM_PROJECT); a project is approved for every domain that describes it. "ALL" stands for the
 * set of all projects, which the public domain describes.
 */
public class PLMProjectUtil implements PLMProjectUtilIF {
	static final String ALL = "ALL";

	public String[] getAllProjects(XDConnection connection) throws PLMProjectException {
		return column(connection, "SDM_PLM_PROJECT", "SDM_PROJECT_NAME", null, null, null, null);
	}

	public String[] getProjectsDescribedByDomain(XDConnection connection, String domain) throws PLMProjectException {
		return column(connection, "SDM_DOMAIN_PROJECT", "SDM_PROJECT_PTR", "SDM_PROJECT_NAME", "SDM_DOMAIN_PTR",
				"SDM_DOMAIN_NAME", domain);
	}

	public String[] getDomainsApprovedForProject(XDConnection connection, String project) throws PLMProjectException {
		return column(connection, "SDM_DOMAIN_PROJECT", "SDM_DOMAIN_PTR", "SDM_DOMAIN_NAME", "SDM_PROJECT_PTR",
				"SDM_PROJECT_NAME", project);
	}

	/** The domain that describes exactly the given projects (null: none); null if none does. */
	public String getDomainDescribingProjects(XDConnection connection, String[] projects) throws PLMProjectException {
		if (projects == null)
			projects = new String[0];
		if (projects.length == 1 && ALL.equals(projects[0]))
			projects = getAllProjects(connection);
		Set<String> wanted = new HashSet<>(Arrays.asList(projects));
		for (String domain : column(connection, "SDM_PROJECT_DOMAIN", "SDM_DOMAIN_NAME", null, null, null, null))
			if (wanted.equals(new HashSet<>(Arrays.asList(getProjectsDescribedByDomain(connection, domain)))))
				return domain;
		return null;
	}

	/**
	 * The values of one column (or of a key under a pointer column) of a class's rows, keeping the
	 * rows whose pointed key under filterPointer equals filterValue when one is given.
	 */
	private String[] column(XDConnection connection, String classDBName, String property, String pointedKey,
			String filterPointer, String filterKey, String filterValue) throws PLMProjectException {
		try {
			XDForm form = connection.getXDClassByDBName(classDBName).getDefaultXDForm();
			XDFormProperty column = form.getXDFormPropertyByDBName(property);
			if (pointedKey != null)
				column = (XDFormProperty) column.getPointedPrimaryKeyByDBName(pointedKey);
			if (filterPointer != null)
				((XDFormProperty) form.getXDFormPropertyByDBName(filterPointer).getPointedPrimaryKeyByDBName(filterKey))
						.setLiteralStringValue(filterValue);
			XDItemSet set = form.getXDItemSet();
			set.setBatchSize(-1);
			set.executeQuery();
			String[] values = new String[set.getNumberOfRows()];
			for (int i = 0; i < values.length; i++)
				values[i] = set.getXDItem(i).getStringValue(column);
			return values;
		} catch (XDException e) {
			throw new PLMProjectException("PLM project lookup in " + classDBName + " failed: " + e.getMessage(), e);
		}
	}
}
