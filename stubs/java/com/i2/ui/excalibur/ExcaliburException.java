// Stand-in for the UI framework, which cannot be had: the framework's checked exception.
package com.i2.ui.excalibur;

public class ExcaliburException extends Exception {
	public ExcaliburException(String message) {
		super(message);
	}

	public ExcaliburException(Exception cause) {
		super(cause.getMessage(), cause);
	}

	public ExcaliburException(Exception cause, String message) {
		super(message, cause);
	}
}
