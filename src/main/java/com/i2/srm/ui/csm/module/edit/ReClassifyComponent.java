package com.i2.srm.ui.csm.module.edit;

import com.i2.ui.excalibur.DefaultExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburEventHandler;

/** The reclassify part of an item edit page (its "page" parameter names the page): see ReClassifyEventHandler. */
public class ReClassifyComponent extends DefaultExcaliburComponent {
	/**
	 * Each call makes a new handler bound to this component.
	 */
	protected ExcaliburEventHandler getEventHandler() {
		return new ReClassifyEventHandler(this);
	}
}
