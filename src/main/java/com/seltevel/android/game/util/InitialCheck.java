/*
 * Keeps a game user's account state and per-game statistics in step with a game server, as a
 * single shared instance obtained through getInstance. The constructor derives a pseudo device id
 * and loads the matching GameUser. Then updateGameStatus, updateGameScore and updateBindAccount
 * each start an AsyncTask that sends Base64-wrapped string arguments to one server path. Each task
 * hands an InitialCheckResult back through an AsyncCallBack in onPostExecute. The callbacks copy
 * the result into GameUser and GameScore and save both through DataStore. Two busy flags and the
 * in-flight status snapshot are shared across these methods, so they shape which requests start
 * and what each one sends.
 */
package com.seltevel.android.game.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.seltevel.android.game.BindAccountListener;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.android.sso.OAuthUser;
import com.seltevel.util.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class InitialCheck {

	public static class InitialCheckResult {
		@Key("errorCode")
		public int errorCode;
		@Key("error")
		public String error;
		@Key("gameId")
		public int gameId;
		@Key("userPointId")
		public long userPointId;
		@Key("userPointIdSig")
		public String userPointIdSig;
		@Key("rncode")
		public String rncode;
		@Key("rncodeSig")
		public String rncodeSig;
		@Key("userPointAmt")
		public long userPointAmt;
		@Key("adStatus")
		public int adStatus;
		@Key("subStatus")
		public int subStatus;
		@Key("firstInstallBonus")
		public int firstInstallBonus;
		@Key("bindAccountBonus")
		public int bindAccountBonus;
		@Key("prevBindBonusCount")
		public int prevBindBonusCount;
		@Key("shareCode")
		public String shareCode;
		@Key("friendName")
		public String friendName;
		@Key("notifications")
		public List<PolledNotification> notifications;
		@Key("appUpdateVersion")
		public int appUpdateVersion;
		@Key("appUpdateUrl")
		public String appUpdateUrl;

		/**
		 * The callbacks treat only the value 1 as the server having applied the sent status
		 * changes; any other value leaves the locally cached changes in place for a later send.
		 */
		@Key("updateGameStatusResult")
		public int updateGameStatusResult;

		@Key("winScore")
		public long winScore;
		@Key("winScoreRank")
		public long winScoreRank;

		@Key("playHand")
		public long playHand;
		@Key("winHand")
		public long winHand;
		@Key("loseHand")
		public long loseHand;
		@Key("betChip")
		public long betChip;
		@Key("winChip")
		public long winChip;
		@Key("loseChip")
		public long loseChip;

		@Key("blackjackHand")
		public long blackjackHand;
		@Key("bustHand")
		public long bustHand;
		@Key("splitHand")
		public long splitHand;
		@Key("doubleHand")
		public long doubleHand;
		@Key("surrenderHand")
		public long surrenderHand;
		@Key("pushHand")
		public long pushHand;

		@Key("royalFlushCount")
		public long royalFlushCount;
		@Key("straightFlushCount")
		public long straightFlushCount;
		@Key("fourCount")
		public long fourCount;
		@Key("fullHouseCount")
		public long fullHouseCount;
		@Key("flushCount")
		public long flushCount;
		@Key("straightCount")
		public long straightCount;
		@Key("threeCount")
		public long threeCount;
		@Key("twoPairCount")
		public long twoPairCount;
		@Key("onePairCount")
		public long onePairCount;
		@Key("highCardCount")
		public long highCardCount;

		@Key("betCount")
		public long betCount;
		@Key("winCount")
		public long winCount;
		@Key("loseCount")
		public long loseCount;
		@Key("naturalCount")
		public long naturalCount;
		@Key("baccaratCount")
		public long baccaratCount;
		@Key("bankerWinCount")
		public long bankerWinCount;
		@Key("playerWinCount")
		public long playerWinCount;
		@Key("tieCount")
		public long tieCount;
		@Key("playerPairCount")
		public long playerPairCount;
		@Key("bankerPairCount")
		public long bankerPairCount;
		@Key("betBankerCount")
		public long betBankerCount;
		@Key("betBankerChips")
		public long betBankerChips;
		@Key("betBankerWinCount")
		public long betBankerWinCount;
		@Key("betBankerWinChips")
		public long betBankerWinChips;
		@Key("betPlayerCount")
		public long betPlayerCount;
		@Key("betPlayerChips")
		public long betPlayerChips;
		@Key("betPlayerWinCount")
		public long betPlayerWinCount;
		@Key("betPlayerWinChips")
		public long betPlayerWinChips;
		@Key("betTieCount")
		public long betTieCount;
		@Key("betTieChips")
		public long betTieChips;
		@Key("betTieWinCount")
		public long betTieWinCount;
		@Key("betTieWinChips")
		public long betTieWinChips;
		@Key("betBankerPairCount")
		public long betBankerPairCount;
		@Key("betBankerPairChips")
		public long betBankerPairChips;
		@Key("betBankerPairWinCount")
		public long betBankerPairWinCount;
		@Key("betBankerPairWinChips")
		public long betBankerPairWinChips;
		@Key("betPlayerPairCount")
		public long betPlayerPairCount;
		@Key("betPlayerPairChips")
		public long betPlayerPairChips;
		@Key("betPlayerPairWinCount")
		public long betPlayerPairWinCount;
		@Key("betPlayerPairWinChips")
		public long betPlayerPairWinChips;

		@Key("p54Count")
		public long p54Count;
		@Key("p53Count")
		public long p53Count;
		@Key("p52Count")
		public long p52Count;
		@Key("p51Count")
		public long p51Count;
		@Key("p50Count")
		public long p50Count;
		@Key("p49Count")
		public long p49Count;

		@Key("betOn17Count")
		public long betOn17Count;
		@Key("betOn17WinChips")
		public long betOn17WinChips;
		@Key("betOn18Count")
		public long betOn18Count;
		@Key("betOn18WinChips")
		public long betOn18WinChips;
		@Key("betOn19Count")
		public long betOn19Count;
		@Key("betOn19WinChips")
		public long betOn19WinChips;
		@Key("betOn20Count")
		public long betOn20Count;
		@Key("betOn20WinChips")
		public long betOn20WinChips;
		@Key("betOn21Count")
		public long betOn21Count;
		@Key("betOn21WinChips")
		public long betOn21WinChips;
		@Key("betOnBJCount")
		public long betOnBJCount;
		@Key("betOnBJWinChips")
		public long betOnBJWinChips;
		@Key("betOnBustCount")
		public long betOnBustCount;
		@Key("betOnBustWinChips")
		public long betOnBustWinChips;

		@Key("ultimateCount")
		public long ultimateCount;
		@Key("ultimateWinChips")
		public long ultimateWinChips;
		@Key("niuCount")
		public long niuCount;
		@Key("niuWinChips")
		public long niuWinChips;
		@Key("bigPointCount")
		public long bigPointCount;
		@Key("bigWinChips")
		public long bigWinChips;
		@Key("smallPointCount")
		public long smallPointCount;
		@Key("smallWinChips")
		public long smallWinChips;
		@Key("highCardWinChips")
		public long highCardWinChips;

		@Key("fiveCardHand")
		public long fiveCardHand;

		@Key("userPicture")
		public String userPicture;
		@Key("usernick")
		public String usernick;
		@Key("hasUserData")
		public int hasUserData;

		@Key("vendor")
		public String vendor;
		@Key("openid")
		public String openid;
		@Key("name")
		public String name;
		@Key("given_name")
		public String given_name;
		@Key("family_name")
		public String family_name;
		@Key("picture")
		public String picture;
		@Key("nickname")
		public String nickname;

		/**
		 * Covers the account fields, the shared hand counters, the hand-rank counters and the
		 * profile fields; the other per-game counters and bet counters do not appear in the
		 * string.
		 */
		@Override
		public String toString() {
			return "InitialCheckResult [errorCode=" + errorCode + ", error=" + error + ", gameId=" + gameId + ", userPointId=" + userPointId
					+ ", userPointIdSig=" + userPointIdSig + ", rncode=" + rncode + ", rncodeSig=" + rncodeSig + ", userPointAmt="
					+ userPointAmt + ", adStatus=" + adStatus + ", subStatus=" + subStatus + ", firstInstallBonus=" + firstInstallBonus
					+ ", bindAccountBonus=" + bindAccountBonus + ", prevBindBonusCount=" + prevBindBonusCount + ", shareCode=" + shareCode
					+ ", friendName=" + friendName + ", notifications=" + notifications + ", appUpdateVersion=" + appUpdateVersion
					+ ", appUpdateUrl=" + appUpdateUrl + ", updateGameStatusResult=" + updateGameStatusResult + ", winScore=" + winScore
					+ ", winScoreRank=" + winScoreRank + ", playHand=" + playHand + ", winHand=" + winHand + ", loseHand=" + loseHand
					+ ", betChip=" + betChip + ", winChip=" + winChip + ", loseChip=" + loseChip + ", blackjackHand=" + blackjackHand
					+ ", bustHand=" + bustHand + ", splitHand=" + splitHand + ", doubleHand=" + doubleHand + ", surrenderHand="
					+ surrenderHand + ", pushHand=" + pushHand + ", royalFlushCount=" + royalFlushCount + ", straightFlushCount="
					+ straightFlushCount + ", fourCount=" + fourCount + ", fullHouseCount=" + fullHouseCount + ", flushCount=" + flushCount
					+ ", straightCount=" + straightCount + ", threeCount=" + threeCount + ", twoPairCount=" + twoPairCount
					+ ", onePairCount=" + onePairCount + ", highCardCount=" + highCardCount + ", userPicture=" + userPicture
					+ ", usernick=" + usernick + ", hasUserData=" + hasUserData + ", vendor=" + vendor + ", openid=" + openid + ", name="
					+ name + ", given_name=" + given_name + ", family_name=" + family_name + ", picture=" + picture + ", nickname="
					+ nickname + "]";
		}

	}// class InitialCheckResult

	/**
	 * Only id is read in this class: notifyCheckResult joins the ids of every delivered
	 * notification and reports them back to the server.
	 */
	public static class PolledNotification {

		@Key("id")
		public String id;
		@Key("msg")
		public String msg;
		@Key("template")
		public String template;

	}// class PolledNotification

	/**
	 * doInBackground posts to the bind-account path, logs any exception and yields null.
	 * onPostExecute always wraps that value, null included, in a map under the key "result" and
	 * passes it to the callback, so the callback must handle a null result.
	 */
	private static class AsyncUpdateBindAccountTask extends AsyncTask<String, Void, InitialCheckResult> {

		private AsyncCallBack callback;

		private AsyncUpdateBindAccountTask(AsyncCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected InitialCheckResult doInBackground(String... params) {
			InitialCheckResult result = null;
			try {
				// The request takes params exactly in the order updateBindAccount passes them to
				// execute.
				QiyoServerRequest request = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_BIND_ACCOUNT);
				result = request.getResponse(params, InitialCheckResult.class);
			} catch (Exception e) {
				Util.loge(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(InitialCheckResult result) {
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("result", result);
			callback.run(resultMap);
		}

	}// class AsyncUpdateBindAccountTask

	/**
	 * Fire-and-forget report of delivered notification ids: it has no callback, the response is
	 * discarded and a failure is only logged.
	 */
	private static class AsyncUpdateNotifyTimeTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				QiyoServerRequest request = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_UPDATE_NOTIFY_TIME);
				request.getResponse(params);
			} catch (Exception e) {
				Util.loge(e);
			}
			return null;
		}

	}// class AsyncUpdateNotifyTimeTask

	/**
	 * Same result flow as the bind task, but posts to the update-game-status path and carries just
	 * the user id and the status snapshot.
	 */
	private static class AsyncUpdateGameStatusTask extends AsyncTask<String, Void, InitialCheckResult> {

		private AsyncCallBack callback;

		private AsyncUpdateGameStatusTask(AsyncCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected InitialCheckResult doInBackground(String... params) {
			InitialCheckResult result = null;
			try {
				QiyoServerRequest request = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_UPDATE_GAME_STATUS);
				result = request.getResponse(params, InitialCheckResult.class);
			} catch (Exception e) {
				Util.loge(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(InitialCheckResult result) {
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("result", result);
			callback.run(resultMap);
		}

	}// class AsyncUpdateGameStatusTask

	/**
	 * Same result flow again, posting the user id and the local score report to the
	 * update-game-score path.
	 */
	private static class AsyncUpdateGameScoreTask extends AsyncTask<String, Void, InitialCheckResult> {

		private AsyncCallBack callback;

		private AsyncUpdateGameScoreTask(AsyncCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected InitialCheckResult doInBackground(String... params) {
			InitialCheckResult result = null;
			try {
				QiyoServerRequest request = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_UPDATE_GAME_SCORE);
				result = request.getResponse(params, InitialCheckResult.class);
			} catch (Exception e) {
				Util.loge(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(InitialCheckResult result) {
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("result", result);
			callback.run(resultMap);
		}

	}// class AsyncUpdateGameScoreTask

	/**
	 * execute only calls onNewInstall; a listener is still required to implement all three
	 * methods.
	 */
	public interface InitialCheckListener {

		public abstract void onNewInstall();

		public abstract void onAppUpdate(int appUpdateVersion, String appUpdateUrl);

		public abstract void onSuccess();

	}// interface InitialCheckListener

	// static properties

	private static InitialCheck gInitialCheck = null;

	public static String appUpdateUrl = null;

	/**
	 * Overwritten on every getInstance call, so it holds the activity passed most recently, even
	 * after the instance exists.
	 */
	private static Activity currentActivity;

	// member properties

	private InitialCheckListener listener;

	private GameUser gameUser;

	/**
	 * Footprint from Installation, used by changeUser as the key for loading the global GameUser.
	 */
	private String pseudoDeviceId;

	/**
	 * Null until the first execute call; changeUser resets it so the new-install check runs again
	 * for the next execute.
	 */
	private Calendar lastCheckTime = null;
	private Calendar lastCheckUpdateTime;
	private Calendar lastUpdateScoreTime;

	private ProgressDialog dialog;

	/**
	 * Set while a status request is pending, so overlapping updateGameStatus calls return at once;
	 * it is cleared in the callback, or in the catch when the task never starts.
	 */
	private boolean isUpdatingGameStatus = false;
	/**
	 * Snapshot of the cached status data taken when a status request starts and reset to null when
	 * its callback ends; updateBindAccount subtracts it so it does not send the same changes a
	 * second time.
	 */
	private String updatingChgStatus = null;

	/**
	 * Shared by updateGameScore and updateBindAccount, because both send the score report;
	 * updateGameScore skips its request while this flag is set.
	 */
	private boolean isUpdatingGameScores = false;

	/**
	 * Lazily creates the instance on first use, without synchronization, and records the given
	 * activity on every call.
	 */
	public static InitialCheck getInstance(Activity activity) {
		currentActivity = activity;
		if (gInitialCheck == null) {
			gInitialCheck = new InitialCheck();
		}
		return gInitialCheck;
	}

	// Initial check constructor
	private InitialCheck() {
		changeUser();
	}

	/**
	 * The device id must be computed before the user lookup because the lookup is keyed by it.
	 * Each step's failure is only logged by message, so a failed step leaves its field at the
	 * previous value, which is null on the first run.
	 */
	private void changeUser() {
		lastCheckTime = null;

		try {
			pseudoDeviceId = Installation.makeFootprint(ResourceHelper.getApplicationContext());
		} catch (Exception e) {
			Util.logi(null, e.getMessage());
		}

		try {
			gameUser = GameUser.getGlobalGameUser(pseudoDeviceId);
		} catch (Exception e) {
			Util.logi(null, e.getMessage());
		}
	}

	// On the first check, notifies the listener if this is a new installation.
	public void execute(InitialCheckListener listener) {
		// The listener is replaced on every call, but it is used only during the first call after
		// construction or changeUser.
		this.listener = listener;
		Calendar now = Calendar.getInstance();

		// Once lastCheckTime is set, later calls do nothing but store the listener.
		if (lastCheckTime == null) {
			lastCheckTime = now;

			if (Installation.isNewInstallation) {
				listener.onNewInstall();
			}
		}// if

	}// execute

	/**
	 * Copies the server's account data into GameUser and saves it before touching the OAuth
	 * profile.
	 */
	private void updateGameUser(InitialCheckResult result) {
		// Numeric ids from the response are stored as strings, for example gameId 42 becomes "42".
		gameUser.setGameId(String.valueOf(result.gameId));
		gameUser.setUserPointId(String.valueOf(result.userPointId));
		gameUser.setUserPointIdSignature(result.userPointIdSig);
		// The server amount passes through getLocalUserPointAmt before being stored, rather than
		// being stored as received.
		gameUser.setUserPointAmt(gameUser.getLocalUserPointAmt(result.userPointAmt));
		// Any positive status counts as owned; 0 or a negative value clears the flag.
		gameUser.setOwnAdControl(result.adStatus > 0);
		gameUser.setOwnSubs(result.subStatus > 0);
		// An empty or missing share code leaves the stored share code and friend name unchanged,
		// so a response without one cannot erase them.
		if (!TextUtils.isEmpty(result.shareCode)) {
			gameUser.setEnterShareCode(result.shareCode);
			gameUser.setEnterFriendName(result.friendName);
		}
		DataStore.saveGameUser(gameUser);

		// Both profile fields are written when either one is non-empty; with usernick "A" and
		// userPicture null, the local picture becomes null.
		if (!TextUtils.isEmpty(result.usernick) || !TextUtils.isEmpty(result.userPicture)) {
			OAuthUser oAuthUser = GameUtil.getLocalUser(false);
			if (oAuthUser != null) {
				oAuthUser.usernick = result.usernick;
				oAuthUser.userPicture = result.userPicture;
				GameUtil.setLocalUser(oAuthUser);
			}// if
		}// if
	}// updateGameUser

	/**
	 * Returns true when at least one bonus is positive, for example firstInstallBonus 0 and
	 * bindAccountBonus 500 give a count of 1 and true. The notification report is sent whatever
	 * the return value.
	 */
	private boolean notifyCheckResult(InitialCheckResult result) {

		int activeCheckCount = 0;

		// 首次安裝紅利
		if (result.firstInstallBonus > 0) {
			activeCheckCount++;
		}

		// 綁定帳號紅利
		if (result.bindAccountBonus > 0) {
			activeCheckCount++;
		}

		// 傳遞訊息
		if (result.notifications != null) {
			StringBuffer ids = new StringBuffer();
			// Builds a comma-separated id list, for example ids "7" and "9" give "7,9"; the
			// separator is added only before entries after the first.
			for (PolledNotification notification : result.notifications) {

				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(notification.id);
			}// for
			// An empty notification list leaves the buffer empty, so nothing is sent.
			if (ids.length() > 0) {
				// 回報已傳遞過的通知ID
				new AsyncUpdateNotifyTimeTask().execute(Util.NonNullBase64String(gameUser.getUserId()), Util.NonNullBase64String(ids.toString()));
			}// if
		}// if

		if (activeCheckCount <= 0) {
			return false;
		}

		return true;

	}// notifyCheckResult

	// Binds the local OAuth account to the game user and refreshes the user's data and scores.
	public void updateBindAccount(final BindAccountListener listener) {
		// The score flag is set without checking it first, so this runs even while a score request
		// is already pending.
		try {
			isUpdatingGameScores = true;
			// If no local user exists, the argument building below throws and the catch reports
			// failure.
			OAuthUser oAuthUser = GameUtil.getLocalUser(false);

			// 扣除更新中的狀態資料
			final String chgStatus = gameUser.getReducedCachedData(updatingChgStatus);
			// Both values are captured as final so the callback subtracts and refreshes exactly
			// what this request sent.
			final GameScore gameScore = GameScore.getGlobalGameScore(false);
			final String report = gameScore.getScoreData();

			AsyncUpdateBindAccountTask task = new AsyncUpdateBindAccountTask(new AsyncCallBack(null) {

				@Override
				public void run(HashMap<String, Object> resultMap) {
					InitialCheckResult result = null;
					try {
						result = (InitialCheckResult) resultMap.get("result");

						if (result != null) {
							// Only on 1 is the sent snapshot removed from the cache and the user
							// saved; otherwise the changes stay cached and are sent again later.
							if (result.updateGameStatusResult == 1) {
								gameUser.reduceCachedData(chgStatus);
								DataStore.saveGameUser(gameUser);
							}// if

							refreshGameScore(result, gameScore, false);
							// The rncode values are set before updateGameUser so that the save
							// inside it also stores them.
							gameUser.setRncode(result.rncode);
							gameUser.setRncodeSignature(result.rncodeSig);
							updateGameUser(result);

							notifyCheckResult(result);
						}// if
					} catch (Exception e) {
						Util.loge(e);
					}

					// A null result clears the local OAuth user before onFail, so a failed bind
					// does not leave a half-bound account stored locally.
					if (listener != null) {
						if (result != null) {
							listener.onSuccess();
						} else {
							GameUtil.setLocalUser(null);
							listener.onFail();
						}
					}// if

					// Cleared last, after the listener has run, and also after any exception in
					// the result handling, so later score updates can start again.
					isUpdatingGameScores = false;
				}// run
			});
			// Sixteen arguments in a fixed order: user id, vendor code, the OAuth profile fields,
			// both picture sizes, the status changes and the score report, each passed through
			// Util.NonNullBase64String.
			task.execute(Util.NonNullBase64String(gameUser.getUserId()), //
					Util.NonNullBase64String(oAuthUser.getAuthType().getVendorCode()), //
					Util.NonNullBase64String(oAuthUser.getId()), //
					Util.NonNullBase64String(oAuthUser.getName()), //
					Util.NonNullBase64String(oAuthUser.getGivenName()), //
					Util.NonNullBase64String(oAuthUser.getFamilyName()), //
					Util.NonNullBase64String(oAuthUser.getLink()), //
					Util.NonNullBase64String(oAuthUser.getPicture()), //
					Util.NonNullBase64String(oAuthUser.getGender()), //
					Util.NonNullBase64String(oAuthUser.getEmail()), //
					Util.NonNullBase64String(oAuthUser.getVerifiedEmail()), //
					Util.NonNullBase64String(oAuthUser.getNickname()), //
					Util.NonNullBase64String(oAuthUser.largePicture), //
					Util.NonNullBase64String(oAuthUser.smallPicture), //
					Util.NonNullBase64String(chgStatus), //
					Util.NonNullBase64String(report));
		} catch (Exception e) {
			// A failure before the task starts must clear the flag here, since no callback will
			// ever run to clear it.
			isUpdatingGameScores = false;
			Util.loge(e);

			if (listener != null) {
				GameUtil.setLocalUser(null);
				listener.onFail();
			}
		}

	}// updateBindAccount

	/**
	 * Sends the cached status changes, unless a status request is already pending.
	 */
	public void updateGameStatus() {

		if (isUpdatingGameStatus) {
			return;
		}

		isUpdatingGameStatus = true;
		try {
			// The snapshot is kept in a field, not a local, so updateBindAccount can see which
			// changes are already in flight.
			updatingChgStatus = gameUser.getCachedData();

			AsyncUpdateGameStatusTask task = new AsyncUpdateGameStatusTask(new AsyncCallBack(null) {

				@Override
				public void run(HashMap<String, Object> resultMap) {
					try {
						InitialCheckResult result = (InitialCheckResult) resultMap.get("result");
						if (result != null) {
							if (result.updateGameStatusResult == 1) {
								// The same snapshot that was sent is passed to reduceCachedData,
								// instead of clearing the cache; the point amount is refreshed and
								// the user saved only on this success path.
								gameUser.reduceCachedData(updatingChgStatus);
								gameUser.setUserPointAmt(gameUser.getLocalUserPointAmt(result.userPointAmt));
								DataStore.saveGameUser(gameUser);
							}// if
						}// if
					} catch (Exception e) {
						Util.loge(e);
					}

					// Both fields are reset whatever the outcome, which ends the in-flight window
					// for updateBindAccount.
					updatingChgStatus = null;
					isUpdatingGameStatus = false;
				}// run
			});
			task.execute(Util.NonNullBase64String(gameUser.getUserId()), //
					Util.NonNullBase64String(updatingChgStatus));
		} catch (Exception e) {
			isUpdatingGameStatus = false;
			Util.loge(e);
		}
	}// updateGameStatus

	/**
	 * Does nothing for a null result, so a failed request leaves the local statistics as they
	 * were.
	 */
	private void refreshGameScore(InitialCheckResult result, GameScore gameScore, boolean clearScoreColumns) {
		if (result != null) {

			// 清空資料用
			if (clearScoreColumns) {
				// Both callers pass false, so the local score report data is kept.
				gameScore.setScoreData("");
			}

			// These eight values are copied whatever the game title; the switch then adds only
			// that title's counters.
			gameScore.setWinScore(result.winScore);
			gameScore.setWinScoreRank(result.winScoreRank);
			gameScore.setPlayHand(result.playHand);
			gameScore.setWinHand(result.winHand);
			gameScore.setLoseHand(result.loseHand);
			gameScore.setBetChip(result.betChip);
			gameScore.setWinChip(result.winChip);
			gameScore.setLoseChip(result.loseChip);
			// game-specific statistics by title number
			switch (GameConfig.GAME_TITLE_NO) {
			// Titles 2 and 3 share one branch that copies the ten hand-rank counters.
			case 2:
			case 3:
				gameScore.setRoyalFlushCount(result.royalFlushCount);
				gameScore.setStraightFlushCount(result.straightFlushCount);
				gameScore.setFourCount(result.fourCount);
				gameScore.setFullHouseCount(result.fullHouseCount);
				gameScore.setFlushCount(result.flushCount);
				gameScore.setStraightCount(result.straightCount);
				gameScore.setThreeCount(result.threeCount);
				gameScore.setTwoPairCount(result.twoPairCount);
				gameScore.setOnePairCount(result.onePairCount);
				gameScore.setHighCardCount(result.highCardCount);
				break;
			// Differs from the default branch by copying fiveCardHand instead of surrenderHand.
			case 4:
				gameScore.setBlackjackHand(result.blackjackHand);
				gameScore.setBustHand(result.bustHand);
				gameScore.setSplitHand(result.splitHand);
				gameScore.setDoubleHand(result.doubleHand);
				gameScore.setFiveCardHand(result.fiveCardHand);
				gameScore.setPushHand(result.pushHand);
				break;
			case 6:
				gameScore.setBetCount(result.betCount);
				gameScore.setWinCount(result.winCount);
				gameScore.setLoseCount(result.loseCount);
				gameScore.setNaturalCount(result.naturalCount);
				gameScore.setBaccaratCount(result.baccaratCount);
				gameScore.setBankerWinCount(result.bankerWinCount);
				gameScore.setPlayerWinCount(result.playerWinCount);
				gameScore.setTieCount(result.tieCount);
				gameScore.setPlayerPairCount(result.playerPairCount);
				gameScore.setBankerPairCount(result.bankerPairCount);
				gameScore.setBetBankerCount(result.betBankerCount);
				gameScore.setBetBankerChips(result.betBankerChips);
				gameScore.setBetBankerWinCount(result.betBankerWinCount);
				gameScore.setBetBankerWinChips(result.betBankerWinChips);
				gameScore.setBetPlayerCount(result.betPlayerCount);
				gameScore.setBetPlayerChips(result.betPlayerChips);
				gameScore.setBetPlayerWinCount(result.betPlayerWinCount);
				gameScore.setBetPlayerWinChips(result.betPlayerWinChips);
				gameScore.setBetTieCount(result.betTieCount);
				gameScore.setBetTieChips(result.betTieChips);
				gameScore.setBetTieWinCount(result.betTieWinCount);
				gameScore.setBetTieWinChips(result.betTieWinChips);
				gameScore.setBetBankerPairCount(result.betBankerPairCount);
				gameScore.setBetBankerPairChips(result.betBankerPairChips);
				gameScore.setBetBankerPairWinCount(result.betBankerPairWinCount);
				gameScore.setBetBankerPairWinChips(result.betBankerPairWinChips);
				gameScore.setBetPlayerPairCount(result.betPlayerPairCount);
				gameScore.setBetPlayerPairChips(result.betPlayerPairChips);
				gameScore.setBetPlayerPairWinCount(result.betPlayerPairWinCount);
				gameScore.setBetPlayerPairWinChips(result.betPlayerPairWinChips);
				break;
			// Copies the ten hand-rank counters, as titles 2 and 3 do, plus the six p-counters.
			case 7:
				gameScore.setRoyalFlushCount(result.royalFlushCount);
				gameScore.setStraightFlushCount(result.straightFlushCount);
				gameScore.setFourCount(result.fourCount);
				gameScore.setFullHouseCount(result.fullHouseCount);
				gameScore.setFlushCount(result.flushCount);
				gameScore.setStraightCount(result.straightCount);
				gameScore.setThreeCount(result.threeCount);
				gameScore.setTwoPairCount(result.twoPairCount);
				gameScore.setOnePairCount(result.onePairCount);
				gameScore.setHighCardCount(result.highCardCount);
				gameScore.setP54Count(result.p54Count);
				gameScore.setP53Count(result.p53Count);
				gameScore.setP52Count(result.p52Count);
				gameScore.setP51Count(result.p51Count);
				gameScore.setP50Count(result.p50Count);
				gameScore.setP49Count(result.p49Count);
				break;
			case 8:
				gameScore.setBetOn17Count(result.betOn17Count);
				gameScore.setBetOn17WinChips(result.betOn17WinChips);
				gameScore.setBetOn18Count(result.betOn18Count);
				gameScore.setBetOn18WinChips(result.betOn18WinChips);
				gameScore.setBetOn19Count(result.betOn19Count);
				gameScore.setBetOn19WinChips(result.betOn19WinChips);
				gameScore.setBetOn20Count(result.betOn20Count);
				gameScore.setBetOn20WinChips(result.betOn20WinChips);
				gameScore.setBetOn21Count(result.betOn21Count);
				gameScore.setBetOn21WinChips(result.betOn21WinChips);
				gameScore.setBetOnBJCount(result.betOnBJCount);
				gameScore.setBetOnBJWinChips(result.betOnBJWinChips);
				gameScore.setBetOnBustCount(result.betOnBustCount);
				gameScore.setBetOnBustWinChips(result.betOnBustWinChips);
				break;
			case 9:
				gameScore.setUltimateCount(result.ultimateCount);
				gameScore.setUltimateWinChips(result.ultimateWinChips);
				gameScore.setNiuCount(result.niuCount);
				gameScore.setNiuWinChips(result.niuWinChips);
				gameScore.setBigPointCount(result.bigPointCount);
				gameScore.setBigWinChips(result.bigWinChips);
				gameScore.setSmallPointCount(result.smallPointCount);
				gameScore.setSmallWinChips(result.smallWinChips);
				gameScore.setHighCardCount(result.highCardCount);
				gameScore.setHighCardWinChips(result.highCardWinChips);
				break;
			// Any title number not listed here, for example 1 or 5, takes this branch.
			default:
				gameScore.setBlackjackHand(result.blackjackHand);
				gameScore.setBustHand(result.bustHand);
				gameScore.setSplitHand(result.splitHand);
				gameScore.setDoubleHand(result.doubleHand);
				gameScore.setSurrenderHand(result.surrenderHand);
				gameScore.setPushHand(result.pushHand);
				break;
			}// switch

			// The user's score and rank mirror the values just copied, and both records are saved
			// so they stay consistent.
			gameUser.setScore(gameScore.getWinScore());
			gameUser.setRank(gameScore.getWinScoreRank());
			DataStore.saveGameUser(gameUser);
			DataStore.saveGameScore(gameScore);
		}// if
	}// refreshGameScore

	/**
	 * Sends the local score report at most once per UPDATE_SCORE_INTERVAL minutes, unless
	 * forceUpdate is set, then mirrors the current score into the user.
	 */
	public void updateGameScore(final boolean forceUpdate) {

		final GameScore gameScore = GameScore.getGlobalGameScore(false);

		if (!isUpdatingGameScores) {
			isUpdatingGameScores = true;
			try {

				// 限制更新間隔
				long lastUpdateTime = DataStore.getLastUpdateScoreTimeValue();
				if (lastUpdateTime > 0) {
					lastUpdateScoreTime = Calendar.getInstance();
					lastUpdateScoreTime.setTimeInMillis(lastUpdateTime);
				} else {
					lastUpdateScoreTime = null;
				}

				Calendar now = Calendar.getInstance();

				// The interval is converted from minutes to milliseconds: if it were 30, the limit
				// would be 1,800,000 ms, so a send at 10:00 blocks a call at 10:20 and allows one
				// at 10:30.
				if (lastUpdateScoreTime == null || forceUpdate == true || ((now.getTimeInMillis() - lastUpdateScoreTime.getTimeInMillis()) >= (GameConfig.UPDATE_SCORE_INTERVAL * 60 * 1000))) {
					lastUpdateScoreTime = now;
					// The time is saved before the request runs, so a failed request still counts
					// against the interval.
					DataStore.setLastUpdateScoreTimeValue(lastUpdateScoreTime.getTimeInMillis());

					final String report = gameScore.getScoreData();

					AsyncUpdateGameScoreTask task = new AsyncUpdateGameScoreTask(new AsyncCallBack(null) {

						@Override
						public void run(HashMap<String, Object> resultMap) {
							try {
								InitialCheckResult result = (InitialCheckResult) resultMap.get("result");
								refreshGameScore(result, gameScore, false);
							} catch (Exception e) {
								Util.loge(e);
							}

							isUpdatingGameScores = false;
						}// run
					});
					task.execute(Util.NonNullBase64String(gameUser.getUserId()), Util.NonNullBase64String(report));
				} else {
					// A throttled call must clear the flag itself, since no task is started to
					// clear it.
					isUpdatingGameScores = false;
				}
			} catch (Exception e) {
				isUpdatingGameScores = false;
				Util.loge(e);
			}
		}

		// This runs on every call, even when no request starts, and uses the local values; the
		// callback's refreshGameScore overwrites them later with the server's values.
		gameUser.setScore(gameScore.getWinScore());
		gameUser.setRank(gameScore.getWinScoreRank());
		DataStore.saveGameUser(gameUser);
	}// updateGameScore

}// class InitialCheck
