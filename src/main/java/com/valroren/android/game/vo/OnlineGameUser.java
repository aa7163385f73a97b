/*
 * Keeps one shared record of the player (identity, point balance, daily-bonus timer and play
 * statistics) and keeps it in step with a stored GameUser, a stored GameScore and a remote server.
 * checkLocalInstallation must run first: it loads or creates localGameUser and fills this object
 * from it, and most later methods dereference localGameUser. checkServer then registers the device
 * (checkServerInstallation) or refreshes it (checkServerStatus), and both replies go through
 * updateGameUserWithServerData, which merges server values, writes them back to the GameUser and
 * saves. During play, lockBet moves a stake out of pointamt, payForBet or clearLockBet settles or
 * refunds it, and updateGameStatus and updateGameScore upload pending changes, each gated by a
 * static in-flight flag and a minimum interval.
 */
package com.valroren.android.game.vo;

import android.text.TextUtils;

import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.ad.AdController;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.AsyncQiyoServerTask;
import com.seltevel.android.game.util.DataStore;
import com.seltevel.android.game.util.GameScore;
import com.seltevel.android.game.util.GameUser;
import com.seltevel.android.game.util.Installation;
import com.seltevel.android.game.util.QiyoServerRequestResult;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.android.sso.AsyncCallBack;
import com.seltevel.util.Util;
import com.valroren.android.util.GameAccountUtil;
import com.valroren.android.util.NativeUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 在线玩家(如果没有登录, 属于游客身份).
 */
public class OnlineGameUser {
    /**
     * Lazily created process-wide instance; every static helper in this class works on it, not on
     * a passed-in object.
     */
    private static OnlineGameUser globalGameUser = null;
    /**
     * Set under updateStatusLock before an upload starts and cleared from the upload callback,
     * outside the lock, so it is volatile.
     */
    private static volatile boolean isUpdatingGameStatus = false;
    private static final Object updateStatusLock = new Object();
    /**
     * Time the last status upload started; null means none yet, which lets the next call upload
     * regardless of the interval.
     */
    private static Calendar lastUpdateStatusTime = null;
    /**
     * Same in-flight guard as isUpdatingGameStatus, but for score uploads, paired with
     * updateScoreLock.
     */
    private static volatile boolean isUpdatingGameScores = false;
    private static final Object updateScoreLock = new Object();
    /**
     * Start time of the last score upload; null lets the first call through without waiting for
     * the interval.
     */
    private static Calendar lastUpdateScoreTime = null;

    /**
     * Synchronized so that two threads making the first call still share one instance.
     */
    public static synchronized OnlineGameUser getInstance() {
        if (globalGameUser == null)
            globalGameUser = new OnlineGameUser();
        return globalGameUser;
    }


    private String gameId;          // 我们游戏的标识Id
    private String userPointId;     // 游戏点数账户Id
    private String userPointIdSignature;        // 游戏点数账户Id的签名

    private String rnCode;      // 密码的Hash值
    private String rnCodeSig;   // 密码Hash值的签名
    private String vendor;      // SSO的平台代号
    private String openid;      // SSO的用户Id
    private String nickname;    // 用户昵称
    /**
     * Changed only inside this class, through setPointamt, adjustPointAmt, lockBet, clearLockBet
     * and payForBet, so every change is followed by a save or a server sync.
     */
    private long pointamt;      // 当前持有游戏点数
    private long score;     // 最好排行成绩
    private long rank;      // 在最大排行榜上的位置(从1开始, 0表示不在排行榜上)
    private String avatarUrl;   // 用户头像URL
    private String appUpdateUrl;    // 系统提供的app下载连接地址(作为全平台的统一)
    private String cachedAvatarFile;    // 用户头像已经在本地缓存时的文件名

    /**
     * Number of free rolls as last reported by the server; only updateGameUser sets it here.
     */
    private int freerollCount;
    /**
     * Raw minutes-until-bonus from the last sync; nextDailyBonusTime holds the absolute time
     * derived from it.
     */
    private int nextDailyBonusMinutes;
    private int nextDailyBonus;

    private long playHand;      // 总共玩牌局数
    private long winHand;       // 总共赢牌局数
    private long loseHand;      // 总共输牌局数
    private long betChip;       // 总共下注金额
    private long winChip;       // 总共赢取金额
    private long loseChip;      // 总共输掉金额

    /**
     * Not copied to or from GameUser, so it is not kept across restarts by this class.
     */
    private int uid;            // 在服务器端的用户id

    private String enterShareCode;
    private String enterFriendName;

    private String gameRoundId; // 单局游戏的(唯一)token. 如果游戏非正常完成, 需为其创建新的token.
    private boolean ownAdControl; // 下载的游戏主包是否对应收费广告控制版本?
    private boolean ownSubs;        // 下载的游戏主包是否对应收费订阅版本?
    private String deviceId;        // 用于登录的HashId.

    /**
     * Absolute due time for the next daily bonus, computed when the minutes are set; null means no
     * bonus is scheduled.
     */
    Date nextDailyBonusTime;

    /**
     * Guards the one-time setup in checkLocalInstallation and also serves as its monitor.
     */
    private Boolean everCheckLocalInstallation = false;
    /**
     * Stored counterpart of this object; null until checkLocalInstallation runs, and replaced by a
     * blank GameUser on logout.
     */
    private GameUser localGameUser = null;
    /**
     * Start time of the last status check; throttles checkServerStatus when not forced.
     */
    private Calendar lastCheckTime = null;
    /**
     * Last amount passed to payForBet, including any stake returned.
     */
    private long payoutAmt = 0;     // 在 payForBet中, 对该字段赋值.

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getPointamt() {
        return pointamt;
    }

    // Not public. Directly through adjustPointAmt.
    private void setPointamt(long pointamt) {
        this.pointamt = pointamt;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        // Empty strings become null so callers only have to test avatarUrl for null.
        if (TextUtils.isEmpty(this.avatarUrl))
            this.avatarUrl = null;
    }

    public int getFreerollCount() {
        return freerollCount;
    }

    public void setFreerollCount(int freerollCount) {
        this.freerollCount = freerollCount;
    }

    public int getNextDailyBonusMinutes() {
        return nextDailyBonusMinutes;
    }

    public void setNextDailyBonusMinutes(int nextDailyBonusMinutes) {
        // Turns relative minutes into an absolute time at the moment of the call: 90 gives now
        // plus 90 minutes, and any negative value clears the due time.
        try {
            this.nextDailyBonusMinutes = nextDailyBonusMinutes;
            if (nextDailyBonusMinutes < 0)
                nextDailyBonusTime = null;
            else {
                Calendar now = Calendar.getInstance();
                now.add(Calendar.MINUTE, nextDailyBonusMinutes);
                nextDailyBonusTime = now.getTime();
            }
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    // 返回等待下一个每日奖励的时间
    public String getNextDailyBonusTimeStr() {
        // Returns null with no due time, "00:00" once due, and otherwise the remaining time as
        // hours:minutes, with partial minutes rounded up.
        String retval = null;
        try {
            if (nextDailyBonusTime != null) {
                long dueTime = nextDailyBonusTime.getTime();
                long now = Calendar.getInstance().getTimeInMillis();
                if (dueTime <= now)
                    retval = "00:00";
                else {
                    long seconds = (dueTime - now) / 1000;
                    // Adding 59 before dividing rounds up: 3661 seconds left gives (59+3661)/60 =
                    // 62 minutes, which is "01:02", and 1 second left shows "00:01" rather than
                    // "00:00".
                    int minutes = (int) (59 + seconds) / 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    retval = String.format("%02d:%02d", hours, minutes);
                }
            }
        } catch (Exception err) {
            Util.loge(err);
        }
        return retval;
    }

    public boolean isNextDailyBonusAvail() {
        // Needs the current time to be strictly past the due time, so at the exact due millisecond
        // this is false while getNextDailyBonusTimeStr already shows "00:00".
        boolean retval = false;
        try {
            if (nextDailyBonusTime != null) {
                Calendar now = Calendar.getInstance();
                if (now.getTimeInMillis() > nextDailyBonusTime.getTime())
                    retval = true;
            }
        } catch (Exception err) {
            Util.loge(err);
        }
        return retval;
    }

    public int getNextDailyBonus() {
        return nextDailyBonus;
    }

    public void setNextDailyBonus(int nextDailyBonus) {
        this.nextDailyBonus = nextDailyBonus;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getUserPointId() {
        return userPointId;
    }

    public void setUserPointId(String userPointId) {
        this.userPointId = userPointId;
    }

    public String getUserPointIdSignature() {
        return userPointIdSignature;
    }

    public void setUserPointIdSignature(String userPointIdSignature) {
        this.userPointIdSignature = userPointIdSignature;
    }

    public long getPlayHand() {
        return playHand;
    }

    public void setPlayHand(long playHand) {
        this.playHand = playHand;
    }

    public long getWinHand() {
        return winHand;
    }

    public void setWinHand(long winHand) {
        this.winHand = winHand;
    }

    public long getLoseHand() {
        return loseHand;
    }

    public void setLoseHand(long loseHand) {
        this.loseHand = loseHand;
    }

    public long getBetChip() {
        return betChip;
    }

    public void setBetChip(long betChip) {
        this.betChip = betChip;
    }

    public long getWinChip() {
        return winChip;
    }

    public void setWinChip(long winChip) {
        this.winChip = winChip;
    }

    public long getLoseChip() {
        return loseChip;
    }

    public void setLoseChip(long loseChip) {
        this.loseChip = loseChip;
    }

    public String getDeviceId() {
        // With no stored device id, this builds a fresh footprint on each call instead of storing
        // one.
        return !TextUtils.isEmpty(deviceId) ? deviceId :
                Installation.makeFootprint(ResourceHelper.getApplicationContext());
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        // Builds gameId=userPointId=signature=deviceId= followed by two flag letters, "F" or "X"
        // for ad control and "S" or "X" for subscription; ad control without subscription ends in
        // "=FX". It is null until both the point id and its signature are present.
        return userPointId != null && userPointIdSignature != null ? gameId + "=" + userPointId +
                "=" + userPointIdSignature + "=" + getDeviceId() + "=" + (ownAdControl ? "F" : "X") +
                (ownSubs ? "S" : "X") : null;
    }

    public String getCachedAvatarFile() {
        return cachedAvatarFile;
    }

    public void setCachedAvatarFile(String cachedAvatarFile) {
        this.cachedAvatarFile = cachedAvatarFile;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getRnCode() {
        return rnCode;
    }

    public void setRnCode(String rnCode) {
        this.rnCode = rnCode;
    }

    public String getRnCodeSig() {
        return rnCodeSig;
    }

    public void setRnCodeSig(String rnCodeSig) {
        this.rnCodeSig = rnCodeSig;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getEnterShareCode() {
        return enterShareCode;
    }

    public void setEnterShareCode(String enterShareCode) {
        this.enterShareCode = enterShareCode;
    }

    public String getEnterFriendName() {
        return enterFriendName;
    }

    public void setEnterFriendName(String enterFriendName) {
        this.enterFriendName = enterFriendName;
    }

    public String getAppUpdateUrl() {
        return appUpdateUrl;
    }

    public void setAppUpdateUrl(String appUpdateUrl) {
        this.appUpdateUrl = appUpdateUrl;
    }

    public String getGameRoundId() {
        return gameRoundId;
    }

    public void setGameRoundId(String gameRoundId) {
        this.gameRoundId = gameRoundId;
    }

    public boolean isValid() {
        // True exactly when getUserId returns non-null, because a non-null id always contains "="
        // separators.
        return ! TextUtils.isEmpty(getUserId());
    }

    public String getTicketNo() {
        // Empty string for an invalid user; otherwise "pointId-amount;deviceId;pseudoDeviceId",
        // plus ";gameRoundId" when a round token exists. Point id P with balance 500 gives
        // "P-500;D;R" or "P-500;D;R;G".
        return !isValid() ? "" : !TextUtils.isEmpty(gameRoundId) ? String.format("%s-%s;%s;%s;%s", getUserPointId(), Long.toString(getPointamt()),
                getDeviceId(), Installation.pseudoDeviceId(ResourceHelper.getApplicationContext()), gameRoundId) :
                String.format("%s-%s;%s;%s", getUserPointId(), Long.toString(getPointamt()),
                        getDeviceId(), Installation.pseudoDeviceId(ResourceHelper.getApplicationContext()));
    }

    public boolean isLogin() {
        // A guest with a valid server identity is valid but not logged in; login also needs
        // openid, nickname and rnCode.
        return isValid() && !TextUtils.isEmpty(openid) && !TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(rnCode);
    }

    // 退出登录!
    public void onLogout() {
        // Clearing the point id and signature makes isValid false, and clearing rnCode makes
        // isLogin false; vendor, openid, nickname and pointamt are left as they were.
        try {
            gameId = null;
            userPointId = null;
            userPointIdSignature = null;
            rnCode = null;
            gameRoundId = null;
            // The new GameUser uses the deviceId field directly, without the footprint fallback of
            // getDeviceId, and it is not written to DataStore here.
            localGameUser = new GameUser(deviceId);
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    @Override
    public String toString() {
        return "OnlineGameUser{" +
                "gameId='" + gameId + '\'' +
                ", userPointId='" + userPointId + '\'' +
                ", userPointIdSignature='" + userPointIdSignature + '\'' +
                ", rnCode='" + rnCode + '\'' +
                ", rnCodeSig='" + rnCodeSig + '\'' +
                ", vendor='" + vendor + '\'' +
                ", openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", pointamt=" + pointamt +
                ", score=" + score +
                ", rank=" + rank +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", freerollCount=" + freerollCount +
                ", nextDailyBonusMinutes=" + nextDailyBonusMinutes +
                ", nextDailyBonus=" + nextDailyBonus +
                ", cachedAvatarFile='" + cachedAvatarFile + '\'' +
                ", playHand=" + playHand +
                ", winHand=" + winHand +
                ", loseHand=" + loseHand +
                ", betChip=" + betChip +
                ", winChip=" + winChip +
                ", loseChip=" + loseChip +
                ", uid=" + uid +
                ", nextDailyBonusTime=" + nextDailyBonusTime +
                ", enterShareCode='" + enterShareCode + '\'' +
                ", enterFriendName='" + enterFriendName + '\'' +
                ", appUpdateUrl='" + appUpdateUrl + '\'' +
                ", gameRoundId='" + gameRoundId + '\'' +
                ", ownAdControl=" + ownAdControl +
                ", ownSubs=" + ownSubs +
                ", deviceId='" + deviceId + '\'' +
                ", everCheckLocalInstallation=" + everCheckLocalInstallation +
                ", localGameUser=" + localGameUser +
                ", lastCheckTime=" + (lastCheckTime != null ? lastCheckTime.getTime() : "null") +
                ", payoutAmt=" + payoutAmt +
                '}';
    }

    //region Methods
    public void checkLocalInstallation() {
        // Runs once per instance: a new install gets a blank GameUser keyed by the device
        // footprint, otherwise the stored one is loaded and given the footprint if it has no
        // device id. The data is then copied into this object, merged with stored scores, any
        // leftover locked bet is refunded, and the ad state is checked.
        try {
            synchronized (everCheckLocalInstallation) {
                if (! everCheckLocalInstallation) {
                    try {
                        String deviceId = Installation.makeFootprint(ResourceHelper.getApplicationContext());
                        // Installation decides whether this launch counts as a fresh install; a
                        // fresh install skips reading old stored data.
                        if (Installation.isNewInstallation)
                            localGameUser = new GameUser(deviceId);
                        else {
                            localGameUser = DataStore.loadGameUser();
                            if (TextUtils.isEmpty(localGameUser.getDeviceId()))
                                localGameUser.setDeviceId(deviceId);
                        }
                    } catch (Exception err) {
                        // 是否可能由于新旧app支持的数据模型不兼容导致异常, 此处不报错
                        Util.logi(null, err.getMessage());
                    }
                    // Runs even when loading failed; a null localGameUser then makes
                    // copyFromGameUser log an exception that it catches itself.
                    copyFromGameUser(localGameUser);
                    loadScore();
                    // A stake locked in an unfinished round of the earlier session goes back to
                    // pointamt here.
                    clearLockBet();
                    checkAdDisabled();
                    // Set only after all steps have run, even if some of them logged errors, so
                    // setup is never retried.
                    everCheckLocalInstallation = true;
                }
            } // synchronized
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    private void checkAdDisabled() {
        // The ad check only applies to a build that owns ad control, a flag taken from the stored
        // or server data.
        try {
            if (ownAdControl)
                AdController.getInstance().checkAdDisabled();
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    /**
     * 创建帐户时查验新注册用户与服务器的一致性.
     */
    public void checkServerInstallation() {
        try {
            // Registration sends the stored GameUser's device id, user id, push registration id
            // and balance together with the first-install flag, behind a progress dialog that the
            // callback closes.
            checkUserStatus(true, localGameUser.getDeviceId(),
                    Installation.pseudoDeviceId(ResourceHelper.getApplicationContext()),
                    localGameUser.getUserId(),
                    isFirstInstall(), localGameUser.getGcmRegId(), localGameUser.getUserPointAmt(),
                    new AsyncCallBack(null) {
                        @Override
                        public void run(HashMap<String, Object> params) {
                            try {
                                QiyoServerRequestResult result = (QiyoServerRequestResult) params.get("result");
                                onHandleResult_CheckServerInstallation(result);
                            } catch (Exception err) {
                                Util.loge(err);
                            }
                            // Outside the try, so the dialog closes even when handling the reply
                            // throws.
                            ResourceHelper.hideProgressDialog(null);
                        }
                    });
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    private void onHandleResult_CheckServerInstallation(QiyoServerRequestResult result) {
        // A null result means the request failed; the user is asked to retry only while there is
        // still no valid identity, otherwise the failure is only silent.
        try {
            if (result != null) {
                updateGameUserWithServerData(result, true);
                GameAccountUtil.updateGameRooms(result);
                GameAccountUtil.showServerNotification(result);
            } else
                if (! isValid())
                    ResourceHelper.confirmCheckServerInstallationAgain();
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    private void onHandleResult_CheckServerStatus(QiyoServerRequestResult result) {
        // Same handling as a registration reply but without the retry prompt, so a failed routine
        // check has no visible effect.
        if (result != null) {
            try {
                updateGameUserWithServerData(result, true);
                GameAccountUtil.updateGameRooms(result);
                GameAccountUtil.showServerNotification(result);
            } catch (Exception err) {
                Util.loge(err);
            }
        }
    }

    public static void updateGameUserWithServerData(QiyoServerRequestResult result, boolean forceUserId) {
        // Always acts on the singleton: it merges the reply into the user and its GameUser, saves
        // the user and scores, then has NativeUtil read the user again.
        try {
            // 游戏初始和账户状态同步状况下均调用该方法.
            OnlineGameUser user = OnlineGameUser.getInstance();
            updateGameUser(user, user.localGameUser, result, forceUserId);
            // updateGameUser has already applied these values; running it again changes nothing,
            // because each counter takes a maximum and rank takes the same server value.
            updateGameUserScoreWithServerData(user, result);
            user.saveUser();
            NativeUtil.getGameUser();
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    private boolean isFirstInstall() {
        // Passed to the server as "1" or "0" in checkUserStatus.
        return Installation.isNewInstallation;
    }

    public void checkServer(boolean force) {
        // An invalid user always registers; a valid user is checked only when forced, and the
        // force also skips the interval in checkServerStatus.
        if (! this.isValid())
            checkServerInstallation();
        else {
            if (force)
                checkServerStatus(true);
        }
    }

    /**
     * 验证服务器有关此用户的状态. 距上次检查未满间隔时, 只有强制检查才会执行.
     * @param forceCheck
     */
    public void checkServerStatus(boolean forceCheck) {
        boolean doCheck = false;
        // Only valid users are checked. A check is due when there was no earlier check or
        // STATUS_CHECK_INTERVAL minutes have passed, converted to milliseconds (an interval of 5
        // means 300000 ms); forceCheck skips that test.
        try {
            if (this.isValid()) {
                Calendar now = Calendar.getInstance();
                if (lastCheckTime == null || now.getTimeInMillis() - lastCheckTime.getTimeInMillis() >= GameConfig.STATUS_CHECK_INTERVAL * 60 * 1000)
                    doCheck = true;
                if (lastCheckTime != null) {
                }
                if (doCheck || forceCheck) {
                    // Stamped before the request, so a failed request still counts toward the
                    // interval.
                    lastCheckTime = Calendar.getInstance();
                    // Unlike registration, this sends the in-memory identity and balance, not the
                    // stored GameUser values.
                    checkUserStatus(false, this.getDeviceId(), Installation.pseudoDeviceId(ResourceHelper.getApplicationContext()),
                            getUserId(), isFirstInstall(), localGameUser.getGcmRegId(), getPointamt(), new AsyncCallBack(null) {
                        @Override
                        public void run(HashMap<String, Object> params) {
                            try {
                                QiyoServerRequestResult result = (QiyoServerRequestResult) params.get("result");
                                onHandleResult_CheckServerStatus(result);
                                // A forced check also pushes status and scores with force, after
                                // the reply has been merged.
                                if (forceCheck)
                                    saveGameStatusToServer(true);
                            } catch (Exception err) {
                                Util.loge(err);
                            }
                        }
                    });
                }
            }
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    /**
     * Update current game user status back to server (for ranking and account status, etc.).
     */
    public static void updateGameStatus(boolean force) {
        boolean doCheck = false;
        // Allows one status upload at a time; the flag and timestamp are set under the lock and
        // the flag is cleared in the callback or when starting the upload throws.
        try {
            synchronized (updateStatusLock) {
                if (!isUpdatingGameStatus) {
                    Calendar now = Calendar.getInstance();
                    if (lastUpdateStatusTime == null || now.getTimeInMillis() - lastUpdateStatusTime.getTimeInMillis() >= GameConfig.UPDATE_STATUS_INTERVAL * 60 * 1000)
                        doCheck = true;
                    if (force || doCheck) {
                        try {
                            isUpdatingGameStatus = true;
                            lastUpdateStatusTime = Calendar.getInstance();
                            final GameUser gameUser = OnlineGameUser.getInstance().localGameUser;
                            // Snapshot of pending changes taken before the upload; on success only
                            // this snapshot is subtracted, so changes recorded during the request
                            // stay cached for the next upload.
                            final String updatingChgStatus = gameUser.getCachedData();
                            new AsyncQiyoServerTask(GameConfig.SERVER_SERVICE_PATH_UPDATE_GAME_STATUS, new AsyncCallBack(null) {
                                @Override
                                public void run(HashMap<String, Object> params) {
                                    try {
                                        QiyoServerRequestResult result = (QiyoServerRequestResult) params.get("result");
                                        if (result != null) {
                                            // Only a result code of 1 counts as accepted; any
                                            // other reply keeps the cached data for a later retry.
                                            if (result.updateGameStatusResult == 1) {
                                                gameUser.reduceCachedData(updatingChgStatus);  // 更新时不能使用最新缓存数据, 而应该以刚开始上传时的数据为准
                                                // The server balance goes through the GameUser's
                                                // local conversion before it is stored in both the
                                                // GameUser and this object.
                                                gameUser.setUserPointAmt(gameUser.getLocalUserPointAmt(Util.getLong(result.getUserPointAmt())));
                                                OnlineGameUser.getInstance().setPointamt(gameUser.getUserPointAmt());
                                                DataStore.saveGameUser(gameUser);
                                                NativeUtil.getGameUser();
                                            }
                                        }
                                    } catch (Exception err) {
                                        Util.loge(err);
                                    }
                                    // Cleared whether the reply was accepted, rejected or threw,
                                    // so the next call can start a new upload.
                                    isUpdatingGameStatus = false;
                                }
                            }).execute(Util.NonNullBase64String(gameUser.getUserId()),
                                    Util.NonNullBase64String(updatingChgStatus));
                        }   // try
                        catch (Exception err) {
                            // Reset here when creating or starting the task throws, because no
                            // callback will then run to clear it.
                            isUpdatingGameStatus = false;
                            Util.loge(err);
                        }
                    }
                }
            }
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    public static void updateGameScore(boolean force) {
        // Same throttle and single-flight pattern as updateGameStatus, with its own lock, flag and
        // interval.
        boolean doCheck = false;
        try {
            synchronized (updateScoreLock) {
                if (!isUpdatingGameScores) {
                    Calendar now = Calendar.getInstance();
                    if (lastUpdateScoreTime == null || now.getTimeInMillis() - lastUpdateScoreTime.getTimeInMillis() >= GameConfig.UPDATE_SCORE_INTERVAL * 60 * 1000)
                        doCheck = true;
                    if (lastUpdateScoreTime != null) {
                    }
                    if (force || doCheck) {
                        try {
                            isUpdatingGameScores = true;
                            lastUpdateScoreTime = Calendar.getInstance();
                            final GameUser gameUser = OnlineGameUser.getInstance().localGameUser;
                            // Writes the current in-memory statistics into the global GameScore
                            // first, so scoreData reflects them.
                            OnlineGameUser.getInstance().saveScore();
                            GameScore gameScore = GameScore.getGlobalGameScore(false);
                            final String scoreData = gameScore.getScoreData();
                            new AsyncQiyoServerTask(GameConfig.SERVER_SERVICE_PATH_UPDATE_GAME_SCORE, new AsyncCallBack(null) {
                                @Override
                                public void run(HashMap<String, Object> params) {
                                    try {
                                        QiyoServerRequestResult result = (QiyoServerRequestResult) params.get("result");
                                        if (result != null) {
                                            // The reply is merged with maximums, so a lagging
                                            // server cannot lower local counters before they are
                                            // saved.
                                            updateGameUserScoreWithServerData(OnlineGameUser.getInstance(), result);
                                            OnlineGameUser.getInstance().saveUser();
                                            NativeUtil.getGameUser();
                                        }
                                    } catch (Exception err) {
                                        Util.loge(err);
                                    }
                                    isUpdatingGameScores = false;
                                }
                            }).execute(Util.NonNullBase64String(gameUser.getUserId()),
                                    Util.NonNullBase64String(scoreData));
                        } // try
                        catch (Exception err) {
                            isUpdatingGameScores = false;
                            Util.loge(err);
                        }
                    }
                }
            }
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    /**
     * 向服务器查询用户状态.
     * @param isShowProcessing
     * @param deviceId
     * @param refDeviceId
     * @param userId
     * @param isNewInstall
     * @param gcmRegId
     * @param clientMaxPointAmt
     * @param callback
     */
    private static void checkUserStatus(final boolean isShowProcessing,
                                             String deviceId, String refDeviceId, String userId,
                                             boolean isNewInstall, String gcmRegId, Long clientMaxPointAmt,
                                             AsyncCallBack callback) {
        // The dialog appears only for callers that also hide it; checkServerInstallation does this
        // in its callback.
        if (isShowProcessing)
            ResourceHelper.showProgressDialog(null, R.string.Processing);
        try {
            // String arguments are sent Base64-encoded with NonNullBase64String, the install flag
            // as "1" or "0", the push id raw or as "", and the balance as decimal text before
            // encoding.
            new AsyncQiyoServerTask(GameConfig.SERVER_SERVICE_PATH_STATUS_CHECK, callback).execute(Util.NonNullBase64String(deviceId),
                    Util.NonNullBase64String(userId), isNewInstall ? "1" : "0", gcmRegId == null ? "" : gcmRegId,
                    Util.NonNullBase64String(refDeviceId), Util.NonNullBase64String(Long.toString(clientMaxPointAmt)));
        } catch (Exception err) {
            // Hides the dialog only when starting the request fails at once; otherwise the
            // callback is responsible for hiding it.
            if (isShowProcessing)
                ResourceHelper.hideProgressDialog(null);
            Util.loge(err);
        }
    }

    // 内部集中实施更新游戏积分的调整.
    private static void updateGameUserScoreWithServerData(OnlineGameUser user, QiyoServerRequestResult result) {
        // Local counters and best score keep the larger of the local and server values, so neither
        // side can lower them: local playHand 40 against server 37 stays 40. Rank is always
        // replaced by the server value.
        try {
            user.setScore(Math.max(user.getScore(), Util.getLong(result.winScore)));
            user.setRank(Util.getLong(result.winScoreRank));
            user.setPlayHand(Math.max(user.getPlayHand(), result.playHand));
            user.setWinHand(Math.max(user.getWinHand(), result.winHand));
            user.setLoseHand(Math.max(user.getLoseHand(), result.loseHand));
            user.setBetChip(Math.max(user.getBetChip(), result.betChip));
            user.setWinChip(Math.max(user.getWinChip(), result.winChip));
            user.setLoseChip(Math.max(user.getLoseChip(), result.loseChip));
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    private void adjustPointAmt(GameUser gameUser, String rawPointAmt) {
        try {
            // Uses the given GameUser, or localGameUser when null, to convert the raw server
            // balance text into the local balance.
            setPointamt((gameUser == null ? localGameUser : gameUser).getLocalUserPointAmt(Util.getLong(rawPointAmt)));
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    // 暴露给外部使用, 以本地GameUser为准调整点数.
    public void adjustPointAmt(String rawPointAmt) {
        adjustPointAmt(null, rawPointAmt);
    }

    // 只在OnlineGameUser全局实例与服务器同步时调用该方法.
    private static void updateGameUser(OnlineGameUser user, GameUser gameUser, QiyoServerRequestResult result, boolean forceUserId) {
        // Identity fields are overwritten only for an invalid user or when forceUserId is set.
        // Balance, free rolls, bonus and statistics are always refreshed. The result is then
        // copied into gameUser and stored.
        try {
            // 游戏初始和账户状态同步状况下均调用该方法.
            if (! user.isValid() || forceUserId) {
                user.setGameId(String.valueOf(result.gameId));
                user.setUserPointId(result.userPointId);
                user.setUserPointIdSignature(result.userPointIdSig);
                try {
                    File avatarFile = GameAccountUtil.getAvatarFile();
                    user.setCachedAvatarFile(avatarFile.getAbsolutePath());
                } catch (Exception err) {
                    Util.loge(err);
                }
            }
            // Both purchase flags follow the server on every sync; any positive status counts as
            // owned.
            user.ownAdControl = result.adStatus > 0;
            user.ownSubs = result.subStatus > 0;
            user.adjustPointAmt(gameUser, result.getUserPointAmt());
            user.setFreerollCount(Util.getInt(result.getFreeRollCount()));
            // Server minutes reset the absolute bonus due time relative to now.
            user.setNextDailyBonusMinutes(Util.getInt(result.nextDailyBonusTime));
            user.setNextDailyBonus(result.nextDailyBonus);
            updateGameUserScoreWithServerData(user, result);

            // Login-related fields are taken only when forced, and only when the server sends
            // non-empty values, so blank replies do not erase local data.
            if (forceUserId) {
                if (!TextUtils.isEmpty(result.vendor)) {
                    user.setVendor(result.vendor);
                    user.setOpenid(result.openid);
                }
                if (!TextUtils.isEmpty(result.rncode)) {
                    user.setRnCode(result.rncode);
                    user.setRnCodeSig(result.rncodeSig);
                }
                if (!TextUtils.isEmpty(result.enterShareCode)) {
                    user.setEnterShareCode(result.enterShareCode);
                    user.setEnterFriendName(result.enterFriendName);
                }
                if (! TextUtils.isEmpty(result.getNickname()))
                    user.setNickname(result.getNickname());
                if (! TextUtils.isEmpty(result.getAvatarUrl()))
                    user.setAvatarUrl(result.getAvatarUrl());
            }
            // When called from updateGameUserWithServerData, gameUser is the singleton's
            // localGameUser, so this updates the stored copy too.
            user.copyToGameUser(gameUser);
            DataStore.saveGameUser(gameUser);
            // ensure that after the whole installation is ready can we check if ad of game is disabled
            OnlineGameUser.getInstance().checkAdDisabled();
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    private void copyFromGameUser(GameUser target) {
        // Loads the persisted identity, balance, purchase flags, login code, share data, rank and
        // score; play counters are merged separately by loadScore.
        try {
            this.setGameId(target.getGameId());
            this.setDeviceId(target.getDeviceId());
            this.setUserPointId(target.getUserPointId());
            this.setUserPointIdSignature(target.getUserPointIdSignature());
            this.setPointamt(target.getUserPointAmt());
            this.ownAdControl = target.isOwnAdControl();
            this.ownSubs = target.isOwnSubs();
            this.rnCode = target.getRncode();
            this.rnCodeSig = target.getRncodeSignature();
            this.enterShareCode = target.getEnterShareCode();
            this.enterFriendName = target.getEnterFriendName();
            this.rank = target.getRank();
            this.score = target.getScore();
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    private void copyToGameUser(GameUser target) {
        // Mirrors copyFromGameUser field for field so a save followed by a load gives back the
        // same values.
        try {
            target.setGameId(this.getGameId());
            target.setDeviceId(this.getDeviceId());
            target.setUserPointId(this.getUserPointId());
            target.setUserPointIdSignature(this.getUserPointIdSignature());
            // Whatever balance is written here becomes the stored balance that updateGameStatus
            // later reports back.
            target.setUserPointAmt(this.getPointamt());      // 注意, 如果该处值错误, 可能导致得分无法增加, 出现"奇怪"现象.
            target.setOwnAdControl(this.ownAdControl);
            target.setOwnSubs(this.ownSubs);
            target.setRncode(this.getRnCode());
            target.setRncodeSignature(this.getRnCodeSig());
            target.setEnterShareCode(this.getEnterShareCode());
            target.setEnterFriendName(this.getEnterFriendName());
            target.setRank(this.getRank());
            target.setScore(this.getScore());
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    // 保存本地积分信息
    private void saveScore() {
        try {
            // Writes all eight statistics into the shared GameScore and persists it;
            // updateGameScore then uploads from that object.
            GameScore gameScore = GameScore.getGlobalGameScore(false);
            gameScore.setWinScore(score);
            gameScore.setWinScoreRank(rank);
            gameScore.setPlayHand(playHand);
            gameScore.setBetChip(betChip);
            gameScore.setWinHand(winHand);
            gameScore.setWinChip(winChip);
            gameScore.setLoseHand(loseHand);
            gameScore.setLoseChip(loseChip);
            DataStore.saveGameScore(gameScore);
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    // 从本地读取积分信息
    private void loadScore() {
        try {
            // Merges stored counters by maximum so a stale file never lowers in-memory values;
            // score and rank are not read here because copyFromGameUser supplies them.
            GameScore gameScore = GameScore.getGlobalGameScore(false);
            DataStore.loadGameScore(gameScore);
            playHand = Math.max(playHand, gameScore.getPlayHand());
            betChip = Math.max(betChip, gameScore.getBetChip());
            winHand = Math.max(winHand, gameScore.getWinHand());
            winChip = Math.max(winChip, gameScore.getWinChip());
            loseHand = Math.max(loseHand, gameScore.getLoseHand());
            loseChip = Math.max(loseChip, gameScore.getLoseChip());
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    private void saveUser() {
        // Order matters: the GameUser is refreshed from this object before it is stored, then the
        // scores are saved.
        try {
            copyToGameUser(localGameUser);
            DataStore.saveGameUser(localGameUser);
            saveScore();
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    public static boolean isAllowLeaveSingleGame() {
        boolean retval = false;
        try {
            // Leaving is allowed only when no positive stake is locked; a missing localGameUser
            // logs an error and returns false.
            retval = OnlineGameUser.getInstance().localGameUser.getLockBetAmt() <= 0;
        } catch (Exception err) {
            Util.loge(err);
        }
        return retval;
    }

    public void lockBet(long amt) {
        // Stakes add up: with pointamt 1000, two calls of lockBet(200) lock 400 and leave 600. A
        // zero amount is ignored and nothing is saved.
        if (amt != 0) {
            try {
                localGameUser.setLockBetAmt(localGameUser.getLockBetAmt() + amt);
                pointamt -= amt;
                saveUser();
            } catch (Exception err) {
                Util.loge(err);
            }
        }
    }

    public void clearLockBet() {
        try {
            // Returns any locked stake to the balance and saves; a lock of zero leaves everything
            // untouched.
            if (localGameUser.getLockBetAmt() != 0) {
                pointamt += localGameUser.getLockBetAmt();
                localGameUser.setLockBetAmt(0);
                saveUser();
            }
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    /**
     * 结算已锁定的下注, 并更新本地统计和积分.
     * @param amt
     */
    public void payForBet(long amt) {
        try {
            // amt is the total credited back, stake included, so the profit is amt minus the
            // locked stake. With a stake of 100, amt 250 counts a win of 150 and adds 150 to
            // score; amt 0 counts a loss of 100; amt 100 counts only as a hand played.
            long betAmt = localGameUser.getLockBetAmt();
            long addScore = 0;
            // Statistics and cached counts change only when a positive stake is locked, but the
            // balance below is still credited with amt.
            if (betAmt > 0) {
                localGameUser.setCachedBetCount(localGameUser.getCachedBetCount() + 1);
                localGameUser.setCachedBetAmt(localGameUser.getCachedBetAmt() + betAmt);
                if (amt > betAmt) {
                    localGameUser.setCachedWinCount(localGameUser.getCachedWinCount() + 1);
                    localGameUser.setCachedWinAmt(localGameUser.getCachedWinAmt() + (amt - betAmt));
                } else if (amt < betAmt) {
                    localGameUser.setCachedLoseCount(localGameUser.getCachedLoseCount() + 1);
                    // A negative amt records its absolute value as the loss: a stake of 100 with
                    // amt -50 records 50 lost.
                    localGameUser.setCachedLoseAmt(localGameUser.getCachedLoseAmt() + (amt < 0 ? Math.abs(amt) : betAmt - amt));
                }

                if (amt > betAmt)
                    addScore = amt - betAmt;

                this.playHand++;
                this.betChip += betAmt;
                if (amt > betAmt) {
                    this.winHand++;
                    this.winChip += amt - betAmt;
                } else if (amt < betAmt) {
                    this.loseHand++;
                    this.loseChip += (amt < 0 ? Math.abs(amt) : betAmt - amt);
                }
            }

            payoutAmt = amt;        // 保持本次斗牌对积分帐户的影响购结果活动持续期间不变.

            // Clearing the lock before saving stops clearLockBet from refunding the same stake
            // again at the next start.
            localGameUser.setLockBetAmt(0);
            pointamt += amt;
            score += addScore;

            saveUser();
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    /**
     * 向远程服务器同步(刷新)与玩牌相关的记录，分别包括玩家的账户状态和排名成绩状态.
     */
    public void saveGameStatusToServer(boolean isForce) {
        // Each upload keeps its own throttle and in-flight flag, so one can be skipped while the
        // other runs.
        try {
            updateGameStatus(isForce);
            updateGameScore(isForce);
        } catch (Exception err) {
            Util.loge(err);
        }
    }



    public void getGameUser() {
        try {
            // Exceptions from NativeUtil are logged here and do not reach the caller.
            NativeUtil.getGameUser();
        } catch (Exception err) {
            Util.loge(err);
        }
    }

    //endregion Methods
}
