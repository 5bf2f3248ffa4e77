/*
 * Fits the shared item edit flow of ItemEditEventHandler to manufacturer items by giving it the
 * class alias and the model type; it stays abstract, so a concrete subclass supplies the rest.
 */
package com.i2.srm.ui.csm.module.edit.mitem;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.ui.csm.module.edit.ItemEditEventHandler;
import com.i2.srm.ui.csm.module.edit.ItemEditModel;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;

/** The edit of manufacturer items (class alias CSM_CLASS_MI) and their specifications. */
public abstract class MIEditEventHandler extends ItemEditEventHandler {
	public MIEditEventHandler(ExcaliburComponent component) {
		super(component);
	}

	protected String getItemClassAlias() {
		return "CSM_CLASS_MI";
	}

	/**
	 * Each call builds a new MIEditModel from the given connection, state, page, model manager and
	 * class.
	 */
	protected ItemEditModel createModel(XDConnection conn, String stateId, String page, ModelManager mm, XDClass cls)
			throws Exception {
		return new MIEditModel(conn, stateId, page, mm, cls);
	}
}
