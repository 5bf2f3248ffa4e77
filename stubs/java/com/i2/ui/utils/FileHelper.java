// Stand-in for the UI framework, which cannot be had: where the application keeps its files.
package com.i2.ui.utils;

import java.nio.charset.StandardCharsets;

public class FileHelper {
	/** The directory of the application's files (-DSRM.ApplicationRoot=), else the system's temporary directory. */
	public static String getApplicationRoot() {
		return System.getProperty("SRM.ApplicationRoot", System.getProperty("java.io.tmpdir"));
	}

	/** The name made safe as one file name: letters, digits, '.', '-' and '_' stay, other bytes become %XX (UTF-8). */
	public static String encodeFileName(String name) {
		StringBuilder out = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if (c < 128 && (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_'))
				out.append(c);
			else
				out.append('%').append(String.format("%02X", b & 0xff));
		}
		return out.toString();
	}
}
