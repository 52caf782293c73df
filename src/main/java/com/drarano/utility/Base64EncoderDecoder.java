package com.drarano.utility;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base64 over a given 64-character alphabet and pad character. The default is the standard
 * alphabet with '=' padding.
 */
public class Base64EncoderDecoder {
	private String alphabet = null;
	private char pad = '=';
	
	public Base64EncoderDecoder() {
		this("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", '=');
	}
	
	public Base64EncoderDecoder(String alphabet, char pad) {
		this.alphabet = alphabet;
		this.pad = pad;
	}
	
	public String encode(String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int n = Math.min(3, data.length - i);
			int bits = 0;
			for (int j = 0; j < 3; j++) {
				bits = (bits << 8) | (j < n ? data[i + j] & 0xff : 0);
			}
			for (int j = 0; j < 4; j++) {
				result.append(j <= n ? alphabet.charAt((bits >> (18 - 6 * j)) & 0x3f) : pad);
			}
		}
		return result.toString();
	}
	
	/**
	 * Returns null when the text is not whole groups of four characters of the alphabet, with at
	 * most two pad characters at its end.
	 */
	public String decode(String text) {
		if (text == null || text.length() % 4 != 0) {
			return null;
		}
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i += 4) {
			int bits = 0;
			int chars = 0;
			for (int j = 0; j < 4; j++) {
				char c = text.charAt(i + j);
				int value = alphabet.indexOf(c);
				if (c == pad && i + 4 == text.length() && j >= 2) {
					value = 0;
				} else if (value < 0 || chars < j) {
					return null;
				} else {
					chars++;
				}
				bits = (bits << 6) | value;
			}
			for (int j = 0; j < chars - 1; j++) {
				result.write((bits >> (16 - 8 * j)) & 0xff);
			}
		}
		return new String(result.toByteArray(), StandardCharsets.UTF_8);
	}
}
