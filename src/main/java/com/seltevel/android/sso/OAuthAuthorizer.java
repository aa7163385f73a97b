/*
 * Contract each sign-in provider fulfils. The two-argument authorize starts with no named account;
 * the longer form names the account and the request code. onActivityResult receives activity
 * results by request code, and cleanup ends the authorizer's work.
 */
package com.seltevel.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.google.api.client.auth.oauth2.TokenResponse;

/**
 * A social sign-in. The outcome reaches the listener given to authorize.
 */
public interface OAuthAuthorizer {

	public interface AuthorizeListener {
		/**
		 * Receives the profile of the signed-in account.
		 */
		public void onUpdateLocalUser(OAuthUser localUser);

		/**
		 * Receives the token response once sign-in succeeds.
		 */
		public void onAuthorized(TokenResponse credential);

		public void onError();

		public void onCancel();
	}

	public void authorize(Activity targetActivity, AuthorizeListener listener);

	public void authorize(String accountName, int requestCode, Activity targetActivity, AuthorizeListener listener);

	public void cleanup();

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
