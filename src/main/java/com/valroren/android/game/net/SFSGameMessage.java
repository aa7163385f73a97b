/*
 * Wraps a SmartFoxServer SFSObject as a typed game message. Every protocol field lives in that
 * object under a short key, and each getter or setter reads or writes it through SFSObjectUtil, so
 * an absent or mistyped field comes back as 0, false or null instead of throwing. The message type
 * is kept as an int under "mt" and mapped to SFSGameMessageType, and player choices under "act"
 * map the same way through GameAction. The target seat, local player ID, room and for-me-only flag
 * are held only on the Java object and are never written into the SFSObject.
 */
package com.valroren.android.game.net;

import com.seltevel.util.Util;
import com.valroren.android.game.vo.TourGameRoom;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Collection;

public class SFSGameMessage {
	/**
	 * Maps each message kind to its int code. The codes are distinct, so fromValue can return the
	 * first match. NONE holds 0, which is also what toValue(null) and a missing "mt" key produce.
	 */
	public enum SFSGameMessageType {

		S_GAME_START(100),

		S_GAME_BET_CHIP(200),

		C_GAME_BET_CHIP(201),

		S_GAME_BET_CHIP_OK(202),

		S_GAME_DEAL_DEALER(300),

		S_GAME_ACTION_ASK(400),

		C_GAME_ACTION_DO(401),

		S_GAME_ACTION_DO_OK(402),

		S_GAME_INSURANCE_ASK(410),

		C_GAME_INSURANCE_DO(411),

		S_GAME_INSURANCE_DO_OK(412),

		S_GAME_INSURANCE_PAYOUT(413),

		C_GAME_INSURANCE_PAYOUT_OK(414),

		/**   收到确认 */
		S_GAME_ACK(490),


		S_GAME_ACTION_OPEN_DEALER(500),

		C_GAME_ACTION_OPEN_DEALER_OK(501),


		S_GAME_UTIL_RANK(1001),


		S_GAME_UTIL_FINAL_RANK(1002),

		S_UTIL_FORWARD(9001),

		NONE(0);

		private int messageType;

		private SFSGameMessageType(int messageType) {
			this.messageType = messageType;
		}

		public int toValue() {
			return messageType;
		}

		/**
		 * Scans values() in order. A code with no constant, such as 999, yields NONE rather than
		 * null, so callers never get null back; fromValue(402) returns S_GAME_ACTION_DO_OK.
		 */
		public static SFSGameMessageType fromValue(int messageType) {

			for (SFSGameMessageType type : values()) {
				if (type.messageType == messageType)
					return type;
			}

			return NONE;
		}

		/**
		 * Null-tolerant form of the instance toValue(): null becomes 0, the NONE code, so
		 * setType(null) writes the same value as setType(NONE).
		 */
		public static int toValue(SFSGameMessageType messageType) {

			if (messageType == null)
				return 0;

			return messageType.messageType;
		}

	}

	/**
	 * Action codes stored under "act". The lookup mirrors SFSGameMessageType, with
	 * GAME_ACTION_NONE (0) as the fallback for unknown codes and for null.
	 */
	public enum GameAction {
		BJ_STAND(1),
		BJ_HIT(2),
		BJ_DOUBLE(3),
		BJ_SPLIT(4),
		BJ_SURRENDER(5),
		BJ_INSURANCE(6),
		BJ_NO_INSURANCE(7),
		PG_GO(8),
		GAME_ACTION_NONE(0);

		private int action;

		private GameAction(int action) {
			this.action = action;
		}

		/**
		 * fromValue(4) gives BJ_SPLIT; fromValue(9) has no match and gives GAME_ACTION_NONE.
		 */
		public static GameAction fromValue(int action) {

			for (GameAction type : values()) {
				if (type.action == action)
					return type;
			}

			return GAME_ACTION_NONE;
		}

		public static int toValue(GameAction type) {

			if (type == null)
				return 0;

			return type.action;
		}

	}

	/**   消息类型 */
	private static final String VAR_SFS_MESSAGE_TYPE = "mt";

	/**   target user */
	private static final String VAR_SFS_TARGET_USER_ID = "tu";

	/**   转发的消息内容 */
	private static final String VAR_SFS_FORWARD_MESSAGE = "fmsg";

	/**   转发的消息签名 */
	private static final String VAR_SFS_FORWARD_SIGNATURE = "fsig";

	/**   计时秒数 */
	private static final String VAR_SFS_TIMER_SECONDS = "ts";

	/**   dealer座位编号 */
	private static final String VAR_SFS_DEALER_SEAT_INDEX = "dsi";

	/**   list of userId in each seat，按座位编号是其user id 的列表 */
	private static final String VAR_SFS_USER_ID_LIST_BY_SEAT = "sL";

	/**   单次投注最小 */
	private static final String VAR_SFS_BET_MIN = "mb";

	/**   单次投注最大 */
	private static final String VAR_SFS_BET_MAX = "Mb";

	/**   单次投注chip */
	private static final String VAR_SFS_BET_CHIP = "bc";

	/**   全员下注过后的筹码 */
	private static final String VAR_SFS_ROUND_CHIP = "rc";

	/**   对局内player数组 */
	private static final String VAR_SFS_PLAYERS = "ps";

	/**   hand cards, will be integers */
	private static final String VAR_SFS_CARDS = "cs";

	/**   另外一只手 */
	private static final String VAR_SFS_CARDS2 = "cs2";

	/**   选择。 结合mt - user action， 或者需要做出的选择  */
	private static final String VAR_SFS_CMD_ACTION = "act";

	/**   user action ID  */
	private static final String VAR_SFS_CMD_ACTION_ID = "tua";

	/**   对局内hand index  */
	private static final String VAR_SFS_HAND_INDEX = "hi";

	private static final String VAR_SFS_UPDATE_HAND = "uh";

	private static final String VAR_SFS_FIRST_HAND = "fh";

	private static final String VAR_SFS_SECOND_HAND = "sh";

	/**   playerGo选择之后，选择的牌，按顺序排成一维数组  */
	private static final String VAR_SFS_GO_CARDS = "gc";

	private static final String VAR_SFS_PLAYERS_INFO = "pseats";

	/**   对局中player array, 包括所有player数据  */
	private static final String VAR_SFS_PLAYERS_ARRAY = "pls";

	/**   对局中包含player数据  */
	private static final String VAR_SFS_PLAYER_INFO = "pi";

	private static final String VAR_SFS_RESET_DECK = "rd";

	private static final String VAR_SFS_ALLOW_SURRENDER = "as";

	private static final String VAR_SFS_ALLOW_SPLIT = "ap";

	private static final String VAR_SFS_ALLOW_DOUBLE = "ad";

	private static final String VAR_SFS_ALLOW_HIT = "ah";

	private static final String VAR_SFS_ALLOW_STAND = "at";

	/**   player赢得的chips  */
	private static final String VAR_SFS_WIN_CHIPS = "wc";

	/**   player赢得score  */
	private static final String VAR_SFS_WIN_SCORE = "ws";

	/**   未来的操作时间 */
	private static final String VAR_SFS_GAME_NEW_GAME_TIMER = "ngt";

	/**   ACK ID  */
	private static final String VAR_SFS_ACK = "ak";

	/**
	 * These four fields live only on this wrapper and are never put into sfsObject, so they are
	 * not carried along when only getSfsObject() is sent or stored.
	 */
	boolean forMeOnly;
	private int targetSeatIndex;
	private int localPlayerID;
	private TourGameRoom gameRoom;

	/**
	 * The wire payload. Every keyed getter and setter works on this one instance, so values set
	 * through setters are visible through getSfsObject().
	 */
	private SFSObject sfsObject;

	/**
	 * Used for outgoing messages: starts from an empty object and stamps the type under "mt" at
	 * once, so getType works before any other field is set.
	 */
	public SFSGameMessage(SFSGameMessageType type) {
		sfsObject = new SFSObject();
		setType(type);
	}

	/**
	 * Used for received messages: keeps the given object itself rather than a copy, so later
	 * setters change the caller's object too. No type is stamped. If object is null, each keyed
	 * getter hits the exception path in SFSObjectUtil and returns its default.
	 */
	public SFSGameMessage(SFSObject object) {
		sfsObject = object;

	}

	public SFSObject getSfsObject() {
		return sfsObject;
	}

	/**
	 * A missing or non-int "mt" reads as 0 and therefore as NONE.
	 */
	public SFSGameMessageType getType() {
		return SFSGameMessageType.fromValue(SFSObjectUtil.getInt(sfsObject, VAR_SFS_MESSAGE_TYPE));
	}

	public void setType(SFSGameMessageType type) {
		SFSObjectUtil.setInt(sfsObject, VAR_SFS_MESSAGE_TYPE, SFSGameMessageType.toValue(type));
	}

	/**
	 * Round-trips the stored code through the enum, so an unknown code such as 999 is reported as
	 * 0, not as 999.
	 */
	public int getMessageType() {
		return SFSGameMessageType.toValue(getType());
	}

	public int getTargetUserId() {
		return SFSObjectUtil.getInt(sfsObject, VAR_SFS_TARGET_USER_ID);
	}

	public int getDealerSeatIndex() {
		return SFSObjectUtil.getInt(sfsObject, VAR_SFS_DEALER_SEAT_INDEX);
	}

	/**
	 * Reads key "hn", which has no named constant. It returns 0 when the lookup fails.
	 */
	public int getHandNo() {
		return SFSObjectUtil.getInt(sfsObject, "hn");
	}

	/**
	 * Returns the collection as the lookup gives it, or null when the lookup throws. No conversion
	 * to int[] happens here.
	 */
	public Collection<Integer> getUserIdListBySeat() {
		return SFSObjectUtil.getIntArray(sfsObject, VAR_SFS_USER_ID_LIST_BY_SEAT);

	}

	public int getTimerSeconds() {
		return SFSObjectUtil.getInt(sfsObject, VAR_SFS_TIMER_SECONDS);
	}

	/**
	 * Like every keyed getter here, this returns 0 instead of throwing when the lookup fails, so 0
	 * cannot be told apart from an absent limit.
	 */
	public long getMinBet() {
		return SFSObjectUtil.getLong(sfsObject, VAR_SFS_BET_MIN);
	}

	public long getMaxBet() {
		return SFSObjectUtil.getLong(sfsObject, VAR_SFS_BET_MAX);
	}

	public long getBetChip() {
		return SFSObjectUtil.getLong(sfsObject, VAR_SFS_BET_CHIP);
	}

	public void setBetChip(long betChip) {
		SFSObjectUtil.setLong(sfsObject, VAR_SFS_BET_CHIP, betChip);
	}

	/**   全员下注过后的筹码 */
	public long getRoundChip() {
		return SFSObjectUtil.getLong(sfsObject, VAR_SFS_ROUND_CHIP);
	}

	public Collection<Integer> getPlayers() {
		return SFSObjectUtil.getIntArray(sfsObject, VAR_SFS_PLAYERS);
	}

	/**
	 * getPlayers() may return null. The converter then throws inside its try block and returns
	 * null, so callers must handle a null array.
	 */
	public int[] getPlayersAsArray() {
		return SFSObjectUtil.getIntArray(getPlayers());
	}

	public Collection<Integer> getCards() {

		return SFSObjectUtil.getIntArray(sfsObject, VAR_SFS_CARDS);
	}

	/**
	 * Takes the same null path as getPlayersAsArray. Otherwise the cards keep the order in which
	 * the collection iterates.
	 */
	public int[] getCardsAsArray() {

		return SFSObjectUtil.getIntArray(getCards());
	}

	public int[] getBestCardsAsArray() {

		return null;
	}

	public Collection<Integer> getSecondCards() {

		return SFSObjectUtil.getIntArray(sfsObject, VAR_SFS_CARDS2);
	}

	/**
	 * A missing or unknown "act" value maps to GAME_ACTION_NONE.
	 */
	public GameAction getAction() {
		return GameAction.fromValue(getActionAsInt());
	}

	/**   选择。 结合mt - user action， 或者需要做出的选择  */
	public int getActionAsInt() {
		return SFSObjectUtil.getInt(sfsObject, VAR_SFS_CMD_ACTION);
	}

	/**   set action */
	public void setAction(GameAction action) {
		SFSObjectUtil.setInt(sfsObject, VAR_SFS_CMD_ACTION, GameAction.toValue(action));
	}

	public int getActionID() {
		return SFSObjectUtil.getInt(sfsObject, VAR_SFS_CMD_ACTION_ID);
	}

	public void setActionID(int id) {
		SFSObjectUtil.setInt(sfsObject, VAR_SFS_CMD_ACTION_ID, id);
	}

	public int getHandIndex() {
		return SFSObjectUtil.getInt(sfsObject, VAR_SFS_HAND_INDEX);
	}

	public int getUpdateHand() {
		return SFSObjectUtil.getInt(sfsObject, VAR_SFS_UPDATE_HAND);
	}

	/**
	 * Builds a new PlayerHandCard on every call. When "fh" is absent or not an SFSObject,
	 * getObject yields null, and that null is what the constructor receives.
	 */
	public PlayerHandCard getFirstHand() {
		return new PlayerHandCard(SFSObjectUtil.getObject(sfsObject, VAR_SFS_FIRST_HAND));
	}

	public PlayerHandCard getSecondHand() {
		return new PlayerHandCard(SFSObjectUtil.getObject(sfsObject, VAR_SFS_SECOND_HAND));
	}

	/**
	 * Converts the array to a list before storing it. A null array makes the converter return
	 * null, and that null is what is passed to putIntArray.
	 */
	public void setGoCards(int[] cards) {
		SFSObjectUtil.setIntArray(sfsObject, VAR_SFS_GO_CARDS, cards);
	}

	public SFSArray getPlayerObjects() {
		return SFSObjectUtil.getArray(sfsObject, VAR_SFS_PLAYERS_ARRAY);
	}

	/**
	 * Builds one PlayerInfo per element of "pls", in array order. It returns null, not an empty
	 * array, when the key is absent or the array is empty. It also returns null when any element
	 * fails to convert: the exception goes to Util.loge and the partial result is dropped.
	 */
	public PlayerInfo[] getPlayerInfoArray() {

		try {

			SFSArray array = getPlayerObjects();

			if (array == null)
				return null;

			if (array.size() <= 0)
				return null;

			PlayerInfo[] result = new PlayerInfo[array.size()];

			for (int i = 0; i < array.size(); i++) {
				result[i] = new PlayerInfo(array.getSFSObject(i));
			}
			return result;

		} catch (Exception e) {
			Util.loge(e);
		}

		return null;

	}

	/**
	 * Reads "pseats", a different key from the "pls" used by getPlayerObjects. Its elements are
	 * returned raw, not wrapped as PlayerInfo.
	 */
	public SFSArray getPlayerInfoObjects() {
		return SFSObjectUtil.getArray(sfsObject, VAR_SFS_PLAYERS_INFO);
	}

	/**
	 * This and the isAllow getters below read false when their key is absent, so a message without
	 * the key reports the option as not allowed.
	 */
	public boolean isResetDeck() {
		return SFSObjectUtil.getBoolean(sfsObject, VAR_SFS_RESET_DECK);
	}

	public boolean isAllowSurrender() {
		return SFSObjectUtil.getBoolean(sfsObject, VAR_SFS_ALLOW_SURRENDER);
	}

	public boolean isAllowSplit() {
		return SFSObjectUtil.getBoolean(sfsObject, VAR_SFS_ALLOW_SPLIT);
	}

	public boolean isAllowDouble() {
		return SFSObjectUtil.getBoolean(sfsObject, VAR_SFS_ALLOW_DOUBLE);
	}

	public boolean isAllowHit() {
		return SFSObjectUtil.getBoolean(sfsObject, VAR_SFS_ALLOW_HIT);
	}

	public boolean isAllowStand() {
		return SFSObjectUtil.getBoolean(sfsObject, VAR_SFS_ALLOW_STAND);
	}

	/**
	 * Builds a new PlayerInfo on every call. It receives null when "pi" is missing.
	 */
	public PlayerInfo getPlayerInfo() {
		return new PlayerInfo(SFSObjectUtil.getObject(sfsObject, VAR_SFS_PLAYER_INFO));
	}

	/**
	 * Returns null, not an empty string, when "fmsg" is missing.
	 */
	public String getForwardMessage() {
		return SFSObjectUtil.getString(sfsObject, VAR_SFS_FORWARD_MESSAGE);
	}

	public String getForwardSignature() {
		return SFSObjectUtil.getString(sfsObject, VAR_SFS_FORWARD_SIGNATURE);
	}

	public long getWinChips() {
		return SFSObjectUtil.getLong(sfsObject, VAR_SFS_WIN_CHIPS);
	}

	public long getWinScore() {
		return SFSObjectUtil.getLong(sfsObject, VAR_SFS_WIN_SCORE);
	}

	/**   未来的操作时间 */
	public int getNewGameTimer() {
		return SFSObjectUtil.getInt(sfsObject, VAR_SFS_GAME_NEW_GAME_TIMER);
	}

	/**   只给这个成员推送消息 */
	public boolean isForMeOnly() {
		return forMeOnly;
	}

	public void setForMeOnly(boolean forMeOnly) {
		this.forMeOnly = forMeOnly;
	}

	/**   这是发给哪个座位的 */
	public int getTargetSeatIndex() {
		return targetSeatIndex;
	}

	public void setTargetSeatIndex(int targetSeatIndex) {
		this.targetSeatIndex = targetSeatIndex;
	}

	public TourGameRoom getGameRoom() {
		return gameRoom;
	}

	public void setGameRoom(TourGameRoom room) {
		gameRoom = room;
	}

	public int getLocalPlayerID() {
		return localPlayerID;
	}

	public void setLocalPlayerID(int localPlayerID) {
		this.localPlayerID = localPlayerID;
	}

	/**   ACK ID */
	public long getAckID() {
		return SFSObjectUtil.getLong(sfsObject, VAR_SFS_ACK);
	}

	/**   SET ACK ID */
	public void setAckID(long ackID) {
		SFSObjectUtil.setLong(sfsObject, VAR_SFS_ACK, ackID);
	}

	@Override
	public String toString() {
		return "SFSGameMessage [type=" + getType() + "]";
	}

}
