/*
 * Handles the events of a search results component. It switches between keyword and advanced
 * (parametric) search, changes the content type filter or the selected class, shows or hides extra
 * fields, and redirects to a results page for one item id. The methods share state through the
 * searchModel, srData and modelManager fields and the session attributes
 * CSM_SEARCH_TYPE_FILTER_KEY, CURRENT_CLASS_NAME_IN_HANDLER and CES_CURRENT_SEARCH_FORM.
 * handleEvent restores saved parametric values and then defers to the superclass. Only when that
 * yields no model does it run its own chain of do* steps, most of which reload searchModel and end
 * by rebuilding the form in setSearchForm.
 */
package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.jasper.api.LocaleBuiltin;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.srm.ui.csm.common.Configuration;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.common.DiscoverySystemConfig;
import com.i2.srm.ui.csm.common.DropDownItem;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.srm.ui.csm.module.util.CESUserSettings;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;

/**
 * The Class SDMExSearchEventHandler.
 */
public class SDMExSearchEventHandler extends CSMExSearchEventHandler {

    /**
     * Overloaded constructor.
     * 
     * @param handler
     *            a {@code ExcaliburComponent} instance
     * @param mm
     *            the model manager
     */
    public SDMExSearchEventHandler(ExcaliburComponent handler, ModelManager mm) {
        // The superclass is set up first; modelManager is then assigned here, and the line after
        // it reads from it, so both fields are ready before any event method runs.
        super(handler, mm);
        modelManager = mm;

        // srData is taken from the model manager once per handler, so every method below reads and
        // writes that same search results data object.
        srData = modelManager.getSearchResultsData();
        Output.write("Inside SDMExSearchEventHandler constructor component "
                + handler + ", mm = " + mm + " srData " + srData);
    }

    /**
     * Handles component events.
     * 
     * @param command
     *            command.
     * @param curStateID
     *            a {@code String} containing current State id.
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @return a {@code ExcaliburComponentModel} instance.
     * @throws ExcaliburException
     *             if an error occurs
     */
    @Override
    @SuppressWarnings("unchecked")
    public ExcaliburComponentModel handleEvent(String command,
            String curStateID, PageRequest request) throws ExcaliburException {
        try {
            Output.write("Inside SDMExSearchEventHandler.handleEvent: curStateId = "
                    + curStateID + ", event = " + command);
            CSMExSearchModel srModel = null;
            // getModel looks the model up by component name alone; curStateID is not used for this
            // first lookup.
            srModel = getModel(curStateID, request);
            if (srModel != null) {
                XDForm currentForm = srModel.getCurrentParametricForm();
                SearchParams sparams = srData.getSearchParams();
                if (currentForm != null && sparams != null) {
                    // Each expanded property of the current parametric form gets the saved
                    // criteria value stored under its unique identification string. A property
                    // with no saved criteria, or with a null value, keeps what it had.
                    XDFormProperty[] props = currentForm.getHelperXDForm()
                            .getExpandedXDFormProperties(true);
                    for (int i = 0; i < props.length; i++) {
                        XDFormProperty prop = props[i];
                        SearchCriteria criteria = sparams
                                .getParametricPropertyValues(prop
                                        .getUniqueIdentificationString());
                        if (criteria != null && criteria._value != null) {
                            prop.setStringValue(criteria._value);
                        }
                    }
                    // Saved values are cleared once copied, for every command except
                    // SDM_GET_PREV_SEARCH, which leaves them in the search params for later
                    // requests.
                    if (!command.equals("SDM_GET_PREV_SEARCH")) {
                        sparams.clearValues();
                    }
                }
            }
            // Try to get the existing model.

            searchModel = (CSMExSearchModel) ExcaliburUtil.getModel(
                    curStateID, this._handler.getComponentName(), request);

            // A model found for this state is also registered under the component name. getModel
            // and every do* step look models up by component name only, so they then see this
            // state's model.
            if (searchModel != null) {
                ExcaliburUtil.setModel(this._handler.getComponentName(),
                        request, searchModel);
            }

            // The superclass gets the first chance at the command. A null result means it produced
            // no model, and only then are this class's own commands checked below.
            searchModel = (CSMExSearchModel) super.handleEvent(command,
                    curStateID, request);

            if (searchModel == null) {
                /*
                 * If this is a load or find similar then set it to Advanced
                 * item search with specification etc.
                 */
                if (command.equals("WINTOP_FIND_SIMILAR")
                        || command.equals("load_new")) {
                    // Both commands start over with a fresh model on the item search whose
                    // configuration has content type INT_ITEM_WITH_SPEC; initSearch stores that
                    // model in searchModel, which is returned below.
                    initSearch("ITEM", "INT_ITEM_WITH_SPEC", request,
                            curStateID);
                } else if (command.equals("SDM_ADVANCE_CLICK")) {
                    // The class named by the page is compared with the one this handler last saw
                    // in the session. A category change runs only when the page names a non-empty
                    // class that differs from it. Example: page "A", session "B" runs
                    // doCategoryChange and stores "A"; the next request naming "A" skips it.
                    String currentClassNameInPage = "";
                    String currentClassNameInHandler = "";
                    Object value = request
                            .getParameter("CURRENT_CLASS_NAME");
                    if (value != null) {
                        currentClassNameInPage = (String) value;
                    }
                    Object sessatt = request
                            .getSessionAttribute("CURRENT_CLASS_NAME_IN_HANDLER");
                    if (sessatt != null) {
                        currentClassNameInHandler = (String) sessatt;
                    }

                    Output.write("Inside SDMExSearchEventHandler.handleEvent: className= "
                            + currentClassNameInPage
                            + ", classNameInHandler = "
                            + currentClassNameInHandler);
                    if (currentClassNameInPage != null
                            && !currentClassNameInPage.equals("")
                            && !currentClassNameInPage
                                    .equals(currentClassNameInHandler)) {
                        searchModel = doCategoryChange(curStateID, request);
                        request.setSessionAttribute(
                                "CURRENT_CLASS_NAME_IN_HANDLER",
                                currentClassNameInPage);
                    }

                    // The view change always runs after any category change, and its model
                    // replaces the one doCategoryChange returned.
                    searchModel = doChangeSearchTypeView(curStateID, request);

                } else if (command.equals("SDM_QUICK_SEARCH")) {
                    // Same class check as the advanced click, then the view, search type and
                    // configuration steps. The order matters: doSearchTypeChange reads the
                    // advanced mode flag that doChangeSearchTypeView has just set on the model.
                    String currentClassNameInPage = "";
                    String currentClassNameInHandler = "";
                    Object value = request
                            .getParameter("CURRENT_CLASS_NAME");
                    if (value != null) {
                        currentClassNameInPage = (String) value;
                    }
                    Object sessatt = request
                            .getSessionAttribute("CURRENT_CLASS_NAME_IN_HANDLER");
                    if (sessatt != null) {
                        currentClassNameInHandler = (String) sessatt;
                    }

                    Output.write("Inside SDMExSearchEventHandler.handleEvent: className= "
                            + currentClassNameInPage
                            + ", classNameInHandler = "
                            + currentClassNameInHandler);
                    if (currentClassNameInPage != null
                            && !currentClassNameInPage.equals("")
                            && !currentClassNameInPage
                                    .equals(currentClassNameInHandler)) {
                        searchModel = doCategoryChange(curStateID, request);
                        request.setSessionAttribute(
                                "CURRENT_CLASS_NAME_IN_HANDLER",
                                currentClassNameInPage);
                    }

                    // Each of these steps reloads searchModel through getModel, so the value of
                    // the last assignment is the one returned.
                    searchModel = doChangeSearchTypeView(curStateID, request);

                    searchModel = doSearchTypeChange(curStateID, request);
                    searchModel = doChangeSearchConfiguration(curStateID, request);
                } else if (command.equals("SDM_SEARCHABLE_FIELD_CHANGE")) {
                    // A searchable field change re-applies the view and then the configuration,
                    // which merges the posted SDM form input in advanced mode.
                    searchModel = doChangeSearchTypeView(curStateID, request);
                    searchModel = doChangeSearchConfiguration(curStateID, request);
                } else if (command.equals("SDM_GET_PREV_SEARCH")) {
                    // Returns the model stored for this state; the saved parametric values were
                    // kept for this command by the check above.
                    searchModel = (CSMExSearchModel) ExcaliburUtil.getModel(
                            curStateID, this._handler.getComponentName(),
                            request);
                } else if (command.equals("SDM_OTHER_COL_DISP_CLICK")) {
                    // Re-applies the view and configuration, then opens or closes the other search
                    // fields.
                    searchModel = doChangeSearchTypeView(curStateID, request);
                    searchModel = doChangeSearchConfiguration(curStateID, request);
                    searchModel = doShowHideOtherSearchFields(curStateID, request);
                } else if (command.equals("COMP_OTHER_COL_DISP_CLICK")) {
                    // Same as the SDM variant but without the configuration step, so posted form
                    // input is only merged by doShowHideOtherSearchFields.
                    searchModel = doChangeSearchTypeView(curStateID, request);
                    searchModel = doShowHideOtherSearchFields(curStateID, request);
                } else if (command.equals("SDM_CHANGE_SEARCH_TYPE")) {
                    // The view is applied first so doSearchTypeChange sees the current advanced or
                    // keyword mode.
                    searchModel = doChangeSearchTypeView(curStateID, request);
                    searchModel = doSearchTypeChange(curStateID, request);
                }
            }
            // For a command none of the branches names, searchModel is still the null result from
            // the superclass.
            return searchModel;
        } catch (Exception ex) {
            // Every failure, including an ExcaliburException, is printed and rethrown as a new
            // ExcaliburException carrying only the localized message.
            ex.printStackTrace();
            throw new ExcaliburException(ex.getLocalizedMessage());
        }
    }

    /**
     * Handle redirect events.
     * 
     * @param command
     *            the command
     * @param curStateID
     *            the cur state id
     * @param request
     *            the request
     * @return true, if successful
     * @throws Exception
     *             the exception
     */

    @Override
    public boolean handlRedirectEvents(String command, String curStateID,
            PageRequest request) throws Exception {
        try {
            // Only VIEW_SOURCING_PROPS is a redirect event here; false tells the caller nothing
            // was redirected.
            if (!command.equals("VIEW_SOURCING_PROPS")) {
                return false;
            }

            // A fresh model on the item search with content type INT_ITEM_WITH_SPEC is built
            // first, so searchModel below is that new model.
            initSearch("ITEM", "INT_ITEM_WITH_SPEC", request, curStateID);

            XDFormProperty prop = null;
            XDForm currentForm = searchModel.getCurrentParametricForm();
            String propURL = "";
            if (currentForm != null) {
                // The item id comes from the request and is used as the search value of the form
                // property whose DB name is SDM_PLM_ITEM_ID.
                String query = request.getParameter("SDM_PLM_ITEM_ID");
                System.out
                        .println("handlRedirectEvents: SDM_PLM_ITEM_ID" + query);
                System.out.println("handlRedirectEvents: form = "
                        + currentForm.getLabel());
                prop = currentForm.getHelperXDForm().getXDFormPropertyByDBName(
                        "SDM_PLM_ITEM_ID");
                if (prop != null) {
                    System.out.println("handlRedirectEvents: prop = "
                            + prop.getLabel());
                }
                if (query != null && prop != null) {

                    // The URL pair is "s_" plus the property's unique id, with the query
                    // URL-encoded as UTF-8. Example: query "AB 12" becomes s_<id>=AB+12.
                    String propName = "s_"
                            + prop.getUniqueIdentificationString();
                    propURL = propName + "=" + java.net.URLEncoder.encode(query, "UTF-8");
                }
            }
            String page = "SDMResultsPage";

            // With no query or no matching property, propURL stays empty and the extra parameters
            // start with "&STATE=". The state lets the results page find the model initSearch
            // registered under it.
            String urlToCall = UIHelper.createPageURL(request, page, "load",
                    propURL + "&STATE=" + searchModel.getState());
            System.out.println("handlRedirectEvents: redirect url = "
                    + urlToCall);
            System.out.println("------ Redirecting...");
            // The redirect is issued before returning true, so the caller must not render a
            // response of its own.
            UIHelper.redirect(request, urlToCall);
            System.out.println("handlRedirectEvents: returning true...");

        } catch (Exception ex) {
            // Failures are printed and rethrown as an ExcaliburException with the localized
            // message only.
            ex.printStackTrace();
            throw new ExcaliburException(ex.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Inits the search.
     * 
     * @param searchType
     *            the search type
     * @param contentType
     *            the content type
     * @param request
     *            the request
     * @param curStateID
     *            the cur state id
     * @throws Exception
     *             the exception
     */
    private void initSearch(String searchType, String contentType,
            PageRequest request, String curStateID) throws Exception {

        // The new model is bound to the connection saved for the request, the current state id and
        // the page name sent with the request.
        String pageName = request.getParameter("page");
        XDConnection conn = UIHelper.getSavedXDConnection(request);
        searchModel = new CSMExSearchModel(conn, curStateID, pageName);
        searchModel.initialize(modelManager);
        // The model is registered both under the component name and under its own state.
        // Component-name lookups (getModel) and state lookups (handleEvent, the results page) then
        // all find it.
        ExcaliburUtil.setModel(this._handler.getComponentName(), request,
                searchModel);
        ExcaliburUtil.setModel(searchModel.getState(),
                this._handler.getComponentName(), request, searchModel);

        searchModel.setCurrentScreen(1);
        // The filter defaults to ITEM only when the session has none. The previous search type is
        // set to ITEM either way, so a different filter already in the session shows up as a
        // change in doChangeSearchTypeView.
        String type = (String) request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY");
        if (type == null) {
            request.setSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY", "ITEM");
        }
        searchModel.setPreviouSearchType("ITEM");
        // The model starts in advanced mode before doDefaultSearch runs with true.
        searchModel.setIsAdvancedMode(true);
        doDefaultSearch(request, true);

        boolean isKeywordSearch = !srData.getFindPageSearchPref()
                .getIsAdvanced();
        DiscoverySystemConfig dsConfig = modelManager
                .getDiscoverySystemConfigurations();

        LocaleBuiltin locale = SessionUtils.getI2Locale(request
                .getServletRequest());
        // Picks the first search type entry of this search type whose configuration has the
        // requested content type. If none matches, currentFormId stays null and null is passed on.
        ArrayList contentTypeList = CSMExSearchHelper.getSearchTypeList(
                modelManager, locale, searchType, false, null);
        String currentFormId = null;
        for (int i = 0; i < contentTypeList.size(); i++) {

            DropDownItem typeItem = (DropDownItem) contentTypeList.get(i);
            String filterName = typeItem.getName();
            String filterValue = typeItem.getValue();
            Configuration config = null;
            config = dsConfig.getConfigurationForOBJ_ID(filterValue);
            if (contentType.equals(config.getContentType())) {
                currentFormId = filterValue;
                break;
            }
        }

        // The form id is set on the model first; performContentTypeChange then writes it into the
        // search preference and builds the form for it.
        searchModel.setCurrentFormId(currentFormId);
        performContentTypeChange(request, currentFormId);

    }

    /**
     * After handle event.
     * 
     * @param command
     *            the command
     * @param curStateID
     *            the cur state id
     * @param request
     *            the request
     * @param cESExSearchModel
     *            the search model
     * @param inquiryExpanded
     *            the inquiry expanded
     * @return the given search model
     * @throws ExcaliburException
     *             the excalibur exception
     */
    @Override
    public CSMExSearchModel afterHandleEvent(String command,
            String curStateID, PageRequest request,
            CSMExSearchModel cESExSearchModel, boolean inquiryExpanded)
            throws ExcaliburException {
        // Returns the given model unchanged; no post-processing is done after an event here.
        return cESExSearchModel;
    }

    /**
     * Gets the model.
     * 
     * @param stateID
     *            the state id
     * @param request
     *            the request
     * @return the model
     * @throws ExcaliburException
     *             the excalibur exception
     * @throws XDException
     *             the xD exception
     */
    @Override
    protected CSMExSearchModel getModel(String stateID, PageRequest request)
            throws ExcaliburException, XDException {
        // The state id is not used: the model comes from the component-name slot, which
        // handleEvent and initSearch fill with the active model.
        return (CSMExSearchModel) ExcaliburUtil.getModel(
                this._handler.getComponentName(), request);
    }

    /**
     * do Handle Change Search VIew event.
     * 
     * @param curStateID
     *            a {@code String} containing current State id.
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @return a {@code CSMExSearchModel} instance.
     * @throws Exception
     *             if an error occurs
     */

    @Override
    protected CSMExSearchModel doChangeSearchTypeView(String curStateID,
            PageRequest request) throws Exception {
        if (Output.Debug) {
            Output.writeWithSessionId(request,
                    "Start SDMExSearchEventHandler->doChangeSearchTypeView()",
                    5);
        }
        // The start time is taken only for the debug timing written at the end.
        long startTime = System.currentTimeMillis();

        // searchModel is reloaded so this step works on the model currently registered for the
        // component.
        searchModel = getModel(curStateID, request);
        Output.write("Inside SDMExSearchEventHandler doChangeSearchTypeView srData "
                + srData.toString());
        // spref is the find page preference held in srData; the mode and form ids written to it
        // below are seen by every later method that reads srData.
        SearchPreference spref = srData.getFindPageSearchPref();
        Output.write("Inside SDMExSearchEventHandler doChangeSearchTypeView spref "
                + spref.toString());
        Output.write("Inside SDMExSearchEventHandler doChangeSearchTypeView spref.getAdvFormId "
                + spref.getAdvFormId());
        Output.write("Inside SDMExSearchEventHandler doChangeSearchTypeView spref.getSimpleFormId "
                + spref.getSimpleFormId());
        Output.write("Inside SDMExSearchEventHandler doChangeSearchTypeView searchModel.getCurrentFormId()"
                + searchModel.getCurrentFormId());
        // This flag is true when the stored find page preference is not advanced. It is captured
        // before the preference is overwritten below, so it describes the mode in effect before
        // this request.
        boolean isKeywordSearch = !spref.getIsAdvanced();

        // Advanced mode needs ADV_CLICK to be exactly "YES" (case-sensitive). A missing parameter,
        // or "yes", selects keyword mode.
        String isAdvSearch = request.getParameter("ADV_CLICK");
        if (isAdvSearch == null) {
            isAdvSearch = "";
        }
        boolean isAdvancedSearchClicked = isAdvSearch.equals("YES");

        // The mode is written to both the preference and the model, and the two must agree for the
        // form slot choices below.
        spref.setIsAdvanced(isAdvancedSearchClicked);
        searchModel.setIsAdvancedMode(isAdvancedSearchClicked);

        String searchFormObjID = request.getParameter("SEARCH_FORM_OBJID");

        Output.write("Inside SDMExSearchEventHandler isAdvancedSearch: "
                + isAdvancedSearchClicked);
        Output.write("Inside SDMExSearchEventHandler searchFormObjId: "
                + searchFormObjID);
        // A SEARCH_FORM_OBJID from the page goes to the form id slot of the chosen mode and
        // becomes the model's current form id. Without it, both stay as they were.
        if (searchFormObjID != null) {
            if (isAdvancedSearchClicked) {
                spref.setAdvFormId(searchFormObjID);
                searchModel.setCurrentFormId(spref.getAdvFormId());
            } else {
                spref.setSimpleFormId(searchFormObjID);
                searchModel.setCurrentFormId(spref.getSimpleFormId());
            }
        }
        Output.write("Inside SDMExSearchEventHandler getAdvFormId: "
                + spref.getAdvFormId());
        Output.write("Inside SDMExSearchEventHandler getSimpleFormId: "
                + spref.getSimpleFormId());
        DiscoverySystemConfig dsConfig = modelManager
                .getDiscoverySystemConfigurations();
        // With no current form id, the advanced form id is used, even in keyword mode.
        if (searchModel.getCurrentFormId() == null) {
            searchModel.setCurrentFormId(spref.getAdvFormId());
        }
        // currCType is the content type of the form in use before any swap below; it is compared
        // against the matched configuration to decide whether a new form is needed.
        Configuration currConfig = dsConfig.getConfigurationForOBJ_ID(searchModel
                .getCurrentFormId());
        String currCType = currConfig.getContentType();
        Configuration prevConfig = null;
        Output.write("In SDMExSearchEventHandler:doChangeSearchTypeView() - SearchModel "
                + " isAdvance set to " + isAdvancedSearchClicked);
        Output.write("SDMExSearchEventHandler:advClick returned YES = "
                + isAdvancedSearchClicked);
        // In advanced mode, a class named by the page becomes the current class if the connection
        // knows it. An empty or unknown name leaves the current class alone.
        if (isAdvancedSearchClicked) {
            XDClass newClass = null;
            String classname = request.getParameter("CURRENT_CLASS_NAME");
            Output.write("+In SDMExSearchEventHandler:doChangeSearchTypeView()  - CURRENT_CLASS_NAME parameter contains : "
                    + classname);
            if (classname != null && !classname.equals("")) {
                newClass = modelManager.getConnection().getXDClassByName(
                        classname);
                if (newClass != null) {
                    modelManager.setCurrentXDClass(newClass);
                }
            }
        }
        // The filter counts as changed whenever the session value differs from the model's
        // previous search type, including when the session holds none.
        String prevContentTypeFilter = searchModel.getPreviouSearchType();
        String contentTypeFilter = (String) request
                .getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY");
        boolean contentTypeFilterChanged = (!prevContentTypeFilter
                .equals(contentTypeFilter));

        Output.write("In SDMExSearchEventHandler:doChangeSearchTypeView():Content Type Filter: "
                + contentTypeFilter);
        Output.write("In SDMExSearchEventHandler:doChangeSearchTypeView()  - contentTypeFilterChanged = "
                + contentTypeFilterChanged);

        XDForm form = null;

        // prevConfig is looked up with the keyword flag captured before the mode was overwritten,
        // so it describes the configuration of the mode being left.
        prevConfig = SearchUtil.getConfiguration(modelManager,
                isKeywordSearch, spref);

        Output.write("In SDMExSearchEventHandler:doChangeSearchTypeView() - Checking to see if same content and source type exists in smart/advanced");
        if (prevConfig != null) {
            Output.write("In SDMExSearchEventHandler:doChangeSearchTypeView()  - prevConfig = "
                    + prevConfig.getContentType()
                    + "::"
                    + prevConfig.getSourceType());
            // The old mode's content and source type are looked up in the list of the mode chosen
            // now. If it has a configuration with the same content and source type, that
            // configuration is reused, so the user stays on the same kind of search.
            currConfig = getConfigurationFromDSC(!isAdvancedSearchClicked,
                    prevConfig.getContentType(), prevConfig.getSourceType());
            if (currConfig != null) {
                Output.write("In SDMExSearchEventHandler:doChangeSearchTypeView()  - currConfig = "
                        + currConfig.getContentType()
                        + "::"
                        + currConfig.getSourceType());

                // Only a different content type swaps the form id to the matched configuration and
                // fetches its form. With the same content type, form stays null here and is built
                // below.
                if (!currCType.equals(currConfig.getContentType())) {
                    if (isAdvancedSearchClicked) {
                        searchModel.getCurrentSearchPreference().setAdvFormId(
                                currConfig.getStringObjID());
                    } else {
                        searchModel.getCurrentSearchPreference().setSimpleFormId(
                                currConfig.getStringObjID());
                    }
                    searchModel.setCurrentFormId(currConfig.getStringObjID());

                    form = CSMExSearchHelper.getXDForm(modelManager, request,
                            searchModel.getCurrentSearchPreference());
                }
                // The matched configuration's id and name are recorded in the preference slot of
                // the chosen mode, and a new form, when one was fetched, goes into that mode's
                // form slot.
                if (isAdvancedSearchClicked) {
                    spref.setAdvFormId(currConfig.getStringObjID());
                    spref.setSelectedConfigName(currConfig.getConfigName());
                    if (form != null) {
                        searchModel.setCurrentParametricForm(form);
                    }

                } else {
                    spref.setSimpleFormId(currConfig.getStringObjID());
                    spref.setSelectedSmartConfigName(currConfig
                            .getConfigName());
                    if (form != null) {
                        searchModel.setCurrentKeywordForm(form);
                    }
                }
            }
        }
        // When no form was built above, the form is built from the model's current search
        // preference and stored in the slot of the chosen mode.
        if (form == null) {
            form = CSMExSearchHelper.getXDForm(modelManager, request,
                    searchModel.getCurrentSearchPreference());
            Output.write("In SDMExSearchEventHandler:doChangeSearchTypeView():XDForm in Model was found null. It is set to the following form :: "
                    + form);

            if (isAdvancedSearchClicked) {
                searchModel.setCurrentParametricForm(form);
            } else {
                searchModel.setCurrentKeywordForm(form);
            }
        }
        // A changed filter rebuilds the form through setSearchForm and returns early, skipping the
        // class-specific form. The previous type is updated only when both mode forms share a
        // content type. Otherwise the next request sees the filter as changed again.
        if (contentTypeFilterChanged) {
            setSearchForm(spref, request);
            Configuration advConfig = dsConfig
                    .getConfigurationForOBJ_ID(spref.getAdvFormId());
            Configuration smartConfig = dsConfig
                    .getConfigurationForOBJ_ID(spref.getSimpleFormId());

            if ((smartConfig != null && advConfig != null)
                    && advConfig.getContentType().equals(
                            smartConfig.getContentType())) {
                searchModel.setPreviouSearchType(contentTypeFilter);

            }
            return searchModel;

        }
        // With the filter unchanged, the model's form id is synced from the preference of the
        // active mode, and the form is then replaced by the current class's form where that
        // applies.
        setSDMCurrentContentTypeInModel(spref);
        // get the Parametric form if the class is changed.
        setXDFormForTheSelectedClass(isAdvancedSearchClicked, contentTypeFilter);
        long endTime = System.currentTimeMillis();
        long timeTaken = endTime - startTime;
        if (Output.Debug) {
            Output.writeWithSessionId(
                    request,
                    "End SDMExSearchEventHandler->doChangeSearchTypeView(): Total Time: "
                            + timeTaken + " milliseconds",
                    5);
        }
        return searchModel;
    }

    /**
     * do Change Search Configuration event.
     * 
     * @param curStateID
     *            a {@code String} containing current State id.
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @return a {@code CSMExSearchModel} instance.
     * @throws Exception
     *             if an error occurs
     */

    @Override
    protected CSMExSearchModel doChangeSearchConfiguration(String curStateID,
            PageRequest request) throws Exception {
        if (Output.Debug) {
            Output.writeWithSessionId(
                    request,
                    "Start SDMExSearchEventHandler->doChangeSearchConfiguration()",
                    5);
        }
        long startTime = System.currentTimeMillis();

        // The preference comes from CSMExSearchHelper for this request. SEL_CONFIG replaces the
        // advanced configuration name only when non-empty, while in keyword mode any value, null
        // included, is stored.
        searchModel = getModel(curStateID, request);
        SearchPreference preference = CSMExSearchHelper.getSearchPreference(
                request, modelManager);
        String selectedConfigName = request.getParameter("SEL_CONFIG");
        Output.write("In SDMExSearchEventHandler:doChangeSearchConfiguration(): Selected Configuration is "
                + selectedConfigName);
        if (preference.getIsAdvanced()) {
            if (selectedConfigName != null && !selectedConfigName.equals("")) {
                preference.setSelectedConfigName(selectedConfigName);
            }
            // Posted SDM form input is merged into the search params only in advanced mode.
            mergeSDMFormInputIntoSearchParams(request);
          
        } else {
            preference.setSelectedSmartConfigName(selectedConfigName);
        }
        // Passing null makes setSearchForm use the find page preference from
        // CSMExSearchHelper.getFindSearchPreference to rebuild the form.
        setSearchForm(null, request);
        long endTime = System.currentTimeMillis();
        long timeTaken = endTime - startTime;
        if (Output.Debug) {
            Output.writeWithSessionId(
                    request,
                    "End SDMExSearchEventHandler->doChangeSearchConfiguration(): Total Time: "
                            + timeTaken + " milliseconds",
                    5);
        }
        return searchModel;
    }

    /**
     * do Show or Hide search event.
     * 
     * @param curStateID
     *            a {@code String} containing current State id.
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @return a {@code CSMExSearchModel} instance.
     * @throws Exception
     *             if an error occurs
     */

    @Override
    protected CSMExSearchModel doShowHideOtherSearchFields(String curStateID,
            PageRequest request) throws Exception {
        if (Output.Debug) {
            Output.writeWithSessionId(
                    request,
                    "Start SDMExSearchEventHandler->doShowHideOtherSearchFields()",
                    5);
        }
        long startTime = System.currentTimeMillis();

        searchModel = getModel(curStateID, request);
        SearchPreference spref = CSMExSearchHelper.getSearchPreference(request,
                modelManager);
        // The other fields are shown only when OTHER_COLS is exactly "YES"; a missing parameter or
        // any other value hides them, in both the preference and the model.
        String otherColDispLink = request.getParameter("OTHER_COLS");
        if (otherColDispLink == null) {
            otherColDispLink = "";
        }
        spref.setIsOtherColDispOpen(otherColDispLink.equals("YES") ? true
                : false);
        searchModel.setIsdisplayOtherProps(otherColDispLink.equals("YES") ? true
                : false);
        // Criteria are set up for the active mode first and the posted SDM form values are merged
        // after, so this request's input is read into the search params once they exist.
        CSMExSearchHelper.initSearchCriteria(modelManager, request,
                spref.getIsAdvanced());
        // merge the SDM fields.
        mergeSDMFormInputIntoSearchParams(request);
        long endTime = System.currentTimeMillis();
        long timeTaken = endTime - startTime;
        if (Output.Debug) {
            Output.writeWithSessionId(
                    request,
                    "End SDMExSearchEventHandler->doShowHideOtherSearchFields(): Total Time: "
                            + timeTaken + " milliseconds",
                    5);
        }
        return searchModel;
    }

    /**
     * Set the XDForm in the search Form Data.
     * 
     * @param spref
     *            the search preference; the find page preference is used when null.
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @throws Exception
     *             if an error occurs
     */
    @Override
    protected void setSearchForm(SearchPreference spref, PageRequest request)
            throws Exception {
        // A null preference falls back to the find page preference, which then becomes the model's
        // current search preference.
        if (spref == null) {
            spref = CSMExSearchHelper.getFindSearchPreference(modelManager);
        }
        searchModel.setCurrentSearchPreference(spref);
        CSMExSearchHelper.initSearchCriteria(modelManager, request,
                spref.getIsAdvanced());

        // The form comes from the preference; when found, its query class becomes the current
        // class and its name is stored as the configuration name of the preference's mode.
        XDForm theFormInModel = CSMExSearchHelper.getXDForm(modelManager,
                request, spref);
        Output.write("In SDMExSearchEventHandler:setSearchForm() got the XDForm - "
                + theFormInModel);
        if (theFormInModel != null) {
            modelManager.setCurrentXDClass(theFormInModel.getQueryXDClass());
            if (spref.getIsAdvanced()) {
                spref.setSelectedConfigName(theFormInModel.getName());
            } else {
                spref.setSelectedSmartConfigName(theFormInModel.getName());
            }
        }

        // SEARCH_DISABLED equal to "YES" (any case) stops here. The preference, class and config
        // name are already set, but the form is not stored in the session, srData or the model,
        // and the form id is not synced.
        String searchDisabled = request.getParameter("SEARCH_DISABLED");
        if (searchDisabled != null
                && searchDisabled.equalsIgnoreCase("YES")) {
            return;
        }

        if (theFormInModel != null) {
            SearchForm sForm = new SearchForm(theFormInModel, modelManager);
            XDForm form = sForm.getXDForm();
            XDFormProperty[] props = form.getHelperXDForm()
                    .getXDFormProperties();
            // The approval status property is filled from three user settings in a fixed order:
            // pre-approved, approved, rejected. Each setting equal to "true" or "yes" (any case)
            // adds its alias value. Example: only approved and rejected enabled gives "<approved
            // alias>|<rejected alias>"; none enabled gives "".
            XDFormProperty prop = form.getHelperXDForm()
                    .getXDFormPropertyByDBName("SDM_APPROVAL_STATUS");
            Output.write("In SDMExSearchEventHandler: setting approval status:: prop::"
                    + prop);
            if (prop != null) {
                String value = "";
                String s = CESUserSettings.getSettingValue(request,"AccessPreApprovedState");
                System.out.println("APPPR: Pre approval: " + s);
                if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)) {
                    value = CESUserSettings.getAliasValue(request,"PreApprovedState");
                    System.out.println("in Pre: " + value);
                }

                s = CESUserSettings.getSettingValue(request,"AccessApprovedState");
                System.out.println("APPPR: approval: " + s);
                if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)) {
                    // A "|" separator is added only when an earlier state already put something in
                    // the value, so the list never starts with one.
                    if (!value.equals("")) {
                        value = value + "|"
                                + CESUserSettings.getAliasValue(request,"ApprovedState");
                    } else {
                        value = CESUserSettings.getAliasValue(request,"ApprovedState");
                    }
                    System.out.println("in apr: " + value);
                }

                s = CESUserSettings.getSettingValue(request,"AccessRejectedState");
                System.out.println("APPPR: rejected: " + s);
                if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)) {
                    if (!value.equals("")) {
                        value = value + "|"
                                + CESUserSettings.getAliasValue(request,"RejectedState");
                    } else {
                        value = CESUserSettings.getAliasValue(request,"RejectedState");
                    }
                    System.out.println("in Reject: " + value);
                }

                Output.write("In SDMExSearchEventHandler: seetting approval status to :: "
                        + value);
                System.out.println("In SDMExSearchEventHandler: seetting approval status to :: "
                        + value);
                prop.setStringValue(value);
            }
            // The same form is put in the session under CES_CURRENT_SEARCH_FORM and, wrapped in a
            // SearchForm, into srData.
            request.setSessionAttribute("CES_CURRENT_SEARCH_FORM", form);
            srData.setSearchForm(sForm);
        }
        // The model's form id is synced from the preference, and the form goes into the parametric
        // or keyword slot matching the preference's mode.
        setSDMCurrentContentTypeInModel(spref);
        if (spref.getIsAdvanced()) {
            searchModel.setCurrentParametricForm(theFormInModel);
        } else {
            searchModel.setCurrentKeywordForm(theFormInModel);
        }

    }

    /**
     * Set the XDForm in the model if the class is changed.
     * 
     * @param isAdvancedSearch
     *            isAdvancedSearch.
     * @param contentTypeFilter
     *            contentTypeFilter
     * @throws Exception
     *             if an error occurs
     */
    protected void setXDFormForTheSelectedClass(boolean isAdvancedSearch,
            String contentTypeFilter) throws Exception {
        // The form of the given mode is the starting point; with no form in the model, nothing is
        // changed.
        XDForm form = null;
        if (isAdvancedSearch) {
            form = searchModel.getCurrentParametricForm();
        } else {
            form = searchModel.getCurrentKeywordForm();
        }

        Output.write("In SDMExSearchEventHandler:setXDFormForTheSelectedClass():XDForm in Model : "
                + form);
        if (form != null) {
            // Only the ITEM filter gets a class-specific form; other filters leave srData's search
            // form as it is.
            if (contentTypeFilter.equals("ITEM")) {
                XDClass currentClass = modelManager.getCurrentXDClass();
                XDClass startingClass = modelManager.getStartingXDClass();
                Output.write("In SDMExSearchEventHandler:setXDFormForTheSelectedClass():Current Class in ModelManager "
                        + " : "
                        + ((currentClass != null) ? currentClass.getName() : "NULL"));
                Output.write("In SDMExSearchEventHandler:setXDFormForTheSelectedClass():starting Class in ModelManager "
                        + " : "
                        + ((startingClass != null) ? startingClass.getName() : "NULL"));
                // The form is swapped when a current class exists and either there is no starting
                // class or their DB names differ. Example: starting class DB name "A", current "B"
                // gives class B's search form of the same name.
                if (currentClass != null && (startingClass == null || !startingClass.getDBName().equals(currentClass.getDBName()))) {
                    form = getConfigurationAtCurrentClass(currentClass, form,
                            isAdvancedSearch);
                }
                // For the ITEM filter, srData always gets the resulting form, swapped or not.
                SearchForm sForm = new SearchForm(form, modelManager);
                srData.setSearchForm(sForm);
            }
        }
    }

    /**
     * Gets the configuration at current class.
     * 
     * @param xdClass
     *            the xd class
     * @param form
     *            the form
     * @param isAdvanced
     *            whether the form is the parametric (advanced) form
     * @return the configuration at current class
     * @throws Exception
     *             the exception
     */
    protected XDForm getConfigurationAtCurrentClass(XDClass xdClass,
            XDForm form, boolean isAdvanced) throws Exception {
        // Forms are loaded with related pointers generated automatically, using options taken from
        // the manager's connection.
        XDFormOptions formOptions = modelManager.getConnection().getXDFormOptions();
        formOptions.setAutoGenerateRelatedPointer(true);
        XDFormDescriptor parametricDesc[] = xdClass
                .getXDFormDescriptors(XDFormTypeENC.SEARCH);
        String formName = form.getName();
        // The class's search form descriptors are scanned for one whose name equals the given
        // form's name. The first match is loaded and placed in the model slot for the mode. With
        // no match, the given form is returned and the model is not touched.
        for (int i = 0; i < parametricDesc.length; i++) {
            if (formName.equals(parametricDesc[i].getName())) {
                form = xdClass.getXDForm(parametricDesc[i], true, formOptions);

                if (isAdvanced) {
                    searchModel.setCurrentParametricForm(form);
                } else {
                    searchModel.setCurrentKeywordForm(form);
                }

                break;
            }
        }
        return form;
    }

    /**
     * Gets the configuration from dsc.
     * 
     * @param isKeywordRequested
     *            the is keyword requested
     * @param contentType
     *            the content type
     * @param sourceType
     *            the source type
     * @return the configuration from dsc
     * @throws XDException
     *             the xD exception
     * @throws DiscoveryException
     *             the discovery exception
     */
    protected Configuration getConfigurationFromDSC(boolean isKeywordRequested,
            String contentType, String sourceType) throws XDException, DiscoveryException {
        Configuration cConfig = null;
        // A null or empty content type or source type means no configuration to match, and null is
        // returned.
        if (contentType == null || contentType.equals("")) {
            return null;
        }
        if (sourceType == null || sourceType.equals("")) {
            return null;
        }
        DiscoverySystemConfig dsConfig = modelManager
                .getDiscoverySystemConfigurations();
        ArrayList<Configuration> configList = null;
        // Keyword requests search the smart configurations, all others the advanced ones; an
        // absent or empty list gives null.
        if (isKeywordRequested) {
            configList = dsConfig.getSmartConfigs();
        } else {
            configList = dsConfig.getAdvanceConfigs();
        }
        if (configList == null || configList.size() <= 0) {
            return null;
        }
        Configuration aConfig = null;
        // Returns the first configuration whose content type and source type both equal the given
        // ones exactly. Example: content "X", source "Y" skips an entry with "X"/"Z" and stops at
        // the first "X"/"Y"; with no match the result is null.
        for (int i = 0; i < configList.size(); i++) {
            aConfig = configList.get(i);
            if (aConfig.getContentType().equals(contentType)) {
                if (aConfig.getSourceType().equals(sourceType)) {
                    cConfig = aConfig;
                    break;

                }
            }
        }
        return cConfig;

    }

    /**
     * do handle Content Type change event.
     * 
     * @param curStateID
     *            a {@code String} containing current State id.
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @return a {@code CSMExSearchModel} instance.
     * @throws Exception
     *             if an error occurs
     */

    @Override
    protected CSMExSearchModel doContentTypeChange(String curStateID,
            PageRequest request) throws Exception {
        if (Output.Debug) {
            Output.writeWithSessionId(request,
                    "Start CSMExSearchEventHandler->doContentTypeChange()",
                    5);
        }
        long startTime = System.currentTimeMillis();

        // The form id from SEARCH_FORM_OBJID is stored on the model, even when the parameter is
        // missing, before the content type change applies it.
        searchModel = getModel(curStateID, request);
        String formId = request.getParameter("SEARCH_FORM_OBJID");
        searchModel.setCurrentFormId(formId);
        performContentTypeChange(request, formId);
        long endTime = System.currentTimeMillis();
        long timeTaken = endTime - startTime;
        if (Output.Debug) {
            Output.writeWithSessionId(request,
                    "End CSMExSearchEventHandler->doContentTypeChange(): Total Time: "
                            + timeTaken + " milliseconds",
                    5);
        }
        return searchModel;
    }

    /**
     * do handle Search Type change event.
     * 
     * @param curStateID
     *            a {@code String} containing current State id.
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @return a {@code CSMExSearchModel} instance.
     * @throws Exception
     *             if an error occurs
     */

    protected CSMExSearchModel doSearchTypeChange(String curStateID,
            PageRequest request) throws Exception {
        if (Output.Debug) {
            Output.writeWithSessionId(request,
                    "Start SDMExSearchEventHandler->doSearchTypeChange()",
                    5);
        }
        long startTime = System.currentTimeMillis();

        searchModel = getModel(curStateID, request);

        // Without a SearchType parameter, the filter already in the session is kept, and either
        // way the value is written back to the session.
        String contentTypeFilter = request.getParameter("SearchType");
        if (contentTypeFilter == null) // a request without SearchType keeps the current one
            contentTypeFilter = (String) request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY");
        System.out.println("contentTypeFilter " + contentTypeFilter);
        System.out.println("prev type "
				+ searchModel.getPreviouSearchType());
        request.setSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY",
                contentTypeFilter);
        // The current form id is kept and re-applied under the new filter; the mode comes from the
        // model, which the view step has already set.
        String prevFormId = searchModel.getCurrentFormId();
        Output.write("Inside the doSearchTypeChange::currFormId "
                + prevFormId);
        boolean isAdvancedSearch = searchModel.isAdvancedMode();
        LocaleBuiltin locale = SessionUtils.getI2Locale(request
                .getServletRequest());
        CSMExSearchHelper.getSearchTypeList(modelManager, locale,
                contentTypeFilter, !isAdvancedSearch, prevFormId);
        // Re-applying the same form id resets the configuration names, the current class and the
        // form for the new filter.
        performContentTypeChange(request, prevFormId);
        Output.write("Inside the doSearchTypeChange:getCurrentFormId: "
                + searchModel.getCurrentFormId());
        long endTime = System.currentTimeMillis();
        long timeTaken = endTime - startTime;
        if (Output.Debug) {
            Output.writeWithSessionId(request,
                    "End SDMExSearchEventHandler->doSearchTypeChange(): Total Time: "
                            + timeTaken + " milliseconds",
                    5);
        }
        return searchModel;
    }

    /**
     * do handle Content Type change logic.
     * 
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @param formId
     *            a {@code String} containing the xdform string object id.
     * @throws Exception
     *             if an error occurs
     */
    @SuppressWarnings("unused")
    protected void performContentTypeChange(PageRequest request, String formId)
            throws Exception {
        // Both configuration names are cleared so the content type change below can set them again
        // from the configuration that fits the new form id.
        if (srData.getFindPageSearchPref() != null) {
            srData.getFindPageSearchPref().clearSelectedConfigName();
            srData.getFindPageSearchPref().clearSelectedSmartConfigName();
        }
        Output.write("In SDMExSearchEventHandler:performContentTypeChange() - Simple Results SEARCH_FORM_OBJID ="
                + "before is Null" + srData.getFindPageSearchPref());
        Output.write("In SDMExSearchEventHandler:performContentTypeChange() - Simple Results SEARCH_FORM_OBJID ="
                + "before "
                + srData.getFindPageSearchPref().getSimpleFormId());
        // The preference for this request receives the form id in the slot of its mode.
        SearchPreference spref = CSMExSearchHelper.getSearchPreference(request,
                modelManager);
        Output.write("In SDMExSearchEventHandler:performContentTypeChange()"
                + " - Selected SearchType formID is set in search model "
                + formId);

        if (spref.getIsAdvanced()) {
            spref.setAdvFormId(formId);
            Output.write("In SDMExSearchEventHandler:performContentTypeChange() - Advanced Results SEARCH_FORM_OBJID = "
                    + spref.getAdvFormId());
        } else {
            spref.setSimpleFormId(formId);
            Output.write("In SDMExSearchEventHandler:performContentTypeChange() - Simple Results SEARCH_FORM_OBJID = "
                    + spref.getSimpleFormId());

        }
        Output.write("In SDMExSearchEventHandler:performContentTypeChange()"
                + " - Starting class in modelManager is : "
                + modelManager.getStartingXDClass());

        // The current class goes back to the starting class, dropping any class chosen by an
        // earlier category change.
        modelManager.setCurrentXDClass(modelManager.getStartingXDClass());

        // The configuration is looked up with the keyword flag set to the opposite of advanced
        // mode. When found, its name and the form id go into the mode's slots, and its content and
        // source types are copied into the model manager.
        Configuration config = SearchUtil.getConfiguration(modelManager,
                !spref.getIsAdvanced(), spref);
        if (config != null && spref != null) {
            if (spref.getIsAdvanced()) {
                Output.write("In SDMExSearchEventHandler:performContentTypeChange() - Advanced Search. setting config name to : "
                        + config.getConfigName());
                spref.setSelectedConfigName(config.getConfigName());
                spref.setAdvFormId(formId);
            } else {
                Output.write("In SDMExSearchEventHandler:performContentTypeChange() - Keyword Search. setting config name to : "
                        + config.getConfigName());
                spref.setSelectedSmartConfigName(config.getConfigName());
                spref.setSimpleFormId(formId);
            }
            modelManager.setContentType(config.getContentType());
            modelManager.setSourceType(config.getSourceType());
        }
        // The form is rebuilt from the updated preference, which also syncs the model's form id
        // and form slot.
        setSearchForm(spref, request);
    }

    /**
     * Sets the current content type in model.
     * 
     * @param spref
     *            a {@code SearchPreference} instance
     * @throws Exception
     *             if an error occurs
     */
    protected void setSDMCurrentContentTypeInModel(SearchPreference spref)
            throws Exception {
        // Copies the form id of the preference's mode into the model; a null id leaves the model's
        // current form id as it was.
        if (spref.getIsAdvanced()) {
            if (spref.getAdvFormId() != null) {
                searchModel.setCurrentFormId(spref.getAdvFormId());
                Output.write("In SDMExSearchEventHandler:setCurrentContentTypeInModel() - For Advanced Search currentformID Set in searchmodel :"
                        + spref.getAdvFormId());
            }

        } else {
            if (spref.getSimpleFormId() != null) {
                searchModel.setCurrentFormId(spref.getSimpleFormId());
                Output.write("In SDMExSearchEventHandler:setCurrentContentTypeInModel() - For Simple Search currentformID Set in searchmodel :"
                        + spref.getSimpleFormId());
            }
        }
    }

    /**
     * Merge sdm form input into search params.
     * 
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @throws Exception
     *             if an error occurs
     */
    protected void mergeSDMFormInputIntoSearchParams(PageRequest request)
            throws Exception {
        SearchParams sp = srData.getSearchParams();

        // Advanced search values are read from the servlet request into the shared search params,
        // which are then flagged as an advanced search.
        sp.getAdvSearchValues(request.getServletRequest(), true, false);
        sp.setAdvancedSearch(true);

    }

    /**
     * do handle Category change event: switches the current class to the one
     * named in the request and loads the matching search form of that class.
     * 
     * @param curStateID
     *            a {@code String} containing current State id.
     * @param request
     *            a {@code PageRequest} containing the request data.
     * @return a {@code CSMExSearchModel} instance.
     * @throws Exception
     *             if an error occurs
     */
    protected CSMExSearchModel doCategoryChange(String curStateID,
            PageRequest request) throws Exception {
        if (Output.Debug) {
            Output.writeWithSessionId(request,
                    "Start CSMExSearchEventHandler->doCategoryChange()",
                    5);
        }
        long startTime = System.currentTimeMillis();

        // The mode comes from the model's current search preference, not from the find page
        // preference.
        searchModel = getModel(curStateID, request);
        SearchPreference spref = searchModel.getCurrentSearchPreference();
        String classname = request.getParameter("CURRENT_CLASS_NAME");
        Output.write("+In CSMExSearchEventHandler:doCategoryChange()  - CURRENT_CLASS_NAME parameter contains : "
                + classname);
        // An empty or unknown class name changes nothing and the model is returned as it is.
        if (classname != null && !classname.equals("")) {
            XDClass newClass = modelManager.getConnection().getXDClassByName(
                    classname);
            if (newClass != null) {
                boolean isAdvanced = spref.getIsAdvanced();
                XDForm form = null;
                // The form of the active mode is taken before the class switch, so its name can be
                // looked up on the new class.
                if (isAdvanced) {
                    form = searchModel.getCurrentParametricForm();
                } else {
                    form = searchModel.getCurrentKeywordForm();
                }
                // The new class is set both as the manager's current class and as the browse class
                // of the category browse object.
                modelManager.setCurrentXDClass(newClass);
                modelManager.getCategoryBrowseObj().setBrowseCurrentXDClass(
                        newClass);
                // With no form in the model, the form is built from the current search preference
                // so there is a name to match.
                if (form == null) {
                    form = CSMExSearchHelper.getXDForm(modelManager, request,
                            searchModel.getCurrentSearchPreference());
                }
                // The new class's search form of the same name, or the old form when the class has
                // none, is wrapped and stored in srData.
                XDForm classForm = getConfigurationAtCurrentClass(newClass,
                        form, isAdvanced);
                SearchForm sForm = new SearchForm(classForm, modelManager);
                srData.setSearchForm(sForm);
            }
        }
        long endTime = System.currentTimeMillis();
        long timeTaken = endTime - startTime;
        if (Output.Debug) {
            Output.writeWithSessionId(request,
                    "End CSMExSearchEventHandler->doCategoryChange(): Total Time: "
                            + timeTaken + " milliseconds",
                    5);
        }
        return searchModel;
    }
}
