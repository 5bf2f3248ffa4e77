// Stand-in for the UI framework, which cannot be had: its messages in the user's locale.
package com.i2.ui.utils;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The framework's messages by key (stubs/resources/ui_messages.properties). */
public class LocalizationHelper {
	/** The alert text for a key in the signed-in user's locale; the key itself when there is no text. */
	public static String getLocalizedAlertMessage(PageRequest req, String key) {
		XDConnection connection = UIHelper.getSavedXDConnection(req);
		Locale locale = connection == null ? Locale.getDefault() : connection.getXDLocaleInfo().getLocale();
		try {
			return ResourceBundle.getBundle("ui_messages", locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
