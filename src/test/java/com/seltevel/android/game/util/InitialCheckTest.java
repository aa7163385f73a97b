/*
 * Runs InitialCheck's update calls one after another against replies set in GameServer. Each test
 * checks the Base64 arguments each request carries and how each reply is merged into GameUser,
 * GameScore, DataStore, the local user and the listeners. Both tests start from afterAHand, which
 * launches the app, clears GameServer, records one hand through OnlineGameUser and signs in a
 * Facebook user. Host.settle follows every call so that its answer has been applied before the
 * asserts read the shared user.
 */
package com.seltevel.android.game.util;

import com.seltevel.android.game.BindAccountListener;
import com.seltevel.android.game.MainActivity;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.sso.AuthorizerType;
import com.seltevel.android.sso.OAuthUser;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * InitialCheck's public calls against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialCheckTest {
	// The paths as native-config.properties names them.
	private static final String STATUS = "update_game_status";
	private static final String SCORE = "update_game_score";
	private static final String BIND = "bind_account";
	private static final String NOTIFY = "update_notify_time";

	/**
	 * Both listeners append to this one list, so its contents show which callbacks fired and in
	 * what order.
	 */
	private final List<String> heard = new ArrayList<String>();

	private final BindAccountListener bindListener = new BindAccountListener() {
		public void onSuccess() { heard.add("success"); }
		public void onFail() { heard.add("fail"); }
		public void onCancel() { heard.add("cancel"); }
	};

	private final InitialCheck.InitialCheckListener checkListener = new InitialCheck.InitialCheckListener() {
		public void onNewInstall() { heard.add("new install"); }
		public void onAppUpdate(int appUpdateVersion, String appUpdateUrl) { heard.add("update"); }
		public void onSuccess() { heard.add("success"); }
	};

	/** A started app after one practice hand: 100 bet, 300 paid; and a signed-in Facebook user. */
	private static InitialCheck afterAHand() throws Exception {
		MainActivity activity = Host.launch().get();
		// The reset comes after launch, so only the requests made by the calls under test are
		// counted.
		GameServer.reset();
		OnlineGameUser.getInstance().lockBet(100);
		OnlineGameUser.getInstance().payForBet(300);
		OAuthUser account = new OAuthUser();
		account.setAuthType(AuthorizerType.AUTHORIZER_TYPE_FACEBOOK);
		account.setId("fb1");
		account.setName("Ann");
		GameUtil.setLocalUser(account);
		return InitialCheck.getInstance(activity);
	}

	@Test
	public void callsSendTheirRequestsAndMergeTheReplies() throws Exception {
		InitialCheck check = afterAHand();
		GameUser user = GameUser.getGlobalGameUser(null);

		// execute sends nothing; MainActivity has already seen the new installation.
		check.execute(checkListener);
		Host.settle();
		// execute sends no request and calls no listener method at all.
		assertEquals(0, GameServer.requests().size());
		assertTrue(heard.isEmpty());

		GameServer.reply(STATUS, "{\"updateGameStatusResult\":1,\"userPointAmt\":1500}");
		check.updateGameStatus();
		Host.settle();
		assertEquals(Util.NonNullBase64String("1=100=1=200=0=0"), GameServer.requests(STATUS).get(0).arg(1));
		// With updateGameStatusResult 1 the cached hand data is cleared to zeros. In the refused
		// test, result 0 leaves it at "1=100=1=200=0=0".
		assertEquals("0=0=0=0=0=0", user.getCachedData());
		// The reply's userPointAmt of 1500 is saved, as a fresh load from DataStore shows.
		assertEquals(1500, DataStore.loadGameUser().getUserPointAmt());

		GameServer.reply(SCORE, "{\"winScore\":800,\"winScoreRank\":3,\"playHand\":9}");
		check.updateGameScore(true);
		Host.settle();
		assertEquals(Util.NonNullBase64String("200=0=1=1=0=100=200=0"), GameServer.requests(SCORE).get(0).arg(1));
		// The score reply's winScore 800, winScoreRank 3 and playHand 9 are stored on the user and
		// on the global GameScore.
		assertEquals(800, user.getScore());
		assertEquals(3, user.getRank());
		assertEquals(9, GameScore.getGlobalGameScore(false).getPlayHand());

		GameServer.reply(BIND, "{\"gameId\":7,\"userPointId\":501,\"userPointIdSig\":\"s501\",\"userPointAmt\":2000,"
				+ "\"rncode\":\"rn\",\"rncodeSig\":\"rs\",\"shareCode\":\"SC9\",\"friendName\":\"Bo\",\"usernick\":\"Annie\","
				+ "\"notifications\":[{\"id\":\"n3\"}]}");
		check.updateBindAccount(bindListener);
		Host.settle();
		GameServer.Request bind = GameServer.requests(BIND).get(0);
		assertEquals(Util.NonNullBase64String("FB"), bind.arg(1));
		assertEquals(Util.NonNullBase64String("fb1"), bind.arg(2));
		assertEquals(Util.NonNullBase64String("Ann"), bind.arg(3));
		// Argument 15 begins with 800, 3 and 9, the values the score reply just stored. This shows
		// the bind sends the merged score, not the score from the hand.
		assertEquals(Util.NonNullBase64String("800=3=9=1=0=100=200=0"), bind.arg(15));
		assertEquals("[success]", heard.toString());
		// The user id is built from gameId 7, userPointId 501 and its signature s501, followed by
		// the device id and "XX".
		assertEquals("7=501=s501=" + user.getDeviceId() + "=XX", user.getUserId());
		assertEquals(2000, user.getUserPointAmt());
		assertEquals("rn", user.getRncode());
		assertEquals("SC9", user.getEnterShareCode());
		assertEquals("Annie", GameUtil.getLocalUser(false).usernick);
		// The notification ids in the bind reply are sent to the notify path after the bind.
		// Host.await waits for that later request, and its first argument is "n3".
		Host.await(() -> GameServer.requests(NOTIFY).size() == 1);
		assertEquals(Util.NonNullBase64String("n3"), GameServer.requests(NOTIFY).get(0).arg(1));
	}

	@Test
	public void refusedOrUnansweredCallsKeepWhatTheyHad() throws Exception {
		InitialCheck check = afterAHand();
		GameUser user = GameUser.getGlobalGameUser(null);

		GameServer.reply(STATUS, "{\"updateGameStatusResult\":0,\"userPointAmt\":1500}");
		check.updateGameStatus();
		Host.settle();
		// The score request goes unanswered, so the score stays at 200 from the hand.
		GameServer.fail(SCORE);
		check.updateGameScore(true);
		Host.settle();
		assertEquals("1=100=1=200=0=0", user.getCachedData());
		assertEquals(200, user.getScore());

		// A bind with no answer fails and forgets the signed-in account.
		GameServer.fail(BIND);
		check.updateBindAccount(bindListener);
		Host.settle();
		assertEquals("[fail]", heard.toString());
		// After the failed bind, both the local account and the user id are null.
		assertNull(GameUtil.getLocalUser(true));
		assertNull(user.getUserId());
	}
}
