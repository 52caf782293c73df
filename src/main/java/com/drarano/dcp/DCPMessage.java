/*
 * Holds one semicolon-separated message whose first field is a class type and whose later
 * "key=value" fields become parameters. parse decodes an encoded wire string, drops the length
 * prefix up to the first comma, then tokenizes the rest. setMessage tokenizes plain text.
 * encodeMessage puts the text's length and a comma in front before encoding.
 */
package com.drarano.dcp;

import com.drarano.utility.Base64EncoderDecoder;

import java.util.HashMap;
import java.util.StringTokenizer;

public class DCPMessage {
	/**
	 * Shared by every instance, so parse and encodeMessage use the same alphabet and padding
	 * character in both directions.
	 */
	private static Base64EncoderDecoder enc = new Base64EncoderDecoder("qazwersdfxcvbgtyhnmjklpoiu5647382910+/POIKLMJUYTGHNBVFREWSDCXZAQ", '$');
	private String class_type = null;
	private String message = null;
	private HashMap<String, String> params = null;
	
	private DCPMessage(String type) {
		class_type = type;
		params = new HashMap<String, String>();
	}
	
	public static DCPMessage parse(String string) {
		String decstr = enc.decode(string);
		/////check format
		if (decstr == null) {
			return null;
		}
		if (decstr.indexOf(",") < 0) {
			return null;
		}
		// Drops the prefix that encodeMessage adds, e.g. "9,1;M=a;D=b" becomes "1;M=a;D=b"; the
		// length value itself is not checked.
		decstr = decstr.substring(decstr.indexOf(",") + 1);
		StringTokenizer st = new StringTokenizer(decstr, ";");
		// The type plus at least two more fields are required; tokens without "=" still count here
		// but are skipped below.
		if (st.countTokens() < 3) {
			return null;
		}
		
		DCPMessage result = new DCPMessage(st.nextToken());
		// Kept without the length prefix so that encodeMessage can add it back.
		result.message = decstr;
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.indexOf("=") < 0) {
				continue;
			}
			String key = token.substring(0, token.indexOf("="));
			// Only the first "=" splits, so "a=b=c" gives key "a" and value "b=c"; a repeated key
			// keeps its last value.
			String value = token.substring(token.indexOf("=") + 1);
			result.put(key, value);
		}
		return result;
	}
	
	public static DCPMessage setMessage(String string) {
		StringTokenizer st = new StringTokenizer(string, ";");
		if (st.countTokens() < 3) {
			return null;
		}
		
		DCPMessage result = new DCPMessage(st.nextToken());
		result.message = string;
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.indexOf("=") < 0) {
				continue;
			}
			String key = token.substring(0, token.indexOf("="));
			String value = token.substring(token.indexOf("=") + 1);
			result.put(key, value);
		}
		return result;
	}
	
	public void put(String key, String value) {
		params.put(key, value);
	}
	
	/**
	 * A missing key yields "" rather than null, so callers can call equals on the result directly.
	 */
	public String get(String key) {
		if (params.containsKey(key)) {
			return params.get(key);
		}
		return "";
	}
	
	public String getClassType() {
		return class_type;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String encodeMessage() {
		// e.g. the message "1;M=a;D=b" (9 characters) is encoded from "9,1;M=a;D=b".
		String source = message.length() + "," + message;
		return enc.encode(source);
	}
}
