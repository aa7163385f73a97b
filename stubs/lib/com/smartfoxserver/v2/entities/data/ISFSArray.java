/* Stand-in for the SmartFox client API (not served by any registry): an indexed data array. */
package com.smartfoxserver.v2.entities.data;

public interface ISFSArray {
	int size();

	ISFSObject getSFSObject(int index);

	void addSFSObject(ISFSObject value);
}
