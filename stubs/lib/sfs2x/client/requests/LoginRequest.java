/* Stand-in for the SmartFox client API (not served by any registry): logs in to a zone. The room
 * server stand-in checks the zone only and records the request, so the password is not kept. */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest {
	private final String userName;
	private final String zoneName;
	private final ISFSObject params;

	public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
		this.userName = userName;
		this.zoneName = zoneName;
		this.params = params;
	}

	public String getUserName() {
		return userName;
	}

	public String getZoneName() {
		return zoneName;
	}

	public ISFSObject getParams() {
		return params;
	}
}
