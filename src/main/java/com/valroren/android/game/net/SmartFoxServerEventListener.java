/*
 * Turns SmartFox agent callbacks into game state and native calls. These callbacks cover game
 * messages, connection status, player changes, the countdown, the waiting list and the leave-room
 * result. An S_GAME_START message creates a new TourGameRoom and rebuilds the TourPlayer roster
 * from the message's player info. Later messages that name a target user are matched against that
 * roster, so their seat index can be filled in before they are handed to NativeUtil. The
 * isGameFinished flag is set by S_GAME_UTIL_FINAL_RANK and stops connection-lost exits and
 * player-leave toasts. Every callback is synchronized on the listener and logs exceptions instead
 * of throwing them.
 */
package com.valroren.android.game.net;

import android.widget.Toast;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;
import com.valroren.android.game.vo.TourGameRoom;
import com.valroren.android.game.vo.TourPlayer;
import com.valroren.android.util.NativeUtil;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.util.ArrayList;
import java.util.Iterator;

import sfs2x.client.entities.User;

public class SmartFoxServerEventListener implements ISFSAgentEventListener {
    /**
     * Shared by all instances: each constructor call takes the current value as its logID and then
     * increments it, so the first listener gets 1 and the second gets 2.
     */
    static int logCounter = 1;
    /**
     * Written only when a targeted message resolves to a roster player and isForMeOnly is true;
     * otherwise it keeps its previous value.
     */
    int actionID;
    /**
     * The roster player named by the most recent targeted message.
     */
    TourPlayer actionPlayer;
    /**
     * Null until the first S_GAME_START and replaced on each one; it is attached to every message
     * passed to native code.
     */
    TourGameRoom gameRoom;
    SFSGameMessage lastMessage;
    boolean resetDeck;
    /**
     * Roster for the current game, rebuilt on each game start and searched by user id or list
     * position.
     */
    private ArrayList<TourPlayer> players = new ArrayList<>();
    boolean isGameFinished = false;
    private int logID = 0;

    public SmartFoxServerEventListener() {
        this.logID = logCounter++;
    }

    public SFSGameMessage getLastMessage() {
        return this.lastMessage;
    }

    public int getActionID() {
        return this.actionID;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public TourPlayer getPlayerByIndex(int index) {
        try {
            return this.players.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Linear scan by user id. It returns null when no player matches, or when a lookup throws, for
     * example on a player whose User is null.
     */
    private TourPlayer getPlayer(int uid) {
        try {
            Iterator<TourPlayer> it = this.players.iterator();
            while (it.hasNext()) {
                TourPlayer player = it.next();
                if (player.getUser().getId() == uid) {
                    return player;
                }
            }
            return null;
        } catch (Exception e) {
            Util.loge(e);
            return null;
        }
    }

    /**
     * Clears the roster, then adds one player for each entry whose "u" id resolves to a known
     * User. Unknown users are skipped, so list positions can shift: with three entries and the
     * second unknown, the third entry ends up at index 1.
     */
    private void rebuildPlayersInGame(SFSArray playersArray) {
        this.players.clear();
        for (int i = 0; i < playersArray.size(); i++) {
            ISFSObject info = playersArray.getSFSObject(i);
            int uid = SFSObjectUtil.getInt(info, "u");
            User user = ServerAgent.getInstance().getUserByID(uid);
            if (user != null) {
                TourPlayer player = new TourPlayer(false, user);
                player.updateInfoWithServerObject(info);
                // The waiting-list position comes from ServerAgent, keyed by the same user id.
                player.setWaitingIndex(ServerAgent.getInstance().getWaitingPlayerIndex(player.getUser().getId()));
                this.players.add(player);
            }
        }
    }

    @Override
    public synchronized void onGameMessage(SFSGameMessage message) {
        try {
            this.lastMessage = message;
            // A targeted message whose user is not in the roster is dropped entirely and never
            // reaches native code.
            if (message.getTargetUserId() > 0) {
                TourPlayer player = getPlayer(message.getTargetUserId());
                if (player == null) {
                    return;
                }
                message.setTargetSeatIndex(player.getSeatIndex());
                this.actionPlayer = player;
                if (message.isForMeOnly()) {
                    this.actionID = message.getActionID();
                }
            }
            switch (message.getType()) {
                case S_GAME_START:
                    // Case order matters: S_GAME_START builds the room before the shared code
                    // below attaches it to the message.
                    ServerAgent.keepConnected();
                    this.gameRoom = new TourGameRoom(ServerAgent.getInstance().getCurrentRoom());
                    this.gameRoom.setDealerSeatIndex(message.getDealerSeatIndex());
                    this.gameRoom.setHandNo(message.getHandNo());
                    this.resetDeck = message.isResetDeck();
                    // A failure to read or store the round id is logged, and game start carries
                    // on.
                    try {
                        OnlineGameUser.getInstance().setGameRoundId(this.gameRoom.getRoundId());
                    } catch (Exception e) {
                        Util.loge(e);
                    }
                    rebuildPlayersInGame(message.getPlayerInfoObjects());
                    // Runs after the roster is built, so the waiting indexes copied into players
                    // on the first hand are read before the list is cleared.
                    if (message.getHandNo() == 1) {
                        ServerAgent.getInstance().clearWaitingPlayers();
                    }
                    break;
                case S_GAME_UTIL_FINAL_RANK:
                    this.isGameFinished = true;
                    break;
                // Returns early, so a forwarded message gets no game room and is not passed to
                // native code.
                case S_UTIL_FORWARD:
                    ServerAgent.forwardMessage(message.getForwardMessage(), message.getForwardSignature());
                    return;
            }
            // Every type not handled by an early return, including those missing from the switch,
            // ends up here.
            message.setGameRoom(this.gameRoom);
            NativeUtil.onGameMessage(message);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public synchronized void onConnectChange(SmartFoxServerAgent.ConnectionStatus status) {
        try {
            switch (status) {
                case LOGIN_SUCCESS:
                    ResourceHelper.hideProgressDialog(null);
                    ServerAgent.getInstance().joinGame();
                    break;
                case LOGIN_FAIL:
                    String errorMsg;
                    // Login error code 5 selects Join_Error_8; any other code selects
                    // Join_Error_7.
                    switch (ServerAgent.getInstance().getLoginErrorCode()) {
                        case 5:
                            errorMsg = ResourceHelper.getString(R.string.Join_Error_8);
                            break;
                        default:
                            errorMsg = ResourceHelper.getString(R.string.Join_Error_7);
                            break;
                    }
                    ServerAgent.exitTourRoomWithErrorMessage(errorMsg);
                    break;
                case CONNECTION_FAIL:
                    ServerAgent.exitTourRoomWithErrorMessage(ResourceHelper.getString(R.string.Join_Error_6));
                    break;
                case CONNECTION_LOST:
                    // Once final ranks have arrived, a dropped connection is left without an exit
                    // or error message.
                    if (!this.isGameFinished) {
                        ServerAgent.exitTourRoomWithErrorMessage(ResourceHelper.getString(R.string.Join_Error_9));
                    }
                    break;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public synchronized void onPlayerChange(User user, SmartFoxServerAgent.PlayerStatus status) {
        try {
            TourPlayer player = getPlayer(user.getId());
            // Reacts only to users in the roster and only before the game has finished.
            if (player != null && !this.isGameFinished) {
                String msg = null;
                switch (status) {
                    case PLAYER_EXIT_ROOM:
                        msg = ResourceHelper.getString(R.string.Player_Leaving);
                        break;
                    case PLAYER_TO_SPECTATOR:
                        msg = ResourceHelper.getString(R.string.Player_Lost_All);
                        break;
                }
                // Statuses other than the two above leave msg null, so nothing is shown or hidden.
                if (msg != null) {
                    // The string resource is used as a format pattern with the player's nickname
                    // as its argument.
                    ResourceHelper.showToast(null, String.format(msg, player.getNickname()), Toast.LENGTH_LONG);
                    NativeUtil.hidePlayer(user.getId());
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public synchronized void onCountDownSecondsChange(int seconds) {
        // Negative values are ignored and never sent to native code.
        if (seconds >= 0) {
            try {
                NativeUtil.showCountDownSeconds(seconds);
            } catch (Exception e) {
                Util.loge(e);
            }
        }
    }

    @Override
    public synchronized void onRefreshWaitingPlayers(ISFSArray playerInfoObjects) {
        try {
            // ServerAgent's list is updated first; the native refresh call itself takes no
            // arguments.
            ServerAgent.getInstance().refreshWaitingPlayers(playerInfoObjects);
            NativeUtil.refreshWaitingPlayers();
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public synchronized void onLeaveRoomResult(boolean success) {
        try {
            if (success) {
                // A null message exits the room without any error text.
                ServerAgent.exitTourRoomWithErrorMessage(null);
            } else {
                ResourceHelper.showToast(ResourceHelper.getMainActivity(), ResourceHelper.getString(R.string.Join_Error_10), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
