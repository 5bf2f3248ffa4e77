package com.i2.srm.ui.csm.module.edit;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ResultsEventHandler;

/** The handler of the multiple item selector of the edit pages: a results list (init, search, paging, sorting) to pick items from. */
public class MultipleItemSelectorEventHandler extends ResultsEventHandler {
	/**
	 * All behaviour comes from ResultsEventHandler; the component given is the selector this
	 * handler serves.
	 */
	public MultipleItemSelectorEventHandler(ExcaliburComponent component) {
		super(component);
	}
}
