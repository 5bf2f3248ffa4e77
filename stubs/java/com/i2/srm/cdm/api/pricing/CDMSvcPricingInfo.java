// Stand-in for the pricing service's client library, which cannot be had: one price as the service answers it.
package com.i2.srm.cdm.api.pricing;

import java.util.ArrayList;
import java.util.HashMap;

/** One price: rows, each a HashMap with "propName" (a column, see CDMSvcPricing) and "propValue" (its text). */
public class CDMSvcPricingInfo {
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<>();

	public ArrayList getLoadedPricingInfoList() {
		return rows;
	}

	/** The quantity to order, which SubTotal prices. */
	public void setOrderQuantity(double quantity) {
		set(CDMSvcPricing.ORDER_QUANTITY, CDMSvcPricing.plain(quantity));
	}

	/** The value of a column, or null. */
	String get(String propName) {
		for (HashMap<String, String> row : rows)
			if (row.get("propName").equals(propName))
				return row.get("propValue");
		return null;
	}

	/** Sets a column's value, adding its row when there is none. */
	void set(String propName, String propValue) {
		for (HashMap<String, String> row : rows)
			if (row.get("propName").equals(propName)) {
				row.put("propValue", propValue);
				return;
			}
		HashMap<String, String> row = new HashMap<>();
		row.put("propName", propName);
		row.put("propValue", propValue);
		rows.add(row);
	}
}
