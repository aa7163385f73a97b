/* Stand-in for the Facebook SDK (not served by any registry): login and logout. A login starts the
 * Facebook login screen for LOGIN_REQUEST_CODE; when a run delivers that screen's result to the
 * activity (e.g. Robolectric's receiveResult; result code and data are not read), the login
 * answers with the error a run sets (setError), else with the account a run sets (setAccount),
 * which becomes the current profile, else it is cancelled. logOut clears the current profile. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;

public final class LoginManager {
	public static final int LOGIN_REQUEST_CODE = 64206;
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";

	private static final LoginManager instance = new LoginManager();
	private static Profile account;
	private static FacebookException error;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	/** The account the login screen answers with; null means the user cancels. */
	public static void setAccount(Profile profile) {
		account = profile;
	}

	/** The error the login screen answers with; null means it answers with the account. */
	public static void setError(FacebookException loginError) {
		error = loginError;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Registry) callbackManager).register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (error != null) {
					callback.onError(error);
					return;
				}
				if (account == null) {
					callback.onCancel();
					return;
				}
				Profile.setCurrentProfile(account);
				callback.onSuccess(new LoginResult());
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		if (!FacebookSdk.isInitialized())
			throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize first.");
		// The permissions are never read or asked for, unlike the SDK's login, which requests them
		// from the user and reports them in the LoginResult.
		activity.startActivityForResult(new Intent(ACTION_LOGIN), LOGIN_REQUEST_CODE);
	}

	public void logOut() {
		Profile.setCurrentProfile(null);
	}
}
