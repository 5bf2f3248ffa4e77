package com.i2.srm.ui.csm.module.adminresults;

import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ResultsEventHandler;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * This class extends ResultsEventHandler  and provides handling code for the following events
 *
 * 	doJumpToNextItem
 */
public class CESAdminResultsEventHandler extends ResultsEventHandler {
	/**
	 * Constructs a new instance for <code>comp</code>
	 *
	 * @param comp The component associated with this event handler instance
	 */
	public CESAdminResultsEventHandler(ExcaliburComponent comp) {
		super(comp);
	}

	/**
	 * Handles <code>eventID</code> and returns a model containing any results of that event
	 *
 	 * @param eventID The ID to map to an event function
 	 * @param firedByChildID The ID of the fired event
 	 * @param request A request
 	 * @return model A results model
 	 * @throws ExcaliburException
	 */
	public ExcaliburComponentModel handleEvent(String eventID, String firedByChildID, PageRequest request) throws ExcaliburException {
		ExcaliburComponentModel model = null;
		try {
			System.out.println("CESAdminResultsEventHandler Event is " + eventID);

			// eventID must not be null. Other events are delegated, and their result must be a
			// ResultsModel or the cast fails inside the try.
			if (eventID.equals("doJumpToNextItem"))
				model = doJumpToNextItem(firedByChildID, request);
			else
				model = (ResultsModel) super.handleEvent(eventID, firedByChildID, request);
		} catch (Exception e) {
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
		return model;
	}

	/**
	 * Handles the doJumpToNextItem event
	 *
 	 * @param childID The component currently being processed
 	 * @param request The pagerequest to process
 	 * @return The model containing the results of the jump
 	 * @throws Exception
	 */
	public ExcaliburComponentModel doJumpToNextItem(String childID, PageRequest request) throws Exception {
		ResultsModel model = (ResultsModel) getSavedModel(childID,request);
		System.out.println("in CESAdminResultsEventHandler::dojumptoNextItem");
		XDItemSet itemSet = model.getXDItemSet();
		int startingIndex = model.getRelativeStartingIndex();
		int batchSize = model.getBatchSize();
		System.out.println("in CESItemSelectorEventHandler::dojumptoNextItem batchsize is  :" + String.valueOf(batchSize));

		int itemNo = 0;
		int itemNumber = 0;
		String param = ExcaliburUtil.getParameter(request,_handler,"DESTINATION_ITEM_NUMBER");
		System.out.println("in CESAdminResultsEventHandler::dojumptoNextItem looking for item starting from :" + param);

		if (param != null) {
			// A non-numeric value throws NumberFormatException. Absent, zero or negative values
			// all start from item 1.
			itemNumber = Integer.parseInt(param);
		}
		if (itemNumber < 1) {
			itemNumber = 1;
		}

		// The model's batch size is applied before paging, so the fetched page matches the model.
		itemSet.setBatchSize(batchSize);
		itemNo = itemSet.getPageStartingAtItem(itemNumber);
		int relativeStartingIndex = itemSet.getRelativeStartingItemIndex();

		// batchSize must be nonzero. Pages round up, e.g. count 25 with batchSize 10 gives 2 pages
		// plus a remainder of 5, so 3 pages.
		if (itemNo == 0) {
			int count = relativeStartingIndex + itemSet.getNumberOfRows();
			model.setCount(count);
			int pageCount = count / batchSize;
			if ((count % batchSize) > 0) {
				pageCount = pageCount + 1;
			}
			model.setPageCount(pageCount);
		} else {
			// Page numbers are 1-based: relative index 20 with batchSize 10 gives page 3.
			model.setCurrentPageNumber(relativeStartingIndex / batchSize + 1);
		}
		model.setRelativeStartingIndex(relativeStartingIndex);

		return model;
	}
}
