package com.i2.srm.ui.csm.module.itemdetails.SDMPricing;

import com.i2.explore.jasper.api.LocaleBuiltin;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDUOM;
import com.i2.srm.cdm.api.pricing.CDMSvcPricingInfo;
import com.i2.srm.cdm.util.CDMSvcException;
import com.i2.srm.coreservices.framework.client.cci.dispatcher.RequestProcessor;
import com.i2.srm.coreservices.framework.common.model.Command;
import com.i2.srm.coreservices.framework.common.protocol.ServiceProtocolInfo;
import com.i2.srm.ui.csm.common.DiscoveryClasses;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.common.DropDownItem;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader.SDMItemDetailsHeaderModel;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.srm.ui.csm.module.misc.Currency;
import com.i2.srm.ui.csm.module.misc.HrefUtility;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.srm.ui.csm.module.misc.SelectedHTMLResults;
import com.i2.srm.ui.csm.module.pricing.CSMPricingTabEventHandler;
import com.i2.srm.ui.csm.module.pricing.CSMPricingTabModel;
import com.i2.srm.ui.csm.module.util.SDMUtil;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UtilityException;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SDMPricingTabEventHandler extends CSMPricingTabEventHandler {
	public SDMPricingTabEventHandler(ExcaliburComponent handler) {
		super(handler);
	}

	/**
	 * Handle redirects
	 * 
	 * @param eventName
	 * @param state
	 * @param request
	 * @return true if redirect happened; false otherwise
	 * @throws Exception
	 */
	public boolean handlRedirectEvents(String eventName, String state, PageRequest request) throws Exception {
		boolean succ = false;

		// anything below has to be targeted to this component;
		// otherwise it is a noop;
		// no state is created for this component.
		if (!this.eventTargetedForThisComponent(request)) {
			return succ;
		}

		if (_mm == null) {
			this.setModelManager(request);
		}
		if (_httpReq == null) {
			_httpReq = request.getServletRequest();
		}

		String url = null;
		if (eventName.equals("returnfromcheckprices")) {
			url = onReturnFromCheckPrices(state, request);
		} else if (eventName.equals("onpricingdetails")) {
			url = onPricingDetails(state, request);
		} else if (eventName.equals("submittoexternal") || eventName.equals("addpricingtolist")
				|| eventName.equals("addpricingtoclipboard")) {
			url = onSubmitToOrAddTo(state, request, eventName);
		} else if (eventName.equals("launchcompanydetails")) {
			url = onCompanyDetails(state, request);
		}

		// Returns true only when a non-empty URL was built; unknown events and untargeted requests
		// return false without a redirect.
		if ((url != null) && url.length() > 0) {
			System.out.println("redirecting url=" + url);
			UIHelper.redirect(request, url);
			succ = true;
		}

		return succ;
	}

	/**
	 * serve different events for the pricing table
	 * 
	 * @param event
	 * @param stateId
	 * @param request
	 * @return ExcaliburComponentModel
	 * @throws ExcaliburException
	 */
	public ExcaliburComponentModel handleEvent(String event, String stateId, PageRequest request)
			throws ExcaliburException {
		System.out.println("Inside SDMPricingTabEventHandler.handleEvent stateId=" + stateId + " event=" + event);
		SDMPricingTabModel resultModel = null;

		try {
			if (_mm == null) {
				this.setModelManager(request);
			}
			if (_httpReq == null) {
				_httpReq = request.getServletRequest();
			}

			// anything below has to be targeted to this component;
			// otherwise it is a noop;
			// no state is created for this component.
			if (!this.eventTargetedForThisComponent(request)) {
				System.out.println("Event is not targeted for CSMPricingTabEventHandler returning");
				return (SDMPricingTabModel) this.getSavedModel(stateId, request);
			}

			// List content and source types are set on every targeted event, before dispatch.
			_mm.setListContentType(DiscoveryConstants.MANUFACTURER_ITEM);
			_mm.setListSourceType(DiscoveryConstants.DEFAULT_SOURCE_TYPE);

			// dispatch events
			//
			if (event.equals("noop")) {
				resultModel = (SDMPricingTabModel) this.getSavedModel(stateId, request);
			} else if (event.equals("load")) {
				// clean up any attributes from previous invocations
				// in this page
				//
				removeSavedAttributes(stateId, request);

				// The load event clears earlier models and counters for this state first, so stale
				// "_<i>" models from a larger earlier result cannot be picked up.
				resultModel = (SDMPricingTabModel) this.doInitModel(stateId, request);

				// set state in the session; to be used by redirect
				request.setSessionAttribute(request.getParameter("page") + "_STATE", stateId);
				System.out.println("Setting state =" + stateId + " in session attribute=" + request.getParameter("page")
						+ "_STATE");
			} else if (event.equals("changepricetype")) {
				// clear the selected rows
				resultModel = (SDMPricingTabModel) this.getSavedModel(stateId, request);
				// Selected rows are cleared before the type changes, because row numbers refer to
				// the old result list.
				if (resultModel != null) {
					resultModel.setSelectedRowNums(null);
				}
				resultModel = changePriceTypeSDM(stateId, request);
			} else if (event.equals("subtotal")
					|| event.equals("displaynormalizecurrency")
					|| event.equals("normalizeCurrencyChange")) {

				// Row selections and quantities posted with the request are saved into every model
				// first, so subtotal and normalization run on what the user currently sees.
				setSelectedRowsAndQtyInAllModels(stateId, request);

				if (event.equals("displaynormalizecurrency")) {
					_util.setStateAttribute(stateId, request,
							_handler.getComponentName() + "_NORMALIZE_CHECKED",
							new Boolean(true));
				}
				resultModel = onGetAdditionalColumnsSDM(stateId, request, event);
			} else if (event.equals("removenormalizecurrency")) {
				// The flag is cleared before anything is recomputed, so later type changes stop
				// normalizing.
				_util.setStateAttribute(stateId, request,
						_handler.getComponentName() + "_NORMALIZE_CHECKED",
						new Boolean(false));
				// we still need to set the selected rows as the user
				// could have selected some rows before de-selecting
				// the normalized currency;
				setSelectedRowsAndQtyInAllModels(stateId, request);
				resultModel = removeNormalizedCurrencySDM(stateId, request);
			} else if (event.equals("sort")) {
				resultModel = setSortSDM(stateId, request);
			} else if (event.equals("showPromotion")) {
				// clean up any attributes from previous invocations
				// in this page
				//
				removeSavedAttributes(stateId, request);

				resultModel = (SDMPricingTabModel) onShowPromotionSDM(stateId, request);
			} else if (event.equals("SDM_LOAD")) {
				removeSavedAttributes(stateId, request);
				resultModel = (SDMPricingTabModel) this.doSDMInitModel(stateId, request);

				// set state in the session; to be used by redirect
				request.setSessionAttribute(request.getParameter("page") + "_STATE", stateId);
				System.out.println("Setting state =" + stateId + " in session attribute=" + request.getParameter("page")
						+ "_STATE");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Caught Exception in CSMPricingTabHandler.handleEvent: " + e.getLocalizedMessage());
			_util.setStateAttribute(stateId, request, _handler.getComponentName() + "_GLOBAL_ALERT",
					e.getLocalizedMessage());
			_util.setStateAttribute(stateId, request,
					_handler.getComponentName() + "_GLOBAL_EXCEPTION", e);
		}
		return resultModel;
	}

	/**
	 * Builds one model per selected row id passed in ROW_IDS and stores each under the component
	 * name plus the token's position. ITEM_COUNT is set to the number of tokens, selected or not,
	 * so later loops over the models meet empty slots for unselected tokens and skip them.
	 */
	public ExcaliburComponentModel doSDMInitModel(String stateId, PageRequest request) throws Exception {

		UIHelper.getSavedXDConnection(request);

		System.out.println("Inside CSMPricingTabEventHandler.doInitModel; state = " + stateId);

		XDItemSet xdItemSet = null;
		String invokerComponent = ExcaliburUtil.getParameter(request, _handler, "invokerComponent");

		CommonFunc.debug("Inside CSMPricingTabEventHandler.doInitModel; invoker_component = " + invokerComponent);

		xdItemSet = ExcaliburUtil.getResultsModel(stateId, invokerComponent, request).getXDItemSet();

		String rowIds = request.getParameter("ROW_IDS");

		// Tokens are separated by "|"; a missing ROW_IDS parameter gives the single token "null",
		// which does not start with "o_" and so produces no model.
		StringTokenizer stIDs = new StringTokenizer("" + rowIds, "|");

		int tokens = stIDs.countTokens();

		SDMItem[] sdmItems = new SDMItem[tokens];
		SDMPricingTabModel dataOfModel = null;
		String item_id = null;
		String MO_id = null;
		String id = null;
		int index = -1;

		String selectedPricingOption = request.getParameter("SELECTED_PRICING_OPTION");

		for (int i = 0; i < tokens; i++) {
			id = stIDs.nextToken();

			// A selected token has the form o_<item>_<mo>_<qty>; for example "o_123_456_2.5" gives
			// item_id "123", MO_id "456" and qty "2.5".
			if (id.indexOf("o_") == 0) // take rows which are selected
			{

				String temp = id.substring(2, id.length());

				index = temp.indexOf("_");

				item_id = temp.substring(0, index);

				temp = temp.substring(index + 1);

				index = temp.lastIndexOf("_");

				MO_id = temp.substring(0, index);

				temp = temp.substring(index + 1, temp.length());
				String qty = temp;

				// fall back to a quantity of 1.0 if it is not a number
				try {
					new Double(qty);
				} catch (Exception ex) {
					qty = "1.0";
				}

				sdmItems[i] = new SDMItem(_mm, request, xdItemSet, item_id, MO_id);

				dataOfModel = createModelSDM(stateId, request, sdmItems[i].getxditem(), selectedPricingOption, qty);
				if (dataOfModel != null) {
					// The model id is the token position, not a count of selected rows, so it
					// matches the "_<i>" suffix the model is stored under.
					dataOfModel.setModelID(i);
					if (DiscoveryConstants.DEBUG) {
						CommonFunc.debug("Setting model for state=" + stateId + " name="
								+ _handler.getComponentName() + "_" + i);
					}
					_util.setModel(stateId, _handler.getComponentName() + "_" + i, request, dataOfModel);
				}

			}
		}

		_util.setStateAttribute(stateId, request, _handler.getComponentName() + "_ITEM_COUNT",
				new Integer(sdmItems.length));

		// Returns the model of the last selected token, or null if no token was selected or the
		// last one failed to build.
		return dataOfModel;

	}

	/**
	 * back end part of initializing the model
	 * 
	 * @param stateId
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public ExcaliburComponentModel doInitModel(String stateId, PageRequest request) throws Exception {
		XDConnection connection = UIHelper.getSavedXDConnection(request);
		String crntPage = request.getParameter("page");

		System.out.println("Inside CSMPricingTabEventHandler.doInitModel; state = " + stateId);
		// if invoked from Check prices page, get the items for results model
		if (crntPage.equals("PriceResultsPage")) {
			return this.initModelForCheckPricesPageSDM(stateId, request);
		}

		SDMPricingTabModel resultModel = new SDMPricingTabModel(connection, crntPage);

		XDItem xdItem = this.getItemDetailsHeaderXDItem(stateId, request);

		try {
			resultModel.setPricingTypes(this.getPricingTypeList(xdItem, request, resultModel, stateId));
			// no pricing types are available; the model is kept showing that no results were found
			if (resultModel.getPricingTypes() == null) {
				resultModel.setPricingInfoAvailable(false);
				resultModel.setNoResultsFound(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Caught Exception on getPricingTypeList: " + e.getLocalizedMessage());
			resultModel.setAlert(e.getLocalizedMessage());
			resultModel.setHasError(true);
			resultModel.setException(e);
		}

		// mark this result model to be displayed: it is the only
		// one visible
		//
		resultModel.setState(stateId);
		resultModel.setModelID(0);

		_util.setModel(stateId, _handler.getComponentName() + "_0", request, resultModel);

		_util.setStateAttribute(stateId, request, _handler.getComponentName() + "_ITEM_COUNT",
				new Integer(1));

		return resultModel;
	}

	/***
	 * Get the xdItem used on the item details page
	 * 
	 * @param state
	 * @param request
	 * @return
	 * @throws XDException
	 * @throws ExcaliburException
	 */
	protected XDItem getItemDetailsHeaderXDItem(String state, PageRequest request)
			throws XDException, ExcaliburException {
		// get invoker component which stored the xditem
		String invokerComp = request.getParameter("INVOKER_COMPONENT");
		System.out.println("Inside getItemDetailsHeaderXDItem " + invokerComp);
		// Defaults to the details header component when no invoker is named; the model found there
		// must be a header model holding an item with a non-null XD item.
		if (invokerComp == null) {
			invokerComp = "SDMItemDetailsHeaderComponent";
		}

		SDMItemDetailsHeaderModel model = (SDMItemDetailsHeaderModel) _util.getModel(state, invokerComp, request);

		SDMItem sdmItem = model.getsdmitem();
		XDItem xdItem = sdmItem.getxditem();
		if (xdItem == null) {
			throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(request.getServletRequest(),
					"CSM.PRICING.ITEM_DETAILS_HEADER_OBJECT_NULL"));
		}

		return xdItem;
	}

	/***
	 * Get the SDMItem used on the item details page
	 * 
	 * @param state
	 * @param request
	 * @return
	 * @throws XDException
	 * @throws ExcaliburException
	 */
	protected SDMItem getItemDetailsHeaderSDMItem(String state, PageRequest request)
			throws XDException, ExcaliburException {
		// get invoker component which stored the xditem
		String invokerComp = request.getParameter("INVOKER_COMPONENT");
		System.out.println("Inside getItemDetailsHeaderXDItem " + invokerComp);
		if (invokerComp == null) {
			invokerComp = "SDMItemDetailsHeaderComponent";
		}

		SDMItemDetailsHeaderModel model = (SDMItemDetailsHeaderModel) _util.getModel(state, invokerComp, request);

		return model.getsdmitem();
	}

	/**
	 * Get the different price types to be initially displayed in the UI which depends
	 * on the item and the available pricing info such as MI/SI/II to MO.
	 * 
	 * @param xdItem
	 * @param request
	 * @param resultModel
	 * @param state
	 * @return
	 * @throws ExcaliburException
	 * @throws XDException
	 * @throws UtilityException
	 * @throws CDMSvcException
	 * @throws DiscoveryException
	 * @throws Exception
	 */
	protected ArrayList getPricingTypeList(XDItem xdItem, PageRequest request, SDMPricingTabModel resultModel,
			String state) throws ExcaliburException, XDException, UtilityException, CDMSvcException, DiscoveryException,
			Exception {
		if (xdItem == null) {
			throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
					"CSM.PRICING.ITEM_DETAILS_HEADER_OBJECT_NULL"));
		}

		XDConnection connection = UIHelper.getSavedXDConnection(request);
		setObjectIDsInModel(xdItem, request, resultModel, state);
		setItemIDsInModel(xdItem, request, resultModel);

		// With none of the three relationship ids there is nothing to price; null tells
		// doInitModel to show the no-results state.
		if (resultModel.getObjId("MI_TO_MFR_ORG") == null
				&& resultModel.getObjId("SI_TO_SUPP_ORG") == null
				&& resultModel.getObjId("EI_TO_CONS_ORG") == null) {
			return null;
		}

		String userName = connection.getXDUser().getLabel();

		ServiceProtocolInfo _spi = _mm.getServiceProtocolInfo();
		if (_spi == null) {
			throw new ExcaliburException(
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.SPI_OBJECT_NULL"));
		}

		Command cmd = _spi.getCommand("Pricing", "GetPriceTypes", "PriceTypes");
		if (cmd == null) {
			throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
					"CSM.PRICING.COMMAND_OBJECT_NULL") + "GetPriceTypes");
		}

		// Only the ids that are present are sent; failures to set an attribute are logged, not
		// raised.
		if (resultModel.getObjId("MI_TO_MFR_ORG") != null) {
			if (!cmd.setRequestInputAttribute("miToMfrID",
					resultModel.getObjId("MI_TO_MFR_ORG"))) {
				System.out.println("Problem setting miToMfrID in the command");
			}
		}

		if (resultModel.getObjId("SI_TO_SUPP_ORG") != null) {
			if (!cmd.setRequestInputAttribute("siToSuppID",
					resultModel.getObjId("SI_TO_SUPP_ORG"))) {
				System.out.println("Problem setting siToSuppID in the command");
			}
		}

		if (resultModel.getObjId("EI_TO_CONS_ORG") != null) {
			if (!cmd.setRequestInputAttribute("eiToConsID",
					resultModel.getObjId("EI_TO_CONS_ORG"))) {
				System.out.println("Problem setting eiToConsID in the command");
			}
		}

		if (!cmd.setRequestInputAttribute("userName", userName)) {
			System.out.println("Problem setting userName in the command");
		}

		try {
			RequestProcessor _processor = new RequestProcessor(connection);
			ArrayList res = _processor.processRequest(cmd);
			return this.getPricingTypes(res, request, resultModel);
		} catch (Exception e) {
			throw new ExcaliburException(e,
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.PCS_EXCEPTION") + e.getLocalizedMessage());
		}
	}

	/**
	 * return from check prices page
	 * 
	 * @param compState
	 * @param request
	 * @return url for re-direction
	 * @throws Exception
	 */
	protected String onReturnFromCheckPrices(String compState, PageRequest request) throws Exception {
		// get the invoker page; default to the check prices template
		String invokerPage = (String) _util.getStateAttribute(compState, request,
				_handler.getComponentName() + "_INVOKER_PAGE");
		if (invokerPage == null) {
			invokerPage = DiscoveryConstants.CHECK_PRICE_ITEMS_TEMPLATE;
		}

		String url = SessionUtils.createJasperLink(request.getServletRequest(), request.getServletResponse(),
				invokerPage);
		// construct url with current screen context id; default to 2
		String crntScreen = (String) _util.getStateAttribute(compState, request,
				_handler.getComponentName() + "_CALLER_SCREEN_ID");
		if (crntScreen == null) {
			crntScreen = "2";
		}

		// The URL must be built before the saved attributes are removed, because both the invoker
		// page and the caller screen id come from them.
		url += "&CURRENT_SCREEN=" + crntScreen;
		url += "&SP_EVENT_TYPE=135";

		// we are done; remove all the state attributes
		//
		this.removeSavedAttributes(compState, request);

		return url;
	}

	/**
	 * launch the company details page
	 * 
	 * @param compState
	 * @param request
	 * @return url for re-direction
	 * @throws Exception
	 */
	protected String onCompanyDetails(String compState, PageRequest request) throws Exception {

		// construct url for supplier details page using the jsp template file
		String url = SessionUtils.createJasperLink(request.getServletRequest(), request.getServletResponse(),
				DiscoveryConstants.SUPPLIER_TEMPLATE);
		String objectId = request.getParameter("SELECTED_ORG_OBJID");
		if (objectId != null) {
			url += "&OBJID=" + objectId;
		}

		String objectType = request.getParameter("SELECTED_OBJID_TYPE");
		if (objectType != null) {
			url += "&OBJID_TYPE=" + objectType;
		}

		url += "&STATE=" + compState;

		// set the invoker component name to be used in the template
		String invkComp = request.getParameter("invokedComponent");
		if (invkComp != null) {
			url += "&INVOKER_COMPONENT=" + invkComp;
		}

		return url;
	}

	/**
	 * launch the pricing details page
	 * 
	 * @param compState
	 * @param request
	 * @return url for re-direction
	 * @throws XDException
	 */
	protected String onPricingDetails(String compState, PageRequest request) throws XDException {
		// construct url parameters for the pricing details page
		String url = "&invokerPage="
				+ request.getParameter("page");
		String objectId = request.getParameter("SELECTED_BASEPRICE_OBJID");
		if (objectId != null) {
			url += "&BASEPRICE_OBJID=" + objectId;
		}

		// priceType a dropdown used in crossreference display
		String priceType = request.getParameter("SELECTED_PRICE_TYPE_DD");
		if (priceType != null) {
			url += "&PRICE_TYPE_DD=" + priceType;
		}

		// Pricing Method a dropdown used in crossreference display
		String priceMethodDropDown = request
				.getParameter("SELECTED_PRICING_METHOD_DD");
		if (priceMethodDropDown != null) {
			url += "&PRICING_METHOD_DD=" + priceMethodDropDown;
		}
		// Pricing Method used in crossreference display
		String priceMethod = request.getParameter("SELECTED_PRICING_METHOD");
		if (priceMethod != null) {
			url += "&PRICING_METHOD=" + priceMethod;
		}

		url += "&STATE=" + compState;

		// set the invoker component name to be used in the template
		String invkComp = request.getParameter("invokedComponent");
		if (invkComp != null) {
			url += "&INVOKER_COMPONENT=" + invkComp;
		}

		// capture the model of the item row, for which pricing details
		// is viewed.
		String strMID = request.getParameter("SELECTED_MODEL_ID");
		if (strMID != null) {
			System.out.println("onPricingDetails modelID=" + strMID);
			SDMPricingTabModel model = (SDMPricingTabModel) _util.getModel(compState,
					_handler.getComponentName() + "_" + strMID, request);

			if (model != null) {
				ArrayList priceInfoList = model.getPricingInfoList();
				String strRID = request.getParameter("SELECTED_ROW_ID");

				// The selected row index must be below the list size; the chosen pricing info is
				// stored in the state under SELECTED_PRICING_INFO for the details page.
				if (priceInfoList != null && !priceInfoList.isEmpty() && strRID != null) {
					int rowIndex = Integer.parseInt(strRID);
					if (rowIndex < priceInfoList.size()) {
						CDMSvcPricingInfo pInfo = (CDMSvcPricingInfo) priceInfoList.get(rowIndex);
						if (pInfo != null) {
							System.out.println("Setting pInfo for state " + compState);
							_util.setStateAttribute(compState, request, "SELECTED_PRICING_INFO",
									pInfo);
						}
					}
				}
			}
		}

		// compose with HTML template
		//
		String fullURL = UIHelper.createPageURL(request, "PriceDetailsPage", "load", url);

		// before we leave the page, save current selected rows and quantity, if
		// any,
		// in the pricingInfo in all models for later use.
		setSelectedRowsAndQtyInAllModels(compState, request);
		return fullURL;
	}

	/**
	 * called when Submit to external or AddToList are clicked
	 * 
	 * @param compState
	 * @param request
	 * @param event
	 * @return url for re-direction
	 * @throws Exception
	 */
	protected String onSubmitToOrAddTo(String compState, PageRequest request, String event)
			throws Exception {
		System.out.println("Came into onSubmitToOrAddTo; event=" + event);

		// before we leave the page, save current selected rows and quantity, if
		// any,
		// in the pricingInfo in all models for later use.
		//
		setSelectedRowsAndQtyInAllModels(compState, request);

		// save the selected list of pricing info objects
		//
		setSelectedPricingInfoListInSession(compState, request);

		String url = null;
		if (event.equals("submittoexternal")) {
			url = SessionUtils.createJasperLink(request.getServletRequest(), request.getServletResponse(),
					"csm_pricing_detail_submit.jsp");
			url += "&EVENT_TYPE=328";
		} else if (event.equals("addpricingtolist")) {
			url = SessionUtils.createJasperLink(request.getServletRequest(), request.getServletResponse(),
					"csm_pricing_listdummy.jsp");
			url += "&EVENT_TYPE=399";
		} else {
			url = SessionUtils.createJasperLink(request.getServletRequest(), request.getServletResponse(),
					"csm_pricing_addToClipBoard.jsp");
			url += "&EVENT_TYPE=3990";
		}

		// to set the state when return is clicked
		url += "&INVOKER_PAGE=";
		url += request.getParameter("page");

		url += "&STATE=" + compState;

		// set the invoker component name to be used in the template
		String invkComp = request.getParameter("invokedComponent");
		if (invkComp != null) {
			url += "&INVOKER_COMPONENT=" + invkComp;
		}

		url += "&ROW_COUNT=0";

		// set the context for return and cancel button to be based on
		// where from this event is coming
		//
		if (request.getParameter("page").equals("PriceResultsPage")) {
			url += "&CURRENT_SCREEN=25";
		} else {
			url += "&CURRENT_SCREEN=22";
		}

		return url;
	}

	/**
	 * Set itemNumber attributes in the model For MI/SI/II
	 * 
	 * @param xdItem
	 * @param request
	 * @param model
	 * @exception XDException
	 * @exception Exception
	 */
	protected void setItemIDsInModel(XDItem xdItem, PageRequest request, SDMPricingTabModel model)
			throws XDException, Exception {
		if (xdItem == null || model == null) {
			return;
		}

		XDForm form = xdItem.getXDForm();
		// Set MI/SI/II numbers in the model
		String itemTypes[] = new String[] { "MI", "SI", "II" };
		for (int pass = 0; pass < itemTypes.length; pass++) {

			XDFormProperty itemNumberXDFormProperty = this.getItemIDFormProperty(form, itemTypes[pass]);
			System.out.println("xdFormProp " + itemNumberXDFormProperty);
			if (itemNumberXDFormProperty != null) {
				System.out.println(
						"Setting itemNo for " + itemTypes[pass] + " =" + xdItem.getStringValue(itemNumberXDFormProperty));
				model.setItemNumber(itemTypes[pass], xdItem.getStringValue(itemNumberXDFormProperty));
			}
		}

	}

	/**
	 * Set objectID attributes in the model
	 * 
	 * @param xdItem
	 * @param request
	 * @param model
	 * @param state
	 * @exception UtilityException
	 * @exception ExcaliburException
	 * @exception DiscoveryException
	 * @exception XDException
	 * @exception Exception
	 */
	protected void setObjectIDsInModel(XDItem xdItem, PageRequest request, SDMPricingTabModel model,
			String state) throws UtilityException, ExcaliburException, DiscoveryException, XDException, Exception {
		// Fills the three relationship ids in three passes, each of which can only add to or
		// override the one before. First, OBJ_ID columns whose class matches a configured alias.
		// Second, the item details header item. Third, the pointer columns, for types still not
		// found.
		System.out.println("xdItem " + xdItem);
		if (xdItem == null || model == null) {
			return;
		}

		boolean isMIMOFound = false;
		boolean isSISOFound = false;
		boolean isIICOFound = false;

		XDConnection connection = UIHelper.getSavedXDConnection(request);
		DiscoveryClasses helper = _mm.getDiscoveryClasses();
		if (helper == null) {
			throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
					"CSM.PRICING.DISCOVERYCLASSES_UNDEFINED"));
		}

		// All three class aliases must resolve, even if the item carries only one relationship, or
		// an exception is thrown.
		String baseClassMIMO = helper.getClassDBLabel(connection, "CSM_CLASS_MI_TO_MO");
		if (baseClassMIMO == null) {
			throw new ExcaliburException(
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.CLASS_ALIAS_UNDEFINED")
							+ "CSM_CLASS_MI_TO_MO");
		}

		String baseClassSISO = helper.getClassDBLabel(connection, "CSM_CLASS_SI_TO_SO");
		if (baseClassSISO == null) {
			throw new ExcaliburException(
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.CLASS_ALIAS_UNDEFINED")
							+ "CSM_CLASS_SI_TO_SO");
		}

		String baseClassIICO = helper.getClassDBLabel(connection, "CSM_CLASS_ITEM_TO_CO");
		if (baseClassIICO == null) {
			throw new ExcaliburException(
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.CLASS_ALIAS_UNDEFINED")
							+ "CSM_CLASS_ITEM_TO_CO");
		}

		String baseClassName = null;
		for (int rescol = 0; rescol < xdItem.getNumberOfColumns(); rescol++) {
			XDFormProperty xdFormProp = xdItem.getXDFormProperty(rescol);
			System.out.println("xdFormProp.getDBName() = " + xdFormProp.getDBName());
			// find an objID property
			if (xdFormProp.getDBName().equals("OBJ_ID")) {
				baseClassName = xdFormProp.getBaseXDClass().getDBName();
				System.out.println("baseClassName  = " + baseClassName);

				if (baseClassName.equals(baseClassMIMO)) {
					model.setObjId("MI_TO_MFR_ORG", xdItem.getStringValue(xdFormProp));
					isMIMOFound = true;
				} else if (baseClassName.equals(baseClassSISO)) {
					model.setObjId("SI_TO_SUPP_ORG", xdItem.getStringValue(xdFormProp));
					isSISOFound = true;
				} else if (baseClassName.equals(baseClassIICO)) {
					model.setObjId("EI_TO_CONS_ORG", xdItem.getStringValue(xdFormProp));
					isIICOFound = true;
				}
			}
		}

		System.out.println("END OF CHECK1...");
		System.out.println("isMIMOFound = " + isMIMOFound + "MIMOobjid = " + model.getObjId("MI_TO_MFR_ORG"));
		System.out.println("isSISOFound = " + isSISOFound + "SISOobjid = " + model.getObjId("SI_TO_SUPP_ORG"));
		System.out.println("isIICOFound = " + isIICOFound + "IICOobjid = " + model.getObjId("EI_TO_CONS_ORG"));

		SDMItem sdmItem = null;
		String invkComp = request.getParameter("invokerComponent"); // FOR PRICING SUITE (PRICES PAGE)
		// The header item is consulted only when an invoker component is given and it is not the
		// results component; on the check prices path the second pass is skipped.
		if (invkComp == null || invkComp.equals("SDMResultsComponent")) { // FOR CHECK PRICES and GET ADDTNL COLUMNS
			System.out.println("CheckPrices, CHECK2 ignored...");
		} else {
			sdmItem = getItemDetailsHeaderSDMItem(state, request);
		}

		if (sdmItem != null) {
			System.out.println("Pricing And Availability, CHECK2...");

			// update MI/SI/II, Morg, Sorg, Corg from portalID
			String portalID = request.getParameter("portalID");

			if (portalID != null && portalID.length() > 0) {
				System.out.println("\n Updating MI/SI/II/MOrg/SOrg/COrg info from PortalID...");
				System.out.println(" portalID = " + portalID + "\n");
				HashMap portalInfo = SDMUtil.parsePortalID(portalID);

				// Values from the portal id fill only fields still empty on the header item and
				// never overwrite existing ones.
				if (portalInfo.containsKey("MI") && portalInfo.get("MI") != null
						&& sdmItem.getmfrPartObjID() == null) {
					sdmItem.setmfrPartObjID((String) portalInfo.get("MI"));
				}

				if (portalInfo.containsKey("SI") && portalInfo.get("SI") != null
						&& sdmItem.getsuppPartObjID() == null) {
					sdmItem.setsuppPartObjID((String) portalInfo.get("SI"));
				}

				if (portalInfo.containsKey("II") && portalInfo.get("II") != null
						&& sdmItem.getintPartObjID() == null) {
					sdmItem.setintPartObjID((String) portalInfo.get("II"));
				}

				if (portalInfo.containsKey("MOrg") && portalInfo.get("MOrg") != null
						&& sdmItem.getmfrObjID() == null) {
					sdmItem.setmfrObjID((String) portalInfo.get("MOrg"));
				}

				if (portalInfo.containsKey("SOrg") && portalInfo.get("SOrg") != null
						&& sdmItem.getsuppObjID() == null) {
					sdmItem.setsuppObjID((String) portalInfo.get("SOrg"));
				}

				if (portalInfo.containsKey("COrg") && portalInfo.get("COrg") != null
						&& sdmItem.getconsObjID() == null) {
					sdmItem.setconsObjID((String) portalInfo.get("COrg"));
				}
			}

			// update MIMO, SISO, IICO
			System.out.println("from sdmitem, getMIMOObjId = " + sdmItem.getMIMOObjId());
			System.out.println("from sdmitem, getSISOObjId = " + sdmItem.getSISOObjId());
			System.out.println("from sdmitem, getIICOObjId = " + sdmItem.getIICOObjId());

			// Ids held by the header item override those found in the columns and mark the type as
			// found, so the third pass leaves them alone.
			if (sdmItem.getMIMOObjId() != null) {
				model.setObjId("MI_TO_MFR_ORG", sdmItem.getMIMOObjId()); // set MIMO obj id
				isMIMOFound = true;
			}

			if (sdmItem.getSISOObjId() != null) {
				model.setObjId("SI_TO_SUPP_ORG", sdmItem.getSISOObjId()); // set SISO obj id
				isSISOFound = true;
			}

			if (sdmItem.getIICOObjId() != null) {
				model.setObjId("EI_TO_CONS_ORG", sdmItem.getIICOObjId()); // set IICO obj id
				isIICOFound = true;
			}
		}

		System.out.println("END OF CHECK2...");
		System.out.println("isMIMOFound = " + isMIMOFound + "MIMOobjid = " + model.getObjId("MI_TO_MFR_ORG"));
		System.out.println("isSISOFound = " + isSISOFound + "SISOobjid = " + model.getObjId("SI_TO_SUPP_ORG"));
		System.out.println("isIICOFound = " + isIICOFound + "IICOobjid = " + model.getObjId("EI_TO_CONS_ORG"));

		System.out.println("cols = " + xdItem.getNumberOfColumns());
		XDFormProperty xdFormProp = null;
		for (int rescol = 0; rescol < xdItem.getNumberOfColumns(); rescol++) {
			xdFormProp = xdItem.getXDFormProperty(rescol);
			System.out.println("xdFormProp.getDBName() " + xdFormProp.getDBName());
			// Pointer columns are used only for types not found earlier, and only when the
			// column's class has the expected CDM name and the value is non-null.
			if (xdFormProp.getDBName().equals("CDM_MANUFACTURER_PTR") && !isMIMOFound) {
				baseClassName = "CDM_MI_TO_MFR_ORG";
				String baseClassNamefromXdfp = xdFormProp.getBaseXDClass().getDBName();
				System.out.println("baseClassName  " + baseClassNamefromXdfp);
				if (baseClassNamefromXdfp.equals(baseClassName)) {
					if (xdItem.getStringValue(xdFormProp) != null) {
						model.setObjId("MI_TO_MFR_ORG", xdItem.getStringValue(xdFormProp));
					}
				}
			} else if (xdFormProp.getDBName().equals("CDM_CONSUMER_PTR") && !isIICOFound) {
				baseClassName = "CDM_ITEM_TO_CONS_ORG";
				String baseClassNamefromXdfp = xdFormProp.getBaseXDClass().getDBName();
				if (baseClassNamefromXdfp.equals(baseClassName)) {
					if (xdItem.getStringValue(xdFormProp) != null) {
						model.setObjId("EI_TO_CONS_ORG", xdItem.getStringValue(xdFormProp));
					}
				}
			} else if (xdFormProp.getDBName().equals("CDM_SUPPLIER_PTR") && !isSISOFound) {
				baseClassName = "CDM_SI_TO_SUPP_ORG";
				String baseClassNamefromXdfp = xdFormProp.getBaseXDClass().getDBName();
				System.out.println("baseClassName  " + baseClassNamefromXdfp);
				if (baseClassNamefromXdfp.equals(baseClassName)) {
					if (xdItem.getStringValue(xdFormProp) != null) {
						model.setObjId("SI_TO_SUPP_ORG", xdItem.getStringValue(xdFormProp));
					}
				}
			}
		}

		System.out.println("END OF CHECK3...");
		System.out.println("setObjectIDsInModel, model.getObjId(\"MI_TO_MFR_ORG\") = "
				+ model.getObjId("MI_TO_MFR_ORG"));
		System.out.println("setObjectIDsInModel, model.getObjId(\"SI_TO_SUPP_ORG\") = "
				+ model.getObjId("SI_TO_SUPP_ORG"));
		System.out.println("setObjectIDsInModel, model.getObjId(\"EI_TO_CONS_ORG\") = "
				+ model.getObjId("EI_TO_CONS_ORG"));

	}

	/**
	 * compose the list of price types to be displayed in the UI pricing type drop
	 * down box
	 * 
	 * @param rList
	 * @param request
	 * @param resultModel
	 * @return
	 */
	protected ArrayList getPricingTypes(ArrayList rList, PageRequest request, SDMPricingTabModel resultModel) {
		// Service-supplied types come first, labelled by the key "CSM.PRICING." plus the type.
		// After them come all-prices entries and then lowest-price entries, one for each
		// relationship id present. Every entry starts unselected.
		ArrayList retList = new ArrayList();
		String pctype = null;
		String localName = null;

		DropDownItem selObj = null;
		if (rList != null) {
			for (int i = 0; i < rList.size(); i++) {
				pctype = (String) rList.get(i);
				System.out.println("pcsPricingType [" + i + "]" + pctype);

				localName = LocalizationHelper.getLocalizedlabel(_httpReq,
						"CSM.PRICING." + pctype);

				selObj = new DropDownItem(localName, pctype, false);
				retList.add(selObj);
			}
		}

		// Without a model only the service-supplied types are returned.
		if (resultModel == null) {
			return retList;
		}

		if (resultModel.getObjId("MI_TO_MFR_ORG") != null) {
			// need to add "All prices from MI to MO"
			selObj = new DropDownItem(
					LocalizationHelper.getLocalizedlabel(_httpReq,
							"CSM.PRICING.ALL_PRICES_MI"),
					"ALL_PRICES_MI", false);
			retList.add(selObj);
		}

		if (resultModel.getObjId("SI_TO_SUPP_ORG") != null) {
			// need to add "All prices from SI to suppliers org"
			selObj = new DropDownItem(
					LocalizationHelper.getLocalizedlabel(_httpReq,
							"CSM.PRICING.ALL_PRICES_SI"),
					"ALL_PRICES_SI", false);
			retList.add(selObj);
		}

		if (resultModel.getObjId("EI_TO_CONS_ORG") != null) {
			// need to add "All prices from II to Cons org"
			selObj = new DropDownItem(
					LocalizationHelper.getLocalizedlabel(_httpReq,
							"CSM.PRICING.ALL_PRICES_II"),
					"ALL_PRICES_II", false);
			retList.add(selObj);
		}

		if (resultModel.getObjId("MI_TO_MFR_ORG") != null) {
			// need to add "Lowest price from MI to MO"
			selObj = new DropDownItem(
					LocalizationHelper.getLocalizedlabel(_httpReq,
							"CSM.PRICING.LOWEST_PRICE_MI"),
					"LOWEST_PRICE_MI", false);
			retList.add(selObj);
		}

		if (resultModel.getObjId("SI_TO_SUPP_ORG") != null) {
			// need to add "Lowest price from SI to suppliers org"
			selObj = new DropDownItem(
					LocalizationHelper.getLocalizedlabel(_httpReq,
							"CSM.PRICING.LOWEST_PRICE_SI"),
					"LOWEST_PRICE_SI", false);
			retList.add(selObj);
		}

		if (resultModel.getObjId("EI_TO_CONS_ORG") != null) {
			// need to add "Lowest price from II to Cons org"
			selObj = new DropDownItem(
					LocalizationHelper.getLocalizedlabel(_httpReq,
							"CSM.PRICING.LOWEST_PRICE_II"),
					"LOWEST_PRICE_II", false);
			retList.add(selObj);
		}

		return retList;
	}

	/**
	 * set the _mm from session
	 * 
	 * @param request
	 * @throws Exception
	 */
	protected void setModelManager(PageRequest request) throws Exception {
		// Needs a model manager in the session; a missing one is an error, because later calls on
		// it assume it exists.
		if (_mm != null) {
			return;
		}

		ModelManager mm = SessionUtils.getModelManager(request.getServletRequest());
		if (mm == null) {
			throw new ExcaliburException(
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.MM_NULL"));
		}

		_mm = mm;
	}

	/**
	 * change the price type so that data can be refreshed in the UI
	 * 
	 * @param stateId
	 * @param request
	 * @exception ExcaliburException
	 * @exception XDException
	 * @exception UtilityException
	 * @exception CDMSvcException
	 * @exception Exception
	 */
	protected SDMPricingTabModel changePriceTypeSDM(String stateId, PageRequest request)
			throws ExcaliburException, XDException, UtilityException, CDMSvcException, Exception {
		System.out.println("Inside CSMPricingTabEventHandler.changePriceType()");

		// The model must already exist for the state; changing the type before a load is an error.
		SDMPricingTabModel model = (SDMPricingTabModel) this.getSavedModel(stateId, request);
		if (model == null) {
			throw new ExcaliburException(
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.MODEL_NULL_FOR_STATE")
							+ stateId);
		}

		// get the price type name
		String priceType = ExcaliburUtil.getParameter(request, "PRICE_TYPE_VALUE");
		// An empty type keeps the current results unchanged.
		if (priceType == null || priceType.length() <= 0) {
			System.out.println("price type is null; returning saved model");
			return model;
		}

		// find the dropdown item corresponding to this price type and set
		// it as selected
		this.setSelectedPriceType(model, priceType);

		ArrayList priceInfoList = null;
		try {
			priceInfoList = this.getPricingInfoListFromPCS(request, model, null, false);
			System.out.println(" ArrayList size :" + (priceInfoList == null ? 0 : priceInfoList.size()));
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Caught Exception on getPricingInfoListFromPCS: " + e.getLocalizedMessage());
			model.setAlert(e.getLocalizedMessage());
			model.setHasError(true);
			model.setException(e);
			return model;
		}

		if (priceInfoList == null || priceInfoList.isEmpty()) {
			model.setPricingInfoAvailable(false);
			model.setNoResultsFound(true);
			return model;
		}

		/*
		 * check if the Normalize currency checkbox is checked; if so we need to compute
		 * the normalized currency as well
		 */
		Boolean normalizeChecked = (Boolean) _util.getStateAttribute(stateId, request,
				_handler.getComponentName() + "_NORMALIZE_CHECKED");
		// When the normalize box was left checked, the fresh results are normalized at once, so
		// switching type does not drop the normalized columns.
		if (normalizeChecked != null && normalizeChecked.booleanValue() == true) {
			Command cmd = this.setCommandInputAttributesForEvent(stateId, request, "normalizeCurrencyChange", priceInfoList);
			System.out.println(" cmd :" + cmd);
			if (cmd != null) {
				try {
					RequestProcessor _processor = new RequestProcessor(UIHelper.getSavedXDConnection(request));
					priceInfoList = _processor.processRequest(cmd);
				} catch (Exception e) {
					throw new ExcaliburException(e,
							LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.PCS_EXCEPTION")
									+ e.getLocalizedMessage());
				}
			}
		}

		System.out.println("got pricing info list size=" + priceInfoList.size());

		// save the results list back in the model and mark the availability
		//
		model.setPricingInfoList(priceInfoList);
		model.setPricingInfoAvailable(true);

		return model;
	}

	/**
	 * find the dropdown item corresponding to this price type and set it as selected
	 * 
	 * @param model
	 * @param priceType
	 */
	protected void setSelectedPriceType(SDMPricingTabModel model, String priceType) {
		if (model == null || priceType == null || priceType.length() <= 0) {
			return;
		}

		// The current type is stored even when no dropdown entry matches it; in that case every
		// entry ends up unselected.
		ArrayList priceTypes = model.getPricingTypes();
		model.setCurrentPriceType(priceType);
		DropDownItem dItem = null;
		for (int i = 0; i < priceTypes.size(); i++) {
			dItem = (DropDownItem) priceTypes.get(i);
			if (dItem.getValue().equals(priceType)) {
				dItem.setIsSelected(true);
			} else {
				dItem.setIsSelected(false);
			}
		}
	}

	/**
	 * Get the result set name for the command
	 * 
	 * @param priceType is 1 of the allowed price types
	 * @param withItemNum
	 * @return result set name
	 */
	protected String getResultSetName(String priceType, boolean withItemNum) {
		if (priceType == null) {
			return "AllColumns";
		}

		if (priceType.equals("listPrice")) {
			return "ListType";
		}

		if (priceType.equals("promoPrice") && withItemNum) {
			return "PromotionTypeWtItemNumbers";
		}

		if (priceType.equals("promoPrice")) {
			return "PromotionType";
		}

		if (priceType.equals("contractPrice")) {
			return "ContractType";
		}

		if (priceType.startsWith("ALL_PRICES")) {
			return "AllPrices";
		} else if (priceType.startsWith("LOWEST_PRICE")) {
			return "LowestPrice";
		}

		return "AllColumns";
	}

	/**
	 * Set the input attributes for the command
	 * 
	 * @param model
	 * @param cmd
	 * @param priceType
	 */
	protected void setCommandInputAttributes(SDMPricingTabModel model, Command cmd, String priceType) {
		if (model == null || cmd == null || priceType == null) {
			return;
		}

		// Types ending in "Price" (listPrice, promoPrice, contractPrice) send every relationship
		// id the model has. ALL_PRICES_* and LOWEST_PRICE_* types send only the id matching their
		// suffix, and nothing when that id is absent.
		if (priceType.endsWith("Price")) {
			if (!cmd.setRequestInputAttribute("priceType", priceType)) {
				System.out.println("Problem setting priceType");
			}
			if (model.getObjId("MI_TO_MFR_ORG") != null) {
				if (!cmd.setRequestInputAttribute("miToMfrID",
						model.getObjId("MI_TO_MFR_ORG"))) {
					System.out.println("Problem setting miToMfrID");
				}
			}
			if (model.getObjId("SI_TO_SUPP_ORG") != null) {
				if (!cmd.setRequestInputAttribute("siToSuppID",
						model.getObjId("SI_TO_SUPP_ORG"))) {
					System.out.println("Problem setting siToSuppID ");
				}
			}
			if (model.getObjId("EI_TO_CONS_ORG") != null) {
				if (!cmd.setRequestInputAttribute("eiToConsID",
						model.getObjId("EI_TO_CONS_ORG"))) {
					System.out.println("Problem setting eiToConsID");
				}
			}
		} else if (priceType.endsWith("_MI")
				&& model.getObjId("MI_TO_MFR_ORG") != null) {
			if (!cmd.setRequestInputAttribute("miToMfrID",
					model.getObjId("MI_TO_MFR_ORG"))) {
				System.out.println("Problem setting miToMfrID");
			}
		} else if (priceType.endsWith("_SI")
				&& model.getObjId("SI_TO_SUPP_ORG") != null) {
			if (!cmd.setRequestInputAttribute("siToSuppID",
					model.getObjId("SI_TO_SUPP_ORG"))) {
				System.out.println("Problem setting siToSuppID ");
			}
		} else if (priceType.endsWith("_II")
				&& model.getObjId("EI_TO_CONS_ORG") != null) {
			if (!cmd.setRequestInputAttribute("eiToConsID",
					model.getObjId("EI_TO_CONS_ORG"))) {
				System.out.println("Problem setting eiToConsID");
			}
		}
	}

	/**
	 * get the priceInfoList from PCS for the model
	 * 
	 * @param request
	 * @param model
	 * @param quantity
	 * @param withItemNumber
	 * @return
	 * @exception UtilityException
	 * @exception XDException
	 * @exception CDMSvcException
	 * @exception Exception
	 */
	protected ArrayList getPricingInfoListFromPCS(PageRequest request, SDMPricingTabModel model,
			String quantity, boolean withItemNumber) throws UtilityException, XDException, CDMSvcException, Exception {
		if (model == null) {
			return null;
		}

		// Requires a model manager with service protocol info; a missing one is reported as an
		// exception rather than an empty list.
		ServiceProtocolInfo _spi = _mm.getServiceProtocolInfo();
		if (_spi == null) {
			throw new ExcaliburException(
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.SPI_OBJECT_NULL"));
		}

		Command cmd = null;
		String priceType = model.getCurrentPriceType();
		System.out.println("*****************priceType " + priceType);
		String resultSet = this.getResultSetName(priceType, withItemNumber);
		// Lowest-price requests default the order quantity to "1.0"; a quantity given by the
		// caller, set further down, replaces it.
		if (priceType.startsWith("LOWEST_PRICE")) {
			cmd = _spi.getCommand("Pricing", "LowestPrice", resultSet);
			if (cmd == null) {
				throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
						"CSM.PRICING.COMMAND_OBJECT_NULL") + "LowestPrice");
			}
			if (!cmd.setRequestInputAttribute("orderQty", "1.0")) {
				System.out.println("Problem setting orderQty");
			}
		} else {
			cmd = _spi.getCommand("Pricing", "PriceResult", resultSet);
			if (cmd == null) {
				throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
						"CSM.PRICING.COMMAND_OBJECT_NULL") + "PriceResult");
			}
		}

		this.setCommandInputAttributes(model, cmd, priceType);

		XDConnection connection = UIHelper.getSavedXDConnection(request);
		if (!cmd.setRequestInputAttribute("userName", connection.getXDUser().getLabel())) {
			System.out.println("Problem setting userName");
		}

		// if order qty was given set it
		if (quantity != null && quantity.length() > 0) {
			System.out.println("Setting qty request input attribute=" + quantity);
			if (!cmd.setRequestInputAttribute("orderQty", quantity)) {
				System.out.println("Problem setting orderQty");
			}
		}

		try {
			RequestProcessor _processor = new RequestProcessor(connection);
			return _processor.processRequest(cmd);
		} catch (Exception e) {
			throw new ExcaliburException(e,
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.PCS_EXCEPTION")
							+ e.getLocalizedMessage());
		}
	}

	/**
	 * Get additional columns from PCS: SubTotal, DisplayNormalizedCurr for the model
	 * 
	 * @param stateId
	 * @param request
	 * @param event
	 * @return
	 * @exception ExcaliburException
	 * @exception UtilityException
	 * @exception XDException
	 * @exception CDMSvcException
	 * @exception Exception
	 */
	protected SDMPricingTabModel onGetAdditionalColumnsSDM(String stateId, PageRequest request, String event)
			throws ExcaliburException, UtilityException, XDException, CDMSvcException, Exception {

		SDMPricingTabModel model = (SDMPricingTabModel) this.getSavedModel(stateId, request);
		Integer _itemCount = null;

		// get the count of items i.e models for this state.
		_itemCount = (Integer) _util.getStateAttribute(stateId, request,
				_handler.getComponentName() + "_ITEM_COUNT");

		if (_itemCount == null) {
			return model;
		}

		System.out.println("itemCount=" + _itemCount);

		// remember the previously selected currency so it can be restored on failure
		//
		String prevCurId = null;
		String crntCurId = null;
		if (event.equals("normalizeCurrencyChange")) {
			prevCurId = (String) _util.getStateAttribute(stateId, request,
					_handler.getComponentName() + "_SELECTED_CURRENCY_OBJECTID");

			System.out.println("prevCurrencyObjID =" + prevCurId);
			crntCurId = ExcaliburUtil.getParameter(request, "SELECTED_CURRENCY_OBJID");
			this.setSelectedCurrencyObjectID(stateId, request, crntCurId);
			// The id is read back from state because setSelectedCurrencyObjectID stores nothing
			// when no currency list is saved; an empty result means there is nothing to normalize
			// to.
			crntCurId = (String) _util.getStateAttribute(stateId, request,
					_handler.getComponentName() + "_SELECTED_CURRENCY_OBJECTID");
			System.out.println("selObjectID  =" + crntCurId);

			// curr id is still null; just return the saved model
			if (crntCurId == null || crntCurId.length() <= 0) {
				return model;
			}
		}

		try {
			// Every stored model is recomputed, not just the visible one, so all item tables show
			// the same subtotal or currency; missing models are skipped.
			for (int i = 0; i < _itemCount.intValue(); i++) {
				model = (SDMPricingTabModel) _util.getModel(stateId, _handler.getComponentName() + "_" + i, request);
				if (model == null) {
					System.out.println("model is null for curStateid=" + stateId + " name="
							+ _handler.getComponentName() + "_" + i);
					continue;
				}

				// fill in the display of subtotal/normalize curr
				this.getAdditionalColumnsFromPCS(model, stateId, request, event);
			}
		} catch (Exception e) {
			System.out.println("in excep");
			// Restoring the previous currency keeps the stored selection matching the prices that
			// were actually computed, since the exception is then rethrown.
			if (event.equals("normalizeCurrencyChange")) {
				this.setSelectedCurrencyObjectID(stateId, request, prevCurId);
			}
			throw e;
		}
		// Returns the last non-null model visited, or the saved model if none was found.
		return model;
	}

	/**
	 * set input attributes for the SubTotal/DisplayNormalizedCurr/ Normalize Currency
	 * Change
	 * 
	 * @param stateId
	 * @param request
	 * @param event
	 * @param pInfoList
	 * @return
	 * @exception ExcaliburException
	 * @exception CDMSvcException
	 * @exception XDException
	 * @exception Exception
	 */
	protected Command setCommandInputAttributesForEvent(String stateId, PageRequest request, String event,
			ArrayList pInfoList) throws ExcaliburException, CDMSvcException, XDException, Exception {

		if (stateId == null || request == null || event == null || pInfoList == null) {
			return null;
		}

		ServiceProtocolInfo _spi = _mm.getServiceProtocolInfo();
		if (_spi == null) {
			throw new ExcaliburException(
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.SPI_OBJECT_NULL"));
		}

		Command cmd = null;
		ArrayList currencyList = null;

		// set command input attributes
		//
		String curId = (String) _util.getStateAttribute(stateId, request,
				_handler.getComponentName() + "_SELECTED_CURRENCY_OBJECTID");

		// Subtotal needs only the current result list; the two normalize events also need a target
		// currency id.
		if (event.equals("subtotal")) {
			cmd = _spi.getCommand("Pricing", "SubTotal", null);
			if (cmd == null) {
				throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
						"CSM.PRICING.COMMAND_OBJECT_NULL") + "SubTotal");
			}
		} else if (event.equals("displaynormalizecurrency")
				|| event.equals("normalizeCurrencyChange")) {
			// Showing normalization for the first time rebuilds the currency list, which may also
			// store the user's preferred currency as the selected one.
			if (event.equals("displaynormalizecurrency")) {
				System.out.println("displaynormalizecurrency ing ");
				this.setCurrencyListlnState(stateId, request);
				curId = (String) _util.getStateAttribute(stateId, request,
						_handler.getComponentName() + "_SELECTED_CURRENCY_OBJECTID");
			}

			// With no selected currency the first entry of the currency list is used; an empty or
			// missing list is an error.
			if (curId == null) {
				currencyList = (ArrayList) _util.getStateAttribute(stateId, request,
						_handler.getComponentName() + "_CURRENCY_LIST");
				if (currencyList == null || currencyList.isEmpty()) {
					throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
							"CSM.PRICING.CURRENCY_LIST_NULL"));
				}

				curId = ((DropDownItem) currencyList.get(0)).getValue();
			}
			cmd = _spi.getCommand("Pricing", "NormalizePrice", null);
			if (cmd == null) {
				throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
						"CSM.PRICING.COMMAND_OBJECT_NULL") + "NormalizePrice");
			}

			if (!cmd.setRequestInputAttribute("normalizeCurrencyOBJ_ID", curId)) {
				System.out.println("Problem setting currency in the command");
			}
		}

		if (!cmd.setRequestInputAttribute("resultModel", pInfoList)) {
			System.out.println("Problem setting result model in the command");
		}

		return cmd;
	}

	/**
	 * Get additional columns subtotal, DisplayNormalizedCurr and compute normalized
	 * price for the model
	 * 
	 * @param model
	 * @param stateId
	 * @param request
	 * @param event
	 * @return
	 * @exception ExcaliburException
	 * @exception UtilityException
	 * @exception XDException
	 * @exception CDMSvcException
	 * @exception Exception
	 */
	protected SDMPricingTabModel getAdditionalColumnsFromPCS(SDMPricingTabModel model, String stateId,
			PageRequest request, String event)
			throws ExcaliburException, UtilityException, XDException, CDMSvcException, Exception {
		if (model == null) {
			return null;
		}

		System.out.println("Inside getAdditionalColumnsFromPCS");
		ArrayList pInfoList = model.getPricingInfoList();
		if (event == null || pInfoList == null || pInfoList.isEmpty()) {
			return model;
		}

		if (!event.equals("subtotal")
				&& !event.equals("displaynormalizecurrency")
				&& !event.equals("normalizeCurrencyChange")) {
			// no-op for other events
			return model;
		}

		XDConnection connection = UIHelper.getSavedXDConnection(request);
		connection.getXDUser().getLabel();
		Command cmd = this.setCommandInputAttributesForEvent(stateId, request, event, pInfoList);
		if (cmd == null) {
			return model;
		}

		ArrayList retList = null;
		RequestProcessor _processor = null;
		try {
			_processor = new RequestProcessor(connection);
			retList = _processor.processRequest(cmd);
		} catch (Exception e) {
			throw new ExcaliburException(e,
					LocalizationHelper.getLocalizedlabel(_httpReq, "CSM.PRICING.PCS_EXCEPTION")
							+ e.getLocalizedMessage());
		}

		// When normalization is switched on, the subtotal result is fed into a second
		// NormalizePrice request so the subtotal rows also carry normalized values.
		if (event.equals("subtotal")) {
			// check if we should invoke Normalize currency command and get
			// the result list from it
			//
			Boolean normalizeChecked = (Boolean) _util.getStateAttribute(stateId, request,
					_handler.getComponentName() + "_NORMALIZE_CHECKED");
			if (normalizeChecked != null && normalizeChecked.booleanValue() == true) {
				// The same processor is reused for the second request; a null command here leaves
				// the model with its earlier list, not the subtotal result.
				cmd = this.setCommandInputAttributesForEvent(stateId, request, "normalizeCurrencyChange", retList);
				if (cmd == null) {
					return model;
				}

				try {
					retList = _processor.processRequest(cmd);
				} catch (Exception e) {
					throw new ExcaliburException(e, LocalizationHelper.getLocalizedlabel(_httpReq,
							"CSM.PRICING.PCS_EXCEPTION") + e.getLocalizedMessage());
				}
			}
		}

		// save the results list back in the model and mark the availability
		//
		model.setPricingInfoList(retList);
		model.setPricingInfoAvailable(true);

		return model;
	}

	/**
	 * remove normalized currency and normalized price from all items in all models
	 * 
	 * @param stateId
	 * @param request
	 * @return
	 * @exception ExcaliburException
	 * @exception XDException
	 */
	protected SDMPricingTabModel removeNormalizedCurrencySDM(String stateId, PageRequest request)
			throws ExcaliburException, XDException {
		SDMPricingTabModel model = (SDMPricingTabModel) this.getSavedModel(stateId, request);
		Integer _itemCount = null;

		// get the count of items
		_itemCount = (Integer) _util.getStateAttribute(stateId, request,
				_handler.getComponentName() + "_ITEM_COUNT");

		if (_itemCount == null) {
			return model;
		}

		CDMSvcPricingInfo pricingInfo = null;
		ArrayList rowList = null;
		HashMap rowMap = null;

		for (int i = 0; i < _itemCount.intValue(); i++) {
			model = (SDMPricingTabModel) _util.getModel(stateId, _handler.getComponentName() + "_" + i, request);
			if (model == null) {
				System.out.println("model is null for curStateid=" + stateId + " name=" + _handler.getComponentName()
						+ "_" + i);
				continue;
			}

			ArrayList pInfoList = model.getPricingInfoList();
			if (pInfoList == null || pInfoList.isEmpty()) {
				continue;
			}

			// Each entry's loaded row list is edited in place, so the change is visible through
			// every reference to these pricing info objects.
			for (int j = 0; j < pInfoList.size(); j++) {
				pricingInfo = (CDMSvcPricingInfo) pInfoList.get(j);
				rowList = pricingInfo.getLoadedPricingInfoList();
				if (rowList != null && !rowList.isEmpty()) {
					for (int k = 0; k < rowList.size(); k++) {
						rowMap = (HashMap) rowList.get(k);
						System.out.println("PropName = " + rowMap.get("propName"));
						// Every row map here must carry a "propName" entry; rows whose name starts
						// with "normalized" are the ones added by currency normalization.
						if (((String) rowMap.get("propName")).startsWith("normalized")) {
							System.out.println("removing index=" + k + " size=" + rowList.size());
							// Stepping k back after a removal makes the element that shifted into
							// slot k get checked too; without it two adjacent "normalized" rows
							// would leave the second one behind.
							rowList.remove(k);
							k--;
						}
					}
				}
			}
		}

		return model;
	}

	/**
	 * return the first model saved for this handler and state
	 * 
	 * @param stateId
	 * @param request
	 * @return
	 * @exception ExcaliburException
	 * @exception XDException
	 */
	public CSMPricingTabModel getSavedModel(String stateId, PageRequest request)
			throws ExcaliburException, XDException {

		// Returns the first model that exists among the stored ones, scanning from index 0; with
		// no ITEM_COUNT only the model at index 0 is checked.
		Integer _itemCount = null;

		// get the count of items i.e models for this state.
		_itemCount = (Integer) _util.getStateAttribute(stateId, request,
				_handler.getComponentName() + "_ITEM_COUNT");

		if (_itemCount == null) {
			_itemCount = new Integer(1);
		}

		SDMPricingTabModel model = null;

		// get the model for this _handler and state id
		//
		for (int i = 0; i < _itemCount.intValue(); i++) {
			model = (SDMPricingTabModel) _util.getModel(stateId, _handler.getComponentName() + "_" + i, request);
			if (model != null) {
				return model;
			}
		}

		return null;
	}

	/***
	 * Initialize model for the checkprices page
	 *
	 * @param compState
	 * @param request
	 * @return ExcaliburComponentModel
	 * @throws ExcaliburException
	 * @throws UtilityException
	 * @throws XDException
	 * @throws CDMSvcException
	 * @throws DiscoveryException
	 * @throws Exception
	 */
	protected SDMPricingTabModel initModelForCheckPricesPageSDM(String compState, PageRequest request)
			throws ExcaliburException, UtilityException, XDException, CDMSvcException, DiscoveryException,
			Exception {
		if (DiscoveryConstants.DEBUG) {
			CommonFunc.debug("Inside initModelForCheckPricesPage");
		}
		// find the selected pricing option
		String selectedPriceTypeFromRequest = request.getParameter("SELECTED_PRICING_OPTION");
		if (selectedPriceTypeFromRequest == null) {
			selectedPriceTypeFromRequest = "listPrice";
		}

		if (DiscoveryConstants.DEBUG) {
			CommonFunc.debug("SELECTED_PRICING_OPTION =" + selectedPriceTypeFromRequest);
		}

		// State attributes are written first, because the current screen is read back from them
		// just below; it defaults to "24" and must be numeric.
		setStateAttributes(compState, request);

		// get the crntScreen for the results context
		//
		String crntScreen = (String) _util.getStateAttribute(compState, request,
				_handler.getComponentName() + "_CURRENT_SCREEN");

		// get the selected html results: it has the picked list of
		// ExcaliburComponent objects
		//
		SelectedHTMLResults shResult = _mm.getSelectedHTMLResults(Integer.parseInt(crntScreen));
		if (shResult == null) {
			throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
					"CSM.PRICING.SEL_HTMLRESULTS_NULL") + crntScreen);
		}

		// create the model ArrayList using the current screen XDItemResults
		//
		ArrayList xdItemList = shResult.getHTMLResults().getXDItems();

		if (xdItemList == null || xdItemList.isEmpty()) {
			throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
					"CSM.PRICING.SEL_XDITEMS_NULL"));
		}

		int itemCount = xdItemList.size();
		if (DiscoveryConstants.DEBUG) {
			CommonFunc.debug("number of xdItems=" + itemCount);
		}

		// set the item count for the handler and state id
		//
		_util.setStateAttribute(compState, request, _handler.getComponentName() + "_ITEM_COUNT",
				new Integer(itemCount));
		SDMPricingTabModel model = null;
		String pricingType = null;
		XDItem xdItem = null;

		for (int i = 0; i < itemCount; i++) {
			xdItem = (XDItem) xdItemList.get(i);
			pricingType = selectedPriceTypeFromRequest;
			// Each result row's order quantity comes from the parameter QTY_<row>; a missing one
			// is sent without a quantity.
			String orderQty = request.getParameter("QTY_" + i);
			model = this.createModelSDM(compState, request, xdItem, pricingType, orderQty);
			if (model != null) {
				model.setModelID(i);
				if (DiscoveryConstants.DEBUG) {
					CommonFunc.debug("Setting model for state=" + compState + " name="
							+ _handler.getComponentName() + "_" + i);
				}

				_util.setModel(compState, _handler.getComponentName() + "_" + i, request, model);
			}
		}

		return model;
	}

	/**
	 * set state attributes; specifically crntScreen, callerScreenId and invokerPage
	 * 
	 * @param compState
	 * @param request
	 */
	protected void setStateAttributes(String compState, PageRequest request) {
		if (compState == null || request == null) {
			return;
		}

		// set the crntScreen for the results context
		//
		String crntScreen = request.getParameter("CURRENT_SCREEN");
		if (crntScreen == null) {
			crntScreen = "24";
		}

		_util.setStateAttribute(compState, request,
				_handler.getComponentName() + "_CURRENT_SCREEN", crntScreen);
		String callerId = request.getParameter("CALLER_SCREEN_ID");
		if (callerId == null) {
			callerId = "2";
		}

		// set the caller screen for this context
		//
		_util.setStateAttribute(compState, request,
				_handler.getComponentName() + "_CALLER_SCREEN_ID", callerId);

		String invokerPage = request.getParameter("INVOKER_PAGE");
		if (invokerPage == null) {
			invokerPage = DiscoveryConstants.CHECK_PRICE_ITEMS_TEMPLATE;
		}
		// set the invoker jsp/html page as state attribute
		//
		_util.setStateAttribute(compState, request,
				_handler.getComponentName() + "_INVOKER_PAGE", invokerPage);
	}

	/***
	 * Create the model with the input xditem for the given pricing type. This can be
	 * reused elsewhere such as srch results page if needed.
	 * 
	 * @param compState
	 * @param request
	 * @param xdItem
	 * @param pricingType
	 * @param orderQty
	 * @return model with computed price info
	 * @throws UtilityException
	 * @throws XDException
	 * @throws ExcaliburException
	 * @throws Exception
	 */
	protected SDMPricingTabModel createModelSDM(String compState, PageRequest request, XDItem xdItem,
			String pricingType, String orderQty) throws UtilityException, XDException, ExcaliburException, Exception {
		if (compState == null || request == null || xdItem == null || pricingType == null) {
			return null;
		}

		XDConnection connection = UIHelper.getSavedXDConnection(request);

		String crntPage = request.getParameter("page");

		SDMPricingTabModel model = new SDMPricingTabModel(connection, crntPage);
		model.setCurrentPriceType(pricingType);
		this.setObjectIDsInModel(xdItem, request, model, compState);
		this.setItemIDsInModel(xdItem, request, model);
		model.setState(compState);

		// Since && binds tighter than ||, each suffix is tested only against its own id. A type
		// such as LOWEST_PRICE_SI with no SI-to-supplier id is marked as having no results without
		// calling the service.
		if (pricingType.endsWith("_SI") && model.getObjId("SI_TO_SUPP_ORG") == null
				|| pricingType.endsWith("_MI") && model.getObjId("MI_TO_MFR_ORG") == null
				|| pricingType.endsWith("_II") && model.getObjId("EI_TO_CONS_ORG") == null) {
			model.setPricingInfoAvailable(false);
			model.setNoResultsFound(true);
			return model;
		}

		ArrayList priceInfoList = null;
		// A service failure is kept on the model as an alert, so one bad item does not stop the
		// other items from being built.
		try {
			priceInfoList = this.getPricingInfoListFromPCS(request, model, orderQty, false);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Caught Exception on getPricingInfoListFromPCS: " + e.getLocalizedMessage());
			model.setAlert(e.getLocalizedMessage());
			model.setHasError(true);
			model.setException(e);
			return model;
		}

		if (priceInfoList == null || priceInfoList.isEmpty()) {
			System.out.println("pricingInfoList is null or empty");
			model.setPricingInfoAvailable(false);
			model.setNoResultsFound(true);
			return model;
		}

		System.out.println("got pricing info list size=" + priceInfoList.size());

		// save the results list back in the model and mark the availability
		//
		model.setPricingInfoList(priceInfoList);
		model.setPricingInfoAvailable(true);

		return model;
	}

	/**
	 * Get the xdformproperty corresponding to the item type String
	 * 
	 * @param form
	 * @param itemType
	 * @return XDFormProperty
	 */
	protected XDFormProperty getItemIDFormProperty(XDForm form, String itemType) throws Exception {
		if (form == null || itemType == null) {
			return null;
		}

		XDFormProperty retProp = null;
		if (itemType.equals("MI")) {
			// Each item type maps to the item id property of its own class alias; any other type
			// gives null.
			retProp = HrefUtility.getXDFormProperty(form, "CSM_PROP_ITEM_ID", _mm, "CSM_CLASS_MI");
		} else if (itemType.equals("SI")) {
			retProp = HrefUtility.getXDFormProperty(form, "CSM_PROP_ITEM_ID", _mm, "CSM_CLASS_SI");
		} else if (itemType.equals("II")) {
			retProp = HrefUtility.getXDFormProperty(form, "CSM_PROP_ITEM_ID", _mm, "CSM_CLASS_II");
		}

		return retProp;
	}

	/**
	 * remove saved attributes for the state; this is called on load, show promotion
	 * and return from check prices
	 * 
	 * @param stateId
	 * @param request
	 */
	protected void removeSavedAttributes(String stateId, PageRequest request) {
		String base = _handler.getComponentName();
		String itemCountStr = base + "_ITEM_COUNT";

		Integer itemCount = (Integer) _util.getStateAttribute(stateId, request, itemCountStr);
		// Cleanup depends on ITEM_COUNT; when it is missing none of the listed attributes are
		// removed, not even the ones that do not depend on the count.
		if (itemCount == null) {
			return;
		}

		for (int i = 0; i < itemCount.intValue(); i++) {
			System.out.println("Removing state attribute " + base + "_" + i + " for state id =" + stateId);
			_util.removeStateAttribute(stateId, request, base + "_" + i);
		}

		System.out.println("Removing state attribute " + base + "_ITEM_COUNT for state id =" + stateId);
		_util.removeStateAttribute(stateId, request, base + "_ITEM_COUNT");
		_util.removeStateAttribute(stateId, request, base + "_NORMALIZE_CHECKED");
		_util.removeStateAttribute(stateId, request, base + "_SELECTED_ITEM_COUNT");
		_util.removeStateAttribute(stateId, request, base + "_CURRENCY_LIST");
		_util.removeStateAttribute(stateId, request, base + "_SELECTED_CURRENCY_OBJECTID");
		_util.removeStateAttribute(stateId, request, base + "_GLOBAL_ALERT");
		_util.removeStateAttribute(stateId, request, base + "_GLOBAL_EXCEPTION");
		_util.removeStateAttribute(stateId, request, base + "_CURRENT_SCREEN");
		_util.removeStateAttribute(stateId, request, base + "_CALLER_SCREEN_ID");
		_util.removeStateAttribute(stateId, request, base + "_INVOKER_PAGE");
	}

	/**
	 * set quantity in the model if the user entered/changed quantity value
	 * 
	 * @param model
	 * @param request
	 */
	protected void setQuantityInModel(SDMPricingTabModel model, PageRequest request) {
		if (model == null) {
			return;
		}

		String event = request.getParameter(_handler.getComponentName() + "_EVENT");
		System.out.println("setQuantityInModel:: " + _handler.getComponentName() + "_EVENT, event = " + event);

		String quan = null;
		CDMSvcPricingInfo pricingInfo = null;
		ArrayList pInfoList = model.getPricingInfoList();
		if (pInfoList == null || pInfoList.isEmpty()) {
			return;
		}

		int modelId = model.getModelID();

		for (int i = 0; i < pInfoList.size(); i++) {
			pricingInfo = (CDMSvcPricingInfo) pInfoList.get(i);
			// Quantities are read from parameters named qty_<modelId>_<row>; a missing one becomes
			// 1.0, and a non-numeric one throws.
			quan = ExcaliburUtil.getParameter(request, _handler, "qty_" + modelId + "_" + i);
			if (quan == null) {
				System.out.println("setQuantityInModel:: qtyVal = null, setting it to 1.0");
				quan = "1.0";
			}

			if (quan != null && quan.length() > 0) {
				System.out.println("setQuantityInModel:: qtyVal = " + quan);
				pricingInfo.setOrderQuantity(Double.parseDouble(quan));
			}
		}
	}

	/**
	 * set the selected rows in the model if there were any. This is necessary since if
	 * the callers event happens, e.g. normalize currency as we need to compute
	 * normalization only for those which are selected.
	 * 
	 * @param model
	 * @param request
	 */
	protected int setSelectedRowsInModel(SDMPricingTabModel model, PageRequest request) {
		if (model == null) {
			return 0;
		}

		int selectedItemCount = 0;
		String param = null;
		String rowVal = null;
		ArrayList rowList = new ArrayList();

		Enumeration paramNames = request.getServletRequest().getParameterNames();
		String pref = "o_" + model.getModelID() + "_";
		int i = -1;

		while (paramNames.hasMoreElements()) {
			param = (String) paramNames.nextElement();
			if (!param.startsWith(pref)) {
				continue;
			}

			// Parameter names look like o_<modelId>_<row>_<suffix>; for prefix "o_3_" and
			// parameter "o_3_12_5", the text between the prefix and the last underscore gives row
			// 12.
			i = param.lastIndexOf('_');

			rowVal = param.substring(pref.length(), i);
			System.out.println("param =" + param + " rowNum=" + rowVal + " modelID=" + model.getModelID());

			// The row text must be an integer, otherwise the Integer constructor throws.
			rowList.add(new Integer(rowVal));
			selectedItemCount++;
		}

		// The list is replaced on every call, so rows not posted in this request count as
		// deselected.
		model.setSelectedRowNums(rowList);
		return selectedItemCount;
	}

	/**
	 * set the selected rows and quantity in all the models for state. this is necessary
	 * since if the callers event happens, e.g. normalize currency as we need to compute
	 * normalization only for those which are selected.
	 * 
	 * @param stateId
	 * @param request
	 */
	protected void setSelectedRowsAndQtyInAllModels(String stateId, PageRequest request) throws XDException {
		String base = _handler.getComponentName();
		String itemCountStr = base + "_ITEM_COUNT";

		Integer itemCount = (Integer) _util.getStateAttribute(stateId, request, itemCountStr);
		if (itemCount == null) {
			return;
		}

		SDMPricingTabModel model = null;
		int selectedItemCount = 0;

		// The total number of selected rows across all models is kept as SELECTED_ITEM_COUNT.
		for (int i = 0; i < itemCount.intValue(); i++) {
			model = (SDMPricingTabModel) _util.getModel(stateId, base + "_" + i, request);
			if (model != null) {
				selectedItemCount += this.setSelectedRowsInModel(model, request);
				this.setQuantityInModel(model, request);
			}
		}

		if (DiscoveryConstants.DEBUG) {
			CommonFunc.debug("Set number of selected rows in state=" + stateId + " #=" + selectedItemCount);
		}

		_util.setStateAttribute(stateId, request,
				_handler.getComponentName() + "_SELECTED_ITEM_COUNT", new Integer(selectedItemCount));
	}

	/**
	 * set the currency list in the state corresponding to this state Id as
	 * CURRENCY_LIST.
	 * 
	 * @param stateId
	 * @param request
	 * @exception XDException
	 * @exception Exception
	 */
	protected void setCurrencyListlnState(String stateId, PageRequest request) throws XDException, Exception {
		System.out.println("setCurrencyListlnState ing ");

		Currency currency = _mm.getCurrency();
		if (currency == null || !currency.isAvailable()) {
			throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
					"CSM.PRICING.CURRENCY_OBJECT_NULL"));
		}

		Hashtable currencyCodeTable = currency.getHashTableCurrencyCode();
		ArrayList currencyCodeList = currency.getArrayListCurrencyCode();
		String preferredCurrencyCode = null;
		System.out.println("setCurrencyListlnState avlbl" + _mm.getPersonalize());
		System.out.println("setCurrencyListlnState avlbl" + _mm.getPersonalize().isAvailable());
		if (_mm.getPersonalize().isAvailable()) {
			preferredCurrencyCode = _mm.getPersonalize().getCurrencyCode();
			System.out.println("preferredCurrCode from Personalize=" + preferredCurrencyCode);
		}

		String actualCode = null;
		String proposedCode = null;
		String actualName = null;
		String proposedName = null;
		String codeKey = null;
		String nameKey = null;
		XDUOM currencyObj = null;
		DropDownItem selObj = null;

		ArrayList currencyList = new ArrayList();

		LocaleBuiltin crntLocaleBuiltInObj = SessionUtils.getI2Locale(request.getServletRequest());
		// Only codes that are also in the currency table are listed. Each label is "code - name"
		// using localized text where it exists, or just the code when the name is blank.
		for (int i = 0; i < currencyCodeList.size(); i++) {
			// Set Code and Name
			actualCode = (String) currencyCodeList.get(i);
			proposedCode = actualCode;
			proposedName = actualCode;
			codeKey = "CURC_" + proposedCode;
			nameKey = "CURN_" + proposedCode;

			// use localized code and name if available
			String tmpCode = crntLocaleBuiltInObj.Text().getString(codeKey);
			String tmpName = crntLocaleBuiltInObj.Text().getString(nameKey);
			if (tmpCode != null) {
				proposedCode = tmpCode;
			}
			if (tmpName != null) {
				proposedName = tmpName;
			}

			if (proposedName == null || proposedName.trim().length() == 0) {
				actualName = proposedCode;
			} else {
				actualName = proposedCode + " - " + proposedName;
			}

			// add the currency to the list, selecting the preferred one
			if (currencyCodeTable.containsKey(actualCode)) {
				currencyObj = (XDUOM) currencyCodeTable.get(actualCode);
				String id = currencyObj.getObjectID();
				System.out.println("preferredCurrCode " + preferredCurrencyCode + "actualCode " + actualCode);
				// The personalized currency is marked selected and its object id stored as the
				// selected currency; if no code matches, no selection is stored.
				if (preferredCurrencyCode != null && preferredCurrencyCode.equals(actualCode)) {
					selObj = new DropDownItem(actualName, id, true);
					currencyList.add(selObj);
					System.out.println("Setting selected currencyObjectID=" + id);
					_util.setStateAttribute(stateId, request,
							_handler.getComponentName() + "_SELECTED_CURRENCY_OBJECTID", id);
				} else {
					selObj = new DropDownItem(actualName, id, false);
					currencyList.add(selObj);
				}
			}
		}

		// save the currency list model object in the state
		_util.setStateAttribute(stateId, request,
				_handler.getComponentName() + "_CURRENCY_LIST", currencyList);
	}

	/**
	 * set the selected currencyobjid in the state attribute
	 * _handler.getcomponentName()+_SELECTED_CURRENCY_OBJECTID. Also mark the matching
	 * item of the currency list as selected.
	 * 
	 * @param stateId
	 * @param request
	 * @param selObjId
	 */
	protected void setSelectedCurrencyObjectID(String stateId, PageRequest request, String selObjId) {
		if (selObjId == null || selObjId.length() <= 0) {
			System.out.println("selObjID is null; returning");
			return;
		}

		ArrayList currList = (ArrayList) _util.getStateAttribute(stateId, request,
				_handler.getComponentName() + "_CURRENCY_LIST");
		// Without a saved currency list the id is not stored at all, which callers detect by
		// reading the state back.
		if (currList == null) {
			return;
		}

		_util.setStateAttribute(stateId, request,
				_handler.getComponentName() + "_SELECTED_CURRENCY_OBJECTID", selObjId);

		DropDownItem selObj = null;
		for (int i = 0; i < currList.size(); i++) {
			selObj = (DropDownItem) currList.get(i);
			if (selObj.getValue().equals(selObjId)) {
				selObj.setIsSelected(true);
			} else {
				selObj.setIsSelected(false);
			}
		}
	}

	/**
	 * set the selected pricing info list in the request session attribute. This can be
	 * picked up by the AddToList event handler.
	 * 
	 * @param stateId
	 * @param request
	 */
	protected void setSelectedPricingInfoListInSession(String stateId, PageRequest request) throws XDException {
		String base = _handler.getComponentName();
		String itemCountStr = base + "_ITEM_COUNT";
		Integer itemCount = (Integer) _util.getStateAttribute(stateId, request, itemCountStr);
		if (itemCount == null) {
			return;
		}

		SDMPricingTabModel model = null;
		ArrayList pricingInfoList = new ArrayList();
		ArrayList selItems = null;
		ArrayList fullList = null;
		int selRow = -1;
		for (int i = 0; i < itemCount.intValue(); i++) {
			model = (SDMPricingTabModel) _util.getModel(stateId, base + "_" + i, request);
			if (model == null) {
				continue;
			}

			selItems = model.getSelectedRowNums();
			if (selItems == null) {
				continue;
			}

			fullList = model.getPricingInfoList();
			if (fullList == null) {
				continue;
			}

			for (int j = 0; j < selItems.size(); j++) {
				selRow = ((Integer) selItems.get(j)).intValue();
				// Row numbers outside the model's list are skipped rather than failing.
				if (selRow >= 0 && selRow < fullList.size()) {
					pricingInfoList.add((CDMSvcPricingInfo) fullList.get(selRow));
					System.out.println("Added selectedPricingInfo for modelId=" + model.getModelID() + " for rowId="
							+ selRow);
				}
			}
		}

		// The session list is only written when something was selected, so an empty selection
		// leaves any earlier list in place.
		if (!pricingInfoList.isEmpty()) {
			request.setSessionAttribute("SELECTED_PRICING_INFO_LIST", pricingInfoList);
			System.out.println("Setting SELECTED_PRICING_INFO_LIST in the session; size=" + pricingInfoList.size());
		}
	}

	/**
	 * Set the sort parameters for the model
	 * 
	 * @param stateId
	 * @param request
	 * @return model/item in the model list corresponding to the current event
	 * @exception XDException
	 */
	protected SDMPricingTabModel setSortSDM(String stateId, PageRequest request) throws XDException {
		Object modelObj = null;
		String base = _handler.getComponentName();
		String tableId = ExcaliburUtil.getParameter(request, "SORT_TABLE_ID");
		String sortOrder = ExcaliburUtil.getParameter(request, "SORT_ORDER");
		String sortCol = ExcaliburUtil.getParameter(request, "SORT_COLUMN");
		String colType = ExcaliburUtil.getParameter(request, "SORT_COLUMN_TYPE");

		// The sort table id is the model index used in the "_<i>" storage suffix; an unknown id
		// returns null.
		modelObj = _util.getModel(stateId, base + "_" + tableId, request);
		if (modelObj != null) {
			((SDMPricingTabModel) modelObj).setSortOrder(sortOrder);
			((SDMPricingTabModel) modelObj).setSortColumn(sortCol);
			((SDMPricingTabModel) modelObj).setSortColumnType(colType);
		}

		return (SDMPricingTabModel) modelObj;
	}

	/**
	 * set promotion type in the pricing type dropdown and obtain the pricingInfo as in
	 * changePriceType
	 * 
	 * @param stateId
	 * @param request
	 * @exception Exception
	 */
	protected SDMPricingTabModel onShowPromotionSDM(String stateId, PageRequest request) throws Exception {
		SDMPricingTabModel model = null;
		System.out.println("came into onShowPromotion");

		// get an initialized model: set of pricing types etc. as in the initial
		// load
		model = (SDMPricingTabModel) this.doInitModel(stateId, request);

		// check if promotion is available for this model; if not
		// throw exception
		ArrayList priceTypes = model.getPricingTypes();
		if (priceTypes == null || priceTypes.isEmpty()) {
			throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
					"CSM.PRICING.PRICING_TYPES_EMPTY"));
		}

		DropDownItem dItem = null;
		boolean hasPromotion = false;
		for (int i = 0; i < priceTypes.size(); i++) {
			dItem = (DropDownItem) priceTypes.get(i);
			System.out.println("Current pricetype value=" + dItem.getValue());
			System.out.println("Current pricetype name=" + dItem.getName());
			if (dItem.getValue().equals("promoPrice")) {
				hasPromotion = true;
				break;
			}
		}

		if (!hasPromotion) {
			throw new ExcaliburException(LocalizationHelper.getLocalizedlabel(_httpReq,
					"CSM.PRICING.NO_PROMO_TYPE"));
		}

		// set the price type to be PromotionPrice
		//
		this.setSelectedPriceType(model, "promoPrice");

		// get pricing infolist with promotion type recomputed
		//
		ArrayList priceInfoList = null;
		try {
			// Passing true requests the promotion result set that includes item numbers.
			priceInfoList = this.getPricingInfoListFromPCS(request, model, null, true);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Caught Exception on getPricingInfoListFromPCS: " + e.getLocalizedMessage());
			model.setAlert(e.getLocalizedMessage());
			model.setHasError(true);
			model.setException(e);
			return model;
		}

		if (priceInfoList == null || priceInfoList.isEmpty()) {
			model.setPricingInfoAvailable(false);
			model.setNoResultsFound(true);
			return model;
		}

		// set price info in the model and mark the pricinginfo
		// availability flag to be true
		//
		model.setPricingInfoList(priceInfoList);
		model.setPricingInfoAvailable(true);

		return model;
	}
}
