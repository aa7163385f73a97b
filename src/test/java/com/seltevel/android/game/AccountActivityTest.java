/*
 * Runs the register and login forms under Robolectric. For each case the tests set GameServer's
 * reply on a service path, fill and submit the form, and wait for the dialog or toast that reply
 * leads to. Each test first resets GameServer and launches MainActivity, then builds the form with
 * an intent from it.
 */
package com.seltevel.android.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Test
	public void registerRefusesABadFormAndShowsWhyTheServerDidNotSignIn() throws Exception {
		// Clears what other tests left, so the isEmpty check below sees only this test's requests.
		GameServer.reset();
		MainActivity main = Host.launch().get();
		String path = GameConfig.ONLINE_GAME_SERVICE_PATH_REGISTER_ACCOUNT;
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class, new Intent(main, RegisterActivity.class)).setup().get();
		((EditText) form.findViewById(R.id.nickname)).setText("Ann");

		// A bad e-mail, then a three-character password, are refused on the device with a toast.
		// The isEmpty check proves neither reached the server.
		send(form, "ann.example.com", "secret1");
		assertEquals(form.getString(R.string.emailMustHaveAtSign), ShadowToast.getTextOfLatestToast());
		send(form, "ann@example.com", "abc");
		assertEquals(form.getString(R.string.passwordAtLeast6), ShadowToast.getTextOfLatestToast());
		assertTrue(GameServer.requests(path).isEmpty());

		// Error codes do not map to special strings of the same number: code 2 shows special
		// string 2, but code 9 shows 7, and a failed request shows 5.
		GameServer.reply(path, "{\"errorCode\":2}");
		send(form, "ann@example.com", "secret1");
		awaitDialog(ResourceHelper.getSpecialString(2));
		GameServer.reply(path, "{\"errorCode\":9}");
		send(form, "ann@example.com", "secret1");
		awaitDialog(ResourceHelper.getSpecialString(7));
		GameServer.fail(path);
		send(form, "ann@example.com", "secret1");
		awaitDialog(ResourceHelper.getSpecialString(5));
		// No failure finishes the form, so the user can try again.
		assertFalse(form.isFinishing());
	}

	@Test
	public void signInShowsWhyItFailedAndSendsTheForgottenPassword() throws Exception {
		GameServer.reset();
		MainActivity main = Host.launch().get();
		String path = GameConfig.ONLINE_GAME_SERVICE_PATH_LOGIN_ACCOUNT;
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, new Intent(main, LoginActivity.class)).setup().get();

		// Login uses its own texts: code 1 has a named string, while code 2 and a failed request
		// show special strings 1 and 4, not register's 2 and 5.
		GameServer.reply(path, "{\"errorCode\":1}");
		send(form, "ann@example.com", "secret1");
		awaitDialog(form.getString(R.string.loginFailInvalidAccount));
		GameServer.reply(path, "{\"errorCode\":2}");
		send(form, "ann@example.com", "secret1");
		awaitDialog(ResourceHelper.getSpecialString(1));
		GameServer.fail(path);
		send(form, "ann@example.com", "secret1");
		awaitDialog(ResourceHelper.getSpecialString(4));
		assertFalse(form.isFinishing());

		String password = GameConfig.ONLINE_GAME_SERVICE_PATH_REQUEST_PASSWORD;
		GameServer.reply(password, "{\"errorCode\":0}");
		// The link uses the e-mail still typed in the field from the last send.
		form.findViewById(R.id.sendPasswordLink).performClick();
		awaitDialog(form.getString(R.string.requestPasswordEmailSuccess));
		String sentTo = GameServer.requests(password).get(0).arg(0);
		// The address arrives as Base64 of its UTF-8 bytes and is decoded here to compare.
		assertEquals("ann@example.com", new String(Base64.getDecoder().decode(sentTo), StandardCharsets.UTF_8));
		GameServer.reply(password, "{\"errorCode\":1}");
		form.findViewById(R.id.sendPasswordLink).performClick();
		awaitDialog(ResourceHelper.getSpecialString(6));
	}

	/**
	 * Fills both fields and clicks submit, the same path a user takes, so the form's own checks
	 * run.
	 */
	private static void send(Activity form, String email, String password) {
		((EditText) form.findViewById(R.id.email)).setText(email);
		((EditText) form.findViewById(R.id.password)).setText(password);
		form.findViewById(R.id.submitBtn).performClick();
	}

	/**
	 * Waits until the latest dialog shows the message. Dismissing it afterwards means a later wait
	 * for the same text needs a newly shown dialog.
	 */
	private static void awaitDialog(String message) throws InterruptedException {
		Host.await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}
}
