// Stand-in for the UI framework, which cannot be had: localized alert messages (stubs/resources/alert_text.properties).
package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class LocalizationHelper {
	/** The alert message of a key in the user's locale; the key itself when there is none. */
	public static String getLocalizedAlertMessage(PageRequest req, String key) {
		try {
			return ResourceBundle.getBundle("alert_text", req.getServletRequest().getLocale()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** The label of a key (same texts) in the locale of the request (the default one without a request). */
	public static String getLocalizedlabel(HttpServletRequest req, String key) {
		try {
			return ResourceBundle.getBundle("alert_text", req == null ? Locale.getDefault() : req.getLocale()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
