/*
 * Exercises LoginUtil's sign-in paths by type: 1 opens RegisterActivity, 2 LoginActivity, 3 the
 * Facebook flow, 4 LoginSocialActivity for Twitter, and 5 the Google sign-in screen, plus logout
 * and the cancel and failure cases. Each test starts from launch, which clears the provider hooks
 * and GameServer, signs out and queues SIGNED_IN as the login reply. loginSNS starts an activity
 * on main, which the test builds and fills in or answers with a result. The resulting server
 * request's base64 args are decoded by args for comparison, and assertSignedIn confirms the
 * SIGNED_IN reply reached OnlineGameUser and the room table.
 */
package com.valroren.android.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.LoginActivity;
import com.seltevel.android.game.LoginSocialActivity;
import com.seltevel.android.game.MainActivity;
import com.seltevel.android.game.RegisterActivity;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.host.TwitterServer;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.util.GameAccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest {
	/**
	 * errorCode 0 is an accepted login; assertSignedIn checks its point id, its 2500 points and
	 * the fee of its level-1 room.
	 */
	static final String SIGNED_IN = "{\"errorCode\":0,\"gameId\":7,\"userPointId\":\"up-7\",\"userPointIdSig\":\"sig-7\","
			+ "\"userPointAmt\":\"2500\",\"gameRooms\":[{\"level\":\"1\",\"entryfee\":\"100\"}]}";

	private MainActivity main;

	@Before
	public void launch() throws Exception {
		TwitterServer.start();
		TwitterServer.reset();
		GameServer.reset();
		// These hooks are set through static calls, so answers from an earlier test would carry
		// over unless cleared here.
		LoginManager.setAccount(null);
		LoginManager.setError(null);
		GoogleSignInApi.setAccount(null);
		GoogleSignInApi.setFailure(0);
		main = Host.launch().get();
		// Logging out after launch makes every test start with isLogin false, whatever launch
		// restored.
		GameAccountUtil.doLogout();
		GameServer.reply(GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT, SIGNED_IN);
		// Toasts from start-up are cleared so the cancel and failure checks count only their own.
		ShadowToast.reset();
	}

	@Test
	public void createAccountSignsTheNewAccountIn() throws Exception {
		GameServer.reply(GameConfig.ONLINE_GAME_SERVICE_PATH_REGISTER_ACCOUNT, SIGNED_IN);
		LoginUtil.loginSNS(1);
		Activity form = submit(RegisterActivity.class, "Ann", "ann@example.com", "secret1");

		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The register request carries email, password and nickname as args 2, 3 and 4.
		assertEquals(Arrays.asList("ann@example.com", "secret1", "Ann"),
				args(GameServer.requests(GameConfig.ONLINE_GAME_SERVICE_PATH_REGISTER_ACCOUNT).get(0), 2, 3, 4));
		assertSignedIn();
	}

	@Test
	public void signInSignsTheAccountIn() throws Exception {
		LoginUtil.loginSNS(2);
		Activity form = submit(LoginActivity.class, null, "ann@example.com", "secret1");

		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Arg 0 tags the provider, "QY" for the email form; args 3 and 4 hold email and password.
		assertEquals(Arrays.asList("QY", "ann@example.com", "secret1"), args(awaitLogin(), 0, 3, 4));
		assertSignedIn();
	}

	@Test
	public void facebookSignsInWithTheProfile() throws Exception {
		LoginManager.setAccount(new Profile("fb-31", "Ann", "Lee", "Ann Lee", Uri.parse("https://fb.example/ann.png")));
		answerScreen(3, Activity.RESULT_OK, new Intent());

		// The Facebook picture link gets a 240 by 240 size query appended, while the Google link
		// below is sent unchanged.
		assertEquals(Arrays.asList("FB", "fb-31", "Ann Lee", "Ann", "Lee", "https://fb.example/ann.png?width=240&height=240"),
				args(awaitLogin(), 0, 3, 4, 5, 6, 7));
		assertSignedIn();
	}

	@Test
	public void googleSignsInWithTheAccount() throws Exception {
		GoogleSignInApi.setAccount(new GoogleSignInAccount("gl-52", "Bo Chen", "Bo", "Chen", Uri.parse("https://gl.example/bo.png")));
		Intent screen = answerScreen(5, Activity.RESULT_OK, new Intent());

		assertEquals(GoogleSignInApi.ACTION_SIGN_IN, screen.getAction());
		assertEquals(Arrays.asList("GL", "gl-52", "Bo Chen", "Bo", "Chen", "https://gl.example/bo.png"),
				args(awaitLogin(), 0, 3, 4, 5, 6, 7));
		assertSignedIn();
	}

	@Test
	public void twitterSignsInThroughTheAuthorizePage() throws Exception {
		LoginUtil.loginSNS(4);
		Host.idle();
		Intent started = shadowOf(main).getNextStartedActivity();
		LoginSocialActivity social = Robolectric.buildActivity(LoginSocialActivity.class, started).setup().get();
		WebView web = social.findViewById(R.id.webView);
		Host.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Finishing the page on the URL that TwitterServer.allow returns simulates the user
		// granting access, after which the activity closes with the user's id and avatar.
		shadowOf(web).getWebViewClient().onPageFinished(web, TwitterServer.allow(shadowOf(web).getLastLoadedUrl()));
		Host.await(social::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(social).getResultCode());
		Intent result = shadowOf(social).getResultIntent();
		assertEquals(String.valueOf(TwitterServer.USER_ID), result.getStringExtra(LoginSocialActivity.KEY_AUTHUSER_ID));
		assertEquals(TwitterServer.PICTURE, result.getStringExtra(LoginSocialActivity.KEY_AUTHUSER_AVATAR));
		// The result is handed to main by hand, since the activity was built apart from it.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals(Arrays.asList("TR", String.valueOf(TwitterServer.USER_ID), TwitterServer.SCREEN_NAME, TwitterServer.PICTURE),
				args(awaitLogin(), 0, 3, 4, 7));
		assertSignedIn();
	}

	@Test
	public void logoutClearsTheGameAccountAndFacebook() throws Exception {
		LoginManager.setAccount(new Profile("fb-31", "Ann", "Lee", "Ann Lee", Uri.parse("https://fb.example/ann.png")));
		answerScreen(3, Activity.RESULT_OK, new Intent());
		// Sign-in completes asynchronously after the provider result, so logout waits until it
		// has.
		Host.await(GameAccountUtil::isLogin);

		LoginUtil.logout();

		assertFalse(GameAccountUtil.isLogin());
		assertNull(OnlineGameUser.getInstance().getUserPointId());
		assertNull(Profile.getCurrentProfile());
	}

	@Test
	public void facebookAndGoogleCancelOrFailWithoutSigningIn() throws Exception {
		answerScreen(3, Activity.RESULT_CANCELED, null);
		assertCancelled();

		LoginManager.setError(new FacebookException("no network"));
		answerScreen(3, Activity.RESULT_CANCELED, null);
		assertFailed();

		answerScreen(5, Activity.RESULT_CANCELED, null);
		assertCancelled();

		GoogleSignInApi.setFailure(GoogleSignInStatusCodes.SIGN_IN_FAILED);
		answerScreen(5, Activity.RESULT_CANCELED, null);
		assertFailed();

		// The account signs in with the provider, but the game server turns it down.
		LoginManager.setError(null);
		LoginManager.setAccount(new Profile("fb-31", "Ann", "Lee", "Ann Lee", Uri.parse("https://fb.example/ann.png")));
		GameServer.reply(GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT, "{\"errorCode\":1}");
		answerScreen(3, Activity.RESULT_OK, new Intent());
		// No earlier round sent a login request, so this is the first one, and its errorCode 1
		// leads to the failure toast without signing in.
		awaitLogin();
		assertFailed();
		assertFalse(GameAccountUtil.isLogin());
	}

	/** Starts the form from the engine's call, fills it in and sends it; waits for it to close. */
	private Activity submit(Class<? extends Activity> form, String nickname, String email, String password) throws Exception {
		// Idling lets the engine's call start the form before the started intent is read.
		Host.idle();
		Activity activity = Robolectric.buildActivity(form, shadowOf(main).getNextStartedActivity()).setup().get();
		// A null nickname leaves that field untouched.
		if (nickname != null)
			((EditText) activity.findViewById(R.id.nickname)).setText(nickname);
		((EditText) activity.findViewById(R.id.email)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.submitBtn).performClick();
		Host.await(activity::isFinishing);
		return activity;
	}

	/** The engine asks for the sign-in; the provider's screen it starts answers. */
	private Intent answerScreen(int type, int resultCode, Intent data) {
		// Clearing the log and toasts first makes the cancel and failure checks see only this
		// round.
		NativeLog.clear();
		ShadowToast.reset();
		LoginUtil.loginSNS(type);
		Host.idle();
		Intent screen = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(screen, resultCode, data);
		return screen;
	}

	private static GameServer.Request awaitLogin() throws InterruptedException {
		Host.await(() -> !GameServer.requests(GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT).isEmpty());
		// Always the first login request, which holds because each test triggers at most one.
		return GameServer.requests(GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT).get(0);
	}

	private static void assertSignedIn() throws InterruptedException {
		Host.await(() -> NativeLog.contains("nativeRefreshGameRooms"));
		assertTrue(GameAccountUtil.isLogin());
		assertEquals("up-7", OnlineGameUser.getInstance().getUserPointId());
		assertEquals(2500, OnlineGameUser.getInstance().getPointamt());
		assertEquals(100, GameAccountUtil.getGameRoom(1).getEntryFee());
	}

	private static void assertCancelled() throws InterruptedException {
		// Hiding the processing circle is the only sign a cancelled flow has finished.
		Host.await(() -> NativeLog.contains("nativeHideProcessingCircle"));
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(GameServer.requests(GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT).isEmpty());
	}

	private static void assertFailed() throws InterruptedException {
		Host.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(ResourceHelper.getString(R.string.signInFail), ShadowToast.getTextOfLatestToast());
	}

	static List<String> args(GameServer.Request request, int... indexes) {
		List<String> decoded = new ArrayList<String>();
		for (int i : indexes)
			decoded.add(new String(Base64.getDecoder().decode(request.arg(i)), StandardCharsets.UTF_8));
		return decoded;
	}
}
