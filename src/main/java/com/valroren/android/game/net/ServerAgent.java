/*
 * Keeps one shared instance that runs the online tour game session: connecting, sending game
 * messages and tracking waiting players. onlineGameCheckJoinGame asks the web service whether the
 * user may join a level. On success it stores the match settings, the NPC list, a pseudo ID and a
 * list of candidate servers, then connectOnlineGame walks that list and has a new agent and
 * listener pair connect and log in. tryConnectNextGameServer drops the current connection and
 * moves on to the next server. Failures end in showErrorMessageAndExitTourRoom, which disconnects,
 * clears cached photos, posts an exit notification and shows a toast. Most methods catch and log
 * every exception and return null, 0, -1 or false instead.
 */
package com.valroren.android.game.net;

import android.text.TextUtils;
import android.widget.Toast;

import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.AsyncQiyoServerTask;
import com.seltevel.android.game.util.QiyoServerRequestResult;
import com.seltevel.android.game.util.QiyoServerRequestResult.GameServerInfo;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.util.Util;
import com.valroren.android.game.net.SFSGameMessage.GameAction;
import com.valroren.android.game.net.SFSGameMessage.SFSGameMessageType;
import com.valroren.android.game.vo.GameRoom;
import com.valroren.android.game.vo.OnlineGameServer;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.game.vo.TourPlayer;
import com.valroren.android.util.GameAccountUtil;
import com.valroren.android.util.NativeUtil;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

public class ServerAgent {
	/**
	 * Created lazily by getInstance; the static helpers below all reach the session through it.
	 */
	private static ServerAgent gServerAgent = null;

	/**
	 * Synchronized so that two threads making the first call at once still share one instance.
	 */
	public synchronized static ServerAgent getInstance() {
		if (gServerAgent == null) {
			gServerAgent = new ServerAgent();
		}
		return gServerAgent;
	}

	/**
	 * sfsAgent and eventListener are created together in connectOnlineGame and set to null
	 * together on disconnect. Methods that use them while no session exists throw a
	 * NullPointerException, which their catch logs before returning a default.
	 */
	private SmartFoxServerAgent sfsAgent;
	private SmartFoxServerEventListener eventListener;
	private ArrayList<QiyoServerRequestResult.NpcInfo> npcs = new ArrayList<QiyoServerRequestResult.NpcInfo>();
	private ArrayList<OnlineGameServer> gameServers = new ArrayList<OnlineGameServer>();
	/**
	 * Position in gameServers of the next server to try. prepareGameServers resets it to 0 and
	 * getAvailGameServer moves it forward, so past the end no server is left until the next
	 * check-join.
	 */
	private int tryServerIndex = 0;
	// 比赛设置
	private int gameLevel;
	/**
	 * gameLevel is set by onlineGameCheckJoinGame. These match settings are copied from a
	 * successful check-join result and passed unchanged into joinGame.
	 */
	private int npcLimit;
	private int npcPeriod;
	private int stableTimeout;
	private int stableAlertPeriod;
	private String pseudoId;// 本次登陆的服务器虚拟ID
	// 等待玩家
	private HashMap<String, ISFSObject> waitingInfoCache = new HashMap<String, ISFSObject>();
	/**
	 * Holds the waiting Users in server order, while waitingInfoCache maps each user ID, as a
	 * decimal string, to its raw info object. Both change only while the lock on this list is
	 * held.
	 */
	private ArrayList<User> waitingplayers = new ArrayList<User>();

	/**
	 * 完全退出游戏
	 */
	private synchronized void exitTourRoom() {
		// exitGame disconnects only when an agent exists; clearing photos and posting the
		// notification happen either way.
		exitGame();
		GameAccountUtil.clearPlayerCachedPhoto();
		try {
			// A failure to post is only logged, so the exit still counts as done for the caller.
			NativeUtil.postNotification(GameConfig.NOTIFY_EXIT_TOUR_ROOM);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public void exitGame() {
		try {
			if (sfsAgent != null) {
				// Disconnect comes before dropping the references so the open connection is
				// closed. With the references gone, the next connectOnlineGame builds a fresh
				// agent and listener pair.
				sfsAgent.doDisconnect();
				sfsAgent = null;
				eventListener = null;
				clearWaitingPlayers();
				GameAccountUtil.refreshUserData(false);
			}
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public void joinGame() {
		try {
			OnlineGameUser user = OnlineGameUser.getInstance();
			GameRoom gameRoom = GameAccountUtil.getGameRoom(gameLevel);
			// Needs an earlier successful check-join and a live agent. If sfsAgent is null or the
			// room lookup throws, the user sees Join_Error_6 and leaves the tour room.
			sfsAgent.joinGame(gameLevel, user.getUserId(), user.getDeviceId(), user.getNickname(),
					user.getAvatarUrl(), gameRoom.getHandsPerPlayer(), gameRoom.getScoreFactor(),
					npcPeriod, npcLimit, npcs, stableTimeout, stableAlertPeriod);
		} catch (Exception e) {
			Util.loge(e);
			showErrorMessageAndExitTourRoom(ResourceHelper.getString(R.string.Join_Error_6));
		}
	}

	private void showErrorMessageAndExitTourRoom(String errorMessage) {
		try {
			// The progress dialog is hidden first. The toast is shown only for a non-empty
			// message, so passing null or "" exits without any text.
			ResourceHelper.hideProgressDialog(null);
			getInstance().exitTourRoom();
			if (!TextUtils.isEmpty(errorMessage)) {
				ResourceHelper.showToast(ResourceHelper.getMainActivity(), errorMessage,
						Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public int getLoginErrorCode() {
		int loginErrorCode = 0;
		try {
			// Returns 0 when no agent exists.
			loginErrorCode = sfsAgent.getLoginErrorCode();
		} catch (Exception e) {
			Util.loge(e);
		}
		return loginErrorCode;
	}

	public User getLocalUser() {
		User localUser = null;
		try {
			localUser = sfsAgent.getLocalUser();
		} catch (Exception e) {
			Util.loge(e);
		}
		return localUser;
	}

	public Room getCurrentRoom() {
		Room currentRoom = null;
		try {
			currentRoom = sfsAgent.getCurrentRoom();
		} catch (Exception e) {
			Util.loge(e);
		}
		return currentRoom;
	}

	public boolean isLocalUserInGame() {
		boolean rv = false;
		try {
			// Returns false when there is no local user or room, because the NullPointerException
			// is caught.
			rv = getLocalUser().isPlayerInRoom(getCurrentRoom());
		} catch (Exception e) {
			Util.loge(e);
		}
		return rv;
	}

	public User getUserByID(int userID) {
		User user = null;
		try {
			user = sfsAgent.getUserByID(userID);
		} catch (Exception e) {
			Util.loge(e);
		}
		return user;
	}

	// 发送游戏操作消息
	public void doSendGameMessage(int messageType) {
		try {
			// The int is converted through SFSGameMessageType.fromValue before the message is
			// built.
			SFSGameMessage message = new SFSGameMessage(
					SFSGameMessageType.fromValue(messageType));
			sfsAgent.doSendGameMessage(message);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void doKeepConnected() {
		// The keep-alive is just a message of type NONE.
		doSendGameMessage(SFSGameMessageType.NONE.toValue());
	}

	public void doSendPlayerBetMessage(long betChip) {
		try {
			SFSGameMessage message = new SFSGameMessage(SFSGameMessageType.C_GAME_BET_CHIP);
			message.setBetChip(betChip);
			sfsAgent.doSendGameMessage(message);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public void doSendPlayerActionMessage(int action) {
		try {
			SFSGameMessage message = new SFSGameMessage(SFSGameMessageType.C_GAME_ACTION_DO);
			message.setAction(GameAction.fromValue(action));
			// Stamps the message with the action ID the listener holds. Without a listener the
			// exception is logged and nothing is sent.
			message.setActionID(eventListener.getActionID());
			sfsAgent.doSendGameMessage(message);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * @param action
	 *            发送牌
	 * @param cardValues
	 *            牌面值
	 */
	public void doSendPlayerActionMessage(int action, int[] cardValues) {
		try {
			SFSGameMessage message = new SFSGameMessage(SFSGameMessageType.C_GAME_ACTION_DO);
			message.setAction(GameAction.fromValue(action));
			// Same as the single-argument form, plus the card values attached as go cards.
			message.setActionID(eventListener.getActionID());
			message.setGoCards(cardValues);
			sfsAgent.doSendGameMessage(message);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public void doSendPlayerInsuranceMessage(boolean insured) {
		try {
			SFSGameMessage message = new SFSGameMessage(SFSGameMessageType.C_GAME_INSURANCE_DO);
			// The boolean selects between the insurance and no-insurance actions.
			message.setAction(insured ? GameAction.BJ_INSURANCE : GameAction.BJ_NO_INSURANCE);
			message.setActionID(eventListener.getActionID());
			sfsAgent.doSendGameMessage(message);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public void clearWaitingPlayers() {
		try {
			// Both collections are cleared under the same lock, so a reader never sees one emptied
			// without the other.
			synchronized (waitingplayers) {
				waitingInfoCache.clear();
				waitingplayers.clear();
			}
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public void refreshWaitingPlayers(ISFSArray playerInfoObjects) {
		try {
			synchronized (waitingplayers) {
				// The old data is replaced, not merged: all earlier entries are dropped before the
				// list is rebuilt from the array.
				waitingInfoCache.clear();
				waitingplayers.clear();
				for (int i = 0; i < playerInfoObjects.size(); ++i) {
					// Each entry has its own try, so an entry that throws is logged and skipped
					// while the others still load.
					try {
						ISFSObject object = playerInfoObjects.getSFSObject(i);
						int userID = SFSObjectUtil.getInt(object, "u");
						// The User object comes from the agent's own user registry, looked up by
						// the ID in the info object.
						waitingplayers.add(sfsAgent.getUserByID(userID));
						waitingInfoCache.put(String.valueOf(userID), object);
						String avatarUrl = SFSObjectUtil.getString(object, "p");
						// Avatars are requested one player at a time, using single-element arrays.
						GameAccountUtil.loadPlayerAvatarBitmap(new int[] { userID },
								new String[] { avatarUrl });
					} catch (Exception e2) {
						Util.loge(e2);
					}
				}
			}
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public User getWaitingPlayer(int index) {
		User user = null;
		try {
			if (waitingplayers == null) {
				user = null;
			} else {
				synchronized (waitingplayers) {
					// An index out of range gives null; for example, index 3 with three waiting
					// players.
					if (index >= 0 && index < waitingplayers.size()) {
						user = waitingplayers.get(index);
					} else {
						user = null;
					}
				}
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		return user;
	}

	public int getWaitingPlayerIndex(int userID) {
		try {
			if (waitingplayers != null && waitingplayers.size() != 0) {
				synchronized (waitingplayers) {
					for (int i = 0; i < waitingplayers.size(); i++) {
						User user = waitingplayers.get(i);
						if (user.getId() == userID) {
							// Returns a 1-based position: the user at list slot 0 gives 1. The
							// value 0 means not found or an empty list.
							return i + 1;
						}
					} // end for()
					return 0;
				}
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		return 0;
	}

	public ISFSObject getWaitingPlayerInfo(int index) {
		ISFSObject object = null;
		try {
			synchronized (waitingplayers) {
				// The lock is reentrant, so the synchronized block inside getWaitingPlayer does
				// not block while this one holds the same lock.
				User user = getWaitingPlayer(index);
				if (user == null) {
					object = null;
				} else {
					// Looks up the same decimal-string key that refreshWaitingPlayers wrote.
					object = waitingInfoCache.get(String.valueOf(user.getId()));
				}
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		return object;
	}

	/**
	 * Builds a new OnlineGameUser from the cached info, reading uid from "u", nickname from "n"
	 * and avatar URL from "p". Returns null when the index has no player.
	 */
	public static OnlineGameUser getWaitingGameUser(int index) {
		OnlineGameUser gameUser = null;
		try {
			ISFSObject object = getInstance().getWaitingPlayerInfo(index);
			if (object == null) {
				gameUser = null;
			} else {
				gameUser = new OnlineGameUser();
				gameUser.setUid(SFSObjectUtil.getInt(object, "u"));
				gameUser.setNickname(SFSObjectUtil.getString(object, "n"));
				gameUser.setAvatarUrl(SFSObjectUtil.getString(object, "p"));
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		return gameUser;
	}

	public static SFSGameMessage getGameMessage() {
		SFSGameMessage message = null;
		try {
			// With no connection, eventListener is null; the exception is logged and null is
			// returned.
			message = getInstance().eventListener.getLastMessage();
		} catch (Exception e) {
			Util.loge(e);
		}
		return message;
	}

	public static TourPlayer getPlayerByIndex(int index) {
		TourPlayer player = null;
		try {
			player = getInstance().eventListener.getPlayerByIndex(index);
		} catch (Exception e) {
			Util.loge(e);
		}
		return player;
	}

	public static int getLocalPlayerID() {
		// Returns -1 when no agent exists.
		int localPlayerID = -1;
		try {
			localPlayerID = getInstance().sfsAgent.getLocalPlayerID();
		} catch (Exception e) {
			Util.loge(e);
		}
		return localPlayerID;
	}

	public static void sendAlert(String host, int port, String zoneName, int code) {
		try {
			getInstance().onlineGameSendAlert(host, port, zoneName, code);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void forwardMessage(String message, String signature) {
		try {
			getInstance().onlineGameForwardMessage(message, signature);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void exitTourRoomWithErrorMessage(String errorMessage) {
		try {
			getInstance().showErrorMessageAndExitTourRoom(errorMessage);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	// 保持在线
	public static void keepConnected() {
		try {
			getInstance().doKeepConnected();
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void tryConnectNextGameServer() {
		try {
			getInstance().connectNextGameServer();
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void onlineGameForwardMessage(final String message, final String signature) {
		try {
			// Once the forward request finishes, the callback refreshes the user data.
			AsyncCallBack asyncCallBack = new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> params) {
					try {
						QiyoServerRequestResult result = (QiyoServerRequestResult) params
								.get("result");
						GameAccountUtil.refreshUserData(false);
					} catch (Exception e) {
						Util.loge(e);
					}
				}
			};
			AsyncQiyoServerTask asyncQiyoServerTask = new AsyncQiyoServerTask(
					GameConfig.ONLINE_GAME_SERVICE_PATH_FORWARD, asyncCallBack);
			// Each argument goes through NonNullBase64String, in positional order: user ID,
			// message, signature.
			asyncQiyoServerTask.execute(Util.NonNullBase64String(OnlineGameUser.getInstance()
					.getUserId()), Util.NonNullBase64String(message), Util
					.NonNullBase64String(signature));
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void onlineGameSendAlert(final String host, final int port, final String zoneName,
			final int code) {
		try {
			// Port and code become strings so that all five arguments are encoded the same way.
			final String serverPort = String.valueOf(port);
			final String alertCode = String.valueOf(code);
			AsyncCallBack asyncCallBack = new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> params) {
					try {
						QiyoServerRequestResult result = (QiyoServerRequestResult) params
								.get("result");
					} catch (Exception e) {
						Util.loge(e);
					}
				}
			};
			AsyncQiyoServerTask asyncQiyoServerTask = new AsyncQiyoServerTask(
					GameConfig.ONLINE_GAME_SERVICE_PATH_CLIENTALERT, asyncCallBack);
			asyncQiyoServerTask.execute(Util.NonNullBase64String(OnlineGameUser.getInstance()
					.getUserId()), Util.NonNullBase64String(host), Util
					.NonNullBase64String(serverPort), Util.NonNullBase64String(zoneName), Util
					.NonNullBase64String(alertCode));
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void prepareGameServers(List<GameServerInfo> servers) {
		try {
			// The list is rebuilt, not appended to. A null list leaves it empty, and
			// connectOnlineGame then reports Join_Error_11.
			gameServers.clear();
			if (servers != null) {
				for (GameServerInfo server : servers) {
					gameServers.add(new OnlineGameServer(server));
				}
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		// Runs outside the try, so the scan starts again from the first server even if building
		// the list failed.
		tryServerIndex = 0;
	}

	private OnlineGameServer getAvailGameServer() {
		OnlineGameServer gs = null;
		try {
			// Example with servers [A unavailable, B available, C]: A at index 0 is skipped and B
			// is returned, leaving tryServerIndex at 2, so the next call starts at C. Returns null
			// once the list is used up.
			while (tryServerIndex < gameServers.size()) {
				gs = gameServers.get(tryServerIndex++);
				if (gs.isAvailable()) {
					return gs;
				} else {
					gs = null;
				}
			}
		} catch (Exception e) {
			Util.loge(e);
		}
		return gs;
	}

	private void connectNextGameServer() {
		try {
			// The old connection is closed and the pair dropped, so connectOnlineGame creates a
			// new pair for the next server.
			if (sfsAgent != null) {
				sfsAgent.doDisconnect();
				sfsAgent = null;
				eventListener = null;
			}
			connectOnlineGame();
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	private void connectOnlineGame() {
		try {
			OnlineGameServer gs = getAvailGameServer();
			// When no server is left, the user sees Join_Error_11 and leaves the tour room.
			if (gs == null) {
				showErrorMessageAndExitTourRoom(ResourceHelper
						.getString(R.string.Join_Error_11));
			} else {
				// An existing pair is reused; it is null only after a disconnect or before the
				// first connect.
				if (sfsAgent == null) {
					sfsAgent = new SmartFoxServerAgent();
					eventListener = new SmartFoxServerEventListener();
					sfsAgent.setEventListener(eventListener);
				}
				// Login uses the pseudo ID from the check-join result, the server's zone, and the
				// user's ID and device ID.
				sfsAgent.connectAndLogin(gs.getServerIp(), gs.getPort(), pseudoId, null,
						gs.getZone(), OnlineGameUser.getInstance().getUserId(), OnlineGameUser
								.getInstance().getDeviceId());
			}
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public void onlineGameCheckJoinGame(final int gameLevel) {
		// The level is stored before the request so that joinGame can use it later. The progress
		// dialog stays up until an error, or until code outside this class hides it after
		// connecting.
		this.gameLevel = gameLevel;
		ResourceHelper.showProgressDialog(ResourceHelper.getMainActivity(),
				R.string.Processing);
		try {
			AsyncCallBack asyncCallBack = new AsyncCallBack(null) {
				@Override
				public void run(HashMap<String, Object> params) {
					boolean success = false;
					String errorMessage = null;
					try {
						QiyoServerRequestResult result = (QiyoServerRequestResult) params
								.get("result");
						if (result != null) {
							// Code 0 means success, and codes 1 to 5 map to Join_Error_1 through
							// Join_Error_5. Any other code, or a null result, leaves errorMessage
							// null and falls back to connection_error.
							switch (result.errorCode) {
							case 0:
								success = true;
								// 准备好Server列表
								prepareGameServers(result.gameServers);
								// 保存比赛信息
								npcLimit = result.npcLimit;
								npcPeriod = result.npcPeriod;
								stableTimeout = result.stableTimeout;
								stableAlertPeriod = result.stableAlertPeriod;
								// The NPC list is replaced, not appended to; a null list from the
								// server leaves it empty.
								npcs.clear();
								if (result.npcs != null) {
									npcs.addAll(result.npcs);
								}
								pseudoId = result.pid;
								break;

							case 1:
								errorMessage = ResourceHelper
										.getString(R.string.Join_Error_1);
								break;

							case 2:
								errorMessage = ResourceHelper
										.getString(R.string.Join_Error_2);
								break;

							case 3:
								errorMessage = ResourceHelper
										.getString(R.string.Join_Error_3);
								break;

							case 4:
								errorMessage = ResourceHelper
										.getString(R.string.Join_Error_4);
								break;

							case 5:
								errorMessage = ResourceHelper
										.getString(R.string.Join_Error_5);
								break;
							}
						}
					} catch (Exception e) {
						Util.loge(e);
					}
					// success is set at the start of case 0, so an exception later in that case is
					// logged and the connect still goes ahead.
					if (success) {
						connectOnlineGame();
					} else {
						ResourceHelper.hideProgressDialog(null);
						if (errorMessage != null) {
							showErrorMessageAndExitTourRoom(errorMessage);
						} else {
							showErrorMessageAndExitTourRoom(ResourceHelper
									.getString(R.string.connection_error));
						}
					}
				}
			};
			AsyncQiyoServerTask asyncQiyoServerTask = new AsyncQiyoServerTask(
					GameConfig.ONLINE_GAME_SERVICE_PATH_CHECK_JOINGAME, asyncCallBack);
			// Sends the user ID and the level as a decimal string, both Base64 encoded.
			asyncQiyoServerTask.execute(Util.NonNullBase64String(OnlineGameUser.getInstance()
					.getUserId()), Util.NonNullBase64String(String.valueOf(gameLevel)));
		} catch (Exception e) {
			// Runs when creating or starting the task throws; the dialog is hidden and the user
			// leaves with a generic connection error.
			ResourceHelper.hideProgressDialog(null);
			showErrorMessageAndExitTourRoom(ResourceHelper
					.getString(R.string.connection_error));
			Util.loge(e);
		}
	}
}
