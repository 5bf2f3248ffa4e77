// Stand-in for the UI framework, which cannot be had: a sign-in error.
package com.i2.ui.exception;

public class LoginException extends Exception {
	public LoginException(Exception cause, String message) {
		super(message, cause);
	}
}
