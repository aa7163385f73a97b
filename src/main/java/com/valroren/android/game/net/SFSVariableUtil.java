/*
 * Reads named SmartFoxServer client room and user variables and returns them as plain values. Each
 * method looks up one variable by a fixed name and converts it with getIntValue or getStringValue.
 * Unlike SFSObjectUtil, none of these methods catches exceptions, so if the lookup returns no
 * variable, the chained conversion call throws to the caller. Read a variable only after the
 * server has set it.
 */
package com.valroren.android.game.net;

import com.seltevel.util.Util;

import java.util.Collection;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

public class SFSVariableUtil {
	/**
	 * Lookups match these names exactly, including case.
	 */
	private static final String ROOM_VARNAME_ROUND_ID = "roundID";
	private static final String ROOM_VARNAME_MAX_PLAYERS = "maxPlayers";
	private static final String ROOM_VARNAME_MIN_PLAYERS = "minPlayers";
	private static final String ROOM_VARNAME_MIN_BET = "minBet";
	private static final String ROOM_VARNAME_MAX_BET = "maxBet";
	private static final String ROOM_VARNAME_ENTRY_FEE = "entryFee";
	private static final String ROOM_VARNAME_PRIZE_RATIO = "prizeRatio";
	private static final String ROOM_VARNAME_SECONDS_TO_START = "secondsToStart";
	private static final String ROOM_VARNAME_TOTAL_HANDS = "totalHands";
	private static final String ROOM_VARNAME_CUR_HANDS = "curHands";
	private static final String ROOM_VARNAME_TOTAL_PRIZE = "totalPrize";
	private static final String ROOM_VARNAME_ROOM_STATE = "roomState";


	private static final String USER_VARNAME_AVATAR = "avatar";
	private static final String USER_VARNAME_NICKNAME = "nickname";
	private static final String USER_VARNAME_SEAT_INDEX = "seatIndex";

	private static final String USER_VARNAME_ROUND_STATUS = "roundStatus";
	private static final String USER_VARNAME_ROUND_BET = "roundBet";
	private static final String USER_VARNAME_ROUND_CHIPS = "roundChips";
	private static final String USER_VARNAME_ROUND_RANK = "roundRank";
	private static final String USER_VARNAME_SCORE = "score";
	private static final String USER_VARNAME_RANK = "rank";
	private static final String USER_VARNAME_POINTAMT = "pointamt";




	/**
	 * Checks only whether the exact name "secondsToStart" is in the given collection. A null
	 * collection throws.
	 */
	public static boolean containsSecondsToStart(Collection<String> vars) {
		return vars.contains(SFSVariableUtil.ROOM_VARNAME_SECONDS_TO_START);
	}

	public static int getSecondToStart (Room tourRoom) {
		return tourRoom.getVariable(SFSVariableUtil.ROOM_VARNAME_SECONDS_TO_START).getIntValue();
	}

	public static int getTotalHands (Room tourRoom) {
		return tourRoom.getVariable(SFSVariableUtil.ROOM_VARNAME_TOTAL_HANDS).getIntValue();
	}

	public static int getCurHands (Room tourRoom) {
		return tourRoom.getVariable(SFSVariableUtil.ROOM_VARNAME_CUR_HANDS).getIntValue();
	}

	public static int getEntryFee (Room tourRoom) {
		return tourRoom.getVariable(SFSVariableUtil.ROOM_VARNAME_ENTRY_FEE).getIntValue();
	}

	/**
	 * The total prize is stored as a string, converted by Util.getLong and returned as a long
	 * rather than an int.
	 */
	public static long getTotalPrize (Room tourRoom) {
		return Util.getLong(tourRoom.getVariable(SFSVariableUtil.ROOM_VARNAME_TOTAL_PRIZE).getStringValue());
	}

	public static int getMaxBet (Room tourRoom) {
		return tourRoom.getVariable(SFSVariableUtil.ROOM_VARNAME_MAX_BET).getIntValue();
	}

	public static int getMinBet (Room tourRoom) {
		return tourRoom.getVariable(SFSVariableUtil.ROOM_VARNAME_MIN_BET).getIntValue();
	}



	/**
	 * The round ID is returned as a string and is not parsed.
	 */
	public static String getRoundId (Room tourRoom) {
		return tourRoom.getVariable(SFSVariableUtil.ROOM_VARNAME_ROUND_ID).getStringValue();
	}


	/**
	 * The user-variable getters follow the same lookup-and-convert pattern as the room getters and
	 * also let exceptions reach the caller.
	 */
	public static String getAvatar (User user) {
		return user.getVariable (SFSVariableUtil.USER_VARNAME_AVATAR).getStringValue();
	}

	public static String getNickname (User user) {
		return user.getVariable (SFSVariableUtil.USER_VARNAME_NICKNAME).getStringValue();
	}

	public static int getSeatIndex (User user) {
		return user.getVariable(SFSVariableUtil.USER_VARNAME_SEAT_INDEX).getIntValue();
	}

	public static int getRoundStatus (User user) {
		return user.getVariable(SFSVariableUtil.USER_VARNAME_ROUND_STATUS).getIntValue();
	}

	public static int getRoundChips (User user) {
		return user.getVariable(SFSVariableUtil.USER_VARNAME_ROUND_CHIPS).getIntValue();
	}

	public static int getRoundBet (User user) {
		return user.getVariable(SFSVariableUtil.USER_VARNAME_ROUND_BET).getIntValue();
	}

	public static int getRoundRank (User user) {
		return user.getVariable(SFSVariableUtil.USER_VARNAME_ROUND_RANK).getIntValue();
	}

}
