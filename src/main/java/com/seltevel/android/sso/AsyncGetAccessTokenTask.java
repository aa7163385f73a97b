/*
 * Performs the OAuth 1 access-token exchange off the UI thread, then, for the Twitter user type,
 * loads the signed-in account's profile into an OAuthUser. It reuses the signer from the
 * temporary-token step and leaves the new token secret on it. A failure in any step is logged and
 * yields a null response and null user, and the callback receives both in a map.
 */
package com.seltevel.android.sso;

import android.os.AsyncTask;

import com.google.api.client.auth.oauth.OAuthCredentialsResponse;
import com.google.api.client.auth.oauth.OAuthGetAccessToken;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.seltevel.util.Util;

import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class AsyncGetAccessTokenTask extends AsyncTask<String, Void, OAuthCredentialsResponse> {
    private int userType = 0;
    private OAuthHmacSigner signer;
    private OAuthUser user;
    private AsyncCallBack callback;

    public AsyncGetAccessTokenTask(int userType, OAuthHmacSigner signer, AsyncCallBack callback) {
        this.userType = userType;
        this.signer = signer;
        this.callback = callback;
    }

    /**
     * Signs requests with the consumer pair and the fresh access token, then looks up the account
     * that owns that token by its own id.
     */
    private User getTwitterUser(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret)
            throws IllegalStateException, TwitterException {

        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        twitter.setOAuthAccessToken(new AccessToken(accessToken, accessTokenSecret));
        return twitter.showUser(twitter.getId());
    }

    @Override
    protected OAuthCredentialsResponse doInBackground(String... strings) {
        try {
            // Positional order set by BaseAuthorizer: consumer key, consumer secret, access-token
            // URL, then the oauth_token and oauth_verifier taken from the callback URL.
            String consumerKey = strings[0];
            String consumerSecret = strings[1];
            String requestUrl = strings[2];
            String oauth_token = strings[3];
            String oauth_verifier = strings[4];

            // The signer already holds the temporary token's secret from AsyncGetTempTokenTask,
            // which OAuth 1.0a signing of this request requires.
            signer.clientSharedSecret = consumerSecret;
            OAuthGetAccessToken accessToken = new OAuthGetAccessToken(requestUrl);
            accessToken.transport = com.google.api.client.extensions.android.http.AndroidHttp
                    .newCompatibleTransport();
            accessToken.temporaryToken = oauth_token;
            accessToken.signer = signer;
            accessToken.consumerKey = consumerKey;
            accessToken.verifier = oauth_verifier;
            OAuthCredentialsResponse credentials = accessToken.execute();
            // Replaces the temporary secret with the access-token secret, so later signing with
            // this signer uses the new token.
            signer.tokenSharedSecret = credentials.tokenSecret;

            user = new OAuthUser();
            switch (userType) {
                // 2 matches AUTHORIZER_TYPE_TWITTER.toValue(); any other type returns an OAuthUser
                // this switch leaves untouched.
                case 2: // AUTHORIZER_TYPE_TWITTER
                    User twitterUser = getTwitterUser(consumerKey, consumerSecret,
                            credentials.token, credentials.tokenSecret);
                    user.setName(twitterUser.getName());
                    user.setId(""+twitterUser.getId());
                    user.setPicture(twitterUser.getProfileImageURL().toString());
                    user.nickname = twitterUser.getScreenName();
                    user.setLink("https://twitter.com/" + twitterUser.getScreenName());
                    break;
                default:
                    break;
            }

            return credentials;
        } catch (Exception e) {
            user = null;
            Util.loge(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(OAuthCredentialsResponse response) {
        // The callback always runs; a null "response" or "user" marks failure.
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("response", response);
        result.put("user", user);
        callback.run(result);
    }
}
