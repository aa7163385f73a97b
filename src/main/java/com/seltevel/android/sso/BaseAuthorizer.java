/*
 * Drives a web-view OAuth login for a provider whose URLs, keys and OAuth version come from
 * subclass hooks. authorize shows an optional progress dialog, then runs either the OAuth 1 flow
 * (temporary-token task, authorize page, access-token task) or the OAuth 2 flow (authorization
 * page, code, token task) in the activity's web view. Both flows watch each finished page for the
 * callback URL, and the outcomes go through onAuthorized with onUpdateLocalUser, or onError or
 * onCancel, which forward to the listener and tear down the dialog.
 */
package com.seltevel.android.sso;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl;
import com.google.api.client.auth.oauth.OAuthCredentialsResponse;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth2.AuthorizationCodeRequestUrl;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.util.QueryStringParser;
import com.seltevel.util.Util;

import java.util.Arrays;
import java.util.HashMap;

public abstract class BaseAuthorizer implements OAuthAuthorizer {
    protected Activity activity = null;
    private OAuthAuthorizer.AuthorizeListener authListener = null;
    /**
     * Built in authorize right before authorizeForOAuth2 and passed to AsyncAccessTokenTask by the
     * page client; it stays null on the OAuth 1 path.
     */
    protected AsyncCallBack accessTokenCallBack;
    /**
     * Set just before the authorize page loads and cleared when the callback URL first finishes,
     * so the callback is handled once per attempt.
     */
    protected boolean waitingForAuthResult;
    /**
     * Created in prepareAuthorize and kept across hide and show; only onDismissProgress sets it
     * back to null.
     */
    private ProgressDialog dialog;

    protected abstract String getAuthRequestUrl();

    protected abstract int getUserType();

    protected abstract String getConsumerKey();

    protected abstract String getConsumerSecret();

    /**
     * The OAuth 1 flow passes this to AsyncGetTempTokenTask as its request URL, so that flow needs
     * a usable URL here.
     */
    protected String getTempTokenRequestUrl() {
        return null;
    }

    protected abstract String getTokenRequestUrl();

    /**
     * 1 selects the OAuth 1 flow in authorize; any other value selects OAuth 2.
     */
    protected abstract int getOAuthVersion();

    protected String getScope() {
        return null;
    }

    protected abstract String getCallBackUrl();

    protected OAuthAuthorizer.AuthorizeListener getAuthorizeListener() {
        return authListener;
    }

    protected void authorizeForOAuth1(){
        // Both flows need a WebView with id webView in the activity's layout; without one the
        // method returns having done nothing.
        final WebView webview = (WebView) activity.findViewById(R.id.webView);
        if (webview != null){
            // One signer serves both tasks: the temporary-token task leaves the token secret on it
            // for the access-token request.
            final OAuthHmacSigner signer = new OAuthHmacSigner();
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // Runs on every finished page, so the dialog hides once the authorize page or
                    // the callback URL has loaded.
                    onHideProgress();
                    if (url.startsWith(getCallBackUrl())) {
                        if (waitingForAuthResult) {
                            waitingForAuthResult = false;
                            try {
                                webview.setVisibility(View.INVISIBLE);
                                // The callback URL carries oauth_token after approval and denied=
                                // after a refusal; with neither, no listener method is called.
                                if (url.indexOf("oauth_token=") != -1){
                                    String oauth_token = QueryStringParser.extractParamFromUrl(url, "oauth_token");
                                    String oauth_verifier = QueryStringParser.extractParamFromUrl(url, "oauth_verifier");

                                    onShowProgress();
                                    new AsyncGetAccessTokenTask(getUserType(), signer, new AsyncCallBack(activity) {
                                        @Override
                                        public void run(HashMap<String, Object> result) {
                                            OAuthCredentialsResponse response = (OAuthCredentialsResponse) result.get("response");
                                            OAuthUser user = (OAuthUser) result.get("user");
                                            // Success needs both the credentials and the user
                                            // profile; the task returns null for both on any
                                            // failure.
                                            if (response != null && user != null) {
                                                TokenResponse tokenResponse = new TokenResponse();
                                                tokenResponse.setAccessToken(response.token);
                                                // TokenResponse has no token-secret field, so the
                                                // OAuth 1 secret travels as the extra key
                                                // "tokenSecret".
                                                tokenResponse.set("tokenSecret", response.tokenSecret);
                                                // onAuthorized only hides the dialog;
                                                // onUpdateLocalUser then dismisses it, so this order
                                                // ends with the dialog gone.
                                                onAuthorized(tokenResponse);
                                                onUpdateLocalUser(user);
                                            } else onError(null);
                                        }
                                    }).execute(getConsumerKey(), getConsumerSecret(), getTokenRequestUrl(), oauth_token, oauth_verifier);
                                } else  if (url.indexOf("denied=") != -1) {
                                    onCancel();
                                }
                            } catch (Exception e){
                                onError(e);
                            }
                        }
                    }
                }
            });

            // The temporary token is fetched first; its callback opens the authorize page with
            // that token, and the page client set above handles the redirect.
            new AsyncGetTempTokenTask(getConsumerKey(), getConsumerSecret(), getTempTokenRequestUrl(), getCallBackUrl(), new AsyncCallBack(activity) {
                @Override
                public void run(HashMap<String, Object> result) {
                    OAuthCredentialsResponse credentials = (OAuthCredentialsResponse) result.get("response");
                    if (credentials == null) onError(null);
                    else {
                        OAuthAuthorizeTemporaryTokenUrl authorizeUrl = new OAuthAuthorizeTemporaryTokenUrl(getAuthRequestUrl());
                        authorizeUrl.temporaryToken = credentials.token;
                        String authUrl = authorizeUrl.build();
                        waitingForAuthResult = true;
                        webview.setVisibility(View.VISIBLE);
                        webview.loadUrl(authUrl);
                    }
                }
            }).execute(signer);
        }
    }

    protected void authorizeForOAuth2(){
        final WebView webview = (WebView) activity.findViewById(R.id.webView);
        if (webview != null) {
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    onHideProgress();
                    if (url.startsWith(getCallBackUrl())) {
                        if (waitingForAuthResult) {
                            waitingForAuthResult = false;
                            try {
                                webview.setVisibility(View.INVISIBLE);
                                // Reads the authorization code from the redirect; no code but an
                                // error= parameter is reported as a cancel.
                                String code = QueryStringParser.extractParamFromUrl(url, "code");
                                if (code != null){
                                    onShowProgress();
                                    // Argument order must match the indexes AsyncAccessTokenTask
                                    // reads: token URL, key, secret, scope, callback URL, code.
                                    new AsyncAccessTokenTask(getUserType(), accessTokenCallBack).execute(getTokenRequestUrl(),
                                            getConsumerKey(), getConsumerSecret(), getScope(), getCallBackUrl(), code);
                                } else if (url.indexOf("error=") != -1){
                                    onCancel();
                                }
                            } catch (Exception e){
                                onError(e);
                            }
                        }
                    }
                }
            });
            webview.setVisibility(View.VISIBLE);
            // Builds the authorization URL from the auth endpoint, client id, redirect URI and
            // scope; the redirect must start with getCallBackUrl for the page client's startsWith
            // check to fire.
            AuthorizationCodeRequestUrl requestUrl =  new AuthorizationCodeRequestUrl(getAuthRequestUrl(), getConsumerKey());
            requestUrl.setRedirectUri(getCallBackUrl());
            requestUrl.setScopes(Arrays.asList(getScope()));
            String authUrl = requestUrl.build();
            waitingForAuthResult = true;
            webview.loadUrl(authUrl);
        }
    }

    /**
     * Returning false skips the dialog; dialog then stays null and every progress helper does
     * nothing.
     */
    protected boolean showProgress(){
        return true;
    }

    protected void prepareAuthorize(final Activity targetActivity, OAuthAuthorizer.AuthorizeListener listener){
        activity = targetActivity;
        authListener = listener;

        if (showProgress()) {
            // The dialog is created once per authorizer and reused by later authorize calls until
            // dismissed.
            if (dialog == null) {
                dialog = new ProgressDialog(activity);
                // Cancelling the dialog, e.g. with the back button, ends the login through
                // onCancel.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        BaseAuthorizer.this.onCancel();

                    }
                });
            }
            if (dialog != null) {
                dialog.setMessage(targetActivity.getString(R.string.Processing));
                dialog.show();
            }
        }
    }

    @Override
    public void authorize(final Activity targetActivity, OAuthAuthorizer.AuthorizeListener listener) {
        prepareAuthorize(targetActivity, listener);
        switch (getOAuthVersion())
        {
            case 1: authorizeForOAuth1();
                break;
            // Must be assigned before authorizeForOAuth2, whose page client hands it to
            // AsyncAccessTokenTask.
            default: accessTokenCallBack = new AsyncCallBack(activity) {
                    @Override
                    public void run(HashMap<String, Object> result) {
                        TokenResponse response = (TokenResponse) result.get("response");
                        OAuthUser user = (OAuthUser) result.get("user");
                        if (response != null && user != null) {
                            onAuthorized(response);
                            onUpdateLocalUser(user);
                        }
                        else onError(null);
                    }
                };
            authorizeForOAuth2();
        }
    }

    @Override
    public void authorize(String accountName, int requestCode, Activity targetActivity, OAuthAuthorizer.AuthorizeListener listener){
        //do nothing
    }

    @Override
    public void cleanup(){
        onDismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected  void onShowProgress(){
        if (dialog != null) {
            dialog.setMessage(activity.getString(R.string.Processing));
            dialog.show();
        }
    }

    /**
     * Hides without dropping the dialog, so onShowProgress can show it again.
     */
    protected  void onHideProgress(){
        if (dialog != null)
            dialog.hide();
    }

    protected void onDismissProgress() {
        // dismiss can throw, e.g. if the activity's window is gone; the error is logged and dialog
        // keeps its reference.
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    protected void onUpdateLocalUser(OAuthUser user){
        onDismissProgress();
        if (authListener != null) authListener.onUpdateLocalUser(user);
    }

    /**
     * The error object is not passed on; the listener gets only onError().
     */
    protected void onError(Throwable error){
        onDismissProgress();
        if (authListener != null) authListener.onError();
    }

    protected void onCancel(){
        onDismissProgress();
        if (authListener != null) authListener.onCancel();
    }

    /**
     * Hides rather than dismisses, since onUpdateLocalUser follows in both flows and dismisses.
     */
    protected void onAuthorized(TokenResponse response){
        if (authListener != null) authListener.onAuthorized(response);
        onHideProgress();
    }
}
