/*
 * Wraps one SmartFox client connection for a card game. It connects and logs into a zone, joins a
 * waiting game through extension requests, and turns client events into callbacks on a single
 * ISFSAgentEventListener. The client delivers every registered event to dispatch, which routes
 * each event by type to a handler; those handlers update the timer and ack state, then notify the
 * listener. A one-second Handler timer walks through stages (connect, login, join, waiting for
 * others, game start), sends an alert through ServerAgent when a stage runs long, and switches
 * servers or leaves the tour room when it runs too long. Each outgoing game message carries a
 * rising ack ID, and the server's S_GAME_ACK replies are matched against these to measure delay
 * and warn about an unstable connection.
 */
package com.valroren.android.game.net;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.QiyoServerRequestResult;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.util.GameAccountUtil;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PublicMessageRequest;

/**
 * Registers itself as the listener for each client event type that dispatch routes, so every
 * server callback funnels through dispatch on this one object.
 */
public class SmartFoxServerAgent implements IEventListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Passed to the SmartFox constructor as the client's debug flag.
     */
    private static final boolean DEBUG_SFS = false;
    private static final boolean VERBOSE_MODE = false;
    private SmartFox smartFox;
    private ISFSAgentEventListener eventListener;
    /**
     * The auto-login fields hold the credentials and extra login parameters between
     * connectAndLogin and the later connection event that triggers login().
     */
    private String autoLoginName;
    private String autoLoginPassword;
    private String autoLoginZone;
    private ISFSObject autoLoginParams;
    /**
     * Set by connectAndLogin and cleared by login(), so a login request goes out at most once per
     * connectAndLogin call.
     */
    private boolean autoLogin;
    /**
     * 0 after connectAndLogin, -1 when a login error carried no readable code or the join was
     * refused, otherwise the code parsed from the login error message.
     */
    private int loginErrorCode;
    /**
     * The contact fields are used only to label alerts sent through ServerAgent.sendAlert.
     */
    private String contactHost;
    private int contactPort;
    private String contactZoneName;
    /**
     * Code of the last alert sent; -1 means none since prepareTimer, so the first alert of a new
     * attempt is never suppressed.
     */
    private int lastAlertCode = -1;

    public ISFSAgentEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(ISFSAgentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public int getLoginErrorCode() {
        return loginErrorCode;
    }

    /**
     * Creates and wires the client at once; no other code calls initSmartFox, so an agent torn
     * down by doDisconnect cannot be revived and a new instance is needed.
     */
    public SmartFoxServerAgent() {
        initSmartFox();
        autoLogin = false;
    }

    /**
     * Turns off BlueBox, the library's HTTP-tunnel fallback, so only a direct socket connection is
     * tried.
     */
    private void initSmartFox() {
        smartFox = new SmartFox(DEBUG_SFS);
        smartFox.setUseBlueBox(false);

        smartFox.addEventListener("configLoadSuccess", this);
        smartFox.addEventListener("configLoadFailure", this);
        smartFox.addEventListener("socketError", this);
        smartFox.addEventListener("connection", this);
        smartFox.addEventListener("connectionLost", this);
        smartFox.addEventListener("connectionRetry", this);
        smartFox.addEventListener("connectionResume", this);
        smartFox.addEventListener("login", this);
        smartFox.addEventListener("loginError", this);
        smartFox.addEventListener("roomJoin", this);
        smartFox.addEventListener("logout", this);
        smartFox.addEventListener("publicMessage", this);
        smartFox.addEventListener("adminMessage", this);
        smartFox.addEventListener("extensionResponse", this);
        smartFox.addEventListener("moderatorMessage", this);
        smartFox.addEventListener("objectMessage", this);
        smartFox.addEventListener("playerToSpectator", this);
        smartFox.addEventListener("playerToSpectatorError", this);
        smartFox.addEventListener("roomJoinError", this);
        smartFox.addEventListener("roomVariablesUpdate", this);
        smartFox.addEventListener("spectatorToPlayer", this);
        smartFox.addEventListener("spectatorToPlayerError", this);
        smartFox.addEventListener("userExitRoom", this);
    }

    /**
     * Starts a session by storing the login data and starting the stage timer, then either logs in
     * on an existing connection or connects and lets onConnection call login(). Any exception here
     * is reported to the listener as CONNECTION_FAIL.
     */
    public void connectAndLogin(String host, int port, String userName, String password, String zoneName, String userId, String deviceId) {
        try {
            autoLogin = true;
            autoLoginName = userName;
            autoLoginPassword = password;
            autoLoginZone = zoneName;
            // Extra login parameters sent with the LoginRequest: the user ID under "u" and the
            // device ID under "d".
            autoLoginParams = new SFSObject();
            autoLoginParams.putUtfString("u", userId);
            autoLoginParams.putUtfString("d", deviceId);

            loginErrorCode = 0;

            contactHost = host;
            contactPort = port;
            contactZoneName = zoneName;
            // Runs before connecting, so the connection stage clock starts now and the alert dedup
            // state is reset for this attempt.
            prepareTimer();

            // An already-connected client skips the connection event, so login() must be called
            // directly here; prepareTimer has already advanced the stage to login for this case.
            if (smartFox.isConnected()) {
                login();
            } else {
                connect(host, port);
            }

        } catch (Exception e) {
            notifyConnectFail();
            Util.loge(e);
        }
    }

    /**
     * Sends each alert code only once in a row. For example, alert 1 is sent every timer tick
     * while login is slow but reaches ServerAgent only once until another code is sent or
     * prepareTimer resets it.
     */
    private void sendAlert(int code) {
        if (lastAlertCode != code) {
            lastAlertCode = code;
            ServerAgent.sendAlert(contactHost, contactPort, contactZoneName, code);
        }
    }

    /**
     * timerStage indexes the stage being watched, and stageTime is the moment that stage began, in
     * milliseconds. Both are shared between the event handlers, which advance them, and timerRun,
     * which reads them.
     */
    private int timerStage = 0;
    private long stageTime = 0;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the agent, and timerRun runs on that thread.
     */
    private Handler timerHandler = new Handler();
    private boolean keepTimer = true;

    /**
     * Moves to the next stage and restarts its clock; callers that assign timerStage first end one
     * past the value they assigned.
     */
    private void nextTimerStage() {
        try {
            timerStage++;
            stageTime = Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Resets to stage 0 (connection) through -1 plus one increment and schedules the first tick.
     * If the client is already connected, it moves straight to stage 1 (login).
     */
    private void prepareTimer() {
        try {
            lastAlertCode = -1;

            timerStage = -1;
            nextTimerStage();
            startTimer();

            if (smartFox.isConnected())
                nextTimerStage();
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Removing pending callbacks before posting keeps at most one tick queued, even when
     * startTimer is called again from prepareTimer while a tick is pending.
     */
    private void startTimer() {
        try {
            keepTimer = true;
            if (timerHandler != null) {
                timerHandler.removeCallbacks(timerRun);
                // One tick per second; each tick re-arms itself through startTimer while keepTimer
                // stays true.
                timerHandler.postDelayed(timerRun, 1000);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Clearing keepTimer also stops a tick that is currently running from re-arming itself.
     */
    private void stopTimer() {
        try {
            keepTimer = false;
            if (timerHandler != null)
                timerHandler.removeCallbacks(timerRun);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * All limits are in seconds. A stage alerts at its own limit, and for login, join and
     * other-player it times out only after TIME_OUT_BUFFER more.
     */
    private final int TIME_OUT_CONNECTION = 30;
    private final int TIME_OUT_LOGIN = 5;
    private final int TIME_OUT_JOIN = 5;
    private final int TIME_OUT_OTHER_PLAYER = 10;
    private final int TIME_OUT_START_GAME = 35;
    private final int TIME_OUT_BUFFER = 10;

    /**
     * Whole seconds since the current stage began, truncated: 5,999 ms counts as 5.
     */
    private long elapsedTimerSeconds() {
        return (Calendar.getInstance().getTimeInMillis() - stageTime) / 1000;
    }

    /**
     * Decides the hard timeout per stage with a strict comparison. For example, login at 15 s is
     * not timed out but at 16 s is (5 + 10). The start-game stage uses 35 with no buffer, and any
     * other stage never times out here.
     */
    private boolean isTimeOut(int stage, long seconds) {
        boolean result = false;

        // timerStage: 1=login,2=join,3=other player,4=begin
        switch (stage) {
            case 1:
                result = seconds > TIME_OUT_LOGIN + TIME_OUT_BUFFER;
                break;
            case 2:
                result = seconds > TIME_OUT_JOIN + TIME_OUT_BUFFER;
                break;
            case 3:
                result = seconds > TIME_OUT_OTHER_PLAYER + TIME_OUT_BUFFER;
                break;
            case 4:
                result = seconds > TIME_OUT_START_GAME;
                break;
        }

        return result;
    }

    /**
     * Per-second check of the current stage. Stage 0 alerts and times out together once 30 s pass.
     * Stages 1 to 4 alert at their base limit and time out per isTimeOut. Stages outside 0 to 4 do
     * nothing and keep ticking.
     */
    private final Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            try {
                long seconds = elapsedTimerSeconds();

                boolean isAlert = false;
                boolean isTimeOut = false;
                switch (timerStage) {
                    case 0: // Connection
                        isAlert = (seconds >= TIME_OUT_CONNECTION);
                        isTimeOut = isAlert;
                        break;
                    // Example: at 7 s in login, alert code 1 is sent once while the stage
                    // continues; at 16 s the stage times out.
                    case 1: // Login
                        isAlert = (seconds >= TIME_OUT_LOGIN);
                        isTimeOut = isTimeOut(timerStage, seconds);
                        break;
                    case 2: // Join
                        isAlert = (seconds >= TIME_OUT_JOIN);
                        isTimeOut = isTimeOut(timerStage, seconds);
                        break;
                    case 3: // Other Player
                        isAlert = (seconds >= TIME_OUT_OTHER_PLAYER);
                        isTimeOut = isTimeOut(timerStage, seconds);
                        break;
                    // Both checks use 35 s here, but the alert needs 35 or more while the timeout
                    // needs more than 35, so the alert fires one tick before the timeout.
                    case 4: // Begin Game
                        isAlert = (seconds >= TIME_OUT_START_GAME);
                        isTimeOut = isTimeOut(timerStage, seconds);
                        break;
                }

                // The stage number doubles as the alert code; the ack monitor uses 99 so its
                // alerts stay distinct from these.
                if (isAlert)
                    sendAlert(timerStage);

                // A timeout ends the timer for this attempt; a later connectAndLogin restarts it
                // through prepareTimer.
                if (isTimeOut) {
                    keepTimer = false;

                    // Connection, login and join failures (stages 0 to 2) move on to another game
                    // server. Later stages leave the tour room with the Join_Error_11 message.
                    if (timerStage <= 2) {
                        ServerAgent.tryConnectNextGameServer();
                    } else {
                        ServerAgent.exitTourRoomWithErrorMessage(ResourceHelper.getString(R.string.Join_Error_11));
                    }
                }

                if (keepTimer)
                    startTimer();
            } catch (Exception e) {
                Util.loge(e);
            }
        }
    };

    /**
     * A port of zero or less falls back to the client's host-only connect overload.
     */
    private void connect(String serverIP, int serverPort) {
        if (serverPort > 0) {
            smartFox.connect(serverIP, serverPort);
        } else {
            smartFox.connect(serverIP);
        }
    }

    /**
     * Only acts after connectAndLogin has set autoLogin. When the client already reports a current
     * zone, the user counts as logged in and success is reported without a new request. In that
     * case no login event follows, so onLogin's ack reset and stage advance do not run.
     */
    private void login() {
        try {
            if (autoLogin) {
                if (!TextUtils.isEmpty(smartFox.getCurrentZone())) {
                    notifyLoginSuccess();
                } else {
                    smartFox.send(new LoginRequest(autoLoginName, autoLoginPassword, autoLoginZone, autoLoginParams));
                }
            }
            // Cleared on every call, so a later connection event cannot resend the stored
            // credentials.
            autoLogin = false;
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * The listener is cleared first, so nothing raised while tearing down reaches it. With
     * smartFox nulled, later calls that use it throw and are only logged by their own catch
     * blocks.
     */
    public void doDisconnect() {
        try {
            setEventListener(null);
            onDestroy();
            smartFox = null;
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Sends a room chat message on the current connection; failures are logged, not reported.
     */
    public void doSendPublicMessage(String message) {
        try {
            smartFox.send(new PublicMessageRequest(message));
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Outstanding game-message acks, oldest first, with IDs rising from 1 since the last
     * resetAckList. Guarded by its own monitor because message sending and server acks can run on
     * different threads.
     */
    private ArrayList<AckInfo> ackList;
    private long ackCounter = 0;
    private long ackAlertedTimestamp = 0;
    /**
     * The toast threshold for ack delay, in milliseconds; 0 or less disables both the toast and
     * the alert.
     */
    private int ackAlertTimeoutMilliSeconds = 2000;//overridden by joinGame
    /**
     * Minimum gap between delay alerts sent to the server, in seconds; 0 or less disables sending
     * but keeps the toast.
     */
    private int ackAlertSendPeriodSeconds = 60;//overridden by joinGame

    /**
     * One sent game message waiting for its ack, stamped with its send time.
     */
    private class AckInfo {
        long ackID;
        long timestamp;

        public AckInfo(long ackID) {
            this.ackID = ackID;
            timestamp = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * Called on each login, so ack IDs restart at 1 per session and stale entries from a previous
     * session cannot match.
     */
    private void resetAckList() {
        try {
            ackCounter = 0;
            ackAlertedTimestamp = 0;

            if (ackList == null) {
                ackList = new ArrayList<>();
            } else {
                synchronized (ackList) {
                    ackList.clear();
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Returns the new ack ID. It depends on resetAckList having created the list; otherwise the
     * exception is logged and 0 is returned, an ID that matchAck ignores.
     */
    private long addAck() {
        try {
            ackCounter++;
            synchronized (ackList) {
                ackList.add(new AckInfo(ackCounter));
            }
            return ackCounter;
        } catch (Exception e) {
            Util.loge(e);
        }

        return 0;
    }

    /**
     * An ack confirms the matched message and every older one. For example, with IDs [1, 2, 3]
     * pending, ack 2 measures delay from entry 1's send time and leaves [3]. An unknown ID removes
     * nothing and reports a delay of 0, which never triggers an alert.
     */
    private void matchAck(long ackID) {
        if (ackID <= 0)
            return;

        try {
            synchronized (ackList) {
                int foundIndex = -1;

                for (int i = 0; i < ackList.size(); i++) {
                    AckInfo ack = ackList.get(i);
                    if (ackID == ack.ackID) {
                        foundIndex = i;
                        break;
                    }
                }

                long foundAckID = 0;
                long delayMilliseconds = 0;
                if (foundIndex >= 0) {
                    foundAckID = ackList.get(foundIndex).ackID;
                    // Delay is taken from the oldest pending entry, not the matched one, so a lost
                    // earlier ack lengthens the measured wait.
                    delayMilliseconds = Calendar.getInstance().getTimeInMillis() - ackList.get(0).timestamp;
                    // Removes from the found index down to 0, so the indices still to be removed
                    // are not shifted by earlier removals.
                    for (int i = foundIndex; i >= 0; i--) {
                        ackList.remove(i);
                    }
                }
                showAckAlert(foundAckID, delayMilliseconds);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Shows the unstable-connection toast for each slow ack and sends alert 99 at most once per
     * period. For example, with a 60 s period, a second slow ack 30 s after the first shows the
     * toast but sends nothing. sendAlert also drops the alert when the last one sent was 99.
     */
    private void showAckAlert(long foundAckID, long delayMilliseconds) {
        try {
            if (ackAlertTimeoutMilliSeconds > 0 && delayMilliseconds > ackAlertTimeoutMilliSeconds) {
                ResourceHelper.showToast(null, R.string.connectionNotStable, Toast.LENGTH_SHORT);

                if (ackAlertSendPeriodSeconds > 0) {
                    long currentTimestamp = Calendar.getInstance().getTimeInMillis();
                    // A timestamp of 0 means no delay alert has been sent since the last login.
                    if (ackAlertedTimestamp == 0 || (currentTimestamp - ackAlertedTimestamp) > 1000 * ackAlertSendPeriodSeconds) {
                        ackAlertedTimestamp = currentTimestamp;
                        sendAlert(99);
                    }
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Stamps the message with a fresh ack ID before sending, so the server's S_GAME_ACK can be
     * matched by matchAck.
     */
    public void doSendGameMessage(SFSGameMessage message) {
        try {
            message.setAckID(addAck());
            // Sent to the last joined room; getCurrentRoom returns null if the client throws.
            smartFox.send(new ExtensionRequest("g", message.getSfsObject(), getCurrentRoom()));
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Asks the server to end the game with the "eg" command; the result arrives later as an "eg"
     * extension response carrying "r".
     */
    public void doLeaveRoom() {
        try {
            if (smartFox.isConnected() && getCurrentRoom() != null) {
                SFSObject params = new SFSObject();
                smartFox.send(new ExtensionRequest("eg", params, getCurrentRoom()));
            } else {
                // Without a connection or room there is nothing to leave, so the listener is told
                // at once that leaving succeeded.
                notifyLeaveRoom(true);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * The three getters below return null when the client throws, including after doDisconnect has
     * nulled it.
     */
    public Room getCurrentRoom() {
        try {
            return smartFox.getLastJoinedRoom();
        } catch (Exception e) {
            Util.loge(e);
        }

        return null;
    }

    public User getLocalUser() {
        try {
            return smartFox.getMySelf();
        } catch (Exception e) {
            Util.loge(e);
        }

        return null;
    }

    public User getUserByID(int userID) {
        try {
            return smartFox.getUserManager().getUserById(userID);
        } catch (Exception e) {
            Util.loge(e);
        }

        return null;
    }

    /**
     * Stores the ack-alert thresholds for this game, then asks the server with "jw" to join a
     * waiting game. The request is sent at zone level with no room. A refusal comes back as a "jw"
     * response whose "r" is false.
     */
    public void joinGame(int gameLevel, String userId, String userDeviceId, String userNickname, String userPictureURL, int handCountPerPlayer, int scorePerHand, int period, int buffer, Collection<QiyoServerRequestResult.NpcInfo> npcs, int ackAlertTimeoutMilliSecond, int ackAlertSendPeriodSecond) {
        try {
            ackAlertTimeoutMilliSeconds = ackAlertTimeoutMilliSecond;
            ackAlertSendPeriodSeconds = ackAlertSendPeriodSecond;

            SFSObject params = new SFSObject();
            SFSObjectUtil.setInt(params, "g", gameLevel);
            SFSObjectUtil.setString(params, "u", userId);
            SFSObjectUtil.setString(params, "d", userDeviceId);
            SFSObjectUtil.setString(params, "n", userNickname);
            SFSObjectUtil.setString(params, "p", userPictureURL);
            SFSObjectUtil.setInt(params, "hp", handCountPerPlayer);
            SFSObjectUtil.setInt(params, "sf", scorePerHand);
            SFSObjectUtil.setInt(params, "nj", period);
            SFSObjectUtil.setInt(params, "nb", buffer);

            SFSArray npcArray = new SFSArray();
            for (QiyoServerRequestResult.NpcInfo npcInfo : npcs) {
                String nick = npcInfo.nick;
                String pic = npcInfo.pic;
                // NPCs without a nickname are skipped. A missing picture is sent as an empty
                // string, so every sent NPC object has both "n" and "p".
                if (TextUtils.isEmpty(nick))
                    continue;

                if (TextUtils.isEmpty(pic))
                    pic = "";

                SFSObject npc = new SFSObject();
                npc.putUtfString("n", nick);
                npc.putUtfString("p", pic);

                npcArray.addSFSObject(npc);
            }
            params.putSFSArray("ns", npcArray);

            // Sending an empty "ns" array is allowed when no NPC qualifies.
            smartFox.send(new ExtensionRequest("jw", params));
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    //============ EVENTS ================================================================

    private void notifyLeaveRoom(boolean success) {
        try {
            if (eventListener != null) {
                eventListener.onLeaveRoomResult(success);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Connection and login states passed to the listener's onConnectChange.
     */
    public enum ConnectionStatus {
        CONNECTION_FAIL,
        LOGIN_SUCCESS,
        LOGIN_FAIL,
        CONNECTION_LOST,
        CONNECTION_RETRY,
        CONNECTION_RESUME
    }

    /**
     * All connection notifications funnel through here; listener exceptions are logged so they do
     * not reach dispatch.
     */
    private void notifyConnectionEvent(ConnectionStatus connectionStatus) {
        try {
            if (eventListener != null) {
                eventListener.onConnectChange(connectionStatus);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void notifyConnectFail() {
        notifyConnectionEvent(ConnectionStatus.CONNECTION_FAIL);
    }

    private void notifyLoginSuccess() {
        notifyConnectionEvent(ConnectionStatus.LOGIN_SUCCESS);
    }

    private void notifyLoginFail() {
        notifyConnectionEvent(ConnectionStatus.LOGIN_FAIL);
    }

    private void notifyConnectionLost() {
        // Account data is refreshed even when no listener is set, including when disconnecting
        // triggers this path.
        GameAccountUtil.refreshUserData(false);// update account after connection lost
        notifyConnectionEvent(ConnectionStatus.CONNECTION_LOST);
    }

    private void notifyConnectionRetry() {
        notifyConnectionEvent(ConnectionStatus.CONNECTION_RETRY);
    }

    private void notifyConnectionResume() {
        notifyConnectionEvent(ConnectionStatus.CONNECTION_RESUME);
    }

    /**
     * Forward messages are handed to ServerAgent and never reach the listener. Game start stops
     * the stage timer, and acks are matched before the message is delivered.
     */
    private void notifyGameMessage(SFSGameMessage message) {
        try {
            // The ack and game-start handling below does not apply to forward messages because of
            // the early return.
            if (message.getType() == SFSGameMessage.SFSGameMessageType.S_UTIL_FORWARD) {
                ServerAgent.forwardMessage(message.getForwardMessage(), message.getForwardSignature());
                return;
            }

            switch (message.getType()) {
                case S_GAME_START:
                    stopTimer();
                    break;
                case S_GAME_ACK:
                    matchAck(message.getAckID());
                    break;
            }

            if (eventListener != null) {
                try {
                    // Failures while tagging the message are logged, but the message is still
                    // delivered, possibly without these fields set.
                    message.setLocalPlayerID(smartFox.getMySelf().getId());
                    message.setForMeOnly(isForMeOnly(message));
                } catch (Exception e) {
                    Util.loge(e);
                }

                eventListener.onGameMessage(message);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    // true when the message targets the local user
    private boolean isForMeOnly(SFSGameMessage message) {
        try {
            return (message.getTargetUserId() == smartFox.getMySelf().getId());
        } catch (Exception e) {
            Util.loge(e);
        }

        return false;
    }

    /**
     * Player changes passed to the listener's onPlayerChange.
     */
    public enum PlayerStatus {
        PLAYER_EXIT_ROOM,
        PLAYER_TO_SPECTATOR
    }

    private void notifyPlayerEvent(User user, PlayerStatus playerStatus) {
        try {
            if (eventListener != null) {
                eventListener.onPlayerChange(user, playerStatus);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void notifyPlayerExitRoom(User user) {
        notifyPlayerEvent(user, PlayerStatus.PLAYER_EXIT_ROOM);
    }

    private void notifyPlayerToSpectator(User user) {
        notifyPlayerEvent(user, PlayerStatus.PLAYER_TO_SPECTATOR);
    }

    /**
     * A countdown update moves the timer to stage 4 (start game) with a fresh clock. For example,
     * if S_GAME_START does not arrive within 35 s after the last update, timerRun leaves the tour
     * room with Join_Error_11.
     */
    private void notifyCountDownSeconds(int countDownSeconds) {
        try {
            if (eventListener != null) {
                eventListener.onCountDownSecondsChange(countDownSeconds);
            }
            // nextTimerStage increments this, so the stage in effect is 4.
            timerStage = 3;//for other players join
            nextTimerStage();
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Each non-empty refresh restarts the stage clock; a null or empty list leaves the timer
     * unchanged.
     */
    private void notifyRefreshWaitingPlayers(ISFSArray waitingPlayers) {
        try {
            if (eventListener != null) {
                eventListener.onRefreshWaitingPlayers(waitingPlayers);
            }

            // With one waiting player the stage becomes 3 after the increment (alert at 10 s,
            // timeout after 20 s). With two or more it becomes 4.
            if (waitingPlayers != null && waitingPlayers.size() > 0) {
                if (waitingPlayers.size() == 1) {
                    //for self join
                    timerStage = 2;
                    nextTimerStage();
                } else {
                    //for other players join
                    timerStage = 3;
                    nextTimerStage();
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Guarded because doDisconnect can null the client before a late connection-lost event
     * arrives.
     */
    private void disconnect() {
        try {
            if (smartFox != null)
                smartFox.disconnect();
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    //============ EVENT HANDLERS ============================================================================

    @Override
    public void dispatch(BaseEvent baseEvent) throws SFSException {
        // Routes each event by case-insensitive type to its handler. Unmatched types are ignored,
        // and every exception is logged, so none reaches the client despite the throws clause.
        try {
            String eventType = baseEvent.getType();

            if (eventType.equalsIgnoreCase("configLoadSuccess")) {
                onConfigLoadSuccess(baseEvent);
            } else if (eventType.equalsIgnoreCase("configLoadFailure")) {
                onConfigLoadFailure(baseEvent);
            } else if (eventType.equalsIgnoreCase("socketError")) {
                onSocketError(baseEvent);
            } else if (eventType.equalsIgnoreCase("connection")) {
                onConnection(baseEvent);
            } else if (eventType.equalsIgnoreCase("connectionLost")) {
                onConnectionLost(baseEvent);
            } else if (eventType.equalsIgnoreCase("connectionRetry")) {
                onConnectionRetry(baseEvent);
            } else if (eventType.equalsIgnoreCase("connectionResume")) {
                onConnectionResume(baseEvent);
            } else if (eventType.equalsIgnoreCase("login")) {
                onLogin(baseEvent);
            } else if (eventType.equalsIgnoreCase("loginError")) {
                onLoginError(baseEvent);
            } else if (eventType.equalsIgnoreCase("roomJoin")) {
                onRoomJoin(baseEvent);
            } else if (eventType.equalsIgnoreCase("roomJoinError")) {
                onRoomJoinError(baseEvent);
            } else if (eventType.equalsIgnoreCase("roomVariablesUpdate")) {
                onRoomVariablesUpdate(baseEvent);
            } else if (eventType.equalsIgnoreCase("playerToSpectator")) {
                onPlayerToSpectator(baseEvent);
            } else if (eventType.equalsIgnoreCase("playerToSpectatorError")) {
                onPlayerToSpectatorError(baseEvent);
            } else if (eventType.equalsIgnoreCase("spectatorToPlayer")) {
                onSpectatorToPlayer(baseEvent);
            } else if (eventType.equalsIgnoreCase("spectatorToPlayerError")) {
                onSpectatorToPlayerError(baseEvent);
            } else if (eventType.equalsIgnoreCase("userExitRoom")) {
                onUserExitRoom(baseEvent);
            } else if (eventType.equalsIgnoreCase("logout")) {
                onLogout(baseEvent);
            } else if (eventType.equalsIgnoreCase("publicMessage")) {
                onPublicMessage(baseEvent);
            } else if (eventType.equalsIgnoreCase("adminMessage")) {
                onAdminMessage(baseEvent);
            } else if (eventType.equalsIgnoreCase("moderatorMessage")) {
                onModeratorMessage(baseEvent);
            } else if (eventType.equalsIgnoreCase("objectMessage")) {
                onObjectMessage(baseEvent);
            } else if (eventType.equalsIgnoreCase("extensionResponse")) {
                onExtensionResponse(baseEvent);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void onConfigLoadSuccess(BaseEvent baseEvent) {
    }

    private void onConfigLoadFailure(BaseEvent baseEvent) {
    }

    /**
     * A socket error at any point is reported to the listener as a connection failure.
     */
    private void onSocketError(BaseEvent baseEvent) {
        notifyConnectFail();
    }

    private void onConnection(BaseEvent baseEvent) {
        try {
            // A missing or non-Boolean "success" argument throws, and the catch turns it into the
            // same failure report as a false value.
            boolean success = (Boolean) baseEvent.getArguments().get("success");
            if (success) {
                nextTimerStage();
                login();
                return;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
        // Reached on a failed connection or an exception; success returns early above.
        notifyConnectFail();
    }

    /**
     * The client is disconnected before the listener hears CONNECTION_LOST, so its state is
     * settled when the listener reacts.
     */
    private void onConnectionLost(BaseEvent baseEvent) {
        try {
            disconnect();
        } catch (Exception e) {
            Util.loge(e);
        }

        notifyConnectionLost();
    }

    private void onConnectionRetry(BaseEvent baseEvent) {
        notifyConnectionRetry();
    }

    private void onConnectionResume(BaseEvent baseEvent) {
        notifyConnectionResume();
    }

    /**
     * The stage advance (login to join), the ack reset and the success notice run only when a
     * LoginRequest succeeded, not when login() found an existing zone.
     */
    private void onLogin(BaseEvent baseEvent) {
        nextTimerStage();
        resetAckList();
        notifyLoginSuccess();
    }

    private void onLoginError(BaseEvent baseEvent) {
        // The error code is whatever Util.getStringBetween returns for the "<" and ">" delimiters,
        // parsed with Util.getInt; without such text the code stays -1.
        String errorMessage = baseEvent.getArguments().get("errorMessage").toString();
        int errcode = -1;// unknown error
        String errcodeString = Util.getStringBetween(errorMessage, "<", ">");
        if (!TextUtils.isEmpty(errcodeString)) {
            errcode = Util.getInt(errcodeString);
        }
        onLoginFail(errcode);
    }

    /**
     * Order matters: the code is stored and the listener notified before doDisconnect clears the
     * listener and nulls the client.
     */
    private void onLoginFail(int errcode) {
        loginErrorCode = errcode;
        notifyLoginFail();
        doDisconnect();
    }

    private void onRoomJoin(BaseEvent baseEvent) {
        dumpEvent(baseEvent);
    }

    private void onRoomJoinError(BaseEvent baseEvent) {
        dumpEvent(baseEvent);
    }

    /**
     * Only updates that change the seconds-to-start variable, as SFSVariableUtil checks it, feed
     * the countdown and move the stage timer.
     */
    private void onRoomVariablesUpdate(BaseEvent baseEvent) {
        try {
            Collection<String> changedVars = (Collection<String>) baseEvent.getArguments().get("changedVars");
            if (SFSVariableUtil.containsSecondsToStart(changedVars)) {
                Room room = (Room) baseEvent.getArguments().get("room");
                notifyCountDownSeconds(SFSVariableUtil.getSecondToStart(room));
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void onPlayerToSpectator(BaseEvent baseEvent) {
        try {
            dumpEvent(baseEvent);
            User user = (User) baseEvent.getArguments().get("user");
            notifyPlayerToSpectator(user);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void onPlayerToSpectatorError(BaseEvent baseEvent) {
        dumpEvent(baseEvent);
    }

    private void onSpectatorToPlayer(BaseEvent baseEvent) {
        dumpEvent(baseEvent);
    }

    private void onSpectatorToPlayerError(BaseEvent baseEvent) {
        dumpEvent(baseEvent);
    }

    /**
     * A user leaving the room is passed straight to the listener as PLAYER_EXIT_ROOM; the user may
     * be null if the event lacks it.
     */
    private void onUserExitRoom(BaseEvent baseEvent) {
        User user = (User) baseEvent.getArguments().get("user");
        notifyPlayerExitRoom(user);
    }

    private void onLogout(BaseEvent baseEvent) {
    }

    private void onPublicMessage(BaseEvent baseEvent) {
        try {
            SFSUser sender = (SFSUser) baseEvent.getArguments().get("sender");
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void onAdminMessage(BaseEvent baseEvent) {
        dumpEvent(baseEvent);
    }

    private void onModeratorMessage(BaseEvent baseEvent) {
        dumpEvent(baseEvent);
    }

    private void onObjectMessage(BaseEvent baseEvent) {
        dumpEvent(baseEvent);
    }

    /**
     * Dispatches server extension replies by command. A null command throws and is logged by
     * dispatch.
     */
    private void onExtensionResponse(BaseEvent baseEvent) {
        String cmd = (String) baseEvent.getArguments().get("cmd");
        SFSObject params = (SFSObject) baseEvent.getArguments().get("params");

        // The game message is built from the same params object read above.
        if (cmd.equals("g")) {
            SFSGameMessage message = new SFSGameMessage((SFSObject) baseEvent.getArguments().get("params"));
            notifyGameMessage(message);
        } else if (cmd.equals("rw")) {
            ISFSArray waitingPlayers = SFSObjectUtil.getArray(params, "wl");
            notifyRefreshWaitingPlayers(waitingPlayers);
        } else if (cmd.equals("jw")) {
            // A refused join is treated like a login failure with code -1, which also disconnects
            // the agent.
            boolean joinResult = SFSObjectUtil.getBoolean(params, "r");
            if (!joinResult) {
                onLoginFail(-1);
            }
        } else if (cmd.equals("eg")) {
            boolean leaveResult = SFSObjectUtil.getBoolean(params, "r");
            notifyLeaveRoom(leaveResult);
        } else {
            dumpEvent(baseEvent);
        }
    }

    /**
     * Receives events that are not otherwise acted on; it does nothing with them.
     */
    private void dumpEvent(BaseEvent baseEvent) {
    }

    /**
     * Returns -1 when there is no local user or the client is gone.
     */
    public int getLocalPlayerID() {
        try {
            return smartFox.getMySelf().getId();
        } catch (Exception e) {
            Util.loge(e);
        }
        return -1;
    }

    /**
     * Stops the timer first so no tick runs against the torn-down state. It then disconnects,
     * drops the ack list so later acks are ignored through logged exceptions, and detaches every
     * client listener.
     */
    protected void onDestroy() {
        try {
            stopTimer();

            disconnect();
            if (ackList != null) {
                ackList.clear();
                ackList = null;
            }
            if (smartFox != null)
                smartFox.removeAllEventListeners();
        } catch (Exception e) {
            Util.loge(e);
        }

    }
}
