/* Stand-in for the SmartFox client API (not served by any registry): a keyed data object. */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

/**
 * Getters give null for a missing key and throw ClassCastException for a key holding another type.
 */
public interface ISFSObject {
	Integer getInt(String key);

	Long getLong(String key);

	Boolean getBool(String key);

	String getUtfString(String key);

	Collection<Integer> getIntArray(String key);

	ISFSObject getSFSObject(String key);

	ISFSArray getSFSArray(String key);

	void putInt(String key, int value);

	void putLong(String key, long value);

	void putBool(String key, boolean value);

	void putUtfString(String key, String value);

	void putIntArray(String key, Collection<Integer> value);

	void putSFSObject(String key, ISFSObject value);

	void putSFSArray(String key, ISFSArray value);
}
