// Stand-in for the UI framework, which cannot be had: a failure of a UI utility.
package com.i2.ui.utils;

public class UtilityException extends Exception {
	public UtilityException(String message) {
		super(message);
	}
}
