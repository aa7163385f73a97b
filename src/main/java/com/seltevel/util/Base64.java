/*
 * Thin wrapper so callers get android.util.Base64 with NO_WRAP.
 */
package com.seltevel.util;

public class Base64 {

	/**
	 * Standard Base64 in one line, with padding.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
