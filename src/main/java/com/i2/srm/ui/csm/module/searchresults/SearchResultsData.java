package com.i2.srm.ui.csm.module.searchresults;

/**
 * The search shared by the search page and the result lists of one session
 * (ModelManager.getSearchResultsData): the find page preference, the submitted search values and
 * the form the search runs on.
 */
public class SearchResultsData {
	private final SearchPreference findPageSearchPref = new SearchPreference();
	private final SearchParams searchParams = new SearchParams();
	private SearchForm searchForm;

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

	public String toString() {
		return "SearchResultsData[" + findPageSearchPref + ", form="
				+ (searchForm == null ? null : searchForm.getXDForm()) + "]";
	}
}
