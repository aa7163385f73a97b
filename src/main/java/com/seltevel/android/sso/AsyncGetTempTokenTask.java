/*
 * First OAuth 1 step: off the UI thread it requests a temporary token signed with the consumer
 * secret, stores the returned token secret on the passed signer for the later access-token
 * request, and hands the credentials, or null after an IOException, to the callback under the key
 * "response".
 */
package com.seltevel.android.sso;

import android.os.AsyncTask;

import com.google.api.client.auth.oauth.OAuthCredentialsResponse;
import com.google.api.client.auth.oauth.OAuthGetTemporaryToken;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.seltevel.util.Util;

import java.io.IOException;
import java.util.HashMap;

public class AsyncGetTempTokenTask extends AsyncTask<OAuthHmacSigner, Void, OAuthCredentialsResponse> {
    String consumerKey;
    String consumerSecret;
    String requestUrl;
    String callbackUrl;

    AsyncCallBack callback;

    public AsyncGetTempTokenTask(String consumerKey, String consumerSecret, String requestUrl, String callbackUrl, AsyncCallBack callback) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.requestUrl = requestUrl;
        this.callbackUrl = callbackUrl;
        this.callback = callback;
    }

    @Override
    protected OAuthCredentialsResponse doInBackground(OAuthHmacSigner... oAuthHmacSigners) {
        try {
            // Only the first signer is used; BaseAuthorizer passes the same instance on to
            // AsyncGetAccessTokenTask.
            OAuthHmacSigner signer = oAuthHmacSigners[0];
            signer.clientSharedSecret = consumerSecret;
            OAuthGetTemporaryToken temporaryToken = new OAuthGetTemporaryToken(requestUrl);
            temporaryToken.transport = com.google.api.client.extensions.android.http.AndroidHttp
                    .newCompatibleTransport();
            temporaryToken.signer = signer;
            temporaryToken.consumerKey = consumerKey;
            // The callback URL is sent with the request; the provider later redirects the web view
            // to it, where BaseAuthorizer's page client reads the result.
            temporaryToken.callback = callbackUrl;
            OAuthCredentialsResponse credentials = temporaryToken.execute();
            signer.tokenSharedSecret = credentials.tokenSecret;
            return credentials;
        } catch (IOException e) {
            Util.loge(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(OAuthCredentialsResponse response) {
        // The callback always runs here. A null "response" marks failure.
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("response", response);
        callback.run(result);
    }
}
