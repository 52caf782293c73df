package com.drarano.utility;

/**
 * Writes one plain line to standard output.
 */
public class Log {
	public static void log(String tag, String message) {
		System.out.println(tag + ": " + message);
	}
}
