/*
 * Provides exception-tolerant accessors for SmartFoxServer ISFSObject fields. Each getter wraps
 * the library call in a catch-all and returns a default (0, false or null) whenever that call
 * throws, including when the object itself is null. Each setter swallows its exceptions, so a
 * failed put gives no signal to the caller. Two helpers convert between Collection<Integer> and
 * int[].
 */
package com.valroren.android.game.net;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SFSObjectUtil {
	public static int getInt(ISFSObject sfsObject, String key) {

		int result = 0;
		try {
			result = sfsObject.getInt(key);
		} catch (Exception e) {
		}

		return result;
	}

	public static String getString(ISFSObject sfsObject, String key) {

		String result = null;
		try {
			result = sfsObject.getUtfString(key);
		} catch (Exception e) {
		}

		return result;
	}

	public static long getLong(ISFSObject sfsObject, String key) {

		long result = 0;
		try {
			result = sfsObject.getLong(key);
		} catch (Exception e) {
		}

		return result;
	}

	public static Collection<Integer> getIntArray(ISFSObject sfsObject, String key) {

		Collection<Integer> result = null;
		try {
			result = sfsObject.getIntArray(key);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Copies the values in iteration order into an array sized to the collection: [3, 7] gives {3,
	 * 7}. A null collection throws inside the try block and gives null.
	 */
	public static int[] getIntArray(Collection<Integer> ids) {

		int[] result = null;

		try {

			result = new int[ids.size()];
			int i = 0;
			Iterator<Integer> iterator = ids.iterator();
			while (iterator.hasNext()) {
				result[i] = iterator.next();
				i++;
			}

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Does the reverse conversion, producing an ArrayList in index order. A null array gives null.
	 */
	private static Collection<Integer> getIntCollection(int[] ids) {

		Collection<Integer> result = null;

		try {
			result = new ArrayList<Integer>();

			for (int i = 0; i < ids.length; i++) {
				result.add(ids[i]);
			}

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Casts to the concrete SFSObject class, so a stored object of another ISFSObject
	 * implementation raises a ClassCastException, which is caught and turned into null.
	 */
	public static SFSObject getObject(ISFSObject sfsObject, String key) {

		SFSObject result = null;
		try {
			result = (SFSObject) sfsObject.getSFSObject(key);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Applies the same cast rule as getObject, here to SFSArray.
	 */
	public static SFSArray getArray(ISFSObject sfsObject, String key) {

		SFSArray result = null;

		try {
			 result = (SFSArray) sfsObject.getSFSArray(key);
		} catch (Exception e) {
		}

		return result;
	}

	public static boolean getBoolean(ISFSObject sfsObject, String key) {

		boolean result = false;

		try {
			result = sfsObject.getBool(key);
		} catch (Exception e) {
		}

		return result;
	}

	public static void setInt(ISFSObject sfsObject, String key, int value) {

		try {
			sfsObject.putInt(key, value);
		} catch (Exception e) {

		}
	}

	public static void setIntArray(ISFSObject sfsObject, String key, int[] values) {
		try {
			sfsObject.putIntArray (key, getIntCollection (values));
		} catch (Exception e) {

		}
	}

	public static void setLong(ISFSObject sfsObject, String key, long value) {

		try {
			sfsObject.putLong(key, value);
		} catch (Exception e) {

		}
	}

	public static void setString(ISFSObject sfsObject, String key, String value) {

		try {
			sfsObject.putUtfString(key, value);
		} catch (Exception e) {

		}
	}
}
