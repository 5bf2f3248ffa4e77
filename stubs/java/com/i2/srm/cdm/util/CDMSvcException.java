// Stand-in for the pricing service's client library, which cannot be had: its error.
package com.i2.srm.cdm.util;

public class CDMSvcException extends Exception {
	public CDMSvcException(String message) {
		super(message);
	}

	public CDMSvcException(String message, Throwable cause) {
		super(message, cause);
	}
}
