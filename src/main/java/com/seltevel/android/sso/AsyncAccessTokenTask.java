/*
 * Background task that takes the six OAuth 2 token-request strings in a fixed order, builds an
 * OAuthUser off the UI thread and hands the results to an AsyncCallBack on the UI thread.
 */
package com.seltevel.android.sso;

import android.os.AsyncTask;

import com.google.api.client.auth.oauth2.TokenResponse;
import com.seltevel.util.Util;

import java.util.HashMap;

public class AsyncAccessTokenTask extends AsyncTask<String, Void, TokenResponse> {
    private int userType = 0;
    private TokenResponse response = null;
    private OAuthUser user;
    private AsyncCallBack callback;

    public AsyncAccessTokenTask(int userType, AsyncCallBack callback) {
        this.userType = userType;
        this.callback = callback;
    }

    @Override
    protected TokenResponse doInBackground(String... strings) {
        try {
            // Order is token URL, client id, client secret, scope, redirect URI, code; fewer than
            // six arguments throws ArrayIndexOutOfBoundsException, which is logged and leaves user
            // null.
            String tokenRequestUrl = strings[0];
            String clientId = strings[1];
            String clientSecret = strings[2];
            String scope = strings[3];
            String redirectUri = strings[4];
            String code = strings[5];

            // no token exchange is performed here; response keeps its initial value
            user = new OAuthUser();
        } catch (Exception e) {
            user = null;
            Util.loge(e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(TokenResponse response) {
        // The callback runs only for a non-null response, with the map keys "response" and "user"
        // that BaseAuthorizer's OAuth 2 callback reads.
        if (response != null) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("response", response);
            result.put("user", user);
            callback.run(result);
        }
    }
}
