/* Stand-in for the SmartFox client API (not served by any registry): a keyed data object. */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each put here stores its key and value as given, null included, unlike SmartFox's SFSObject,
 * which throws IllegalArgumentException for a null key or value.
 */
public class SFSObject implements ISFSObject {
	private final Map<String, Object> data = new LinkedHashMap<>();

	public Integer getInt(String key) {
		return (Integer) data.get(key);
	}

	public Long getLong(String key) {
		return (Long) data.get(key);
	}

	public Boolean getBool(String key) {
		return (Boolean) data.get(key);
	}

	public String getUtfString(String key) {
		return (String) data.get(key);
	}

	@SuppressWarnings("unchecked")
	public Collection<Integer> getIntArray(String key) {
		return (Collection<Integer>) data.get(key);
	}

	public ISFSObject getSFSObject(String key) {
		return (ISFSObject) data.get(key);
	}

	public ISFSArray getSFSArray(String key) {
		return (ISFSArray) data.get(key);
	}

	public void putInt(String key, int value) {
		data.put(key, value);
	}

	public void putLong(String key, long value) {
		data.put(key, value);
	}

	public void putBool(String key, boolean value) {
		data.put(key, value);
	}

	public void putUtfString(String key, String value) {
		data.put(key, value);
	}

	public void putIntArray(String key, Collection<Integer> value) {
		data.put(key, value);
	}

	public void putSFSObject(String key, ISFSObject value) {
		data.put(key, value);
	}

	public void putSFSArray(String key, ISFSArray value) {
		data.put(key, value);
	}
}
