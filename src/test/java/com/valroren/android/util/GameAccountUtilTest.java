/*
 * Drives GameAccountUtil as the game engine would, against the local GameServer, and checks what
 * reaches the user object, the shared config, NativeLog, toasts and the server's request record.
 * Each test first builds a checked-in user with checkedUser. That step launches the app and clears
 * the server's replies and records. It then answers the status check with 1000 points and one room
 * of level 2, and waits until the engine has been told to refresh its rooms. A reply is set for
 * the refresh path before each call, since GameServer answers a path with whatever was last set
 * for it.
 */
package com.valroren.android.util;

import android.graphics.BitmapFactory;

import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.MainActivity;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The engine's calls on GameAccountUtil against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAccountUtilTest {
	// Paths as native-config.properties names them: GameConfig keeps the first root it reads, so
	// it is read only after the server has started.
	private static final String CHECK = "status_check";
	private static final String REFRESH = "refresh";
	private static final String NOTIFY = "update_notify_time";

	/**
	 * Counts exact matches only, so an entry that carries arguments in brackets is never counted
	 * under the bare method name.
	 */
	private static long nativeCalls(String entry) {
		return NativeLog.entries().stream().filter(entry::equals).count();
	}


	/** A new installation checked with the server: ids, 1000 points and one room. */
	private static MainActivity checkedUser(String more) throws Exception {
		MainActivity activity = Host.launch().get();
		// Reset comes after launch, so any requests made while the app started, and any replies
		// left from an earlier run, are dropped before the check is answered.
		GameServer.reset();
		GameServer.reply(CHECK, "{\"gameId\":7,\"userPointId\":\"501\",\"userPointIdSig\":\"s501\",\"pointamt\":\"1000\","
				+ "\"gameRooms\":[{\"level\":\"2\",\"entryfee\":\"500\"}]" + more + "}");
		ResourceHelper.checkServer();
		// The engine being told to refresh its rooms is taken as the sign that the check's reply
		// has been applied, so the caller can rely on 1000 points and the level 2 room.
		Host.await(() -> NativeLog.contains("nativeRefreshGameRooms"));
		return activity;
	}

	@Test
	public void refreshMergesPointsFlagsAndNotifications() throws Exception {
		checkedUser("");
		String userId = OnlineGameUser.getInstance().getUserId();
		// Every value here differs from the check's, so each assertion below tells whether that
		// field was merged: for example, points 1000 become 1500, and the rooms would change from
		// level 2 to level 9.
		GameServer.reply(REFRESH, "{\"errorCode\":0,\"pointamt\":\"1500\",\"adStatus\":1,\"showLeaderboard\":1,"
				+ "\"freerollcount\":\"3\",\"gameRooms\":[{\"level\":\"9\",\"entryfee\":\"900\"}],"
				+ "\"notifications\":[{\"id\":\"n7\",\"msg\":\"Welcome back\"}]}");

		GameAccountUtil.refreshUserData(false);
		// Waits for two signs together, a second nativeGetGameUser entry and one notify request,
		// so the assertions run only after both the user merge and the notification step are done.
		Host.await(() -> nativeCalls("nativeGetGameUser") == 2 && GameServer.requests(NOTIFY).size() == 1);
		// The refresh request carries the user id, Base64-encoded through
		// Util.NonNullBase64String, as its first form parameter a0.
		assertEquals(Util.NonNullBase64String(userId), GameServer.requests(REFRESH).get(0).arg(0));
		OnlineGameUser user = OnlineGameUser.getInstance();
		assertEquals(1500, user.getPointamt());
		assertEquals(3, user.getFreerollCount());
		assertTrue(user.getUserId().endsWith("=FX"));
		assertTrue(GameConfig.getSharedGameConfig().isShowLeaderboard());
		// The notification's msg is shown as a toast, and its id goes back to the server
		// Base64-encoded as the notify request's second parameter, a1.
		assertEquals("Welcome back", ShadowToast.getTextOfLatestToast().toString());
		assertEquals(Util.NonNullBase64String("n7"), GameServer.requests(NOTIFY).get(0).arg(1));
		// The code takes no rooms from the refresh reply; the engine keeps those of the check.
		assertNull(GameAccountUtil.getGameRoom(9));
		assertEquals(500, GameAccountUtil.getGameRoom(2).getEntryFee());
	}

	@Test
	public void engineImagesAreWrittenUnderTheNamesItReads() throws Exception {
		BufferedImage picture = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		GameServer.start();
		GameServer.replyBytes("avatar.png", png.toByteArray());
		MainActivity activity = checkedUser(",\"userPicture\":\"" + GameServer.root() + "/avatar.png\"");

		GameAccountUtil.loadAvatarBitmap();
		Host.await(() -> NativeLog.contains("nativeOnAvatarBitmapReady"));
		File avatar = new File(activity.getFilesDir(), GameAccountUtil.getAvatarCacheFilename());
		assertEquals(avatar.getAbsolutePath(), OnlineGameUser.getInstance().getCachedAvatarFile());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(avatar.getPath(), size);
		assertEquals(130, size.outWidth);
		assertEquals(130, size.outHeight);

		GameAccountUtil.createRankLayerBackground(800, 480);
		BitmapFactory.decodeFile(new File(activity.getFilesDir(), GameConfig.RANK_BACKGROUND_CACHE_FILE).getPath(), size);
		assertEquals(720, size.outWidth);
		assertEquals(456, size.outHeight);
	}

	@Test
	public void refreshThatIsRefusedOrUnansweredMergesNothing() throws Exception {
		checkedUser("");
		// Error code 3 comes with values that would change points, the leaderboard flag and the
		// toast, so the assertions below show that none of them is applied.
		GameServer.reply(REFRESH, "{\"errorCode\":3,\"pointamt\":\"9999\",\"showLeaderboard\":1,"
				+ "\"notifications\":[{\"id\":\"n7\",\"msg\":\"Refused\"}]}");
		GameAccountUtil.refreshUserData(false);
		// Settling lets the first request be answered before fail is called. GameServer reads a
		// path's status when the request arrives, so without this step the first refresh could
		// already get the 500.
		Host.settle();
		// Only a status is set here, so the errorCode 3 body stays as the reply, now sent with
		// HTTP 500.
		GameServer.fail(REFRESH);
		GameAccountUtil.refreshUserData(false);
		Host.settle();
		// Both refreshes reached the server, so the unchanged state below comes from the answers
		// being rejected, not from requests that were never sent.
		assertEquals(2, GameServer.requests(REFRESH).size());
		assertEquals(1000, OnlineGameUser.getInstance().getPointamt());
		assertFalse(GameConfig.getSharedGameConfig().isShowLeaderboard());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, GameServer.requests(NOTIFY).size());

		// A refresh for notifications only leaves the user as it is.
		GameServer.reply(REFRESH, "{\"errorCode\":0,\"pointamt\":\"9999\",\"notifications\":[{\"id\":\"n8\",\"msg\":\"Hello\"}]}");
		GameAccountUtil.refreshUserData(true);
		// Waits on the notify request alone; none has been recorded before this point, because the
		// two earlier refreshes were refused.
		Host.await(() -> GameServer.requests(NOTIFY).size() == 1);
		assertEquals("Hello", ShadowToast.getTextOfLatestToast().toString());
		assertEquals(1000, OnlineGameUser.getInstance().getPointamt());
	}
}
