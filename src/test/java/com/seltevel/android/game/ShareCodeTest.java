/*
 * Exercises the invite-friends and share-bonus screens that MainActivity opens when the engine
 * asks. Each test starts with a reset fake game server and a signed-in OnlineGameUser holding 1000
 * points. open() runs the engine call, checks the target of the started intent and builds that
 * screen. enterCode() taps the screen's button, types into the dialog and confirms. The tests then
 * read the fake server's recorded requests, the user's point amount and the screen's text. Replies
 * or failures are armed on GameServer before the action that sends the request.
 */
package com.seltevel.android.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invite friends (send one's share code) and share bonus (enter a friend's share code).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeTest {
	/**
	 * The launched activity, whose started intents open() reads.
	 */
	private MainActivity main;
	/**
	 * The shared user singleton, which the screens read and the bonus reply updates.
	 */
	private OnlineGameUser user;

	@Before
	public void launch() throws Exception {
		GameServer.reset();
		main = Host.launch().get();
		user = OnlineGameUser.getInstance();
		user.setGameId("7");
		user.setUserPointId("P1");
		user.setUserPointIdSignature("S1");
		user.adjustPointAmt("1000");
		// Refresh requests fail from the start, so the point checks below see only what the
		// share-bonus path returns.
		GameServer.fail(GameConfig.ONLINE_GAME_SERVICE_PATH_REFRESH);
	}

	@Test
	public void inviteFriendsMailsTheUsersShareCode() {
		user.setRnCode("RN42");
		Activity invite = open(InviteFriendsActivity.class, () -> ResourceHelper.showInviteFriends());
		assertTrue(rowText(invite).contains("Your share code: RN42"));

		// The mail intent is started by the invite screen itself, so it is read from that screen's
		// shadow, not from main's.
		row(invite).performClick();
		Intent mail = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// A bare mailto: leaves the recipient for the user to pick.
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("share code RN42"));
	}

	@Test
	public void inviteFriendsWithoutAShareCodeAsksToLogInFirst() {
		Activity invite = open(InviteFriendsActivity.class, () -> ResourceHelper.showInviteFriends());
		assertTrue(rowText(invite).contains("Your share code: sign in to get one"));
		// Without a share code the row is disabled, so no mail can be started.
		assertFalse(row(invite).isEnabled());
	}

	@Test
	public void shareBonusTakesAFriendsCodeAndAddsTheBonus() throws Exception {
		// The reply gives a new total of 1500, which is 500 above the 1000 set up; the later
		// getPointamt check shows the app takes the server's total.
		GameServer.reply(GameConfig.SERVER_SERVICE_PATH_GET_BONUS, "{\"errorCode\":0,\"resultCode\":0,\"shareCode\":\"FR77\","
				+ "\"friendName\":\"Ann\",\"shareBonus\":500,\"userPointAmt\":1500,\"notifyContent\":\"Bonus added\"}");
		Activity share = open(ShareBonusActivity.class, () -> ResourceHelper.showShareBonus());

		enterCode(share, "FR77");
		// The button is disabled once the bonus is accepted, so waiting for that means the reply
		// has been handled.
		Host.await(() -> !row(share).isEnabled());
		GameServer.Request request = GameServer.requests(GameConfig.SERVER_SERVICE_PATH_GET_BONUS).get(0);
		// Request arguments are Base64 text; these checks read only position 0, the user id, and
		// position 2, the entered code.
		assertEquals(user.getUserId(), decode(request.arg(0)));
		assertEquals("FR77", decode(request.arg(2)));
		assertEquals(1500, user.getPointamt());
		assertTrue(rowText(share).contains("You entered share code FR77 from Ann."));
	}

	@Test
	public void shareBonusRefusalsShowTheirMessages() throws Exception {
		Activity share = open(ShareBonusActivity.class, () -> ResourceHelper.showShareBonus());
		// Result codes 1, 2 and 3 map in order to the three error strings; each round arms a new
		// reply before entering its code.
		String[] answers = {"1", "2", "3"};
		int[] messages = {R.string.bonus_ShareCode_error1, R.string.bonus_ShareCode_error2, R.string.bonus_ShareCode_error3};
		for (int i = 0; i < answers.length; i++) {
			GameServer.reply(GameConfig.SERVER_SERVICE_PATH_GET_BONUS, "{\"errorCode\":0,\"resultCode\":" + answers[i] + "}");
			enterCode(share, "BAD" + i);
			String message = share.getString(messages[i]);
			// The reply arrives asynchronously, so the test waits for the dialog text;
			// String.valueOf turns a missing message into "null" instead of throwing.
			Host.await(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		}
		// A request with no answer shows the general load-failure message instead.
		GameServer.fail(GameConfig.SERVER_SERVICE_PATH_GET_BONUS);
		enterCode(share, "LOST");
		String message = share.getString(R.string.unable_to_load_data);
		Host.await(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// After three refusals and one failed request the points are still 1000, and the row stays
		// enabled so the user can try again.
		assertEquals(1000, user.getPointamt());
		assertTrue(row(share).isEnabled());
	}

	/** The engine's call, then the screen MainActivity starts for it. */
	private <T extends Activity> T open(Class<T> screen, Runnable engineCall) {
		engineCall.run();
		Host.idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void enterCode(Activity share, String code) {
		row(share).performClick();
		Host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(code);
		// The dialog's confirming button sits in the negative slot.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
	}

	private static Button row(Activity screen) {
		return (Button) screen.findViewById(R.id.button);
	}

	private static String rowText(Activity screen) {
		return ((TextView) screen.findViewById(R.id.textView)).getText().toString();
	}

	private static String decode(String arg) {
		// Turns a Base64 request argument back into UTF-8 text.
		return new String(Base64.getDecoder().decode(arg), StandardCharsets.UTF_8);
	}
}
