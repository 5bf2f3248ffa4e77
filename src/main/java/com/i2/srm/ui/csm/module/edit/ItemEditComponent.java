/*
 * Writes an item edit model as XML for the edit page. The anonymous XML source writes the root
 * attributes, the optional alert and the selection ids the state holds. It then writes one block
 * of rows for the items and, when a spec set exists, one for the specs, both through the shared
 * rows helper.
 */
package com.i2.srm.ui.csm.module.edit;

import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDUOM;
import com.i2.ui.excalibur.DefaultExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * An item edit component: its handler (of the subclass) edits the items, and it shows the edit as
 * <ItemEdit component state specCreate hasError><Alert/><ITEM_OBJID/><ORG_OBJID/><QLFR_OBJID/> (the selection handed
 * over in the state, when there)<Items class><Row obj_id><Col uid label [uom]>value
 * </Col>...</Row></Items><Specs class>...</Specs></ItemEdit>, the columns the page edits (hidden ones left out).
 */
public abstract class ItemEditComponent extends DefaultExcaliburComponent {
	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, final ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		// A null model yields no XML source at all, so the page gets no ItemEdit element.
		if (model == null)
			return null;
		return new ExcaliburXMLData(this, req) {
			public void toXML(XMLData xml) throws Exception {
				// The model is cast only when toXML runs, so a model of another type fails at
				// write time rather than here.
				ItemEditModel edit = (ItemEditModel) model;
				Hashtable<String, String> a = new Hashtable<String, String>();
				a.put("component", getComponentName());
				a.put("state", edit.getState());
				a.put("specCreate", String.valueOf(edit.isSpecCreate()));
				a.put("hasError", String.valueOf(edit.hasError()));
				xml.addStartTag("ItemEdit", a);
				if (edit.getAlert() != null)
					xml.addString("Alert", edit.getAlert());
				// Each id is written only when the state holds it. The attribute is read once to
				// test it and again to write it.
				for (String name : new String[] { "ITEM_OBJID", "ORG_OBJID", "QLFR_OBJID" })
					if (ExcaliburUtil.getStateAttribute(edit.getState(), _request, name) != null)
						xml.addString(name, String.valueOf(ExcaliburUtil.getStateAttribute(edit.getState(), _request, name)));
				rows(xml, "Items", edit, edit.getXDItemSet(), edit.getXDClass().getDBName());
				// The spec class must be set whenever a spec set is, or reading its DB name fails.
				if (edit.getSpecXDItemSet() != null)
					rows(xml, "Specs", edit, edit.getSpecXDItemSet(), edit.getSpecXDClass().getDBName());
				xml.addEndTag("ItemEdit");
			}
		};
	}

	/**
	 * Writes one Row per set row, keyed by object id, with a Col for every form property the model
	 * does not hide. A row without an object id has it written by String.valueOf as the text null.
	 */
	private static void rows(XMLData xml, String tag, ItemEditModel edit, XDItemSet set, String cls) throws Exception {
		Hashtable<String, String> a = new Hashtable<String, String>();
		a.put("class", cls);
		xml.addStartTag(tag, a);
		for (int row = 0; row < set.getNumberOfRows(); row++) {
			a = new Hashtable<String, String>();
			a.put("obj_id", String.valueOf(set.getXDObject(row).getObjectID()));
			xml.addStartTag("Row", a);
			for (XDFormProperty prop : set.getXDForm().getXDFormProperties()) {
				// Hidden covers both the property's own flag and the ids the model was told to
				// hide, such as key and spec-pointer properties.
				if (edit.isPropertyHidden(prop))
					continue;
				a = new Hashtable<String, String>();
				a.put("uid", prop.getUniqueIdentificationString());
				a.put("label", prop.getLabel());
				XDUOM uom = edit.getDisplayUOM(prop);
				// With no display unit there is no uom attribute, and the value is read with a
				// null unit.
				if (uom != null)
					a.put("uom", uom.getLabel());
				xml.addString("Col", set.getStringValue(row, prop, uom), a);
			}
			xml.addEndTag("Row");
		}
		xml.addEndTag(tag);
	}
}
