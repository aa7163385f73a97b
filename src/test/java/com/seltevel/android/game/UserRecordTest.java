/*
 * Covers the user record screen and the nickname and daily-bonus changes, run against the fake
 * game server. signedIn launches MainActivity, arms the status-check reply for a known account and
 * waits until the singleton user carries its nickname. openRecord asks MainActivity for the record
 * and builds the UserRecordActivity it starts. Each test then arms or fails the nickname and bonus
 * paths and acts through dialogs or buttons. It checks the Base64 arguments the server recorded,
 * the record's texts, toasts, the user's chips and the native calls sent to the engine. The whole
 * class runs on a 1000dp-tall screen.
 */
package com.seltevel.android.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.seltevel.android.game.LeaderboardTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class UserRecordTest {
	// Config paths (GameConfig.*_PATH_*) as the config names them; GameConfig is read only once Host has started.
	private static final String NICKNAME = "change_nickname";
	/**
	 * The daily-bonus path name, used the same way as NICKNAME.
	 */
	private static final String BONUS = "game_get_bonus";

	/** The engine has the app check its user with the server, which knows this account. */
	static MainActivity signedIn(String nextBonusMinutes) throws Exception {
		MainActivity main = Host.launch().get();
		// The reset follows the launch, so requests made during launch are not counted by the
		// tests' request checks.
		GameServer.reset();
		// nextDailyBonusTime is given in minutes: "0" makes a bonus due now, while "60" shows as
		// "Next free bonus: 01:00".
		GameServer.reply("status_check", "{\"gameId\":4,\"userPointId\":\"u9\",\"userPointIdSig\":\"sig\",\"nickname\":\"Neo\",\"pointamt\":\"1500\","
				+ "\"winScore\":\"300\",\"winScoreRank\":\"12\",\"freerollcount\":\"2\",\"nextDailyBonusTime\":\"" + nextBonusMinutes + "\",\"playHand\":40,\"winHand\":15}");
		ResourceHelper.checkServer();
		// The status check completes asynchronously, so the test waits for the account's nickname
		// to reach the user.
		Host.await(() -> "Neo".equals(OnlineGameUser.getInstance().getNickname()));
		return main;
	}

	static UserRecordActivity openRecord(MainActivity main) {
		main.showUserRecordByMessage();
		Host.idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UserRecordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserRecordActivity.class, intent).setup().get();
	}

	@Test
	public void userRecordShowsTheUserAndCollectsTheDailyBonus() throws Exception {
		MainActivity main = signedIn("0");
		UserRecordActivity record = openRecord(main);
		// With a bonus due, the record lists "Get Daily Bonus" and no next-bonus line.
		assertEquals(Arrays.asList("Neo", "Change Nickname", "Change Picture", "Get Daily Bonus", "Account", "Chips: 1,500", "Score: 300", "Rank: 12",
				"Available freerolls: 2", "Game Record", "Hands played: 40", "Hands won: 15"), texts(record.findViewById(R.id.rootLayout)));
		View bonusButton = record.findViewById(R.id.getDailyBonusBtn);

		// The reply raises chips from 1,500 to 2,500 through a 1000 bonus, moves rank from 12 to
		// 10 and freerolls from 2 to 3, and sets the next bonus 1440 minutes away, shown as 24:00.
		GameServer.reply(BONUS, "{\"pointamt\":\"2500\",\"winScore\":\"300\",\"winScoreRank\":\"10\",\"freerollcount\":\"3\",\"nextDailyBonusTime\":\"1440\",\"bonus\":1000}");
		NativeLog.clear();
		bonusButton.performClick();
		Host.await(() -> texts(record.findViewById(R.id.rootLayout)).contains("Chips: 2,500"));
		// The user id is sent Base64-encoded through Util.NonNullBase64String.
		assertEquals(Util.NonNullBase64String(OnlineGameUser.getInstance().getUserId()), GameServer.requests(BONUS).get(0).arg(0));
		// After collecting, the bonus row is gone and a next-bonus line appears in its place.
		assertEquals(Arrays.asList("Neo", "Change Nickname", "Change Picture", "Account", "Chips: 2,500", "Score: 300", "Rank: 10", "Available freerolls: 3",
				"Next free bonus: 24:00", "Game Record", "Hands played: 40", "Hands won: 15"), texts(record.findViewById(R.id.rootLayout)));
		assertEquals("You got a daily bonus of 1,000 chips!", ShadowToast.getTextOfLatestToast());
		// After a change, the engine is asked to read the user again.
		Host.await(() -> NativeLog.contains("nativeGetGameUser"));
	}

	@Test
	public void aGuestIsShownAsGuest() throws Exception {
		// The server is reset before the launch and no status check is made, so the user stays a
		// guest.
		GameServer.reset();
		MainActivity main = Host.launch().get();
		assertTrue(texts(openRecord(main).findViewById(R.id.rootLayout)).contains("Guest"));
	}

	@Test
	public void nicknameFromTheMainDialogReachesServerUserAndEngine() throws Exception {
		MainActivity main = signedIn("60");
		main.editNickname();
		Host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = dialog.findViewById(R.id.editText);
		assertEquals("Neo", edit.getText().toString());
		edit.setText("Trin");
		NativeLog.clear();
		// OK sits in the dialog's negative slot.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.await(() -> "Trin".equals(OnlineGameUser.getInstance().getNickname()));
		// Argument 0 carries the encoded user id and argument 1 the encoded new nickname.
		assertEquals(Arrays.asList(Util.NonNullBase64String(OnlineGameUser.getInstance().getUserId()), Util.NonNullBase64String("Trin")),
				Arrays.asList(GameServer.requests(NICKNAME).get(0).arg(0), GameServer.requests(NICKNAME).get(0).arg(1)));
		Host.await(() -> NativeLog.contains("nativeGetGameUser"));
		assertEquals("Changed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nicknameFromTheUserRecordShowsThereAndIsKept() throws Exception {
		MainActivity main = signedIn("60");
		UserRecordActivity record = openRecord(main);
		record.findViewById(R.id.changeNicknameBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = dialog.findViewById(R.id.editText);
		assertEquals("Neo", edit.getText().toString());
		edit.setText("Trin");
		// In the record's own dialog the confirming button is the positive one, unlike the main
		// dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The record's nickname view is checked right after idling; the user singleton is awaited
		// separately just after.
		assertEquals("Trin", ((TextView) record.findViewById(R.id.nickname)).getText().toString());
		Host.await(() -> "Trin".equals(OnlineGameUser.getInstance().getNickname()));
		assertEquals(Util.NonNullBase64String("Trin"), GameServer.requests(NICKNAME).get(0).arg(1));
	}

	@Test
	public void refusedOrUnansweredChangesKeepTheUser() throws Exception {
		MainActivity main = signedIn("60");
		UserRecordActivity record = openRecord(main);
		// No bonus is due: the button is hidden and the record tells when the next one comes.
		assertEquals(View.INVISIBLE, record.findViewById(R.id.getDailyBonusBtn).getVisibility());
		assertTrue(texts(record.findViewById(R.id.rootLayout)).contains("Next free bonus: 01:00"));

		// The first attempt is refused with errorCode 1; the bonus failure is armed now for the
		// end of the test.
		GameServer.reply(NICKNAME, "{\"errorCode\":1}");
		GameServer.fail(BONUS);
		main.editNickname();
		Host.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("Trin");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.await(() -> "The change failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

		// The second attempt gets no answer, yet shows the same message as the refusal.
		GameServer.fail(NICKNAME);
		main.editNickname();
		Host.idle();
		((EditText) dialog.findViewById(R.id.editText)).setText("Trin");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Waiting for both the second request and the second toast makes sure the unanswered
		// attempt has been fully handled.
		Host.await(() -> GameServer.requests(NICKNAME).size() == 2 && ShadowToast.shownToastCount() == 2);
		assertEquals("The change failed. Please try again.", ShadowToast.getTextOfLatestToast());

		// An empty nickname is not sent.
		main.editNickname();
		Host.idle();
		((EditText) dialog.findViewById(R.id.editText)).setText("");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		// The request count stays at 2 and no toast is added, so the empty name never reached the
		// server.
		assertEquals(2, GameServer.requests(NICKNAME).size());
		assertEquals("Neo", OnlineGameUser.getInstance().getNickname());

		// The button is INVISIBLE, but performClick still runs its listener, so a bonus request is
		// sent.
		record.findViewById(R.id.getDailyBonusBtn).performClick();
		Host.await(() -> "The daily bonus could not be collected. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
		// errorCode 3 makes this a refusal even though it carries a point amount.
		GameServer.reply(BONUS, "{\"errorCode\":3,\"pointamt\":\"2500\"}");
		record.findViewById(R.id.getDailyBonusBtn).performClick();
		// Four toasts in all: two nickname failures and two bonus failures.
		Host.await(() -> GameServer.requests(BONUS).size() == 2 && ShadowToast.shownToastCount() == 4);
		assertEquals("The daily bonus could not be collected. Please try again later.", ShadowToast.getTextOfLatestToast());
		// The refused reply's pointamt of 2500 is not applied, so chips stay at 1500.
		assertEquals(1500, OnlineGameUser.getInstance().getPointamt());
	}
}
