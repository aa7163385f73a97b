/*
 * Supplies the hooks BaseAuthorizer needs for Twitter: the three OAuth 1 endpoint URLs, the
 * consumer key and secret, the user type and the callback URL. Every endpoint and credential comes
 * from the one twitter4j Configuration held in conf. Changing the properties therefore changes
 * this sign-in and the later profile lookup together.
 */
package com.seltevel.android.sso.twitter;

import com.seltevel.android.sso.AuthorizerType;
import com.seltevel.android.sso.BaseAuthorizer;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

/**
 * Twitter sign-in over OAuth 1. Endpoints and the consumer key come from twitter4j's own
 * configuration (twitter4j.properties or -Dtwitter4j.* settings), which also serves the profile
 * lookup in AsyncGetAccessTokenTask. The consumer key and secret sit under the tree "login"
 * (twitter4j.login.oauth.consumerKey): at the root, every Twitter that TwitterFactory makes comes
 * with a consumer already, and AsyncGetAccessTokenTask's setOAuthConsumer then throws.
 */
public class TwitterAuthorizer extends BaseAuthorizer {
	// The provider sends the web view here once the user has answered.
	private static final String CALLBACK_URL = "pontoon21-oauth://twitter/callback";

	// Settings of the tree "login", which holds the consumer key (see above).
	private final Configuration conf = ConfigurationContext.getInstance("/login");

	@Override
	protected String getTempTokenRequestUrl() {
		// Read from conf on every call, so the URLs always follow the twitter4j settings of the
		// "login" tree.
		return conf.getOAuthRequestTokenURL();
	}

	@Override
	protected String getAuthRequestUrl() {
		return conf.getOAuthAuthorizationURL();
	}

	@Override
	protected String getTokenRequestUrl() {
		return conf.getOAuthAccessTokenURL();
	}

	@Override
	protected int getUserType() {
		// The numeric value of the Twitter type, the form BaseAuthorizer takes.
		return AuthorizerType.AUTHORIZER_TYPE_TWITTER.toValue();
	}

	@Override
	protected String getConsumerKey() {
		return conf.getOAuthConsumerKey();
	}

	@Override
	protected String getConsumerSecret() {
		return conf.getOAuthConsumerSecret();
	}

	@Override
	protected int getOAuthVersion() {
		// OAuth 1, the version with a temporary request token, which getTempTokenRequestUrl
		// provides.
		return 1;
	}

	@Override
	protected String getCallBackUrl() {
		// Must match the URL the provider was set up to redirect to, or the answer never reaches
		// this flow.
		return CALLBACK_URL;
	}
}
