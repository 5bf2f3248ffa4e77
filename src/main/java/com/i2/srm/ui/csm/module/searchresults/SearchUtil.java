package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.srm.ui.csm.common.Configuration;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.module.misc.ModelManager;

import java.util.ArrayList;

public class SearchUtil {
	/** The configuration chosen in the preference for the mode (the simple one in keyword mode), or null. */
	public static Configuration getConfiguration(ModelManager mm, boolean keywordMode, SearchPreference pref)
			throws XDException, DiscoveryException {
		// Keyword mode reads the simple form id; any other mode reads the advanced one.
		return mm.getDiscoverySystemConfigurations()
				.getConfigurationForOBJ_ID(keywordMode ? pref.getSimpleFormId() : pref.getAdvFormId());
	}

	/**
	 * The views of a content type and source type on a class: {form name, label} of each advanced
	 * configuration of those types whose form the class has, each form once.
	 */
	public static ArrayList getUniqueXDFormDescriptorsForContentType(ModelManager mm, XDClass xdClass, String sourceType,
			String contentType) throws XDException, DiscoveryException {
		ArrayList<String> forms = new ArrayList<String>();
		// Only the class's RESULT forms count as views.
		for (XDFormDescriptor d : xdClass.getXDFormDescriptors(XDFormTypeENC.RESULT))
			forms.add(d.getName());
		ArrayList<String[]> views = new ArrayList<String[]>();
		ArrayList<String> seen = new ArrayList<String>();
		// Types compare exactly, case included. The configuration order is kept, and for a
		// repeated name the first label wins: A labelled "one", A labelled "two" and B, on a class
		// with only form A, give [{A, one}].
		for (Configuration c : mm.getDiscoverySystemConfigurations().getAdvanceConfigs())
			if (c.getContentType().equals(contentType) && c.getSourceType().equals(sourceType)
					&& forms.contains(c.getConfigName()) && !seen.contains(c.getConfigName())) {
				seen.add(c.getConfigName());
				views.add(new String[] { c.getConfigName(), c.getConfigLabel() });
			}
		return views;
	}
}
