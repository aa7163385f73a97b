/*
 * Drives the social sign-in screen through three outcomes against fake Twitter and game servers: a
 * request token that never comes, a denial on the authorize page, and an allowed app whose access
 * token never comes. Each round resets the fakes, has the engine ask for a sign-in through
 * startTwitter, builds LoginSocialActivity from the captured intent and waits for it to finish,
 * then reads the state extra from its result. The first two rounds also hand that result back to
 * MainActivity and check what it shows. TwitterServer.fail() is armed just before the step it must
 * break.
 */
package com.seltevel.android.game;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.host.TwitterServer;
import com.seltevel.android.game.pontoon21.R;
import com.valroren.android.sns.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginSocialActivityTest {

	@Test
	public void twitterErrorFailsAndDenialCancels() throws Exception {
		// The fake servers are static state shared across tests, so they are started and reset
		// before MainActivity is launched.
		TwitterServer.start();
		TwitterServer.reset();
		GameServer.reset();
		MainActivity main = Host.launch().get();

		// The request token is not given: an error, which MainActivity reports as a failed sign-in.
		TwitterServer.fail();
		Intent started = startTwitter(main);
		// setup() takes the screen through create, start and resume, so it starts asking the fake
		// server for a token at once.
		LoginSocialActivity social = Robolectric.buildActivity(LoginSocialActivity.class, started).setup().get();
		Host.await(social::isFinishing);
		// A failure still finishes with RESULT_CANCELED; only the state extra tells it apart from
		// a user cancel.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(social).getResultCode());
		Intent result = shadowOf(social).getResultIntent();
		assertEquals(LoginSocialActivity.LOGIN_STATE_FAIL, result.getIntExtra(LoginSocialActivity.KEY_AUTHUSER_STATE, 0));
		// Clearing toasts first means the toast check below sees only what MainActivity shows for
		// this result.
		ShadowToast.reset();
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, result);
		// The engine being told to hide its spinner marks that MainActivity has finished handling
		// the result.
		Host.await(() -> NativeLog.contains("nativeHideProcessingCircle"));
		assertEquals(main.getString(R.string.signInFail), ShadowToast.getTextOfLatestToast());

		// The user denies the app on the authorize page: a cancel, with no failure shown.
		TwitterServer.reset();
		started = startTwitter(main);
		social = Robolectric.buildActivity(LoginSocialActivity.class, started).setup().get();
		WebView web = social.findViewById(R.id.webView);
		// The authorize page loads asynchronously, so the test waits for a URL before it reports
		// the page as finished.
		Host.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// TwitterServer.deny turns the authorize URL into the URL reached on denial, which is
		// passed to the screen's WebViewClient as if that page had loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, TwitterServer.deny(shadowOf(web).getLastLoadedUrl()));
		Host.await(social::isFinishing);
		result = shadowOf(social).getResultIntent();
		assertEquals(LoginSocialActivity.LOGIN_STATE_CANCEL, result.getIntExtra(LoginSocialActivity.KEY_AUTHUSER_STATE, 0));
		ShadowToast.reset();
		// Whatever result code the screen set is passed on, rather than an assumed one.
		shadowOf(main).receiveResult(started, shadowOf(social).getResultCode(), result);
		Host.await(() -> NativeLog.contains("nativeHideProcessingCircle"));
		// No toast at all shows that a cancel is not reported as a failed sign-in.
		assertEquals(0, ShadowToast.shownToastCount());

		// The user allows the app, but the access token is not given: a failed sign-in.
		TwitterServer.reset();
		started = startTwitter(main);
		LoginSocialActivity allowed = Robolectric.buildActivity(LoginSocialActivity.class, started).setup().get();
		WebView page = allowed.findViewById(R.id.webView);
		Host.await(() -> shadowOf(page).getLastLoadedUrl() != null);
		String callback = TwitterServer.allow(shadowOf(page).getLastLoadedUrl());
		// fail() is armed after allow(), so only the access-token exchange breaks, not the
		// authorize step.
		TwitterServer.fail();
		shadowOf(page).getWebViewClient().onPageFinished(page, callback);
		Host.await(allowed::isFinishing);
		assertEquals(LoginSocialActivity.LOGIN_STATE_FAIL, shadowOf(allowed).getResultIntent().getIntExtra(LoginSocialActivity.KEY_AUTHUSER_STATE, 0));
		// No login-account request reached the game server, so a failed token exchange never signs
		// in to the game.
		assertTrue(GameServer.requests(GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT).isEmpty());
	}

	/** The engine asks for a Twitter sign-in; MainActivity starts the sign-in screen. */
	private static Intent startTwitter(MainActivity main) {
		// Clearing the native log lets the later wait for nativeHideProcessingCircle match only
		// this round's call.
		NativeLog.clear();
		LoginUtil.loginSNS(4);
		// Idling runs the posted work, so MainActivity has started the sign-in screen before its
		// intent is read.
		Host.idle();
		return shadowOf(main).getNextStartedActivity();
	}
}
