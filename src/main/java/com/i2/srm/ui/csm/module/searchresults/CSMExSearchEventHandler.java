package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDException;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The base handler of the search page. It handles SEARCH_TYPE_CHANGE (the page's own redirect when
 * the chosen configuration is not of the search type) and answers null for every other event, which
 * the subclass handles through the template methods.
 */
public abstract class CSMExSearchEventHandler extends ExcaliburEventHandler {
	protected ModelManager modelManager;
	protected SearchResultsData srData;
	protected CSMExSearchModel searchModel;

	public CSMExSearchEventHandler(ExcaliburComponent handler, ModelManager m) {
		super(handler);
		modelManager = m;
	}

	public ExcaliburComponentModel doInitModel(String stateId, PageRequest request) throws Exception {
		return getModel(stateId, request);
	}

	public ExcaliburComponentModel handleEvent(String command, String curStateID, PageRequest request)
			throws ExcaliburException {
		// The command must not be null. Any command but SEARCH_TYPE_CHANGE answers null and is
		// left to the subclass.
		if (!command.equals("SEARCH_TYPE_CHANGE"))
			return null;
		try {
			return doContentTypeChange(curStateID, request);
		} catch (Exception e) {
			// Any failure reaches the framework as an ExcaliburException carrying the original
			// message.
			throw new ExcaliburException(e, e.getMessage());
		}
	}

	public boolean handlRedirectEvents(String command, String curStateID, PageRequest request) throws Exception {
		// No event redirects here.
		return false;
	}

	public CSMExSearchModel afterHandleEvent(String command, String curStateID, PageRequest request,
			CSMExSearchModel model, boolean inquiryExpanded) throws ExcaliburException {
		return model;
	}

	/** The model of the state, else the component's session model. */
	protected CSMExSearchModel getModel(String stateID, PageRequest request) throws ExcaliburException, XDException {
		// The state's model comes first, then the session model. Either must be a CSMExSearchModel
		// or the cast fails.
		CSMExSearchModel model = (CSMExSearchModel) ExcaliburUtil.getModel(stateID, _handler.getComponentName(), request);
		return model != null ? model : (CSMExSearchModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
	}

	/** Starts the default search of the find page in advanced or simple mode. */
	protected void doDefaultSearch(PageRequest request, boolean isAdvanced) {
		SearchPreference pref = CSMExSearchHelper.getFindSearchPreference(modelManager);
		pref.setIsAdvanced(isAdvanced);
		// searchModel must already be set by the subclass before this call.
		searchModel.setCurrentSearchPreference(pref);
		CSMExSearchHelper.initSearchCriteria(modelManager, request, isAdvanced);
	}

	/** SEARCH_TYPE_CHANGE: takes the configuration SEARCH_FORM_OBJID. */
	protected abstract CSMExSearchModel doContentTypeChange(String curStateID, PageRequest request) throws Exception;

	protected abstract CSMExSearchModel doChangeSearchTypeView(String command, PageRequest request) throws Exception;

	protected abstract CSMExSearchModel doChangeSearchConfiguration(String command, PageRequest request)
			throws Exception;

	protected abstract CSMExSearchModel doShowHideOtherSearchFields(String command, PageRequest request)
			throws Exception;

	/** Loads the form of the preference (the find page's when null) as the search form. */
	protected abstract void setSearchForm(SearchPreference spref, PageRequest request) throws Exception;
}
