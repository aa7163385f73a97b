/*
 * Callbacks through which SmartFoxServerAgent reports game messages, connection and player status,
 * countdown seconds, waiting players and leave-room results. Most calls come on the SmartFox event
 * thread, so an implementation that updates views has to post to the UI thread.
 */
package com.valroren.android.game.net;

import com.smartfoxserver.v2.entities.data.ISFSArray;

import sfs2x.client.entities.User;

/**
 * What SmartFoxServerAgent reports to its listener, mostly from the SmartFox event thread; a failed
 * connect call and a leave without a room are reported on the caller's thread.
 */
public interface ISFSAgentEventListener {
	void onGameMessage(SFSGameMessage message);

	void onConnectChange(SmartFoxServerAgent.ConnectionStatus status);

	void onPlayerChange(User user, SmartFoxServerAgent.PlayerStatus status);

	void onCountDownSecondsChange(int seconds);

	void onRefreshWaitingPlayers(ISFSArray playerInfoObjects);

	void onLeaveRoomResult(boolean success);
}
