package com.i2.srm.ui.csm.module.validvalues;

import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ValidValuesEventHandler;
import com.i2.ui.excalibur.ValidValuesModel;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Vector;

public class SDMValidValuesEventHandler extends ValidValuesEventHandler {

	/**
	 * Constructor.
	 * 
	 * @param owner The component that interacts with this handler
	 */
	public SDMValidValuesEventHandler(ExcaliburComponent owner) {
		super(owner);

	}
	/**
	 * <p>
	 * Handles the given event.
	 * <p>
	 * 
	 * @param eventName The name of the event that was triggered.
	 * @param stateId The Id of the state that is currently active.
	 * @param req The <code>PageRequest</code> object that is the current request object.
	 * @return	ExcaliburComponentModel		The <code>ValidValuesModel</code> stored in the session.
	 * @exception	ExcaliburException
	 */
	public ExcaliburComponentModel handleEvent(String eventName, String stateId, PageRequest req) throws ExcaliburException {

		try {			
			// Verify that this component handles the event.
			if (!eventTargetedForThisComponent(req)) {
				return (ValidValuesModel)req.getSessionAttribute("VALID_VALUES_MODEL");
			}

			ValidValuesModel model = (ValidValuesModel)req.getSessionAttribute("VALID_VALUES_MODEL");
			// get selected items
			if (!eventName.equals("noop")) {
				// Add all the selected VV from the selected checkboxes.
				Vector selectedVVs = model.getSelectedVVs();
				// The selection is rebuilt from the checkboxes of this request, so items left
				// unchecked are dropped.
				selectedVVs.clear();
				String vvs[] = ExcaliburUtil.getParameterValues(req, _handler, "SELECTED_VVS"); //$NON-NLS-1$
				if (vvs != null) {
					for (int i = 0; i < vvs.length; i++) {
						selectedVVs.addElement(vvs[i]);
					}
				}					
			}
			if(eventName.equals("jumpToNextItem"))
			{
				model = dojumptoNextItem(model,req);
			}
			
			return model;
			
		} catch (Exception ex) {
			throw new ExcaliburException(ex, "eXcalibur: " + ex.getMessage());

		} // End try-catch.
	} // End method.
	
	
	/**
	 * Moves the value set to DESTINATION_ITEM_NUMBER, which defaults to 0, and updates the page
	 * number.
	 */
	public ValidValuesModel dojumptoNextItem(ValidValuesModel model,PageRequest req) throws Exception
	{
		System.out.println("in SDMValidValuesEventHandler::dojumptoNextItem");
		XDEnumeratedVVSet vvs  = model.getXDEnumeratedVVSet();
		int currentPage = model.getRelativeStartingIndex();
		int pagesize = model.getBatchSize();
		int destItem = 0;
		String destItemNo = ExcaliburUtil.getParameter(req, _handler, "DESTINATION_ITEM_NUMBER"); //$NON-NLS-1$
		// A non-numeric value throws NumberFormatException, which handleEvent wraps in an
		// ExcaliburException.
		if(destItemNo != null)
			destItem= Integer.parseInt(destItemNo);
		
		// position the item set
		vvs.getPageStartingAtItem(destItem);
		System.out.println("in SDMValidValuesEventHandler::dojumptoNextItem looking for item starting from :"+destItem);
		int n_page = destItem;
		if (n_page < 1)
		{
			n_page = 0;
		}
		// The starting index is put back unchanged; only the page number moves.
		model.setRelativeStartingIndex(currentPage);
		// update the model
		model.setCurrentPageNumber((n_page/pagesize) + 1);
		
		return model;
	}
	
	


}
