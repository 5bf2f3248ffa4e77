package com.i2.srm.ui.csm.module.edit.bulkupdate.sitem;

import com.i2.srm.ui.csm.module.edit.ItemEditComponent;
import com.i2.ui.excalibur.ExcaliburEventHandler;

/** The edit of one or more supplier items at once (a single item is a bulk of one). */
public class BulkUpdateSIEditComponent extends ItemEditComponent {
	/**
	 * Each call makes a new bulk handler bound to this component.
	 */
	protected ExcaliburEventHandler getEventHandler() {
		return new BulkUpdateSIEditEventHandler(this);
	}
}
