package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.misc.CategoryListManager;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsEventHandler;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The handler of a catalog result list. A new list (load) runs the search that the search page set
 * up: the session's search form with the posted search values (s_<field>), narrowed by the
 * subclass's search pattern. Paging and sorting are the results framework's; the page size is the
 * one the user chose last (Personalize), else the framework's.
 */
public class CSMExResultsEventHandler extends ResultsEventHandler {
	protected ModelManager modelManager;
	protected SearchResultsData srData;

	public CSMExResultsEventHandler(ExcaliburComponent handler, ModelManager mm) {
		super(handler);
		modelManager = mm;
		// Without a model manager srData is null, and getXDItemSet falls back to the framework.
		srData = mm == null ? null : mm.getSearchResultsData();
	}

	/** The hits of the search page's search; a list named by CLS_NAME / CLS_DBNAME, or without a search form, the framework's. */
	public XDItemSet getXDItemSet(PageRequest request) throws Exception {
		// A request that names a list by CLS_NAME or CLS_DBNAME gets that list, not the stored
		// search.
		if (srData == null || srData.getSearchForm() == null || ExcaliburUtil.getParameter(request, _handler, "CLS_NAME") != null
				|| ExcaliburUtil.getParameter(request, _handler, "CLS_DBNAME") != null)
			return super.getXDItemSet(request);
		// true marks the search as advanced through setAdvancedSearch.
		handleOnSearchEvent(request, true);
		return srData.getResult().getXDItemSet();
	}

	/** The model over the item set, with the user's page size when the request names none. */
	public ResultsModel setupTheModel(String stateId, PageRequest request, XDItemSet itemSet, String rows) throws Exception {
		// A page size in the request or the session attribute ResultsBatchSize wins over the
		// personalized size.
		if (rows == null && modelManager != null && request.getSessionAttribute("ResultsBatchSize") == null)
			rows = modelManager.getPersonalize().getResultDisplayBatchSize();
		return super.setupTheModel(stateId, request, itemSet, rows);
	}

	/**
	 * Runs a new search on the search form: the posted values join the stored ones, the pattern is
	 * set, ± percentages become ranges, the values become the criteria, the query runs and the
	 * category tabs are the classes of the hits.
	 */
	protected void handleOnSearchEvent(PageRequest request, boolean isFromEventHandler) throws Exception {
		SearchParams sp = srData.getSearchParams();
		// The posted values must be read into the parameters before the form is cleared and
		// refilled below.
		sp.getAdvSearchValues(request.getServletRequest(), true, false);
		sp.setAdvancedSearch(isFromEventHandler);
		String currentClassName = request.getParameter("CURRENT_CLASS_NAME");
		if (currentClassName != null)
			setCurrentXDClass(currentClassName);
		// This replaces the previous result, so res and sf below are the new ones.
		createNewItemResult();
		ItemResult res = srData.getResult();
		SearchForm sf = res.getSearchForm();
		// The old criteria are cleared first; setSearchCriteria then sets only the current ones,
		// so no earlier value survives.
		setSearchPattern(request, sf);
		SearchParams updated = getUpdatedPercentageCriteria(request, sp);
		sf.setSearchCriteria(updated);
		res.getResultItems(request.getServletRequest().getSession(), updated);
		res.execGetBottomClasses(false);
		// Passing null always builds a new category list from the classes of the hits.
		setCategoryListMgr(null, sf.getXDForm(), res.getBottomClasses());
	}

	/** ON_SEARCH: the search runs on the current class's form of the search form's name, whose fields are that class's. */
	protected void setSearchObjects(String searchEvent, boolean isAdvanced) throws Exception {
		XDClass cls = modelManager.getCurrentXDClass();
		// The form keeps its name but is taken from the current class. With no current class or no
		// search form, nothing changes.
		XDForm form = cls == null || srData.getSearchForm() == null ? null : cls.getXDFormByName(srData.getSearchForm().getXDForm().getName());
		if ("ON_SEARCH".equals(searchEvent) && form != null)
			srData.setSearchForm(new SearchForm(form, modelManager));
	}

	/** A new search: its form is the session's current search form (CES_CURRENT_SEARCH_FORM). */
	protected void setOnNewSearch(PageRequest request, boolean isNewSearch) {
		// When isNewSearch is true, a search form must already be set, or this throws a
		// NullPointerException.
		if (isNewSearch)
			request.setSessionAttribute("CES_CURRENT_SEARCH_FORM", srData.getSearchForm().getXDForm());
	}

	/** The classes of the hits, unless the search has them already. */
	protected void getBottomClassesCount(ItemResult res) throws XDException {
		// An empty array triggers the query, so a result without classes queries again on each
		// call.
		if (res.getBottomClasses().length == 0)
			res.execGetBottomClasses(false);
	}

	/** The search page's category follows the class searched. */
	protected void setOtherDisplayComponents(PageRequest request, boolean isNewSearch, boolean isAdvanced) {
		CSMExSearchHelper.setConfigurationAtCurrentClass(modelManager, modelManager.getCurrentXDClass());
	}

	/** A new result over the current search form. */
	protected void createNewItemResult() {
		srData.setResult(new ItemResult(srData.getSearchForm()));
	}

	/** The category tabs of a result: its classes. */
	protected void setCategoryListMgr(CategoryListManager mgr, XDForm form, XDClass[] classes) {
		srData.setCategoryListMgr(mgr != null ? mgr : new CategoryListManager(classes));
	}

	/** Makes the named class the current one; no name: the class the search started from. */
	protected void setCurrentXDClass(String className) throws Exception {
		// A null name goes back to the starting class.
		modelManager.setCurrentXDClass(className == null ? modelManager.getStartingXDClass()
				: modelManager.getConnection().getXDClassByName(className));
	}

	/** A new search starts from an empty pattern: the criteria of the last search are cleared. */
	protected void setSearchPattern(PageRequest request, SearchForm newSearchForm) throws XDException {
		XDForm form = newSearchForm.getXDForm();
		// The helper form and the form itself are both cleared; clearing only one would leave old
		// values.
		for (XDFormProperty p : form.getHelperXDForm().getXDFormProperties())
			p.setStringValue(null);
		for (XDFormProperty p : form.getXDFormProperties())
			p.setStringValue(null);
	}

	/** The search values as they are; the SDM lists turn value ± percent into ranges. */
	protected SearchParams getUpdatedPercentageCriteria(PageRequest request, SearchParams searchParams) {
		// The same object is returned, so the criteria are exactly the posted values.
		return searchParams;
	}
}
