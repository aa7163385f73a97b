/*
 * Stand-in for the game's native library (a host, not in this project): the record of the calls
 * that Java makes into it, in the order they arrive, for a run to read.
 */
package com.seltevel.android.game.host;

import java.util.ArrayList;
import java.util.List;

public class NativeLog {

	private static final List<String> entries = new ArrayList<String>();

	/**
	 * Entries are the method name, with its arguments in brackets when it has any:
	 * "nativeGetGameUser", "nativePostNotification(1)".
	 */
	static synchronized void add(String entry) {
		entries.add(entry);
	}

	public static synchronized List<String> entries() {
		return new ArrayList<String>(entries);
	}

	public static synchronized void clear() {
		entries.clear();
	}

	public static synchronized boolean contains(String entry) {
		return entries.contains(entry);
	}
}
