package com.seltevel.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class QueryStringParser {

	/**
	 * The URL-decoded value of the first query parameter with that name: "cb?code=a%2Fb" gives
	 * "a/b" for "code". A name without "=" gives "". Null when the URL has no such parameter.
	 */
	public static String extractParamFromUrl(String url, String name) {
		int start = url.indexOf('?');
		if (start < 0)
			return null;
		int end = url.indexOf('#', start);
		String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name))
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return null;
	}
}
