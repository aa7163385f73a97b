/*
 * Plain holder of a sign-in provider's profile fields, plus picture and nickname fields the game
 * sets directly. Some private fields (givenName, familyName, gender, email, verifiedEmail) have
 * getters but no setters, so only the JSON mapping fills them.
 */
package com.seltevel.android.sso;

import com.google.api.client.util.Key;

/**
 * The signed-in social account. DataStore stores it as JSON through GsonFactory, so every field
 * carries @Key.
 */
public class OAuthUser {
	@Key
	private AuthorizerType authType;
	@Key
	private String id;
	@Key
	private String name;
	@Key
	private String givenName;
	@Key
	private String familyName;
	@Key
	private String link;
	@Key
	private String picture;
	@Key
	private String gender;
	@Key
	private String email;
	/**
	 * Kept as text, as received, not as a boolean.
	 */
	@Key
	private String verifiedEmail;
	/**
	 * The public fields below are read and written directly by other code.
	 */
	@Key
	public String nickname;
	@Key
	public String largePicture;
	@Key
	public String smallPicture;
	// Nickname and picture as the game server last sent them.
	@Key
	public String usernick;
	@Key
	public String userPicture;

	public AuthorizerType getAuthType() {
		return authType;
	}

	public void setAuthType(AuthorizerType authType) {
		this.authType = authType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getGender() {
		return gender;
	}

	public String getEmail() {
		return email;
	}

	public String getVerifiedEmail() {
		return verifiedEmail;
	}

	/**
	 * Returns the public nickname field, not usernick.
	 */
	public String getNickname() {
		return nickname;
	}
}
