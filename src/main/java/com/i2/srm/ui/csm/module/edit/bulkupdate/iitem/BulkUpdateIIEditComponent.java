package com.i2.srm.ui.csm.module.edit.bulkupdate.iitem;

import com.i2.srm.ui.csm.module.edit.ItemEditComponent;
import com.i2.ui.excalibur.ExcaliburEventHandler;

/** The edit of one or more internal items at once (a single item is a bulk of one). */
public class BulkUpdateIIEditComponent extends ItemEditComponent {
	/**
	 * Each call makes a new bulk handler bound to this component.
	 */
	protected ExcaliburEventHandler getEventHandler() {
		return new BulkUpdateIIEditEventHandler(this);
	}
}
