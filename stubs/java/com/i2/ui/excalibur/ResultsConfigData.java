// Stand-in for the UI framework, which cannot be had: the settings of a results component.
package com.i2.ui.excalibur;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Settings come from the page registry pages.properties, as lines "<componentName>.<setting>=value". */
public class ResultsConfigData extends ExcaliburConfigData {
	private static Properties settings;

	public ResultsConfigData(ExcaliburComponent component) {
		super(component);
	}

	/** The page that compares the selected items (compareDestination); null when not set. */
	public String getCompareDestination() {
		return setting("compareDestination", null);
	}

	/** The page that exports the items (exportDestination), CESExportPage when not set. */
	public String getExportDestination() {
		return setting("exportDestination", "CESExportPage");
	}

	/** Whether the fixed columns stay in place while the others scroll (enableFreezeColumns), false when not set. */
	public boolean enableFreezeColumns() {
		return Boolean.parseBoolean(setting("enableFreezeColumns", "false"));
	}

	private String setting(String name, String dflt) {
		synchronized (ResultsConfigData.class) {
			if (settings == null) {
				settings = new Properties();
				try (InputStream in = ResultsConfigData.class.getResourceAsStream("/pages.properties")) {
					if (in != null)
						settings.load(in);
				} catch (IOException e) {
					// no settings: the defaults apply
				}
			}
		}
		return settings.getProperty(_component.getComponentName() + "." + name, dflt);
	}
}
