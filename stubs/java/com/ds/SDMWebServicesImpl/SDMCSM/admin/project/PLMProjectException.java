// Stand-in for the PLM project web service, which cannot be had: its error.
package com.ds.SDMWebServicesImpl.SDMCSM.admin.project;

public class PLMProjectException extends Exception {
	public PLMProjectException(String message, Throwable cause) {
		super(message, cause);
	}
}
