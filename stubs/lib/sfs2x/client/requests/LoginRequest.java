/* Stand-in for the SmartFox client API (not served by any registry): logs in to a zone. The room
 * server stand-in checks the zone only, so the password and parameters are not kept. */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest {
	private final String userName;
	private final String zoneName;

	public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
		this.userName = userName;
		this.zoneName = zoneName;
	}

	public String getUserName() {
		return userName;
	}

	public String getZoneName() {
		return zoneName;
	}
}
