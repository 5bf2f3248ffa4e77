package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.jasper.api.LocaleBuiltin;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.srm.ui.csm.common.CommonUtils;
import com.i2.srm.ui.csm.common.Configuration;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.common.DiscoverySystemConfig;
import com.i2.srm.ui.csm.common.DropDownItem;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;

/** The search page logic shared by the search and results handlers. */
public class CSMExSearchHelper {
	/** The find page's preference. */
	public static SearchPreference getFindSearchPreference(ModelManager mm) {
		return mm.getSearchResultsData().getFindPageSearchPref();
	}

	/** The preference the request's search works with: the find page's. */
	public static SearchPreference getSearchPreference(PageRequest request, ModelManager mm) {
		// The request does not change the choice; it is always the find page's preference.
		return getFindSearchPreference(mm);
	}

	/**
	 * The "Search for" list of a search type (ITEM: item content types, COMPANY: company ones, null:
	 * all) in keyword or advanced mode: the first configuration of each content and source type,
	 * named in the user's language, valued by its object id, the current one selected.
	 */
	public static ArrayList getSearchTypeList(ModelManager mm, LocaleBuiltin locale, String searchType, boolean keyword,
			String currentFormId) throws XDException, DiscoveryException {
		DiscoverySystemConfig dsc = mm.getDiscoverySystemConfigurations();
		ArrayList<DropDownItem> list = new ArrayList<DropDownItem>();
		ArrayList<String> types = new ArrayList<String>();
		for (Configuration c : keyword ? dsc.getSmartConfigs() : dsc.getAdvanceConfigs()) {
			// The key is the content type plus the source type, so only the first configuration of
			// each pair is listed.
			String type = c.getContentType() + "/" + c.getSourceType();
			// "ITEM" keeps item content types; any other non-null type keeps only the non-item
			// ones.
			if (types.contains(type) || (searchType != null
					&& CommonUtils.isItemContentType(c.getContentType()) != searchType.equals("ITEM")))
				continue;
			types.add(type);
			// A null currentFormId selects no entry.
			list.add(new DropDownItem(c.getContentType(locale), c.getStringObjID(),
					c.getStringObjID().equals(currentFormId)));
		}
		return list;
	}

	/** The keyword views of a content type: {form name, label} of its smart configurations. */
	public static ArrayList getSmartConfigs(ModelManager mm, String contentType) throws XDException, DiscoveryException {
		ArrayList<String[]> views = new ArrayList<String[]>();
		for (Configuration c : mm.getDiscoverySystemConfigurations().getSmartConfigs())
			if (c.getContentType().equals(contentType))
				views.add(new String[] { c.getConfigName(), c.getConfigLabel() });
		return views;
	}

	/**
	 * The form of the configuration chosen in the preference for its mode, on the configuration's
	 * class: the chosen view if the class has it, else the configuration's own form; null when no
	 * configuration is chosen.
	 */
	public static XDForm getXDForm(ModelManager mm, PageRequest request, SearchPreference pref)
			throws XDException, DiscoveryException {
		// Keyword (smart) configurations are used when the preference is not advanced.
		Configuration config = SearchUtil.getConfiguration(mm, !pref.getIsAdvanced(), pref);
		if (config == null)
			return null;
		XDClass cls = mm.getConnection().getXDClassByDBName(config.getClassDBName());
		if (cls == null)
			throw new DiscoveryException("The class " + config.getClassDBName() + " of the search configuration "
					+ config.getConfigName() + " is missing");
		String view = pref.getIsAdvanced() ? pref.getSelectedConfigName() : pref.getSelectedSmartConfigName();
		// A chosen view the class lacks falls back to the configuration's own form; if that form
		// is missing too, this throws.
		XDForm form = view == null ? null : cls.getXDForm(view);
		if (form == null)
			form = cls.getXDForm(config.getConfigName());
		if (form == null)
			throw new DiscoveryException("Desired Form " + config.getConfigName() + " on " + cls.getName() + " is missing");
		return form;
	}

	/** Starts the search values of the mode: they count as a parametric search in advanced mode only. */
	public static void initSearchCriteria(ModelManager mm, PageRequest request, boolean isAdvanced) {
		mm.getSearchResultsData().getSearchParams().setAdvancedSearch(isAdvanced);
	}

	/** Makes the class the current one of the search and of the category browsed. */
	public static void setConfigurationAtCurrentClass(ModelManager mm, XDClass xdClass) {
		// Both are set, so the search and the category browse stay on the same class.
		mm.setCurrentXDClass(xdClass);
		mm.getCategoryBrowseObj().setBrowseCurrentXDClass(xdClass);
	}
}
