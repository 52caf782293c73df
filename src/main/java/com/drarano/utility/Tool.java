/*
 * Converts MAC addresses between six bytes and colon-separated hex text, and checks e-mail text
 * against one whole-string pattern.
 */
package com.drarano.utility;

public class Tool {
	private static final String EMAIL_PATTERN = "[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*"
			+ "@[A-Za-z0-9]+(-[A-Za-z0-9]+)*(\\.[A-Za-z0-9]+(-[A-Za-z0-9]+)*)*\\.[A-Za-z]{2,}";
	
	/**
	 * 6 bytes to "hh:hh:hh:hh:hh:hh".
	 */
	public static String MACBytes2String(byte[] mac) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			if (i > 0) {
				result.append(":");
			}
			// Hex is upper case, so "00:1d:6a:5e:b9:57" read in by MACString2Bytes comes back out
			// as "00:1D:6A:5E:B9:57".
			result.append(String.format("%02X", mac[i] & 0xff));
		}
		return result.toString();
	}
	
	/**
	 * "hh:hh:hh:hh:hh:hh", upper or lower case hex, to 6 bytes.
	 */
	public static byte[] MACString2Bytes(String mac) {
		String[] parts = mac.split(":");
		byte[] result = new byte[6];
		for (int i = 0; i < result.length; i++) {
			// Only the first six parts are read; fewer than six throw
			// ArrayIndexOutOfBoundsException.
			result[i] = (byte)Integer.parseInt(parts[i], 16);
		}
		return result;
	}
	
	public static boolean isEmailFormatValid(String email) {
		return email != null && email.matches(EMAIL_PATTERN);
	}
}
