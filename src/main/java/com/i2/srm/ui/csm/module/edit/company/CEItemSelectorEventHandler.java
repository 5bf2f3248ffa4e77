package com.i2.srm.ui.csm.module.edit.company;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ResultsEventHandler;

/** The handler of the item selector of the company pages: a results list (init, search, paging, sorting) to pick an item from. */
public class CEItemSelectorEventHandler extends ResultsEventHandler {
	/**
	 * All behaviour comes from ResultsEventHandler; the component given is the selector this
	 * handler serves.
	 */
	public CEItemSelectorEventHandler(ExcaliburComponent component) {
		super(component);
	}
}
