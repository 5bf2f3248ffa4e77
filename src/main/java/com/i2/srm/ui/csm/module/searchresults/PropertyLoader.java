package com.i2.srm.ui.csm.module.searchresults;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The application settings of the catalog pages (csm.properties on the class path). */
public class PropertyLoader {
	private static final Properties props = new Properties();

	static {
		// Read from the class path root once, when the class loads. A missing file leaves every
		// setting null; a read error fails the class's initialization.
		try (InputStream in = PropertyLoader.class.getResourceAsStream("/csm.properties")) {
			if (in != null)
				props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read csm.properties", e);
		}
	}

	/** A setting, or null. */
	public static String getString(String key) {
		return props.getProperty(key);
	}

	/** The project and revision scopes a search can take (PROJ_REV_OPTIONS, comma separated). */
	public static String[] getProjRevOptions() {
		String options = getString("PROJ_REV_OPTIONS");
		// Unset gives an empty array. Spaces around commas are dropped: "A , B,C" gives A, B and
		// C.
		return options == null ? new String[0] : options.split("\\s*,\\s*");
	}
}
