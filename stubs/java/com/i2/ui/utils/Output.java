// Stand-in for the UI framework, which cannot be had: the log.
package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/** Writes log lines to standard output. Debug (-Doutput.debug=true) turns on the detailed lines. */
public class Output {
	public static boolean Debug = Boolean.getBoolean("output.debug");

	public static void write(String message) {
		System.out.println(message);
	}

	public static void write(String message, int level) {
		write("[" + level + "] " + message);
	}

	public static void write(String where, String message, int level) {
		write(where + ": " + message, level);
	}

	public static void write(Throwable e) {
		e.printStackTrace(System.out);
	}

	public static void writeWithSessionId(PageRequest req, String message, int level) {
		write("[" + req.getServletRequest().getSession().getId() + "] " + message, level);
	}
}
