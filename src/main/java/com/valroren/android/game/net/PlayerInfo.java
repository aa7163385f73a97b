/*
 * Read-only snapshot of one player. The constructor reads every field from the SFSObject under
 * short keys, and the getters only return them.
 */
package com.valroren.android.game.net;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * One player of a game message ("pi", or an element of "pls"), read once with the keys the
 * game-start seats use (see TourPlayer.updateInfoWithServerObject). A null object, a missing key
 * or a mistyped one reads as 0 or null.
 */
public class PlayerInfo {
	private int uid;
	private int seatIndex;
	/**
	 * Chip amounts are longs. Ids, seat and rank are ints.
	 */
	private long roundBet;
	private long roundChips;
	private int roundRank;
	private String nickname;
	private String avatar;
	private long insuAmount;
	private long insuWinAmount;

	public PlayerInfo(ISFSObject obj) {
		// The keys are "u" uid, "s" seat, "b" bet, "c" chips, "r" rank, "n" nickname, "p" avatar,
		// and "b3" and "w3" for the insurance amount and its win.
		uid = SFSObjectUtil.getInt(obj, "u");
		seatIndex = SFSObjectUtil.getInt(obj, "s");
		roundBet = SFSObjectUtil.getLong(obj, "b");
		roundChips = SFSObjectUtil.getLong(obj, "c");
		roundRank = SFSObjectUtil.getInt(obj, "r");
		nickname = SFSObjectUtil.getString(obj, "n");
		avatar = SFSObjectUtil.getString(obj, "p");
		insuAmount = SFSObjectUtil.getLong(obj, "b3");
		insuWinAmount = SFSObjectUtil.getLong(obj, "w3");
	}

	public int getUid() {
		return uid;
	}

	public int getSeatIndex() {
		return seatIndex;
	}

	public long getRoundBet() {
		return roundBet;
	}

	public long getRoundChips() {
		return roundChips;
	}

	public int getRoundRank() {
		return roundRank;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getInsuAmount() {
		return insuAmount;
	}

	public long getInsuWinAmount() {
		return insuWinAmount;
	}
}
