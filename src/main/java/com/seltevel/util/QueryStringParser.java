/*
 * Pulls one parameter out of a URL's query string without a full URI parser.
 */
package com.seltevel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class QueryStringParser {

	/**
	 * The URL-decoded value of the first query parameter with that name: "cb?code=a%2Fb" gives
	 * "a/b" for "code". A name without "=" gives "". Null when the URL has no such parameter.
	 */
	public static String extractParamFromUrl(String url, String name) {
		int start = url.indexOf('?');
		if (start < 0)
			return null;
		// Cuts off the fragment, so "cb?code=x#y" gives "x" for "code".
		int end = url.indexOf('#', start);
		String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
		try {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				// Keys are decoded before comparing, so "a%20b" matches the name "a b". Pairs are
				// checked in order and the first match wins.
				if (URLDecoder.decode(key, "UTF-8").equals(name))
					return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		catch (UnsupportedEncodingException ex) {
			// Never thrown: every Java platform has UTF-8.
		}
		return null;
	}
}
