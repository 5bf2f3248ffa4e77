package com.i2.srm.ui.csm.common;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The search configurations of the catalog (class CSM_SEARCH_CONFIG), read once: the advanced
 * (parametric) and smart (keyword) lists, in catalog order, and a lookup by object id.
 */
public class DiscoverySystemConfig {
	/**
	 * The getters hand out these lists themselves, so callers share them and any change a caller
	 * makes.
	 */
	private final ArrayList<Configuration> advanceConfigs = new ArrayList<Configuration>();
	private final ArrayList<Configuration> smartConfigs = new ArrayList<Configuration>();
	/**
	 * Insertion order follows the catalog. If two rows share an object id, the lookup keeps the
	 * last one, but both stay in their mode list.
	 */
	private final Map<String, Configuration> byObjId = new LinkedHashMap<String, Configuration>();
	private final XDConnection connection;

	public DiscoverySystemConfig(XDConnection conn) throws XDException, DiscoveryException {
		connection = conn;
		XDClass cls = conn.getXDClassByDBName("CSM_SEARCH_CONFIG");
		// A catalog without the configuration class fails at construction, not at first use.
		if (cls == null)
			throw new DiscoveryException("The search configurations (CSM_SEARCH_CONFIG) are missing");
		XDForm form = cls.getXDForm("DEFAULT");
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(-1);
		int count = set.executeQuery();
		for (int i = 0; i < count; i++) {
			XDItem item = set.getXDItem(i);
			// Each value is read by DB name from the DEFAULT form. SEARCH_MODE SMART goes to the
			// smart list; any other value, null included, goes to the advanced list.
			Configuration c = new Configuration(set.getXDObject(i).getObjectID(), value(item, form, "CONFIG_NAME"),
					value(item, form, "CONFIG_LABEL"), value(item, form, "CONTENT_TYPE"),
					value(item, form, "SOURCE_TYPE"), value(item, form, "CLASS_DBNAME"));
			("SMART".equals(value(item, form, "SEARCH_MODE")) ? smartConfigs : advanceConfigs).add(c);
			byObjId.put(c.getStringObjID(), c);
		}
	}

	private static String value(XDItem item, XDForm form, String db) throws XDException {
		return item.getStringValue(form.getXDFormPropertyByDBName(db));
	}

	public ArrayList<Configuration> getAdvanceConfigs() {
		return advanceConfigs;
	}

	public ArrayList<Configuration> getSmartConfigs() {
		return smartConfigs;
	}

	/** The configuration with the object id, or null. */
	public Configuration getConfigurationForOBJ_ID(String objId) {
		return objId == null ? null : byObjId.get(objId);
	}

	/**
	 * The form named formAlias of the class or of an ancestor, or null (also when either is null). The flags
	 * of the product's lookup are taken as given: the forms of this catalog are found by name alone.
	 */
	public XDForm getXDFormByAlias(String formAlias, XDClass cls, boolean flag1, boolean flag2, boolean flag3) throws XDException {
		// The three flags have no effect here; only the class's lookup by form name is made.
		return formAlias == null || cls == null ? null : cls.getXDFormByName(formAlias);
	}

	/** The same lookup on the class a class alias (DiscoveryClasses) names. */
	public XDForm getXDFormByAlias(String formAlias, String clsAlias, boolean flag1, boolean flag2, boolean flag3) throws XDException {
		// Each call builds a DiscoveryClasses and queries the alias class. An unknown alias gives
		// a null class and so a null form.
		return getXDFormByAlias(formAlias, new DiscoveryClasses(connection).getXDClass(connection, clsAlias), flag1, flag2, flag3);
	}
}
