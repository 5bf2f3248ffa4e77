package com.i2.srm.ui.csm.common;

import com.i2.explore.jasper.api.LocaleBuiltin;

/**
 * One search configuration: a named form (the result form whose helper form holds the search
 * fields) of a class, for a content type and a source type, in advanced or smart (keyword) mode.
 * Its object id is the form id the search page posts.
 */
public class Configuration {
	private final String objId, configName, configLabel, contentType, sourceType, classDBName;

	/**
	 * Package-private: DiscoverySystemConfig builds configurations here, reading every field from
	 * one catalog row. Nothing changes them after construction.
	 */
	Configuration(String objId, String configName, String configLabel, String contentType, String sourceType,
			String classDBName) {
		this.objId = objId;
		this.configName = configName;
		this.configLabel = configLabel;
		this.contentType = contentType;
		this.sourceType = sourceType;
		this.classDBName = classDBName;
	}

	public String getStringObjID() {
		return objId;
	}

	/** The name of the configuration's form. */
	public String getConfigName() {
		return configName;
	}

	public String getConfigLabel() {
		return configLabel;
	}

	public String getContentType() {
		return contentType;
	}

	/** The content type's name in the user's language. */
	public String getContentType(LocaleBuiltin locale) {
		// With no locale, or with no text for the code, the code itself is returned.
		String text = locale == null ? null : locale.Text().getString(contentType);
		return text == null ? contentType : text;
	}

	public String getSourceType() {
		return sourceType;
	}

	/** The DB name of the class searched, the top of its categories. */
	public String getClassDBName() {
		return classDBName;
	}
}
