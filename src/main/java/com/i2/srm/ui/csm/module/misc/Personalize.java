package com.i2.srm.ui.csm.module.misc;

import java.util.Locale;

/** The signed-in user's display preferences (ModelManager.getPersonalize). */
public class Personalize {
	private String resultDisplayBatchSize;
	private String currencyCode;

	/** The page size of the result lists the user chose, or null. */
	public String getResultDisplayBatchSize() {
		return resultDisplayBatchSize;
	}

	public void setResultDisplayBatchSize(String resultDisplayBatchSize) {
		this.resultDisplayBatchSize = resultDisplayBatchSize;
	}

	/** True when the user has a preference: a page size or a currency. */
	public boolean isAvailable() {
		// Either preference alone is enough to answer true.
		return resultDisplayBatchSize != null || currencyCode != null;
	}

	/** The user's currency (ISO code), where prices are normalized; null if none. */
	public String getCurrencyCode() {
		return currencyCode;
	}

	/** Takes the user's currency from the user's locale (none when the locale names no country). */
	public void setCurrencyLocale(Locale locale) {
		try {
			// A locale with no country throws IllegalArgumentException. A null locale, or a
			// country with no currency (getInstance answers null for it), throws
			// NullPointerException. Both leave no currency.
			currencyCode = java.util.Currency.getInstance(locale).getCurrencyCode();
		} catch (IllegalArgumentException | NullPointerException e) {
			currencyCode = null;
		}
	}
}
