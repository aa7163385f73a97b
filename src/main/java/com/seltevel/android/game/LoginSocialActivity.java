/*
 * Runs a social sign-in for the AuthorizerType passed in the starting intent and hands the
 * signed-in user's details back to the caller as result extras. onCreate builds the listener,
 * reads the type and calls doAuthorize. doAuthorize picks the authorizer and starts either the
 * account-manager flow or the plain flow. onActivityResult forwards returned results to that
 * authorizer. Success, error and cancel each write a LOGIN_STATE_* code into resultData and call
 * endAuthorize, which sets the result and finishes; finish then releases the authorizer.
 */
package com.seltevel.android.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.api.client.auth.oauth2.TokenResponse;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.android.sso.AuthorizerType;
import com.seltevel.android.sso.OAuthAuthorizer;
import com.seltevel.android.sso.OAuthUser;
import com.seltevel.util.Util;

public class LoginSocialActivity extends Activity {
    /**
     * Request code passed only to the account-manager flow; onActivityResult forwards every result
     * to the authorizer, whatever its code.
     */
    private static final int REQUEST_AUTHENTICATE = 886;

    public static final String KEY_AUTHTYPE = "authType";
    public static final String KEY_AUTHUSER_VENDOR = "authUserVendor";
    /**
     * Extra holding one of the LOGIN_STATE_* codes, written by each listener callback that ends
     * the activity.
     */
    public static final String KEY_AUTHUSER_STATE = "authState";
    public static final String KEY_AUTHUSER_ID = "authUserId";
    public static final String KEY_AUTHUSER_NICKNAME = "authUserNickname";
    public static final String KEY_AUTHUSER_FIRSTNAME = "authUserFirstname";
    public static final String KEY_AUTHUSER_LASTNAME = "authUserLastname";
    public static final String KEY_AUTHUSER_AVATAR = "authUserAvatar";
    
    public static final int LOGIN_STATE_SUCCESS= 1;
    public static final int LOGIN_STATE_FAIL= 2;
    public static final int LOGIN_STATE_CANCEL= 3;

    private AuthorizerType authType;

    private OAuthAuthorizer authorizer = null;
    private OAuthAuthorizer.AuthorizeListener listener;
    private String accountName;
    /**
     * Collects the user extras and state code; endAuthorize returns it to the caller through
     * setResult.
     */
    private Intent resultData = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = new OAuthAuthorizer.AuthorizeListener() {
            @Override
            public void onUpdateLocalUser(OAuthUser localUser) {
                // Stamps the type this activity was started with onto the user, so the vendor code
                // below comes from that type.
                localUser.setAuthType(authType);
                resultData.putExtra(KEY_AUTHUSER_VENDOR, localUser.getAuthType().getVendorCode());
                resultData.putExtra(KEY_AUTHUSER_ID, localUser.getId());
                resultData.putExtra(KEY_AUTHUSER_NICKNAME, localUser.getNickname());
                resultData.putExtra(KEY_AUTHUSER_FIRSTNAME, localUser.getGivenName());
                resultData.putExtra(KEY_AUTHUSER_LASTNAME, localUser.getFamilyName());
                resultData.putExtra(KEY_AUTHUSER_AVATAR, localUser.getPicture());
                resultData.putExtra(KEY_AUTHUSER_STATE, LOGIN_STATE_SUCCESS);
                // endAuthorize finishes this activity first; the progress dialog is then shown on
                // the main activity returned by ResourceHelper, not here.
                endAuthorize(RESULT_OK);
                ResourceHelper.showProgressDialog(ResourceHelper.getMainActivity(), ResourceHelper.getSpecialString(8));
            }

            @Override
            public void onAuthorized(TokenResponse credential) {
            }

            @Override
            public void onError() {
                showResult(R.string.signInFail);
                resultData.putExtra(KEY_AUTHUSER_STATE, LOGIN_STATE_FAIL);
                endAuthorize(RESULT_CANCELED);
            }

            @Override
            public void onCancel() {
                resultData.putExtra(KEY_AUTHUSER_STATE, LOGIN_STATE_CANCEL);
                endAuthorize(RESULT_CANCELED);
            }

            private void showResult(int resId) {
                ResourceHelper.showToast(LoginSocialActivity.this, resId, Toast.LENGTH_SHORT);
            }
        };

        try {
            // If the extras are absent the exception is logged, and with a null type no flow
            // starts; either way no result is set.
            authType = (AuthorizerType) getIntent().getExtras().get(KEY_AUTHTYPE);
            if (authType != null) {
                // accountName is still null at this point, since nothing in this class assigns it.
                doAuthorize(authType, accountName);
            }
        } catch (Exception e) {
           Util.loge(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The authorizer is null before doAuthorize runs and after finish.
        if (authorizer != null) {
            authorizer.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Cleanup runs once; nulling the field also stops later onActivityResult forwarding and a
        // second cleanup if finish is called again.
        if (authorizer != null) {
            authorizer.cleanup();
            authorizer = null;
        }
        super.finish();
    }

    /**
     * Every ending path comes through here, so the returned intent always carries the state code.
     */
    private void endAuthorize(int authResult) {
        setResult(authResult, resultData);
        finish();
    }

    private void doAuthorize(AuthorizerType authType, String accountName) {
        // The layout must be set before the WebView can be looked up below.
        setContentView(R.layout.sso_web);
        authorizer = authType.getAuthorizer();
        if (authType.isEmbeddedInBrowser()) {
            final WebView webView = (WebView) findViewById(R.id.webView);
            // Zoom and wide viewport are applied only when the layout actually holds the WebView.
            if(webView != null) {
                WebSettings ws = webView.getSettings();
                ws.setUseWideViewPort(true);
                ws.setBuiltInZoomControls(true);
            }

        }
        // The account-manager flow uses REQUEST_AUTHENTICATE and depends on onActivityResult
        // forwarding its reply.
        if(authType.isUseAccountManager()) {
            authorizer.authorize(accountName, REQUEST_AUTHENTICATE, this, listener);
        } else {
            authorizer.authorize(this, listener);
        }
    }

}
