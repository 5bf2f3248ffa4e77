// Stand-in for the UI framework, which cannot be had: localized alert messages (stubs/resources/alert_text.properties)
// and labels and messages (stubs/resources/ui_messages.properties).
package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class LocalizationHelper {
	/** The alert message of a key in the user's locale; the key itself when there is none. */
	public static String getLocalizedAlertMessage(PageRequest req, String key) {
		return text("alert_text", req.getServletRequest().getLocale(), key);
	}

	/** The text of a key in the request's locale; the key itself when there is none. */
	public static String getLocalizedlabel(HttpServletRequest req, String key) {
		return text("ui_messages", req.getLocale(), key);
	}

	private static String text(String bundle, Locale locale, String key) {
		try {
			return ResourceBundle.getBundle(bundle, locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
