/*
 * The model that MIEditEventHandler.createModel builds for manufacturer items; it adds nothing to
 * ItemEditModel beyond its own type.
 */
package com.i2.srm.ui.csm.module.edit.mitem;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.srm.ui.csm.module.edit.ItemEditModel;
import com.i2.srm.ui.csm.module.misc.ModelManager;

/** The edit of manufacturer items and their specifications. */
public class MIEditModel extends ItemEditModel {
	/**
	 * Hands every argument unchanged to ItemEditModel, whose XDException reaches the caller.
	 */
	public MIEditModel(XDConnection conn, String stateId, String page, ModelManager modelManager, XDClass xdClass)
			throws XDException {
		super(conn, stateId, page, modelManager, xdClass);
	}
}
