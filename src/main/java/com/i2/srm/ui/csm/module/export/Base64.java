package com.i2.srm.ui.csm.module.export;

/**
 * Base64 (RFC 4648) of the exported file's bytes, as the finish step sends them in its XML. The
 * JDK's encoder does the work.
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		// The basic encoder uses the standard alphabet with '=' padding and no line breaks.
		return java.util.Base64.getEncoder().encode(data);
	}
}
