/*
 * Drives OnlineGameUser through the server check, the practice wallet and the status and score
 * syncs. Each test scripts GameServer replies per path, triggers the engine, then asserts on the
 * recorded requests, the user's fields, the toasts and the native calls logged. The checks call
 * Host.launch and GameServer.reset before queueing replies, so requests(...).get(0) is this run's
 * first request of that path. Server work is asynchronous, so the tests wait on the running count
 * of nativeGetGameUser calls in NativeLog to know how many round trips have been handled.
 * checkedUser gives the later tests a user that already holds ids, 1000 points, score 300 and rank
 * 12.
 */
package com.valroren.android.game.vo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.util.DataStore;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.util.GameAccountUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's account calls on OnlineGameUser against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameUserTest {
	// Paths as native-config.properties names them: GameConfig keeps the first root it reads, so
	// it is read only after the server has started.
	private static final String CHECK = "status_check";
	private static final String STATUS = "update_game_status";
	private static final String SCORE = "update_game_score";
	private static final String NOTIFY = "update_notify_time";
	private static final String IDS = "\"gameId\":7,\"userPointId\":\"501\",\"userPointIdSig\":\"s501\"";

	/**
	 * Counts exact matches rather than testing presence as NativeLog.contains does, because the
	 * waits below compare against specific totals.
	 */
	private static long nativeCalls(String entry) {
		return NativeLog.entries().stream().filter(entry::equals).count();
	}

	/** A new installation's check, answered with ids, 1000 points, score 300 and rank 12. */
	private static OnlineGameUser checkedUser(String more) throws Exception {
		Host.launch();
		GameServer.reset();
		// The reply is queued before checkServer so the first check request gets it; more is
		// spliced in before the closing brace, so it must be empty or begin with a comma.
		GameServer.reply(CHECK, "{" + IDS + ",\"pointamt\":\"1000\",\"winScore\":\"300\",\"winScoreRank\":\"12\"" + more + "}");
		ResourceHelper.checkServer();
		// The check is handled asynchronously, so the user is only read once the room refresh
		// shows the reply was applied.
		Host.await(() -> NativeLog.contains("nativeRefreshGameRooms"));
		return OnlineGameUser.getInstance();
	}

	@Test
	public void serverCheckGivesANewInstallationItsIdsAndAUserWithIdsItsStatus() throws Exception {
		OnlineGameUser user = checkedUser(",\"nickname\":\"Ann\",\"enterShareCode\":\"SC1\",\"enterFriendName\":\"Bob\","
				+ "\"gameRooms\":[{\"level\":\"2\",\"entryfee\":\"500\"}],"
				+ "\"notifications\":[{\"id\":\"n1\",\"msg\":\"500\",\"template\":\"You got %s chips\"}]");
		// The delivery report is a separate request sent after the check, so it is awaited before
		// its args or the toast are read.
		Host.await(() -> GameServer.requests(NOTIFY).size() == 1);
		GameServer.Request install = GameServer.requests(CHECK).get(0);
		// A first check sends the base64 device id, an empty user id and "1"; the later status
		// check sends the stored id and "0" instead.
		assertEquals(Util.NonNullBase64String(user.getDeviceId()), install.arg(0));
		assertEquals("", install.arg(1));
		assertEquals("1", install.arg(2));
		// The user id joins gameId, userPointId, userPointIdSig, the device id and "XX" with "=",
		// here giving 7=501=s501=<device>=XX.
		String userId = "7=501=s501=" + user.getDeviceId() + "=XX";
		assertEquals(userId, user.getUserId());
		assertEquals(1000, user.getPointamt());
		assertEquals("Ann", user.getNickname());
		assertEquals(300, user.getScore());
		assertEquals(12, user.getRank());
		assertEquals("SC1", user.getEnterShareCode());
		assertTrue(NativeLog.contains("nativeGetGameUser"));
		assertEquals(1, GameAccountUtil.getGameRooms().length);
		// The array has one entry, so the argument 2 selects it by its level, not by position.
		assertEquals(500, GameAccountUtil.getGameRoom(2).getEntryFee());
		// The code shows a server notification as a toast, and reports its id as delivered.
		assertEquals("You got 500 chips", ShadowToast.getTextOfLatestToast().toString());
		assertEquals(Util.NonNullBase64String("n1"), GameServer.requests(NOTIFY).get(0).arg(1));
		SharedPreferences prefs = DataStore.getSharedPreferencesForCurrentUser();
		// The stored signature is the MD5 of the user id between "<" and ">", and points are kept
		// as the amount, "=", and the MD5 of the amount wrapped the same way, e.g.
		// 1000=md5(<1000>).
		assertEquals(ResourceHelper.getMd5("<", userId, ">"), prefs.getString("UserIdSig", null));
		assertEquals("1000=" + ResourceHelper.getMd5("<", "1000", ">"), prefs.getString("UserPointSig", null));

		// In a new process the stored ids make the check a status check; it is forced, so the
		// status and score follow.
		Host.launch();
		GameServer.reset();
		GameServer.reply(CHECK, "{" + IDS + ",\"pointamt\":\"1200\"}");
		GameServer.reply(STATUS, "{\"updateGameStatusResult\":1,\"userPointAmt\":\"1200\"}");
		ResourceHelper.checkServer();
		// The third logged nativeGetGameUser marks that the round trips after this launch's check
		// have come back.
		Host.await(() -> nativeCalls("nativeGetGameUser") == 3);
		GameServer.Request status = GameServer.requests(CHECK).get(0);
		assertEquals(Util.NonNullBase64String(userId), status.arg(1));
		assertEquals("0", status.arg(2));
		assertEquals(userId, OnlineGameUser.getInstance().getUserId());
		assertEquals(1200, OnlineGameUser.getInstance().getPointamt());
	}

	@Test
	public void practiceWalletKeepsPointsAndStatisticsAcrossARestart() throws Exception {
		Host.launch();
		OnlineGameUser user = OnlineGameUser.getInstance();
		// No server check runs here; the wallet starts from 1000 points given as a string.
		user.adjustPointAmt("1000");

		// A locked bet is taken from the points at once (1000 - 200 = 800) and blocks leaving the
		// single game until it is settled.
		user.lockBet(200);
		assertEquals(800, user.getPointamt());
		assertFalse(OnlineGameUser.isAllowLeaveSingleGame());
		// payForBet adds the whole payout to the already reduced points, 800 + 500 = 1300, and
		// unlocks leaving.
		user.payForBet(500);
		assertEquals(1300, user.getPointamt());
		assertTrue(OnlineGameUser.isAllowLeaveSingleGame());
		user.lockBet(100);
		// Clearing a lock gives the stake back, so points return to 1300 and the hand is not
		// counted.
		user.clearLockBet();
		assertEquals(1300, user.getPointamt());
		assertTrue(OnlineGameUser.isAllowLeaveSingleGame());
		user.lockBet(100);
		// A payout of 0 is a lost hand: the 100 stake stays taken, leaving 1200.
		user.payForBet(0);
		assertEquals(1200, user.getPointamt());
		// A bet still locked when the process ends is given back at the next start.
		user.lockBet(50);

		Host.launch();
		user = OnlineGameUser.getInstance();
		// The 50 still locked is returned, so points are 1200, not 1150.
		assertEquals(1200, user.getPointamt());
		assertTrue(OnlineGameUser.isAllowLeaveSingleGame());
		// Score grows by net winnings only (500 - 200 = 300); the lost hand does not lower it.
		// Chips bet are 200 + 100 = 300, chips won 300 and chips lost 100.
		assertEquals(300, user.getScore());
		assertEquals(2, user.getPlayHand());
		assertEquals(1, user.getWinHand());
		assertEquals(1, user.getLoseHand());
		assertEquals(300, user.getBetChip());
		assertEquals(300, user.getWinChip());
		assertEquals(100, user.getLoseChip());
	}

	@Test
	public void statusAndScoreSyncSendTheCachedChangesAndMergeTheReplies() throws Exception {
		OnlineGameUser user = checkedUser(",\"gameRooms\":[]");
		user.lockBet(100);
		// Net win 300 - 100 = 200, leaving 1000 - 100 + 300 = 1200 points locally.
		user.payForBet(300);
		GameServer.reply(STATUS, "{\"updateGameStatusResult\":1,\"userPointAmt\":\"5000\"}");
		GameServer.reply(SCORE, "{\"winScore\":\"900\",\"winScoreRank\":\"4\",\"playHand\":10}");

		// Passing true forces both syncs; two more nativeGetGameUser calls after the check's one
		// mark that both replies were handled.
		user.saveGameStatusToServer(true);
		Host.await(() -> nativeCalls("nativeGetGameUser") == 3);
		GameServer.Request status = GameServer.requests(STATUS).get(0);
		assertEquals(Util.NonNullBase64String(user.getUserId()), status.arg(0));
		// bet count and amount, win count and amount, lose count and amount
		assertEquals(Util.NonNullBase64String("1=100=1=200=0=0"), status.arg(1));
		// score, rank, hands played, won, lost, chips bet, won, lost
		assertEquals(Util.NonNullBase64String("500=12=1=1=0=100=200=0"), GameServer.requests(SCORE).get(0).arg(1));
		// Taken changes let the server's userPointAmt replace the local 1200, and the score reply
		// overwrites score, rank and hands played.
		assertEquals(5000, user.getPointamt());
		assertEquals(900, user.getScore());
		assertEquals(4, user.getRank());
		assertEquals(10, user.getPlayHand());

		// The accepted changes left the cache.
		OnlineGameUser.updateGameStatus(true);
		OnlineGameUser.updateGameScore(true);
		Host.await(() -> nativeCalls("nativeGetGameUser") == 5);
		// The second status request carries only zeros, since the changes already taken were
		// cleared from the cache.
		assertEquals(Util.NonNullBase64String("0=0=0=0=0=0"), GameServer.requests(STATUS).get(1).arg(1));
		assertEquals(2, GameServer.requests(SCORE).size());
	}

	@Test
	public void checksWithNoAnswer() throws Exception {
		Host.launch();
		GameServer.reset();
		GameServer.fail(CHECK);
		ResourceHelper.checkServer();
		// ProgressDialog is an AlertDialog, so the wait skips the spinner to reach the retry
		// prompt.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ResourceHelper.getString(R.string.unable_to_connect_server), shadowOf(retry).getMessage().toString());
		assertFalse(OnlineGameUser.getInstance().isValid());

		// Yes checks the installation again.
		GameServer.reply(CHECK, "{" + IDS + ",\"pointamt\":\"1000\"}");
		// The reply is queued before the click so that the second check, sent by the positive
		// button, succeeds.
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(() -> OnlineGameUser.getInstance().isValid());
		assertEquals(2, GameServer.requests(CHECK).size());
		String userId = OnlineGameUser.getInstance().getUserId();

		// A status check with no answer changes nothing and asks nothing; its forced sync still runs.
		GameServer.fail(CHECK);
		ResourceHelper.checkServer();
		Host.await(() -> nativeCalls("nativeGetGameUser") == 2);
		assertEquals(3, GameServer.requests(CHECK).size());
		// Still one non-progress dialog: the failed status check did not show another retry
		// prompt.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
		assertEquals(userId, OnlineGameUser.getInstance().getUserId());
		assertEquals(1000, OnlineGameUser.getInstance().getPointamt());
	}

	@Test
	public void statusSyncThatIsNotTakenKeepsTheCachedChanges() throws Exception {
		OnlineGameUser user = checkedUser(",\"gameRooms\":[]");
		user.lockBet(100);
		user.payForBet(300);

		// A reply that does not take the changes, then no answer: points stay as played.
		GameServer.reply(STATUS, "{\"updateGameStatusResult\":0,\"userPointAmt\":\"5000\"}");
		user.saveGameStatusToServer(true);
		Host.await(() -> nativeCalls("nativeGetGameUser") == 2);
		// Result 0 ignores the server's 5000, so points stay at 1000 - 100 + 300 = 1200.
		assertEquals(1200, user.getPointamt());
		GameServer.fail(STATUS);
		user.saveGameStatusToServer(true);
		Host.await(() -> nativeCalls("nativeGetGameUser") == 3);
		assertEquals(1200, user.getPointamt());

		// So the next sync sends them again.
		GameServer.reply(STATUS, "{\"updateGameStatusResult\":1,\"userPointAmt\":\"5000\"}");
		OnlineGameUser.updateGameStatus(true);
		Host.await(() -> nativeCalls("nativeGetGameUser") == 4);
		assertEquals(3, GameServer.requests(STATUS).size());
		// All three requests carried the same 1=100=1=200=0=0 delta, so neither the refusal nor
		// the failed request dropped it from the cache.
		for (GameServer.Request r : GameServer.requests(STATUS))
			assertEquals(Util.NonNullBase64String("1=100=1=200=0=0"), r.arg(1));
		assertEquals(5000, user.getPointamt());
	}
}
