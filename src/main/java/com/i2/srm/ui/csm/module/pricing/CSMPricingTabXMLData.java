/*
 * Builds the pricing tab's XML from state attributes and from the per-item models stored under the
 * component name plus "_<i>". The component calls setState before toXML runs, and every read goes
 * through that state id. toXML writes the tab-level attributes, the alert and the currency list,
 * then hands each item's model to addTable. addTable writes the identifiers, the price types and
 * the price rows, sorted by order and value.
 */
package com.i2.srm.ui.csm.module.pricing;

import com.i2.srm.cdm.api.pricing.CDMSvcPricingInfo;
import com.i2.srm.ui.csm.common.DropDownItem;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Writes the pricing tables of a state: <PricingTab STATE itemCount ...> with the tab's alert (shown once), the
 * currency list when prices are normalized, and one <PricingTable modelId ...> per item holding
 * its price types and its prices, <Price row [selected]><Col name>value</Col>...</Price>, in the
 * table's sort order (row = the price's index, which selections and quantities name).
 */
public class CSMPricingTabXMLData extends ExcaliburXMLData {
	/**
	 * The state id whose attributes and models are read; it stays null until setState is called.
	 */
	private String state;

	public CSMPricingTabXMLData(PageRequest req, CSMPricingTabComponent component) {
		super(component, req);
	}

	public void setState(String state) {
		this.state = state;
	}

	public void toXML(XMLData xml) throws Exception {
		String base = _handler.getComponentName();
		Integer count = (Integer) ExcaliburUtil.getStateAttribute(state, _request, base + "_ITEM_COUNT");
		Hashtable attribs = new Hashtable();
		attribs.put("STATE", state);
		// A missing item count writes "0", and the loop below then writes no tables.
		attribs.put("itemCount", count == null ? "0" : count.toString());
		put(attribs, "selectedItemCount", ExcaliburUtil.getStateAttribute(state, _request, base + "_SELECTED_ITEM_COUNT"));
		put(attribs, "normalizeChecked", ExcaliburUtil.getStateAttribute(state, _request, base + "_NORMALIZE_CHECKED"));
		put(attribs, "selectedCurrency", ExcaliburUtil.getStateAttribute(state, _request, base + "_SELECTED_CURRENCY_OBJECTID"));
		xml.addStartTag("PricingTab", attribs);
		// The alert is removed once it has been written, so a later render of the same state does
		// not show it again.
		Object alert = ExcaliburUtil.getStateAttribute(state, _request, base + "_GLOBAL_ALERT");
		if (alert != null) {
			xml.addString("alert", alert.toString());
			ExcaliburUtil.removeStateAttribute(state, _request, base + "_GLOBAL_ALERT");
		}
		ArrayList currencies = (ArrayList) ExcaliburUtil.getStateAttribute(state, _request, base + "_CURRENCY_LIST");
		// The normalize flag must be exactly Boolean.TRUE; a list stored without that flag writes
		// no Currency items.
		if (currencies != null && Boolean.TRUE.equals(ExcaliburUtil.getStateAttribute(state, _request, base + "_NORMALIZE_CHECKED")))
			addDropDown(xml, "Currency", currencies);
		// Models are looked up by index from 0 to count-1, and an index with no model is skipped
		// without a gap marker.
		for (int i = 0; count != null && i < count.intValue(); i++) {
			CSMPricingTabModel model = (CSMPricingTabModel) ExcaliburUtil.getModel(state, base + "_" + i, _request);
			if (model != null)
				addTable(xml, model);
		}
		xml.addEndTag("PricingTab");
	}

	private void addTable(XMLData xml, CSMPricingTabModel model) {
		Hashtable attribs = new Hashtable();
		attribs.put("modelId", String.valueOf(model.getModelID()));
		attribs.put("pricingInfoAvailable", String.valueOf(model.getPricingInfoAvailable()));
		attribs.put("noResultsFound", String.valueOf(model.getNoResultsFound()));
		attribs.put("hasError", String.valueOf(model.getHasError()));
		put(attribs, "priceType", model.getCurrentPriceType());
		put(attribs, "sortColumn", model.getSortColumn());
		put(attribs, "sortOrder", model.getSortOrder());
		put(attribs, "sortColumnType", model.getSortColumnType());
		xml.addStartTag("PricingTable", attribs);
		// The two arrays are paired by position: MI goes with MI_TO_MFR_ORG, SI with
		// SI_TO_SUPP_ORG, and II with EI_TO_CONS_ORG.
		String[] types = { "MI", "SI", "II" };
		String[] relations = { "MI_TO_MFR_ORG", "SI_TO_SUPP_ORG", "EI_TO_CONS_ORG" };
		for (int i = 0; i < types.length; i++) {
			if (model.getItemNumber(types[i]) != null)
				xml.addString("ItemNumber", model.getItemNumber(types[i]), attrib("type", types[i]));
			if (model.getObjId(relations[i]) != null)
				xml.addString("Relation", model.getObjId(relations[i]), attrib("name", relations[i]));
		}
		if (model.getAlert() != null)
			xml.addString("alert", model.getAlert());
		if (model.getPricingTypes() != null)
			addDropDown(xml, "PriceType", model.getPricingTypes());
		ArrayList prices = model.getPricingInfoList();
		ArrayList rows = new ArrayList();
		// Rows hold the original indexes into the price list, so sorting them leaves the prices
		// themselves in place.
		for (int r = 0; prices != null && r < prices.size(); r++)
			rows.add(Integer.valueOf(r));
		if (model.getSortColumn() != null)
			rows.sort(order(prices, model));
		for (int k = 0; k < rows.size(); k++) {
			Integer row = (Integer) rows.get(k);
			// The row attribute carries the original index, not the position after sorting, so
			// selections stored as Integer indexes still match. For example, price 2 shown first
			// is written as row="2".
			Hashtable rowAttribs = attrib("row", row.toString());
			if (model.getSelectedRowNums() != null && model.getSelectedRowNums().contains(row))
				rowAttribs.put("selected", "true");
			xml.addStartTag("Price", rowAttribs);
			ArrayList cols = ((CDMSvcPricingInfo) prices.get(row.intValue())).getLoadedPricingInfoList();
			for (int c = 0; c < cols.size(); c++) {
				HashMap col = (HashMap) cols.get(c);
				xml.addString("Col", (String) col.get("propValue"), attrib("name", (String) col.get("propName")));
			}
			xml.addEndTag("Price");
		}
		xml.addEndTag("PricingTable");
	}

	/** The rows by the sort column's values (numbers when the column type is number; rows without it last), reversed for desc. */
	private static Comparator order(ArrayList prices, CSMPricingTabModel model) {
		// Number columns compare by parsed value, so "9" comes before "10". Text columns compare
		// as strings, where "10" comes before "9".
		boolean number = "number".equalsIgnoreCase(model.getSortColumnType());
		Comparator byValue = Comparator.nullsLast(number ? Comparator.comparingDouble(v -> Double.parseDouble((String) v))
				: Comparator.naturalOrder());
		// Reversing a nullsLast comparator would move nulls first, so it is wrapped in nullsLast
		// again to keep rows without the column at the end.
		if ("desc".equalsIgnoreCase(model.getSortOrder()))
			byValue = Comparator.nullsLast(byValue.reversed());
		Comparator values = byValue;
		return Comparator.comparing(row -> value((CDMSvcPricingInfo) prices.get(((Integer) row).intValue()), model.getSortColumn()), values);
	}

	/**
	 * Returns the propValue of the first column whose propName matches, or null when the price has
	 * no such column.
	 */
	private static String value(CDMSvcPricingInfo price, String column) {
		ArrayList cols = price.getLoadedPricingInfoList();
		for (int c = 0; c < cols.size(); c++)
			if (column.equals(((HashMap) cols.get(c)).get("propName")))
				return (String) ((HashMap) cols.get(c)).get("propValue");
		return null;
	}

	/**
	 * Writes one element per item, with its name as the text, its value as an attribute, and
	 * selected="true" when the item is selected.
	 */
	private static void addDropDown(XMLData xml, String tag, ArrayList items) {
		for (int i = 0; i < items.size(); i++) {
			DropDownItem item = (DropDownItem) items.get(i);
			Hashtable attribs = attrib("value", item.getValue());
			if (item.getIsSelected())
				attribs.put("selected", "true");
			xml.addString(tag, item.getName(), attribs);
		}
	}

	private static Hashtable attrib(String name, String value) {
		Hashtable attribs = new Hashtable();
		put(attribs, name, value);
		return attribs;
	}

	/**
	 * Null values are dropped, so an attribute that was never set does not appear at all rather
	 * than appearing empty.
	 */
	private static void put(Hashtable attribs, String name, Object value) {
		if (value != null)
			attribs.put(name, value.toString());
	}
}
