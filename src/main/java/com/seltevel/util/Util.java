/*
 * Small helpers: logging under one tag, Base64 of text, lenient number parsing, and cutting text
 * between two marks.
 */
package com.seltevel.util;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class Util {

	private static final String TAG = "Game";

	public static void loge(Throwable t) {
		// Logs t.toString(), or "null" for a null t, with the stack trace attached.
		Log.e(TAG, String.valueOf(t), t);
	}

	/**
	 * A null tag logs under the default tag.
	 */
	public static void logi(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.i(tag != null ? tag : TAG, String.valueOf(msg));
	}

	/**
	 * Base64 of the UTF-8 text; null is taken as "".
	 */
	public static String NonNullBase64String(String s) {
		return Base64.encode((s != null ? s : "").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Gives 0 for null or text that is not a whole number.
	 */
	public static int getInt(String s) {
		try {
			// The text is trimmed first, so " 42 " gives 42. A null s throws inside the try, and
			// out-of-range text such as "3000000000" fails to parse; both end as 0.
			return Integer.parseInt(s.trim());
		}
		catch (Exception e) {
			return 0;
		}
	}

	public static long getLong(String s) {
		try {
			// Same rules as getInt: trimmed, and null or unparsable text gives 0.
			return Long.parseLong(s.trim());
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The text between the first open and the next close after it: "error <3>" with "<", ">"
	 * gives "3". Null when s is null or either mark is missing.
	 */
	public static String getStringBetween(String s, String open, String close) {
		if (s == null)
			return null;
		int start = s.indexOf(open);
		if (start < 0)
			return null;
		start += open.length();
		// The search for close starts after open, so when open and close are the same mark, "|a|"
		// gives "a".
		int end = s.indexOf(close, start);
		if (end < 0)
			return null;
		return s.substring(start, end);
	}
}
