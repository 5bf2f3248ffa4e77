package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDClass;
import com.i2.srm.ui.csm.module.misc.CategoryListManager;

/**
 * The search shared by the search page and the result lists of one session
 * (ModelManager.getSearchResultsData): the find page preference, the submitted search values and
 * the form the search runs on.
 */
public class SearchResultsData {
	/**
	 * Final: the preference and the search values are changed in place, never replaced.
	 * CSMExSearchModel.initialize takes this same preference object.
	 */
	private final SearchPreference findPageSearchPref = new SearchPreference();
	private final SearchParams searchParams = new SearchParams();
	/**
	 * Null until a form is set; toString allows for that.
	 */
	private SearchForm searchForm;
	private ItemResult result;
	/**
	 * Starts with no categories rather than null.
	 */
	private CategoryListManager categoryListMgr = new CategoryListManager(new XDClass[0]);

	public SearchPreference getFindPageSearchPref() {
		return findPageSearchPref;
	}

	public SearchParams getSearchParams() {
		return searchParams;
	}

	public SearchForm getSearchForm() {
		return searchForm;
	}

	public void setSearchForm(SearchForm searchForm) {
		this.searchForm = searchForm;
	}

	/** The last search run for a result list, or null. */
	public ItemResult getResult() {
		return result;
	}

	public void setResult(ItemResult result) {
		this.result = result;
	}

	/** The category tabs of the last result. */
	public CategoryListManager getCategoryListMgr() {
		return categoryListMgr;
	}

	public void setCategoryListMgr(CategoryListManager categoryListMgr) {
		this.categoryListMgr = categoryListMgr;
	}

	public String toString() {
		return "SearchResultsData[" + findPageSearchPref + ", form="
				+ (searchForm == null ? null : searchForm.getXDForm()) + "]";
	}
}
