/* Stand-in for the Facebook SDK (not served by any registry): a successful login. */
package com.facebook.login;

import java.util.Set;

public final class LoginResult {
	private final Set<String> recentlyGrantedPermissions;

	public LoginResult(Set<String> recentlyGrantedPermissions) {
		this.recentlyGrantedPermissions = recentlyGrantedPermissions;
	}

	public Set<String> getRecentlyGrantedPermissions() {
		return recentlyGrantedPermissions;
	}
}
