/*
 * Stand-in for the game's native library (a host, not in this project): the native methods of
 * NativeUtil, as a Robolectric shadow named in robolectric.properties. Each call goes to NativeLog;
 * the game never takes the back key.
 */
package com.seltevel.android.game.host;

import com.valroren.android.game.net.SFSGameMessage;
import com.valroren.android.util.NativeUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUtil.class)
public class ShadowNativeUtil {

	@Implementation
	protected static boolean nativeOnBackKey() {
		NativeLog.add("nativeOnBackKey");
		return false;
	}

	/**
	 * Logged with the message's type, such as "nativeOnGameMessage(S_GAME_START)".
	 */
	@Implementation
	protected static void nativeOnGameMessage(SFSGameMessage message) {
		NativeLog.add("nativeOnGameMessage(" + (message != null ? message.getType() : null) + ")");
	}

	@Implementation
	protected static void nativeOnMenuKey() {
		NativeLog.add("nativeOnMenuKey");
	}

	@Implementation
	protected static void nativePostNotification(int notificationID) {
		NativeLog.add("nativePostNotification(" + notificationID + ")");
	}

	@Implementation
	protected static void nativeShowProcessingCircle() {
		NativeLog.add("nativeShowProcessingCircle");
	}

	@Implementation
	protected static void nativeHideProcessingCircle() {
		NativeLog.add("nativeHideProcessingCircle");
	}

	@Implementation
	protected static void nativeShowCountDownSeconds(int seconds) {
		NativeLog.add("nativeShowCountDownSeconds(" + seconds + ")");
	}

	@Implementation
	protected static void nativeRefreshWaitingPlayers() {
		NativeLog.add("nativeRefreshWaitingPlayers");
	}

	@Implementation
	protected static void nativeChangeRemotePlayerStatus(int seatIdx, int playerStatus) {
		NativeLog.add("nativeChangeRemotePlayerStatus(" + seatIdx + ", " + playerStatus + ")");
	}

	@Implementation
	protected static void nativeEnterLobbyRoom() {
		NativeLog.add("nativeEnterLobbyRoom");
	}

	@Implementation
	protected static void nativeSetGameUser() {
		NativeLog.add("nativeSetGameUser");
	}

	@Implementation
	protected static void nativeGetGameUser() {
		NativeLog.add("nativeGetGameUser");
	}

	@Implementation
	protected static void nativeGetGameRooms() {
		NativeLog.add("nativeGetGameRooms");
	}

	@Implementation
	protected static void nativeRefreshGameRooms() {
		NativeLog.add("nativeRefreshGameRooms");
	}

	@Implementation
	protected static void nativeOnAvatarBitmapReady() {
		NativeLog.add("nativeOnAvatarBitmapReady");
	}

	@Implementation
	protected static void nativeHidePlayer(int userID) {
		NativeLog.add("nativeHidePlayer(" + userID + ")");
	}

	@Implementation
	protected static void nativeEnableWatchToEarn(boolean watchToEarn) {
		NativeLog.add("nativeEnableWatchToEarn(" + watchToEarn + ")");
	}

	@Implementation
	protected static void nativeShowRewardBonusAnimation(int rewardCoins) {
		NativeLog.add("nativeShowRewardBonusAnimation(" + rewardCoins + ")");
	}

	@Implementation
	protected static void nativeEnableAdNeedConsent(boolean adNeedConsentDialog) {
		NativeLog.add("nativeEnableAdNeedConsent(" + adNeedConsentDialog + ")");
	}

	@Implementation
	protected static void nativeEnableAdConsentAllowed(boolean adConsentAllowed) {
		NativeLog.add("nativeEnableAdConsentAllowed(" + adConsentAllowed + ")");
	}
}
