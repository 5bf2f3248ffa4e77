package com.i2.srm.ui.csm.module.misc;

import com.i2.ui.utils.Output;

/** Helpers shared by the catalog pages. */
public class CommonFunc {
	/** Writes a debug line (callers check DiscoveryConstants.DEBUG). */
	public static void debug(String message) {
		Output.write(message);
	}
}
