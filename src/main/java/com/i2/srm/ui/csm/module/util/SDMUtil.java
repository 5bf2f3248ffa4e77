package com.i2.srm.ui.csm.module.util;

import java.util.HashMap;
import java.util.StringTokenizer;

/** Helpers of the catalog pages. */
public class SDMUtil {
	/**
	 * The object ids a portal id carries: "MI=<id>;SI=<id>;II=<id>;MOrg=<id>;SOrg=<id>;COrg=<id>", any of them
	 * left out, gives a map from MI, SI, II, MOrg, SOrg and COrg to the ids present.
	 */
	public static HashMap parsePortalID(String portalID) {
		HashMap ids = new HashMap();
		StringTokenizer t = new StringTokenizer(portalID, ";");
		while (t.hasMoreTokens()) {
			String pair = t.nextToken();
			int eq = pair.indexOf('=');
			// A pair needs both a key and a value; other pairs are skipped. Keys and values are
			// trimmed, and a later key overwrites an earlier one: "MI=12; SI=;II=7" gives MI to 12
			// and II to 7. Any key is kept, not only the six listed.
			if (eq > 0 && eq < pair.length() - 1)
				ids.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return ids;
	}
}
