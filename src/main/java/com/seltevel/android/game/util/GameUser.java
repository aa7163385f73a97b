/*
 * Holds one player's identity, purchase flags and cached betting statistics, with one shared
 * instance kept per device id. getGlobalGameUser builds that instance and fills it from DataStore.
 * The identity round-trips through getUserId/setUserId, the stats through getUserData/setUserData,
 * and the six bet/win/lose counters through getCachedData and the reduce methods. Every serialized
 * form is a plain '='-joined string, and each setter reads its fields in the same order its getter
 * writes them.
 */
package com.seltevel.android.game.util;

import com.seltevel.util.Util;

public class GameUser {
	
	/**
	 * Shared instance; it is replaced whenever a different non-null device id is requested.
	 */
	private static GameUser globalGameUser = null;

	/**
	 * Rebuilds the shared user when there is none yet or the given id differs from the current
	 * one. A null id means use the stored one, and it never triggers a rebuild by itself when a
	 * user already exists.
	 */
	public static synchronized GameUser getGlobalGameUser(String deviceId) {
		if (globalGameUser == null || (deviceId != null) && (!deviceId.equals(globalGameUser.deviceId))) {
			// The stored id is used only when no instance exists yet; if it is also null, nothing
			// is built and null is returned.
			if (deviceId == null) {
				deviceId = DataStore.getGameUserDeviceId();
			}
			if (deviceId != null) {
				// The id is saved before the user is loaded, so the next call with a null id
				// resolves to the same device.
				DataStore.setGameUserDeviceId(deviceId);
				globalGameUser = new GameUser(deviceId);
				DataStore.loadGameUser(globalGameUser);
				// After the user, the global score object is fetched with true and loaded, then
				// the local OAuth user is reloaded, so all three come from the same store read
				// order.
				GameScore gameScore = GameScore.getGlobalGameScore(true);
				DataStore.loadGameScore(gameScore);
				GameUtil.getLocalUser(true);
			}
		}
		return globalGameUser;
	}

	private String gameId;
	private String deviceId;
	
	private String userPointId;
	private String userPointIdSignature;
	private long userPointAmt;

	private String gcmRegId;
	
	private String rncode;
	private String rncodeSignature;
	
	private boolean ownAdControl;
	private boolean ownSubs;
	
	private String enterShareCode;
	private String enterFriendName;
	
	private long rank;
	private long score;
	private long lockBetAmt;
	private long cachedBetCount;
	private long cachedBetAmt;
	private long cachedWinCount;
	private long cachedLoseCount;
	private long cachedWinAmt;
	private long cachedLoseAmt;
	
	public GameUser(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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

	public long getUserPointAmt() {
		return userPointAmt;
	}
	
	/**
	 * Win and loss totals adjust the given base and are floored at zero: win 500, base 1000, loss
	 * 300 gives 1200, while a loss of 2000 gives 0.
	 */
	public long getLocalUserPointAmt(long totalValue) {
		return Math.max(0, getCachedWinAmt() + totalValue - getCachedLoseAmt());
	}

	public void setUserPointAmt(long userPointAmt) {
		this.userPointAmt = userPointAmt;
	}
	
	public void changeUserPointAmt(long userPointAmt) {
		this.userPointAmt = userPointAmt;
	}

	public String getGcmRegId() {
		return gcmRegId;
	}

	public void setGcmRegId(String gcmRegId) {
		this.gcmRegId = gcmRegId;
	}

	// Format: gameId=pointId=signature=deviceId=flags ("F" ad control, "S" subscription, "X" none)
	public String getUserId() {
		// Both point id and signature are needed. The flag part is "F" or "X" then "S" or "X", so
		// ad control alone encodes as "FX". The extra purchase flag that isOwnAdControl also
		// checks is not encoded here.
		if(userPointId == null || userPointIdSignature == null) {
			return null;
		} else {
			return gameId + "=" + userPointId + "=" + userPointIdSignature + "=" + deviceId + "=" + (ownAdControl ? "F" : "X") + (ownSubs ? "S" : "X");
		}
	}
	
	public void setUserId(String userId) {
		try {
			// Fields are assigned in order, so a string with fewer than five parts leaves the
			// earlier ones set and the rest unchanged when the index exception is logged.
			String[] ss = userId.split("=");
			gameId = ss[0];
			userPointId = ss[1];
			userPointIdSignature = ss[2];
			deviceId = ss[3];
			// indexOf makes the two flags independent of their position in the fifth part.
			ownAdControl = ss[4].indexOf("F") >= 0;
			ownSubs = ss[4].indexOf("S") >= 0;
		} catch(Exception ex) {
			Util.loge(ex);
		}
	}

	public String getRncode() {
		return rncode;
	}

	public void setRncode(String rncode) {
		this.rncode = rncode;
	}

	public String getRncodeSignature() {
		return rncodeSignature;
	}

	public void setRncodeSignature(String rncodeSignature) {
		this.rncodeSignature = rncodeSignature;
	}

	public boolean isOwnAdControl() {
		// True if either this user's flag or the purchase flag in DataStore is set.
		return ownAdControl || DataStore.isBuyAdControl();
	}

	public void setOwnAdControl(boolean ownAdControl) {
		this.ownAdControl = ownAdControl;
	}

	public boolean isOwnSubs() {
		return ownSubs;
	}

	public void setOwnSubs(boolean ownGame) {
		this.ownSubs = ownGame;
	}
	
	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}
	
	public long getLockBetAmt() {
		return lockBetAmt;
	}

	public void setLockBetAmt(long lockBetAmt) {
		this.lockBetAmt = lockBetAmt;
	}

	public long getCachedBetCount() {
		return cachedBetCount;
	}

	public void setCachedBetCount(long cachedBetCount) {
		this.cachedBetCount = cachedBetCount;
	}

	public long getCachedBetAmt() {
		return cachedBetAmt;
	}

	public void setCachedBetAmt(long cachedBetAmt) {
		this.cachedBetAmt = cachedBetAmt;
	}

	public long getCachedWinCount() {
		return cachedWinCount;
	}

	public void setCachedWinCount(long cachedWinCount) {
		this.cachedWinCount = cachedWinCount;
	}

	public long getCachedLoseCount() {
		return cachedLoseCount;
	}

	public void setCachedLoseCount(long cachedLoseCount) {
		this.cachedLoseCount = cachedLoseCount;
	}

	public long getCachedWinAmt() {
		return cachedWinAmt;
	}

	public void setCachedWinAmt(long cachedWinAmt) {
		this.cachedWinAmt = cachedWinAmt;
	}

	public long getCachedLoseAmt() {
		return cachedLoseAmt;
	}

	public void setCachedLoseAmt(long cachedLoseAmt) {
		this.cachedLoseAmt = cachedLoseAmt;
	}

	/**
	 * Field order here must match the r[0]..r[8] mapping in setUserData; it differs from the
	 * getCachedData order.
	 */
	public String getUserData() {
		return rank + "=" + score + "=" + lockBetAmt + 
				"=" + cachedWinCount + "=" + cachedLoseCount + "=" + cachedWinAmt + "=" + cachedLoseAmt + 
				"=" + cachedBetCount + "=" + cachedBetAmt;
	}
	
	public void setUserData(String data) {
		try {
			String[] ss = data.split("=");
			// Missing or unparsable parts stay 0, so "5=100" sets rank 5, score 100 and zeroes the
			// other seven fields.
			long[] r = new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
			for(int i = 0; i < ss.length; i++) {
				// An index past 8 also throws inside this try, so extra parts are silently
				// ignored.
				try {
					r[i] = Long.parseLong(ss[i]);
				} catch(Exception ex) {
				}
			}
			rank = r[0];
			score = r[1];
			lockBetAmt = r[2];
			cachedWinCount = r[3];
			cachedLoseCount = r[4];
			cachedWinAmt = r[5];
			cachedLoseAmt = r[6];
			cachedBetCount = r[7];
			cachedBetAmt = r[8];
		} catch(Exception ex) {
			Util.loge(ex);
		}
	}
	
	/**
	 * Order is count then amount for bet, win and lose; the reduce methods parse in this same
	 * order.
	 */
	private String getCachedData(long betCount, long betAmt, long winCount, long winAmt, long loseCount, long loseAmt) {
		return betCount + "=" + betAmt + "=" + winCount + "=" + winAmt + "=" + loseCount + "=" + loseAmt;
	}
	
	public String getCachedData() {
		return getCachedData(cachedBetCount, cachedBetAmt, cachedWinCount, cachedWinAmt, cachedLoseCount, cachedLoseAmt);
	}
	
	/**
	 * Returns what the cache would hold after subtracting updatingData, without changing any
	 * field; null input returns the full cache.
	 */
	public String getReducedCachedData(String updatingData) {
		if(updatingData == null) {
			return getCachedData();
		} else {
			try {
				String[] ss = updatingData.split("=");
				long[] r = new long[]{0, 0, 0, 0, 0, 0};
				// No per-part try here: any bad number or more than six parts makes the catch
				// return the unreduced cache.
				for(int i = 0; i < ss.length; i++) {
					r[i] = Long.parseLong(ss[i]);
				}
				long betCount = r[0], betAmt = r[1], winCount = r[2], winAmt = r[3], loseCount = r[4], loseAmt = r[5];
				// Each field is floored at zero: cached bets 3, sent 5 gives 0, not -2.
				return getCachedData(Math.max(0, cachedBetCount - betCount), Math.max(0, cachedBetAmt - betAmt), 
						Math.max(0, cachedWinCount - winCount), Math.max(0, cachedWinAmt - winAmt), Math.max(0, cachedLoseCount - loseCount), Math.max(0, cachedLoseAmt - loseAmt));
			} catch(Exception ex) {
				return getCachedData();
			}
		}
	}
	
	/**
	 * Same subtraction as getReducedCachedData but stored in the fields. Bad parts count as 0 and
	 * extra parts are ignored, so a partly bad string still reduces the valid fields.
	 */
	public void reduceCachedData(String data) {
		try {
			String[] ss = data.split("=");
			long[] r = new long[]{0, 0, 0, 0, 0, 0};
			for(int i = 0; i < ss.length; i++) {
				try {
					r[i] = Long.parseLong(ss[i]);
				} catch(Exception ex) {
				}
			}
			long betCount = r[0], betAmt = r[1], winCount = r[2], winAmt = r[3], loseCount = r[4], loseAmt = r[5];
			cachedBetCount = Math.max(0, cachedBetCount - betCount);
			cachedBetAmt = Math.max(0, cachedBetAmt - betAmt);
			cachedWinCount = Math.max(0, cachedWinCount - winCount);
			cachedWinAmt = Math.max(0, cachedWinAmt - winAmt);
			cachedLoseCount = Math.max(0, cachedLoseCount - loseCount);
			cachedLoseAmt = Math.max(0, cachedLoseAmt - loseAmt);
		} catch(Exception ex) {
			Util.loge(ex);
		}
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

	@Override
	public String toString() {
		return "GameUser [gameId=" + gameId + ", deviceId=" + deviceId
				+ ", userPointId=" + userPointId + ", userPointIdSignature="
				+ userPointIdSignature + ", userPointAmt=" + userPointAmt
				+ ", gcmRegId=" + gcmRegId + ", rncode=" + rncode
				+ ", rncodeSignature=" + rncodeSignature + ", ownAdControl="
				+ ownAdControl + ", ownSubs=" + ownSubs 
				+ ", rank=" + rank + ", score=" + score + ", lockBetAmt=" + lockBetAmt
				+ ", cachedBetCount=" + cachedBetCount + ", cachedBetAmt=" + cachedBetAmt
				+ ", cachedWinCount=" + cachedWinCount + ", cachedLoseCount=" + cachedLoseCount
				+ ", cachedWinAmt=" + cachedWinAmt + ", cachedLoseAmt=" + cachedLoseAmt + "]";
	}
	
}
