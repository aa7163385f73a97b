/*
 * Checks how MainActivity answers the engine's requests for help, more games, contact and exit.
 * Each request is a static engine-facing call followed by Host.idle(), so the work it posts runs.
 * The started intent is then read from the activity's shadow and inspected; for help, it is also
 * used to build the WebViewActivity it targets. The exit test works on the latest alert dialog
 * instead. The game server is reset before each launch, and the contact test fills in the
 * OnlineGameUser singleton before asking.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seltevel.android.game.ad.AdController;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.game.vo.OnlineGameUser;
import com.seltevel.android.game.pontoon21.R;
import com.valroren.android.util.NativeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help, more games, contact and exit, as the engine asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	/**
	 * The query string appended to both the help and more-games URLs; the tests compare whole
	 * URLs, so any change to a parameter or its order breaks both checks.
	 */
	private static final String PAGE_ARGS = "?game=pontoon21&platform=2&lang=en&billing=2";

	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		GameServer.reset();
		activity = Host.launch().get();
	}

	@Test
	public void helpOpensTheHelpPageInTheAppsWebView() {
		NativeUtil.showHelp();
		Host.idle();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the captured intent runs WebViewActivity with exactly the extras
		// MainActivity put in it.
		WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("Pontoon 21: Help", help.getTitle().toString());
		assertEquals("http://127.0.0.1/help" + PAGE_ARGS, shadowOf(webView(help)).getLastLoadedUrl());
	}

	@Test
	public void moreGamesOpensItsPageInAViewer() {
		NativeUtil.showMoreGame();
		Host.idle();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		// More games leaves the app through an ACTION_VIEW intent rather than the in-app web view
		// used for help.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/moregames" + PAGE_ARGS, intent.getDataString());
	}

	@Test
	public void contactWritesToTheServiceWithTheDeviceAndTicket() {
		OnlineGameUser user = OnlineGameUser.getInstance();
		user.setGameId("7");
		user.setUserPointId("P1");
		user.setUserPointIdSignature("S1");
		// The ticket line in the mail body is built from these values: point id P1 and amount 1000
		// give "P1-1000", followed by the device id.
		user.adjustPointAmt("1000");

		NativeUtil.showContact();
		Host.idle();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto:service@gamestudio.example", intent.getDataString());
		assertEquals("Pontoon 21 (1.0)", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		String body = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Only the start of the body is checked, since more text may follow the ticket. The device
		// lines are built from the running Build and display values, so the check holds on
		// whatever device the test is configured for.
		assertTrue(body, body.startsWith("Device model: " + Build.MANUFACTURER + " " + Build.MODEL
				+ "\nAndroid version: " + Build.VERSION.RELEASE
				+ "\nScreen resolution: " + dm.widthPixels + " x " + dm.heightPixels
				+ "\nTicket number: P1-1000;" + user.getDeviceId() + ";"));
	}

	@Test
	public void exitAsksWithAdsOffThenNoResumesAndYesFinishes() {
		ResourceHelper.showConfirmExit();
		Host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Quit Pontoon 21?", shadowOf(dialog).getTitle().toString());
		// Ads are switched off while the exit dialog is showing.
		assertTrue(AdController.getInstance().isAdDisabled());

		// No dismisses the dialog, turns ads back on and leaves the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(AdController.getInstance().isAdDisabled());
		assertFalse(activity.isFinishing());

		// The dialog is asked for again because No dismissed the first one.
		ResourceHelper.showConfirmExit();
		Host.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contactWithoutAMailAppSaysSo() {
		// With activity checking on, Robolectric will not start an intent that nothing resolves,
		// so the mail intent has no handler, as on a device without a mail app.
		shadowOf(activity.getApplication()).checkActivities(true);
		try {
			NativeUtil.showContact();
			Host.idle();
			assertEquals(activity.getString(R.string.noEmailClient), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restored in finally, so the setting does not outlast this test even when an
			// assertion fails.
			shadowOf(activity.getApplication()).checkActivities(false);
		}
	}

	private static WebView webView(WebViewActivity activity) {
		// The help page's web view is found by position as the first child of the content frame,
		// so a layout that wraps it would break this helper.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
