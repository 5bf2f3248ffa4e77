// Stand-in for the UI framework, which cannot be had: the valid-values picker of a property.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Lists the valid values of a property page by page, with the values the user checked. The pipeline
 * (ExcaliburComponent.invoke) runs the handler from getVVEventHandler and writes the ValidValuesModel it answers
 * (none: nothing is written):
 * <ValidValues STATE property label [fieldName destFormId vvType handler uom] count pageCount currentPage batchSize>
 *   <VV [selected="true"]>value</VV>...   the values of the current page, in the unit uom
 * </ValidValues>
 */
public class ValidValuesComponent extends ExcaliburComponent {
	protected ValidValuesEventHandler getVVEventHandler() {
		return new ValidValuesEventHandler(this);
	}

	protected ExcaliburEventHandler getEventHandler() {
		return getVVEventHandler();
	}

	protected ExcaliburConfigData getConfigDataSource() {
		return new ValidValuesConfigData(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model,
			String stateId, PageRequest req) throws ExcaliburException {
		return new ValidValuesXMLData(this, req, (ValidValuesModel) model, stateId);
	}

	private static class ValidValuesXMLData extends ExcaliburXMLData {
		private final ValidValuesModel model;
		private final String stateId;

		ValidValuesXMLData(ExcaliburComponent component, PageRequest req, ValidValuesModel model, String stateId) {
			super(component, req);
			this.model = model;
			this.stateId = stateId;
		}

		/** The page of the model's current page number: values from (page - 1) * batch size on. */
		public void toXML(XMLData xml) throws Exception {
			if (model == null)
				return;
			int batch = model.getBatchSize();
			int count = model.getCount();
			Hashtable attribs = new Hashtable();
			attribs.put("STATE", stateId);
			attribs.put("property", ((XDFormProperty) model.getXDProperty()).getUniqueIdentificationString());
			attribs.put("label", model.getXDProperty().getLabel());
			put(attribs, "fieldName", model.getFieldName());
			put(attribs, "destFormId", model.getDestFormId());
			put(attribs, "vvType", model.getVVType());
			put(attribs, "handler", model.getEventHandlerName());
			if (model.getCurrentXDUom() != null)
				put(attribs, "uom", model.getCurrentXDUom().getLabel());
			attribs.put("count", String.valueOf(count));
			attribs.put("pageCount", String.valueOf((count + batch - 1) / batch));
			attribs.put("currentPage", String.valueOf(model.getCurrentPageNumber()));
			attribs.put("batchSize", String.valueOf(batch));
			xml.addStartTag("ValidValues", attribs);
			XDEnumeratedVVSet values = model.getXDEnumeratedVVSet();
			int rows = Math.min(batch, values.getPageStartingAtItem((model.getCurrentPageNumber() - 1) * batch));
			for (int i = 0; i < rows; i++) {
				String value = values.getValue(i, model.getCurrentXDUom());
				Hashtable selected = new Hashtable();
				if (model.getSelectedVVs().contains(value))
					selected.put("selected", "true");
				xml.addString("VV", value, selected);
			}
			xml.addEndTag("ValidValues");
		}

		private static void put(Hashtable attribs, String name, String value) {
			if (value != null)
				attribs.put(name, value);
		}
	}
}
