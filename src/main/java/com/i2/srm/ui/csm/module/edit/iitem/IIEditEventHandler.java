package com.i2.srm.ui.csm.module.edit.iitem;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.module.edit.ItemEditEventHandler;
import com.i2.srm.ui.csm.module.edit.ItemEditModel;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;

/** The edit of internal items (class alias CSM_CLASS_II) and their specifications. */
public abstract class IIEditEventHandler extends ItemEditEventHandler {
	public IIEditEventHandler(ExcaliburComponent component) {
		super(component);
	}

	protected String getItemClassAlias() {
		return "CSM_CLASS_II";
	}

	/**
	 * Each edit gets an IIEditModel over the same connection, state, page and class.
	 */
	protected ItemEditModel createModel(XDConnection conn, String stateId, String page, ModelManager mm, XDClass cls)
			throws Exception {
		return new IIEditModel(conn, stateId, page, mm, cls);
	}

	/** The object id of the item's link to a consumer organization (the qualifier of its qualified lists), or null. */
	protected String getQualifierPtr(IIEditModel model, String orgObjId, String itemObjId) throws Exception {
		// The link class is queried with both pointers set as criteria on its helper form.
		XDForm form = model.getModelManager().getDiscoveryClasses().getXDClass(model.getXDConnection(), "CSM_CLASS_ITEM_TO_CO")
				.getDefaultXDForm();
		form.getHelperXDForm().getXDFormPropertyByDBName("CDM_ITEM_PTR").setLiteralStringValue(itemObjId);
		form.getHelperXDForm().getXDFormPropertyByDBName("CDM_CONSUMER_PTR").setLiteralStringValue(orgObjId);
		XDItemSet set = form.getXDItemSet();
		// executeQuery gives the hit count, and zero means no link to that organization. When
		// several links match, the first row's object id is taken.
		return set.executeQuery() == 0 ? null : set.getXDObject(0).getObjectID();
	}
}
