/*
 * Fits the shared item edit flow of ItemEditEventHandler to supplier items by giving it the class
 * alias and the model type; it stays abstract, so a concrete subclass supplies the rest.
 */
package com.i2.srm.ui.csm.module.edit.sitem;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.ui.csm.module.edit.ItemEditEventHandler;
import com.i2.srm.ui.csm.module.edit.ItemEditModel;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;

/** The edit of supplier items (class alias CSM_CLASS_SI) and their specifications. */
public abstract class SIEditEventHandler extends ItemEditEventHandler {
	public SIEditEventHandler(ExcaliburComponent component) {
		super(component);
	}

	protected String getItemClassAlias() {
		return "CSM_CLASS_SI";
	}

	/**
	 * Each call builds a new SIEditModel from the given connection, state, page, model manager and
	 * class.
	 */
	protected ItemEditModel createModel(XDConnection conn, String stateId, String page, ModelManager mm, XDClass cls)
			throws Exception {
		return new SIEditModel(conn, stateId, page, mm, cls);
	}
}
