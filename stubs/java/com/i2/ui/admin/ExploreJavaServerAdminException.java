// Stand-in for the UI framework, which cannot be had: an error of the admin pages.
package com.i2.ui.admin;

import com.i2.ui.excalibur.ExcaliburException;

public class ExploreJavaServerAdminException extends ExcaliburException {
	public ExploreJavaServerAdminException(Exception cause, String message) {
		super(cause, message);
	}
}
