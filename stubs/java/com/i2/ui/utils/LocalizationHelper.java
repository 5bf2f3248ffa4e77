// Stand-in for the UI framework, which cannot be had: the texts of alerts and labels in the user's language.
package com.i2.ui.utils;

import com.i2.explore.jasper.api.LocaleBuiltin;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class LocalizationHelper {
	/** The text of a key in the request's locale (stubs/resources/jasper_text.properties); the key itself when there is none. */
	public static String getLocalizedAlertMessage(PageRequest req, String key) {
		String text = new LocaleBuiltin(req.getServletRequest().getLocale()).Text().getString(key);
		return text == null ? key : text;
	}
}
