package com.seltevel.util;

public class Base64 {

	/**
	 * Standard Base64 in one line, with padding.
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
