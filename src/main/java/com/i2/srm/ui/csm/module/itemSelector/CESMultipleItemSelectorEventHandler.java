/*
 * Handles events for the multiple item selector on top of the generic multiple item selector
 * handler. Jump, the three sort events, search and init are answered here, and every other event
 * goes to the parent. Each handler loads the saved results model for the state id, reads request
 * parameters such as BATCH_SIZE and DESTINATION_ITEM_NUMBER, and writes the batch size, relative
 * starting index and current page number back into the model.
 */
package com.i2.srm.ui.csm.module.itemSelector;

import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.srm.ui.csm.module.edit.MultipleItemSelectorEventHandler;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class CESMultipleItemSelectorEventHandler extends MultipleItemSelectorEventHandler { 
	
	public CESMultipleItemSelectorEventHandler(CESMultipleItemSelectorComponent component) {
		super(component);
	}	

	/**
	 * Description: Let the given event be handled.Returns updated component model for the given component.
	 */
	public ExcaliburComponentModel handleEvent(String eventType, String stateId, PageRequest request) throws ExcaliburException {
		
		try {
			ResultsModel rm = null;
			
			// Names are compared exactly. Each result is cast to ResultsModel, so a parent handler
			// returning another model type raises ClassCastException, which is wrapped below.
			if (eventType.equals("doJumpToNextItem")) {
				rm = (ResultsModel) doJumpToNextItem(stateId, request);
			} else if (eventType.equals("dscsort") || eventType.equals("ascsort")|| eventType.equals("nosort")) {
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
			// Any failure is printed and rethrown as an ExcaliburException that keeps the cause.
			// This includes a non-numeric BATCH_SIZE or DESTINATION_ITEM_NUMBER.
			ex.printStackTrace();
			throw new ExcaliburException(ex, "eXcalibur: " + ex.getMessage());
		}

	}

	
	
	/**
	 * Handle search event. Applies the requested batch size to the saved model and returns
	 * the model updated by the parent search.
	 */
	public ResultsModel doSearch(String stateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start CESMultipleItemSelectorEventHandler->doSearch()", 5);


		ResultsModel model = getSavedModel(stateId, request);

		//Request the batch size, and check if it is non-null.
		String batchSizeStr = ExcaliburUtil.getParameter(request, _handler, "BATCH_SIZE");
		
		// Zero or a negative size is ignored, so the model keeps its size. Integer.parseInt throws
		// on non-numeric text.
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

		// Because of the && short-circuit, a null parameter is never parsed. Only a positive size
		// is written to the session, as its original string, before the parent initialization
		// runs.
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

		if (Output.Debug) Output.writeWithSessionId(request, "Start CESMultipleItemSelectorEventHandler->doSort()", 5);
			
		long sortStartTime = System.currentTimeMillis();

		ResultsModel model = getSavedModel(stateId, request);

		XDItemSet xdItemSet = model.getXDItemSet();

		// ascsort keeps the ascending default, dscsort selects descending, and nosort passes a
		// null direction into mergeFormInput.
		XDSortDirectionENC sortDir = XDSortDirectionENC.ASCENDING;
		if (sortType.equals("dscsort")) {
			sortDir = XDSortDirectionENC.DESCENDING;
		}		
		if (sortType.equals("nosort")) {
			sortDir = null;
		}			
		
		String lastSortColumn = ExcaliburUtil.getParameter(request, _handler, "SELECTED_COLUMN_ALIAS");		

		// Merging must come before executeQuery so the query runs with the chosen column and
		// direction. The item set is positioned only afterwards.
		mergeFormInput(stateId, model, lastSortColumn, sortDir, request);

		executeQuery(model);

		long totalSortTime = System.currentTimeMillis() - sortStartTime;

		if (Output.Debug) { 
			Output.writeWithSessionId(request, "End CESMultipleItemSelectorEventHandler->doSort(): Total Time: " + totalSortTime
		          + " milliseconds", 5);		
		}

		model.getRelativeStartingIndex();
		int batchSize = model.getBatchSize();

		int destinationItem=0;
		String destStr = ExcaliburUtil.getParameter(request, _handler, "DESTINATION_ITEM_NUMBER");
		
		if(destStr != null){
			destinationItem = Integer.parseInt(destStr);
		}
		
		// Here a missing, zero or negative destination becomes 0, and that 0 is what the item set
		// is asked for. The page number is then 0/batch+1 = 1.
		if(destinationItem<1) 
			destinationItem=0;
		System.out.println("in CESMultipleItemSelectorEventHandler::dojumptoNextItem looking for item starting from :" + destStr);
		
		xdItemSet.getPageStartingAtItem(destinationItem);

		model.setRelativeStartingIndex(xdItemSet.getRelativeStartingItemIndex());

		// Integer division: with batch size 20, item 45 gives 45/20+1 = 3, and item 20 gives page
		// 2.
		model.setCurrentPageNumber(destinationItem / batchSize + 1);
			
		return model;
	}
	
	/**
	 * Handle jump event. Applies the requested batch size and sets the current page for the
	 * requested destination item.
	 */
	public ExcaliburComponentModel doJumpToNextItem(String stateId, PageRequest request) throws Exception {
		ResultsModel model = getSavedModel(stateId, request);

		System.out.println("in CESMultipleItemSelectorEventHandler::dojumptoNextItem");

		XDItemSet itemSet = model.getXDItemSet();
		int relativeStartingIndex = model.getRelativeStartingIndex();
		
		String batchSizeStr = ExcaliburUtil.getParameter(request, _handler, "BATCH_SIZE");
		
		// The same rule as doSearch applies: only a positive BATCH_SIZE replaces the model's size,
		// and it is applied before the page is fetched.
		if(batchSizeStr != null){
			int requestedBatchSize = Integer.parseInt(batchSizeStr);
			if (requestedBatchSize > 0) {
				model.setBatchSize(requestedBatchSize);
			}
		}
		
		int batchSize = model.getBatchSize();
		System.out.println("in CESMultipleItemSelectorEventHandler::dojumptoNextItem batchsize is  :" + String.valueOf(batchSize));
		int destinationItem=0;
		
		String destStr = ExcaliburUtil.getParameter(request, _handler, "DESTINATION_ITEM_NUMBER");

		if(destStr != null){
			destinationItem = Integer.parseInt(destStr);
		}
		
		System.out.println("in CESMultipleItemSelectorEventHandler::dojumptoNextItem looking for item starting from :" + destStr);
		// The model's batch size is copied to the item set first, so the page starting at the
		// destination has that size. The destination is passed as parsed, before the adjustment
		// below.
		itemSet.setBatchSize(batchSize);
		itemSet.getPageStartingAtItem(destinationItem);
		
		// This affects only the page number. Any destination below 1 yields page 1, and the
		// relative starting index still comes from the item set.
		if(destinationItem<1) 
			destinationItem=0;
		model.setRelativeStartingIndex(itemSet.getRelativeStartingItemIndex());
		model.setCurrentPageNumber(destinationItem / batchSize + 1);

		return model;
	}
	
}
