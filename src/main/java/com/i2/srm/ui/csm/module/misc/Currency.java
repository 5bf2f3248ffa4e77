package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDUOM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * The currencies of the catalog (ModelManager.getCurrency): the units of the price property
 * CDM_BASE_PRICE.CDM_PRICE, each an XDUOM named by its currency code.
 */
public class Currency {
	private final Hashtable currencyByCode = new Hashtable();
	private final ArrayList currencyCodes = new ArrayList();

	public Currency(XDConnection connection) throws XDException {
		XDUOM[] units = connection.getXDClassByDBName("CDM_BASE_PRICE").getDefaultXDForm()
				.getXDFormPropertyByDBName("CDM_PRICE").getXDUOMs();
		// A null unit array leaves both collections empty, so isAvailable answers false instead of
		// the constructor throwing.
		for (int i = 0; units != null && i < units.length; i++) {
			currencyByCode.put(units[i].getName(), units[i]);
			currencyCodes.add(units[i].getName());
		}
		// Sorted once the codes are in. A unit name seen twice keeps one map entry but is listed
		// twice.
		Collections.sort(currencyCodes);
	}

	/** True when the catalog has currencies. */
	public boolean isAvailable() {
		return !currencyCodes.isEmpty();
	}

	/** Currency code to its XDUOM. */
	public Hashtable getHashTableCurrencyCode() {
		// The table itself, not a copy, so a change by one caller is seen by every later caller of
		// this session.
		return currencyByCode;
	}

	/** The currency codes, in alphabetical order. */
	public ArrayList getArrayListCurrencyCode() {
		return currencyCodes;
	}
}
