/*
 * Runs the online tournament from end to end. ServerAgent asks GameServer for check-join, logs in
 * and joins on the room server run by StandInServer, then goes through the waiting room, game
 * messages, player moves, ack timing and the connection watchdog. launch() prepares the account
 * and the level-1 room before each test, and join() and start() bring the client into a room and
 * its first hand. push, ack and leftWith wait on NativeLog and toasts for the result of each
 * server event, then call StandInServer.flush. Private time fields of SmartFoxServerAgent are
 * moved back by reflection, so timeouts trigger without real waiting.
 */
package com.valroren.android.game.net;

import android.os.Looper;

import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.MainActivity;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.game.vo.TourPlayer;
import com.valroren.android.util.GameAccountUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import sfs2x.client.StandInServer;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online tournament, driven by the engine's calls on ServerAgent against the game server's
 * check-join answer and the SmartFox room server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTournamentTest {
	// The first server is closed (status 1), so the client starts with the second; the room
	// server stand-in serves the second and third, never 9936.
	private static final String SERVERS = "\"gameServers\":["
			+ "{\"serverip\":\"127.0.0.1\",\"port\":\"9934\",\"zone\":\"Closed\",\"status\":\"1\"},"
			+ "{\"serverip\":\"127.0.0.1\",\"port\":\"9933\",\"zone\":\"Pontoon\",\"status\":\"0\"},"
			+ "{\"serverip\":\"127.0.0.1\",\"port\":\"9935\",\"zone\":\"Pontoon2\",\"status\":\"0\"},"
			+ "{\"serverip\":\"127.0.0.1\",\"port\":\"9936\",\"zone\":\"Pontoon3\",\"status\":\"0\"}]";

	/**
	 * Check-join and client-alert paths, read in launch once the hosts run.
	 */
	private String checkJoin;
	private String clientAlert;
	private MainActivity activity;
	/**
	 * The one room every test joins. start() sets its round id.
	 */
	private final Room room = new Room("tour-1");
	/**
	 * Local player id, taken right after join.
	 */
	private int me;
	/**
	 * The second player, added to the room server after the local one.
	 */
	private User bob;

	@Before
	public void launch() throws Exception {
		// The config is read once: only after the hosts have started does it point at them.
		Host.start();
		checkJoin = GameConfig.ONLINE_GAME_SERVICE_PATH_CHECK_JOINGAME;
		clientAlert = GameConfig.ONLINE_GAME_SERVICE_PATH_CLIENTALERT;
		GameServer.reset();
		StandInServer.reset();
		// The status-check reply supplies the account and one level-1 room, with handsperplayer 5
		// and scorefactor 10. The join request later sends these as hp and sf.
		GameServer.reply(GameConfig.SERVER_SERVICE_PATH_STATUS_CHECK, "{\"errorCode\":0,\"gameId\":2,"
				+ "\"userPointId\":\"P7\",\"userPointIdSig\":\"S7\",\"nickname\":\"Ann\","
				+ "\"gameRooms\":[{\"level\":\"1\",\"handsperplayer\":\"5\",\"scorefactor\":\"10\"}]}");
		activity = Host.launch().get();
		// The engine has the user checked with the server, which gives the account and the rooms.
		ResourceHelper.checkServer();
		// Waits for both a valid user and room 1, because join() sends room 1's settings.
		Host.await(() -> OnlineGameUser.getInstance().isValid() && GameAccountUtil.getGameRoom(1) != null);
		// Only ports 9933 and 9935 are served, so a server on 9936 refuses the connection.
		StandInServer.addGameServer("127.0.0.1", 9933, "Pontoon");
		StandInServer.addGameServer("127.0.0.1", 9935, "Pontoon2");
		// Clears toasts shown during launch so that they cannot satisfy later showedToast checks.
		ShadowToast.reset();
	}

	@Test
	public void checkJoinConnectsToTheFirstAvailableServerLogsInAndAsksToJoin() throws Exception {
		join();

		OnlineGameUser user = OnlineGameUser.getInstance();
		GameServer.Request check = GameServer.requests(checkJoin).get(0);
		assertEquals(user.getUserId(), decoded(check.arg(0)));
		// Argument 1 is the level passed to onlineGameCheckJoinGame, here "1".
		assertEquals("1", decoded(check.arg(1)));

		LoginRequest login = StandInServer.getLoginRequests().get(0);
		assertEquals("Pontoon", login.getZoneName());
		// The first server has status 1, so the login goes to zone Pontoon on 9933. The pid from
		// the reply becomes the login user name.
		assertEquals("pid-9", login.getUserName());
		assertEquals(user.getUserId(), login.getParams().getUtfString("u"));
		assertEquals(user.getDeviceId(), login.getParams().getUtfString("d"));

		ISFSObject jw = requests("jw").get(0).getParams();
		assertEquals(1, (int) jw.getInt("g"));
		assertEquals(user.getUserId(), jw.getUtfString("u"));
		assertEquals(user.getDeviceId(), jw.getUtfString("d"));
		assertEquals("Ann", jw.getUtfString("n"));
		assertEquals(5, (int) jw.getInt("hp"));
		assertEquals(10, (int) jw.getInt("sf"));
		// nj 20 and nb 3 are the reply's npcPeriod and npcLimit.
		assertEquals(20, (int) jw.getInt("nj"));
		assertEquals(3, (int) jw.getInt("nb"));
		// The NPC without a nickname is left out.
		assertEquals(1, jw.getSFSArray("ns").size());
		assertEquals("Nia", jw.getSFSArray("ns").getSFSObject(0).getUtfString("n"));
		// Nia has no pic, so her p is empty. The NPC with an empty nick is dropped even though it
		// has a pic.
		assertEquals("", jw.getSFSArray("ns").getSFSObject(0).getUtfString("p"));
	}

	@Test
	public void checkJoinErrorsShowTheirMessageAndLeave() throws Exception {
		// Indexed by errorCode minus one, so code 3 shows Join_Error_3.
		int[] messages = {R.string.Join_Error_1, R.string.Join_Error_2, R.string.Join_Error_3,
				R.string.Join_Error_4, R.string.Join_Error_5};
		for (int code = 1; code <= 5; code++) {
			GameServer.reply(checkJoin, "{\"errorCode\":" + code + "}");
			ServerAgent.getInstance().onlineGameCheckJoinGame(1);
			leftWith(messages[code - 1]);
		}
		// An unanswered check-join shows connection_error.
		GameServer.fail(checkJoin);
		ServerAgent.getInstance().onlineGameCheckJoinGame(1);
		leftWith(R.string.connection_error);

		// Every server closed.
		GameServer.reply(checkJoin, "{\"errorCode\":0,\"gameServers\":[{\"serverip\":\"127.0.0.1\","
				+ "\"port\":\"9933\",\"zone\":\"Pontoon\",\"status\":\"1\"}]}");
		ServerAgent.getInstance().onlineGameCheckJoinGame(1);
		leftWith(R.string.Join_Error_11);
		// When every server is closed, no login is tried at all.
		assertEquals(0, StandInServer.getLoginRequests().size());
	}

	@Test
	public void connectionErrorsShowTheirMessageAndLeave() throws Exception {
		// A server that refuses the connection.
		GameServer.reply(checkJoin, "{\"errorCode\":0,\"gameServers\":[{\"serverip\":\"127.0.0.1\","
				+ "\"port\":\"9936\",\"zone\":\"Pontoon\",\"status\":\"0\"}]}");
		ServerAgent.getInstance().onlineGameCheckJoinGame(1);
		leftWith(R.string.Join_Error_6);

		GameServer.reply(checkJoin, "{\"errorCode\":0,\"pid\":\"pid-9\"," + SERVERS + "}");
		// Each login error gives its own message: "Banned <5>" shows Join_Error_8 and "Zone full
		// <3>" shows Join_Error_7.
		StandInServer.setLoginError("Banned <5>");
		ServerAgent.getInstance().onlineGameCheckJoinGame(1);
		leftWith(R.string.Join_Error_8);
		StandInServer.setLoginError("Zone full <3>");
		ServerAgent.getInstance().onlineGameCheckJoinGame(1);
		leftWith(R.string.Join_Error_7);
		// Cleared so that the joins below can log in.
		StandInServer.setLoginError(null);

		// The server turns the join request down.
		join();
		SFSObject refused = new SFSObject();
		refused.putBool("r", false);
		// A jw answer with r set to false counts as a refused join.
		StandInServer.extensionResponse("jw", refused);
		leftWith(R.string.Join_Error_7);

		join();
		// A connection lost after joining shows Join_Error_9.
		StandInServer.dropConnection();
		leftWith(R.string.Join_Error_9);
	}

	@Test
	public void waitingRoomShowsThePlayersWithTheirAvatarsAndTheCountdown() throws Exception {
		join();
		// Serves a 40×40 PNG at avatars/bob.png. Bob's waiting entry points p at that address.
		GameServer.replyBytes("avatars/bob.png", png());
		SFSArray waiting = new SFSArray();
		waiting.addSFSObject(player(me, 0, "Ann"));
		SFSObject bobInfo = player(bob.getId(), 1, "Bob");
		bobInfo.putUtfString("p", GameServer.root() + "/avatars/bob.png");
		waiting.addSFSObject(bobInfo);
		SFSObject rw = new SFSObject();
		rw.putSFSArray("wl", waiting);
		StandInServer.joinRoom(room);
		StandInServer.extensionResponse("rw", rw);

		// The avatar is expected to be saved as pp_<uid>.png in the files directory. The await
		// holds until that file is non-empty.
		File avatar = new File(activity.getFilesDir(), "pp_" + bob.getId() + ".png");
		Host.await(() -> NativeLog.contains("nativeRefreshWaitingPlayers") && avatar.length() > 0
				&& NativeLog.contains("nativePostNotification(3)"));
		// Index 1 is Bob because he is second in the wl array.
		OnlineGameUser second = ServerAgent.getWaitingGameUser(1);
		assertEquals(bob.getId(), second.getUid());
		assertEquals("Bob", second.getNickname());

		// The room variable secondsToStart 30 reaches the engine as a 30-second countdown.
		StandInServer.setRoomVariable(room, "secondsToStart", 30);
		Host.await(() -> NativeLog.contains("nativeShowCountDownSeconds(30)"));
	}

	@Test
	public void gameMessagesReachTheEngineWithTheirRoomPlayersCardsAndAmounts() throws Exception {
		join();
		start();
		SFSGameMessage start = ServerAgent.getGameMessage();
		// The start message's dsi of 1 becomes the dealer seat index.
		assertEquals(1, start.getGameRoom().getDealerSeatIndex());
		assertEquals(me, start.getLocalPlayerID());
		// The roundID room variable set in start() becomes the online user's game round id.
		assertEquals("R-42", OnlineGameUser.getInstance().getGameRoundId());
		TourPlayer second = ServerAgent.getPlayerByIndex(1);
		assertEquals(bob.getId(), second.getUid());
		assertEquals(1, second.getSeatIndex());
		assertEquals("Bob", second.getNickname());
		// 1000 is the c value that player() puts in every entry.
		assertEquals(1000, second.getRoundChips());

		SFSObject rank = message(1001);
		rank.putIntArray("cs", List.of(1, 13));
		rank.putLong("bc", 200);
		rank.putLong("wc", 400);
		SFSObject bobResult = player(bob.getId(), 1, "Bob");
		bobResult.putLong("b", 200);
		bobResult.putLong("c", 800);
		bobResult.putInt("r", 2);
		bobResult.putLong("b3", 50);
		bobResult.putLong("w3", 100);
		SFSArray results = new SFSArray();
		results.addSFSObject(bobResult);
		rank.putSFSArray("pls", results);
		// The same Bob entry is used both in the pls array and as pi.
		rank.putSFSObject("pi", bobResult);
		rank.putSFSObject("fh", hand(10, 11));
		rank.putSFSObject("sh", hand(12));
		push(rank, "S_GAME_UTIL_RANK");
		SFSGameMessage m = ServerAgent.getGameMessage();
		assertEquals("R-42", m.getGameRoom().getRoundId());
		assertArrayEquals(new int[] {1, 13}, m.getCardsAsArray());
		assertEquals(200, m.getBetChip());
		assertEquals(400, m.getWinChips());
		PlayerInfo info = m.getPlayerInfoArray()[0];
		assertEquals(bob.getId(), info.getUid());
		assertEquals(200, info.getRoundBet());
		assertEquals(800, info.getRoundChips());
		assertEquals(2, info.getRoundRank());
		assertEquals(50, info.getInsuAmount());
		assertEquals(100, info.getInsuWinAmount());
		assertEquals(1, m.getPlayerInfo().getSeatIndex());
		assertArrayEquals(new int[] {10, 11}, m.getFirstHand().getCardsAsArray());
		assertArrayEquals(new int[] {12}, m.getSecondHand().getCardsAsArray());

		// After the final ranking a lost connection is no error.
		push(message(1002), "S_GAME_UTIL_FINAL_RANK");
		StandInServer.dropConnection();
		StandInServer.flush();
		Host.idle();
		// No Join_Error_9 toast appears after the final ranking, even though the connection
		// dropped.
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.Join_Error_9)));
	}

	@Test
	public void playerMovesAreSentWithTheirFieldsAndAnAckId() throws Exception {
		join();
		start();
		// The ask gives the local player the turn with tua 7, which later action and insurance
		// moves carry.
		SFSObject ask = message(400);
		ask.putInt("tu", me);
		ask.putInt("tua", 7);
		push(ask, "S_GAME_ACTION_ASK");
		// Requests sent earlier, such as the keep-alive at game start, are counted and skipped.
		int sent = requests("g").size();

		ServerAgent agent = ServerAgent.getInstance();
		agent.doSendPlayerBetMessage(500);
		agent.doSendPlayerActionMessage(2);
		agent.doSendPlayerActionMessage(8, new int[] {3, 4});
		agent.doSendPlayerInsuranceMessage(true);
		agent.doSendGameMessage(501);

		List<ExtensionRequest> g = requests("g");
		assertEquals(sent + 5, g.size());
		// The five moves carry consecutive ack ids, the first one plus 0 through 4.
		long ack = g.get(sent).getParams().getLong("ak");
		for (int i = 0; i < 5; i++) {
			assertEquals(room, g.get(sent + i).getRoom());
			assertEquals(ack + i, (long) g.get(sent + i).getParams().getLong("ak"));
		}
		ISFSObject bet = g.get(sent).getParams();
		// A bet is sent as mt 201, with its amount in bc.
		assertEquals(201, (int) bet.getInt("mt"));
		assertEquals(500, (long) bet.getLong("bc"));
		ISFSObject hit = g.get(sent + 1).getParams();
		// An action is sent as mt 401, with act and the tua from the ask.
		assertEquals(401, (int) hit.getInt("mt"));
		assertEquals(2, (int) hit.getInt("act"));
		assertEquals(7, (int) hit.getInt("tua"));
		ISFSObject go = g.get(sent + 2).getParams();
		assertEquals(8, (int) go.getInt("act"));
		// The extra card array is sent as gc.
		assertEquals(List.of(3, 4), new ArrayList<>(go.getIntArray("gc")));
		ISFSObject insurance = g.get(sent + 3).getParams();
		assertEquals(411, (int) insurance.getInt("mt"));
		// Insurance accepted is sent as mt 411 with act 6.
		assertEquals(6, (int) insurance.getInt("act"));
		assertEquals(7, (int) insurance.getInt("tua"));
		// doSendGameMessage sends its argument as mt.
		assertEquals(501, (int) g.get(sent + 4).getParams().getInt("mt"));
	}

	@Test
	public void lateAckShowsTheNotStableToastAndSendsTheClientAlert() throws Exception {
		join();
		start();
		// The game start sent a keep-alive; its ack comes back at once.
		ack(requests("g").get(0));
		Host.idle();
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.connectionNotStable)));

		ServerAgent.getInstance().doSendPlayerBetMessage(100);
		// An ack awaited for 6 seconds exceeds the stableTimeout of 5000 ms from the join reply,
		// so answering it now counts as late.
		acksSentSecondsAgo(6);
		ack(requests("g").get(1));
		Host.await(() -> ShadowToast.showedToast(activity.getString(R.string.connectionNotStable))
				&& GameServer.requests(clientAlert).size() == 1);
		assertAlert(GameServer.requests(clientAlert).get(0), "9933", "Pontoon", "99");
	}

	@Test
	public void leavingDisconnectsAndOtherPlayersLeavingAreHidden() throws Exception {
		join();
		start();
		StandInServer.userExitRoom(bob);
		Host.await(() -> ShadowToast.showedToast(activity.getString(R.string.Player_Leaving, "Bob"))
				&& NativeLog.contains("nativeHidePlayer(" + bob.getId() + ")"));
		// Cleared so that the second hide must be a new call.
		NativeLog.clear();
		StandInServer.playerToSpectator(bob);
		Host.await(() -> ShadowToast.showedToast(activity.getString(R.string.Player_Lost_All, "Bob"))
				&& NativeLog.contains("nativeHidePlayer(" + bob.getId() + ")"));

		// The refresh count before leaving, so that exitGame's refresh can be seen as a new
		// request.
		int refreshes = GameServer.requests(GameConfig.ONLINE_GAME_SERVICE_PATH_REFRESH).size();
		ServerAgent.getInstance().exitGame();
		// After exitGame the connection is already closed, so dropping it throws.
		assertThrows(IllegalStateException.class, StandInServer::dropConnection);
		Host.await(() -> GameServer.requests(GameConfig.ONLINE_GAME_SERVICE_PATH_REFRESH).size() > refreshes);
		// After leaving, the local player id is -1.
		assertEquals(-1, ServerAgent.getLocalPlayerID());
	}

	@Test
	public void watchdogAlertsThenTriesTheNextServerOrLeaves() throws Exception {
		join();
		// Join (stage 2) gets no waiting list in time: alert 2, then the next server.
		stageStartedSecondsAgo(16);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.await(() -> GameServer.requests(clientAlert).size() == 1 && requests("jw").size() == 2);
		assertAlert(GameServer.requests(clientAlert).get(0), "9933", "Pontoon", "2");
		// The retry logs in to the next open server, Pontoon2 on port 9935.
		assertEquals("Pontoon2", StandInServer.getLoginRequests().get(1).getZoneName());

		// Alone in the waiting room (stage 3) until the time is up: alert 3, then leave.
		StandInServer.flush();
		// A waiting list with only the local player moves the client to stage 3 with nobody to
		// play.
		SFSArray waiting = new SFSArray();
		waiting.addSFSObject(player(ServerAgent.getLocalPlayerID(), 0, "Ann"));
		SFSObject rw = new SFSObject();
		rw.putSFSArray("wl", waiting);
		StandInServer.extensionResponse("rw", rw);
		Host.await(() -> NativeLog.contains("nativeRefreshWaitingPlayers"));
		StandInServer.flush();
		// At 21 seconds into stage 3 the client sends alert 3 and leaves with Join_Error_11. The
		// alert names Pontoon2, the server it was on.
		stageStartedSecondsAgo(21);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		leftWith(R.string.Join_Error_11);
		Host.await(() -> GameServer.requests(clientAlert).size() == 2);
		assertAlert(GameServer.requests(clientAlert).get(1), "9935", "Pontoon2", "3");
		// The stage 3 timeout leaves instead of trying 9936, so only two logins are made.
		assertEquals(2, StandInServer.getLoginRequests().size());
	}

	/** Joins level 1 on the first available server; acks slower than 5 s are late. */
	private void join() throws Exception {
		GameServer.reply(checkJoin, "{\"errorCode\":0,\"pid\":\"pid-9\",\"npcLimit\":3,\"npcPeriod\":20,"
				+ "\"stableTimeout\":5000,\"stableAlertPeriod\":60," + SERVERS + ","
				+ "\"npcs\":[{\"nick\":\"Nia\"},{\"nick\":\"\",\"pic\":\"x.png\"}]}");
		// Counted before the call so that the await waits for a new jw request.
		int joins = requests("jw").size();
		ServerAgent.getInstance().onlineGameCheckJoinGame(1);
		Host.await(() -> requests("jw").size() > joins);
		StandInServer.flush();
		me = ServerAgent.getLocalPlayerID();
		// Bob is added after the local player's id is read, so he is a separate user.
		bob = StandInServer.addUser("Bob");
	}

	/** The room starts its first hand with the local player in seat 0, Bob in seat 1, Bob dealing. */
	private void start() throws Exception {
		// roundID is set before the room is joined, so the client can read it on joining.
		room.setVariable("roundID", "R-42");
		StandInServer.joinRoom(room);
		SFSObject start = message(100);
		start.putInt("dsi", 1);
		start.putInt("hn", 1);
		SFSArray seats = new SFSArray();
		seats.addSFSObject(player(me, 0, "Ann"));
		seats.addSFSObject(player(bob.getId(), 1, "Bob"));
		start.putSFSArray("pseats", seats);
		push(start, "S_GAME_START");
	}

	private void push(SFSObject message, String type) throws Exception {
		StandInServer.extensionResponse("g", message);
		// Waits until the engine has received the message under its type name, then flushes what
		// it queued.
		Host.await(() -> NativeLog.contains("nativeOnGameMessage(" + type + ")"));
		StandInServer.flush();
	}

	private void ack(ExtensionRequest sent) throws Exception {
		SFSObject ack = message(490);
		// Message 490 echoes the ak of the request it answers.
		ack.putLong("ak", sent.getParams().getLong("ak"));
		push(ack, "S_GAME_ACK");
	}

	/**
	 * Waits for the toast and for nativePostNotification(2), then clears the log and the toasts.
	 * In the loop above, the next check therefore cannot pass on an earlier leave.
	 */
	private void leftWith(int message) throws Exception {
		Host.await(() -> ShadowToast.showedToast(activity.getString(message))
				&& NativeLog.contains("nativePostNotification(2)"));
		StandInServer.flush();
		NativeLog.clear();
		ShadowToast.reset();
	}

	/** Moves the watchdog's current stage back in time; its next tick (each second) sees it. */
	private static void stageStartedSecondsAgo(int seconds) throws Exception {
		Object agent = sfsAgent();
		Field stageTime = SmartFoxServerAgent.class.getDeclaredField("stageTime");
		stageTime.setAccessible(true);
		// Subtracts milliseconds from the stage start time, for example 16 seconds as 16000.
		stageTime.setLong(agent, stageTime.getLong(agent) - seconds * 1000L);
	}

	/** Moves the sending time of every ack still awaited back in time. */
	private static void acksSentSecondsAgo(int seconds) throws Exception {
		Field ackList = SmartFoxServerAgent.class.getDeclaredField("ackList");
		ackList.setAccessible(true);
		List<?> acks = (List<?>) ackList.get(sfsAgent());
		synchronized (acks) { // the lock the agent takes for its acks
			for (Object ack : acks) {
				Field timestamp = ack.getClass().getDeclaredField("timestamp");
				timestamp.setAccessible(true);
				timestamp.setLong(ack, timestamp.getLong(ack) - seconds * 1000L);
			}
		}
	}

	private static Object sfsAgent() throws Exception {
		Field agentField = ServerAgent.class.getDeclaredField("sfsAgent");
		agentField.setAccessible(true);
		return agentField.get(ServerAgent.getInstance());
	}

	private void assertAlert(GameServer.Request alert, String port, String zone, String code) {
		assertEquals(OnlineGameUser.getInstance().getUserId(), decoded(alert.arg(0)));
		assertEquals("127.0.0.1", decoded(alert.arg(1)));
		assertEquals(port, decoded(alert.arg(2)));
		assertEquals(zone, decoded(alert.arg(3)));
		assertEquals(code, decoded(alert.arg(4)));
	}

	/**
	 * Collects the extension requests with the given command, in the order they were sent.
	 */
	private static List<ExtensionRequest> requests(String command) {
		List<ExtensionRequest> found = new ArrayList<>();
		for (ExtensionRequest r : StandInServer.getExtensionRequests())
			if (r.getCommand().equals(command))
				found.add(r);
		return found;
	}

	private static SFSObject message(int type) {
		SFSObject o = new SFSObject();
		o.putInt("mt", type);
		return o;
	}

	/**
	 * Builds a seat entry with uid u, seat s, nickname n and 1000 chips in c.
	 */
	private static SFSObject player(int uid, int seat, String nickname) {
		SFSObject o = new SFSObject();
		o.putInt("u", uid);
		o.putInt("s", seat);
		o.putUtfString("n", nickname);
		o.putLong("c", 1000);
		return o;
	}

	private static SFSObject hand(Integer... cards) {
		SFSObject o = new SFSObject();
		o.putIntArray("cs", List.of(cards));
		return o;
	}

	private static String decoded(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank 40×40 RGB image as PNG, which gives a non-empty avatar file.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
