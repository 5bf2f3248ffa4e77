/*
 * Routes item-selector events to handlers for jumping to an item, sorting, searching and
 * initializing, and passes every other event type to the company item selector handler it extends.
 * Each handler loads the saved results model for the state id and reads request parameters such as
 * BATCH_SIZE and DESTINATION_ITEM_NUMBER. It then updates the model's batch size, relative
 * starting index and current page number.
 */
package com.i2.srm.ui.csm.module.itemSelector;

import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.srm.ui.csm.module.edit.company.CEItemSelectorEventHandler;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Event Handler for the CES Item Selector
 */

public class CESItemSelectorEventHandler extends CEItemSelectorEventHandler {

	public CESItemSelectorEventHandler(CESItemSelectorComponent component) {
		super(component);
	}

	/**
	 * Description: Let the given event be handled.Returns updated component model for the given component.
	 */
	public ExcaliburComponentModel handleEvent(String eventType, String stateId, PageRequest request) throws ExcaliburException {
		try {
			ResultsModel rm = null;
			
			// Event names are matched exactly and are case-sensitive. The three sort events share
			// one handler, which uses the event name to pick the direction. Each result is cast to
			// ResultsModel, so a handler that returns another model type raises
			// ClassCastException.
			if (eventType.equals("doJumpToNextItem")) {
				rm = (ResultsModel) doJumpToNextItem(stateId, request);
			} else if (eventType.equals("dscsort") || eventType.equals("ascsort") || eventType.equals("nosort")) {
				rm = doSort(stateId, request, eventType);
			} else if (eventType.equals("search")) {
				rm = doSearch(stateId, request);
			} else if (eventType.equals("init")) {
				rm = (ResultsModel) doInitModel(stateId, request);
			} else {
				rm = (ResultsModel) super.handleEvent(eventType, stateId, request);
			}
			return rm;

		} catch (Exception ex) {
			// Any exception is printed and rethrown wrapped in ExcaliburException with its message
			// prefixed. This includes a ClassCastException from the casts above or a
			// NumberFormatException from a non-numeric parameter.
			ex.printStackTrace();
			throw new ExcaliburException(ex, "eXcalibur: " + ex.getMessage());
		}

	}

	/**
	 * Handle search event. Applies the requested batch size to the saved model and returns
	 * the model updated by the parent search.
	 */
	public ResultsModel doSearch(String stateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start CESItemSelectorEventHandler->doSearch()", 5);

		ResultsModel model = getSavedModel(stateId, request);

		String batchSizeStr = ExcaliburUtil.getParameter(request, _handler, "BATCH_SIZE");
		
		// A missing, zero or negative BATCH_SIZE leaves the saved model's size unchanged. A
		// non-numeric value throws. The new size is set on the saved model before the parent
		// search is called.
		if(batchSizeStr != null){
			int requestedBatchSize = Integer.parseInt(batchSizeStr);
			if (requestedBatchSize > 0) {
				model.setBatchSize(requestedBatchSize);
			}
		}
		
		return super.doSearch(stateId, request);

	}

	/**
	 * Handle init event. Returns updated model for the given component.
	 */
	public ExcaliburComponentModel doInitModel(String stateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start doInitModel->", 5);
		String batchSizeStr = ExcaliburUtil.getParameter(request, _handler, "BATCH_SIZE");

		// The && short-circuit keeps a null parameter from being parsed. Only a positive size is
		// stored in the session, as the original string, before the parent initialization runs.
		if(batchSizeStr != null && Integer.parseInt(batchSizeStr) > 0){
			request.setSessionAttribute("ResultsBatchSize", batchSizeStr);
		}
		 
		return super.doInitModel(stateId, request);
	}
	
	
	/**
	 * Handle sort event. Returns updated model for the given component. Merges the sort column and
	 * direction into the model, executes the query again and moves to the requested destination item.
	 */
	public ResultsModel doSort(String stateId, PageRequest request, String sortType) throws Exception {

		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doSort()", 5);
		long sortStartTime = System.currentTimeMillis();

		ResultsModel model = getSavedModel(stateId, request);

		XDItemSet xdItemSet = model.getXDItemSet();

		// ascsort keeps the ascending default, dscsort switches to descending, and nosort hands
		// mergeFormInput a null direction.
		XDSortDirectionENC sortDir = XDSortDirectionENC.ASCENDING;
		if (sortType.equals("dscsort")) {
			sortDir = XDSortDirectionENC.DESCENDING;
		}		
		if (sortType.equals("nosort")) {
			sortDir = null;
		}			
		
		String lastSortColumn = ExcaliburUtil.getParameter(request, _handler, "SELECTED_COLUMN_ALIAS");		

		// The column and direction are merged before executeQuery, so the query runs with the new
		// ordering before the item set is repositioned.
		mergeFormInput(stateId, model, lastSortColumn, sortDir, request);

		executeQuery(model);

		long totalSortTime = System.currentTimeMillis() - sortStartTime;

		if (Output.Debug) { 
			Output.writeWithSessionId(request, "End ResultsEventHandler->doSort(): Total Time: " + totalSortTime
		          + " milliseconds", 5);		
		}
		
		model.getRelativeStartingIndex();
		int batchSize = model.getBatchSize();

		int destinationItem=0;
		String destStr = ExcaliburUtil.getParameter(request, _handler, "DESTINATION_ITEM_NUMBER");
		
		if(destStr != null){
			destinationItem = Integer.parseInt(destStr);
		}
		
		// A missing, zero or negative destination becomes item 1, so the sort lands on page
		// 1/batch+1 = 1.
		if(destinationItem<1) 		
			destinationItem=1;

		System.out.println("in SDMResultsEventHandler::dojumptoNextItem looking for item starting from :" + destStr);
		xdItemSet.getPageStartingAtItem(destinationItem);

		model.setRelativeStartingIndex(xdItemSet.getRelativeStartingItemIndex());

		// Integer division: with batch size 10, item 25 gives 25/10+1 = 3, and item 10 gives page
		// 2.
		model.setCurrentPageNumber(destinationItem  / batchSize + 1);
			
		return model;
	}
	
	/**
	 * Handle jump event. Applies the requested batch size and sets the current page for the
	 * requested destination item.
	 */
	public ExcaliburComponentModel doJumpToNextItem(String stateId, PageRequest request) throws Exception {
		ResultsModel model = getSavedModel(stateId, request);

		System.out.println("in SDMResultsEventHandler::dojumptoNextItem");

		XDItemSet itemSet = model.getXDItemSet();
		int relativeStartingIndex = model.getRelativeStartingIndex();
		
		String batchSizeStr = ExcaliburUtil.getParameter(request, _handler, "BATCH_SIZE");
		
		if(batchSizeStr != null){
			int requestedBatchSize = Integer.parseInt(batchSizeStr);
			if (requestedBatchSize > 0) {
				model.setBatchSize(requestedBatchSize);
			}
		}
		
		int batchSize = model.getBatchSize();
		System.out.println("in CESItemSelectorEventHandler::dojumptoNextItem batchsize is  :" + String.valueOf(batchSize));

		int destinationItem=0;
		
		String destStr = ExcaliburUtil.getParameter(request, _handler, "DESTINATION_ITEM_NUMBER");

		if(destStr != null){
			destinationItem = Integer.parseInt(destStr);
		}
		
		System.out.println("in SDMResultsEventHandler::dojumptoNextItem looking for item starting from :" + destStr);
		// The item set gets the model's batch size before positioning, so the fetched page has
		// that size. The raw destination is passed here, before the adjustment below.
		itemSet.setBatchSize(batchSize);
		itemSet.getPageStartingAtItem(destinationItem);
		
		// For the page number only, a destination below 1 counts as 0, which gives page 0/batch+1
		// = 1.
		if(destinationItem<1) 
			destinationItem=0;
		model.setRelativeStartingIndex(itemSet.getRelativeStartingItemIndex());
		model.setCurrentPageNumber(destinationItem  / batchSize + 1);

		return model;
	}	
	
}
