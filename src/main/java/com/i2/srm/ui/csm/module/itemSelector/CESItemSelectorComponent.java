package com.i2.srm.ui.csm.module.itemSelector;

import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ResultsComponent;

/** The single item selector: a list of items (CLS_DBNAME / CLS_NAME, FORM_NAME) to pick one from. */
public class CESItemSelectorComponent extends ResultsComponent {
	/**
	 * Each call makes a new handler bound to this component.
	 */
	protected ExcaliburEventHandler getEventHandler() {
		return new CESItemSelectorEventHandler(this);
	}
}
