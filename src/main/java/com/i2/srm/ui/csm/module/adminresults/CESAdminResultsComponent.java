package com.i2.srm.ui.csm.module.adminresults;

import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ResultsComponent;

/** The administration result lists (the objects of a class, CLS_DBNAME / CLS_NAME), paged by CESAdminResultsEventHandler. */
public class CESAdminResultsComponent extends ResultsComponent {
	/**
	 * Each call returns a new handler bound to this component.
	 */
	protected ExcaliburEventHandler getEventHandler() {
		return new CESAdminResultsEventHandler(this);
	}
}
