// Stand-in for the PLM project web service, which cannot be had: answers from the catalog's
// project data through the connection it is given.
package com.ds.SDMWebServicesImpl.SDMCSM.admin.project;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A domain describes a set of projects (class SDM_DOMAIN_PROJECT links SDM_PROJECT_DOMAIN to
 * SDM_PLM_PROJECT); a project is approved for every domain that describes it. "ALL" stands for the
 * set of all projects, which the public domain describes. A set of projects that no domain describes gets a domain
 * of its own when one is asked for.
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

	/**
	 * The domain that describes exactly the given projects (null: none); null for no projects. Where no domain
	 * does, one is made for them (a domain row and its project rows, named after the projects). A project that does
	 * not exist is refused.
	 */
	public String getDomainDescribingProjects(XDConnection connection, String[] projects) throws PLMProjectException {
		if (projects == null)
			projects = new String[0];
		String[] all = getAllProjects(connection);
		if (projects.length == 1 && ALL.equals(projects[0]))
			projects = all;
		Set<String> wanted = new TreeSet<>(Arrays.asList(projects));
		if (!Arrays.asList(all).containsAll(wanted))
			throw new PLMProjectException("No such PLM project among " + wanted, null);
		for (String domain : column(connection, "SDM_PROJECT_DOMAIN", "SDM_DOMAIN_NAME", null, null, null, null))
			if (wanted.equals(new HashSet<>(Arrays.asList(getProjectsDescribedByDomain(connection, domain)))))
				return domain;
		if (wanted.isEmpty())
			return null;
		String domain = "D_" + String.join("_", wanted).toUpperCase();
		insert(connection, "SDM_PROJECT_DOMAIN", new String[] { domain }, "SDM_DOMAIN_NAME", null, "SDM_DOMAIN_DESC",
				null, String.join(", ", wanted));
		insert(connection, "SDM_DOMAIN_PROJECT", wanted.toArray(new String[0]), "SDM_PROJECT_PTR", "SDM_PROJECT_NAME",
				"SDM_DOMAIN_PTR", "SDM_DOMAIN_NAME", domain);
		return domain;
	}

	/** A column of the form, or the key pointedKey under it. */
	private static XDFormProperty property(XDForm form, String property, String pointedKey) throws XDException {
		XDFormProperty column = form.getXDFormPropertyByDBName(property);
		return pointedKey == null ? column : (XDFormProperty) column.getPointedPrimaryKeyByDBName(pointedKey);
	}

	/**
	 * Inserts a row of a class for each of the values: the value in column property (or in its pointed key
	 * pointedKey), and the same fixed value in column fixedProperty (or in its pointed key fixedKey).
	 */
	private void insert(XDConnection connection, String classDBName, String[] values, String property, String pointedKey,
			String fixedProperty, String fixedKey, String fixedValue) throws PLMProjectException {
		try {
			XDForm form = connection.getXDClassByDBName(classDBName).getDefaultXDForm();
			XDFormProperty column = property(form, property, pointedKey), fixed = property(form, fixedProperty, fixedKey);
			XDItemSet set = form.getXDItemSet();
			for (int i = 0; i < values.length; i++) {
				set.insertRowAtEnd();
				set.setStringValue(i, column, values[i]);
				set.setStringValue(i, fixed, fixedValue);
			}
			set.setEditOperation(XDEditOperationENC.INSERT);
			for (int i = 0; i < values.length; i++)
				if (!set.executeEdit(i))
					throw set.getEditXDException(i);
		} catch (XDException e) {
			throw new PLMProjectException("PLM project domain insert in " + classDBName + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The values of one column (or of a key under a pointer column) of a class's rows, keeping the
	 * rows whose pointed key under filterPointer equals filterValue when one is given.
	 */
	private String[] column(XDConnection connection, String classDBName, String property, String pointedKey,
			String filterPointer, String filterKey, String filterValue) throws PLMProjectException {
		try {
			XDForm form = connection.getXDClassByDBName(classDBName).getDefaultXDForm();
			XDFormProperty column = property(form, property, pointedKey);
			if (filterPointer != null)
				property(form, filterPointer, filterKey).setLiteralStringValue(filterValue);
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
