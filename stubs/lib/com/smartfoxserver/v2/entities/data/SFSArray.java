/* Stand-in for the SmartFox client API (not served by any registry): an indexed data array. */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.List;

public class SFSArray implements ISFSArray {
	private final List<Object> data = new ArrayList<>();

	public int size() {
		return data.size();
	}

	public ISFSObject getSFSObject(int index) {
		return (ISFSObject) data.get(index);
	}

	public void addSFSObject(ISFSObject value) {
		data.add(value);
	}
}
