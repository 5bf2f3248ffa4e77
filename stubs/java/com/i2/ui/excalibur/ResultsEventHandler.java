// Stand-in for the UI framework, which cannot be had: the event handler of a results list.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;

/**
 * Events: load and init build a new model (doInitModel), search queries the saved model's item set again with the
 * request's criteria (doSearch), doJumpToNextItem moves to the page holding DESTINATION_ITEM_NUMBER, dscsort /
 * ascsort / nosort sort on the column SELECTED_COLUMN_ALIAS; any other event keeps the saved model. Without a saved
 * model every event builds a new one.
 */
public class ResultsEventHandler extends ExcaliburEventHandler {
	public ResultsEventHandler(ExcaliburComponent component) {
		super(component);
	}

	public ExcaliburComponentModel handleEvent(String event, String stateId, PageRequest req) throws ExcaliburException {
		try {
			if (event.equals("load") || event.equals("init") || getSavedModel(stateId, req) == null)
				return doInitModel(stateId, req);
			if (event.equals("search"))
				return doSearch(stateId, req);
			if (event.equals("doJumpToNextItem"))
				return doJumpToNextItem(stateId, req);
			if (event.equals("dscsort") || event.equals("ascsort") || event.equals("nosort"))
				return doSort(stateId, req, event);
			return getSavedModel(stateId, req);
		} catch (ExcaliburException e) {
			throw e;
		} catch (Exception e) {
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/** No redirects of its own. */
	public boolean handlRedirectEvents(String event, String stateId, PageRequest req) throws Exception {
		return false;
	}

	public ExcaliburComponentModel doInitModel(String stateId, PageRequest req) throws Exception {
		return setupTheModel(stateId, req, getXDItemSet(req), null);
	}

	/** The model kept under the state for this component, or null. */
	public ResultsModel getSavedModel(String stateId, PageRequest req) throws XDException {
		return ExcaliburUtil.getResultsModel(stateId, _handler.getComponentName(), req);
	}

	/**
	 * The item set of the form FORM_NAME (else the default form) of the class CLS_DBNAME or CLS_NAME, with the
	 * request's criteria.
	 */
	public XDItemSet getXDItemSet(PageRequest req) throws Exception {
		XDConnection connection = UIHelper.getSavedXDConnection(req);
		String dbName = ExcaliburUtil.getParameter(req, _handler, "CLS_DBNAME");
		String name = ExcaliburUtil.getParameter(req, _handler, "CLS_NAME");
		XDClass cls = dbName != null ? connection.getXDClassByDBName(dbName) : name != null ? connection.getXDClassByName(name) : null;
		if (cls == null)
			throw new ExcaliburException("No class for CLS_DBNAME " + dbName + " or CLS_NAME " + name);
		String formName = ExcaliburUtil.getParameter(req, _handler, "FORM_NAME");
		XDForm form = formName == null ? cls.getDefaultXDForm() : cls.getXDFormByName(formName);
		if (form == null)
			throw new ExcaliburException("Class " + cls.getName() + " has no form " + formName);
		setCriteria(form, req);
		return form.getXDItemSet();
	}

	/** Each s_<column alias> parameter becomes the criterion of that column of the helper form, else of the form. */
	private void setCriteria(XDForm form, PageRequest req) throws XDException {
		for (Enumeration names = req.getServletRequest().getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (!name.startsWith("s_"))
				continue;
			XDFormProperty p = form.getHelperXDForm().getXDFormPropertyByUniqueIdentificationString(name.substring(2));
			if (p == null)
				p = form.getXDFormPropertyByUniqueIdentificationString(name.substring(2));
			if (p != null)
				p.setStringValue(req.getParameter(name));
		}
	}

	/**
	 * A new model over the item set, queried. Its page size: rows if given, else the session's ResultsBatchSize, else
	 * ResultsModel.DEFAULT_BATCH_SIZE.
	 */
	public ResultsModel setupTheModel(String stateId, PageRequest req, XDItemSet itemSet, String rows) throws Exception {
		ResultsModel model = new ResultsModel(UIHelper.getSavedXDConnection(req), itemSet, stateId, req.getParameter("page"),
				req.getParameter("invokerPage"), null, false);
		String size = rows != null ? rows : (String) req.getSessionAttribute("ResultsBatchSize");
		if (size != null)
			model.setBatchSize(Integer.parseInt(size));
		itemSet.setBatchSize(model.getBatchSize());
		executeQuery(model);
		return model;
	}

	/** Queries the saved model's item set again with the request's criteria. */
	public ResultsModel doSearch(String stateId, PageRequest req) throws Exception {
		ResultsModel model = getSavedModel(stateId, req);
		setCriteria(model.getXDItemSet().getXDForm(), req);
		executeQuery(model);
		return model;
	}

	/**
	 * Runs the model's query with the model's page size (an item set set to all rows, -1, keeps all rows) and shows
	 * its first page; the model takes the hit count.
	 */
	public void executeQuery(ResultsModel model) throws XDException {
		XDItemSet itemSet = model.getXDItemSet();
		if (itemSet.getBatchSize() > 0)
			itemSet.setBatchSize(model.getBatchSize());
		itemSet.executeQuery();
		model.setRelativeStartingIndex(itemSet.getRelativeStartingItemIndex());
		model.setCurrentPageNumber(1);
		model.setCount(itemSet.getTotalItemCount());
	}

	/** Sorts the item set's form on the column whose alias is columnAlias: a direction, or none (null). */
	public void mergeFormInput(String stateId, ResultsModel model, String columnAlias, XDSortDirectionENC direction, PageRequest req)
			throws XDException {
		XDFormProperty column = columnAlias == null ? null
				: model.getXDItemSet().getXDForm().getXDFormPropertyByUniqueIdentificationString(columnAlias);
		if (column != null)
			column.setSortDirection(direction);
	}

	/** Row index of the current page's first item in the item set (rows are counted within the page). */
	public int getStartIndex(ResultsModel model) {
		return 0;
	}

	/** Row index after the current page's last item in the item set. */
	public int getEndIndex(ResultsModel model) {
		return model.getXDItemSet().getNumberOfRows();
	}

	/** dscsort / ascsort / nosort on SELECTED_COLUMN_ALIAS, then the first page. */
	public ResultsModel doSort(String stateId, PageRequest req, String event) throws Exception {
		ResultsModel model = getSavedModel(stateId, req);
		XDSortDirectionENC direction = event.equals("dscsort") ? XDSortDirectionENC.DESCENDING
				: event.equals("ascsort") ? XDSortDirectionENC.ASCENDING : null;
		mergeFormInput(stateId, model, ExcaliburUtil.getParameter(req, _handler, "SELECTED_COLUMN_ALIAS"), direction, req);
		executeQuery(model);
		return model;
	}

	/**
	 * The page holding item DESTINATION_ITEM_NUMBER (counted from 1; missing or below 1: the first item; past the end:
	 * the last page, where the item set goes).
	 */
	public ExcaliburComponentModel doJumpToNextItem(String stateId, PageRequest req) throws Exception {
		ResultsModel model = getSavedModel(stateId, req);
		XDItemSet itemSet = model.getXDItemSet();
		String dest = ExcaliburUtil.getParameter(req, _handler, "DESTINATION_ITEM_NUMBER");
		int item = dest == null ? 1 : Math.max(Integer.parseInt(dest), 1);
		itemSet.setBatchSize(model.getBatchSize());
		itemSet.getPageStartingAtItem(item - 1);
		model.setRelativeStartingIndex(itemSet.getRelativeStartingItemIndex());
		model.setCurrentPageNumber(model.getRelativeStartingIndex() / itemSet.getBatchSize() + 1);
		return model;
	}
}
