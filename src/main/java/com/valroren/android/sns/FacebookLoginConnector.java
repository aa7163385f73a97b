/*
 * Wraps Facebook SDK login in one shared instance driven by the host activity's lifecycle calls.
 * onCreate has to run first: it keeps the activity, initializes the SDK, creates the
 * CallbackManager that onActivityResult forwards to, and registers a login callback and a
 * ProfileTracker. doLogin starts a login whose outcome reaches that callback only through
 * onActivityResult. Success sends the current profile to GameAccountUtil, or, when no profile is
 * loaded yet, sets mTryAgainOnProfileChanged so the tracker sends it on the next profile change.
 * Each lifecycle and login method logs its exceptions instead of throwing.
 */
package com.valroren.android.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.android.sso.AuthorizerType;
import com.seltevel.util.Util;
import com.valroren.android.util.GameAccountUtil;

import java.util.Arrays;

/**
 * Facebook連接器
 */
public class FacebookLoginConnector {
    /**
     * Created eagerly and shared by every caller, so each onCreate call replaces the stored
     * activity and callback manager.
     */
    private static FacebookLoginConnector ourInstance = new FacebookLoginConnector();

    public static FacebookLoginConnector getInstance() {
        return ourInstance;
    }

    private Activity mActivity;
    private CallbackManager mCallbackManager;
    private ProfileTracker mProfileTracker;
    /**
     * Set only when login succeeds before a profile is available; the tracker clears it before
     * calling updateProfile, so the deferred send happens once per login.
     */
    private boolean mTryAgainOnProfileChanged = false;

    private FacebookLoginConnector() {
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        try {
            mActivity = activity;
            // The SDK is initialized before the CallbackManager and AppEventsLogger are used,
            // since both rely on it.
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            mCallbackManager = CallbackManager.Factory.create();
            AppEventsLogger.activateApp(activity);
            // Kept in its own try so that a tracker failure still lets the login callback below be
            // registered.
            try {
                mProfileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                        // The tracker reports every profile change, including ones this login did
                        // not cause, so it acts only while a deferred send is pending.
                        if (mTryAgainOnProfileChanged) {
                            mTryAgainOnProfileChanged = false;
                            updateProfile();
                        }
                    }
                };
                mProfileTracker.startTracking();
            } catch (Exception e) {
                Util.loge(e);
            }

            LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Profile profile = Profile.getCurrentProfile();
                        if (profile != null) {
                            updateProfile();
                        } else {
                            // profile may not be available yet, try again once it changes
                            mTryAgainOnProfileChanged = true;
                        }
                    }

                    @Override
                    public void onCancel() {
                        GameAccountUtil.onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        GameAccountUtil.onLoginFail();
                    }
                });
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Asks only for the public_profile read permission, using the activity saved in onCreate; the
     * outcome arrives through onActivityResult and then the registered callback.
     */
    public void doLogin() {
        try {
            LoginManager.getInstance().logInWithReadPermissions(this.mActivity,
                Arrays.asList(new String[]{"public_profile"}));
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void doLogout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The callback manager returns false when it does not handle the result; only then is
            // the ad-disabled flag cleared, so a handled Facebook result leaves the flag as it
            // was.
            if (!mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
                ResourceHelper.setAdDisabled(false);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void onPause() {
        try {
            // Stops app event logging for the stored activity; onResume turns it back on.
            AppEventsLogger.deactivateApp(mActivity);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void onResume() {
        try {
            AppEventsLogger.activateApp(mActivity);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void updateProfile() {
        try {
            // With no current profile the first getter throws, the exception is logged and no
            // account login is made. The avatar is the URI of a 240 by 240 picture, sent with the
            // Facebook vendor code.
            Profile profile = Profile.getCurrentProfile();
            String uid = profile.getId();
            String nickname = profile.getName();
            String firstname = profile.getFirstName();
            String lastname = profile.getLastName();
            String avatarUrl = profile.getProfilePictureUri(240, 240).toString();
            GameAccountUtil.doLoginWithSocialAccount(AuthorizerType.AUTHORIZER_TYPE_FACEBOOK.getVendorCode(),
                uid, nickname, firstname, lastname, avatarUrl);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void updateUI() {
        try {
            Profile profile = Profile.getCurrentProfile();
            // Shows the sign-in failure toast on the main activity only when no profile is loaded;
            // with a profile the UI is left unchanged.
            if (profile == null) {
                ResourceHelper.showToast(ResourceHelper.getMainActivity(), R.string.signInFail, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void onDestroy() {
        try {
            // Ends profile change callbacks; if onCreate never built the tracker, the null access
            // is caught and logged.
            mProfileTracker.stopTracking();
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
