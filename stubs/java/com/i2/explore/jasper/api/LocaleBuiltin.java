// Stand-in for the UI template engine's locale, which cannot be had: the user's locale and its texts.
package com.i2.explore.jasper.api;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** A user's locale; Text() gives its texts (stubs/resources/jasper_text.properties). */
public class LocaleBuiltin {
	private final Text text;

	public LocaleBuiltin(Locale locale) {
		text = new Text(ResourceBundle.getBundle("jasper_text", locale));
	}

	public Text Text() {
		return text;
	}

	public static class Text {
		private final ResourceBundle bundle;

		Text(ResourceBundle bundle) {
			this.bundle = bundle;
		}

		/** The text for a key, or null when there is none. */
		public String getString(String key) {
			try {
				return key == null ? null : bundle.getString(key);
			} catch (MissingResourceException e) {
				return null;
			}
		}
	}
}
