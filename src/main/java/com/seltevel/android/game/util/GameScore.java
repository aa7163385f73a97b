/*
 * Keeps one shared set of long-valued play statistics for several card games, handed out through a
 * lazily created global instance. Every setter except the rank setter works as a high-water mark:
 * it stores its argument only when that value exceeds the current one, so counters can grow but a
 * lower value is ignored. The first eight fields (score, rank, hand counts and chip totals) can be
 * packed into one "="-joined string by getScoreData and loaded back by setScoreData. setScoreData
 * writes those fields directly and so can lower them. The remaining game-specific counters live
 * only in the instance and are lost when forceCreate replaces it.
 */
package com.seltevel.android.game.util;

import com.seltevel.util.Util;

public class GameScore {
	
	/**
	 * Null until the first lookup. A forceCreate request replaces it with a fresh object whose
	 * fields all start at zero.
	 */
	private static GameScore globalGameScore = null;
	
	/**
	 * Returns the shared instance, creating it on first use or whenever forceCreate is true. With
	 * forceCreate the old object is dropped, not cleared, so a reference a caller kept from an
	 * earlier call still points at the old counters. The method is synchronized on the class so
	 * two concurrent first calls can't build two instances, but the getters and setters below
	 * carry no locking of their own.
	 */
	public static synchronized GameScore getGlobalGameScore(boolean forceCreate) {
		if (globalGameScore == null || forceCreate) {
			globalGameScore = new GameScore();
		}
		return globalGameScore;
	}
	
	/**
	 * Best score reached. The rank beside it is the one field whose plain setter accepts any
	 * value, including a lower one.
	 */
	private long winScore;
	private long winScoreRank;
	
	/**
	 * Hand counters common to the games; each holds a cumulative total and is written through the
	 * max-only setters below.
	 */
	private long playHand;
	private long winHand;
	private long loseHand;
	
	/**
	 * Chip totals, also persisted by getScoreData. A caller must pass the running total, since an
	 * increment smaller than the stored value is dropped.
	 */
	private long betChip;
	private long winChip;
	private long loseChip;

	// BlackJack
	private long blackjackHand;
	/**
	 * Blackjack outcome counters for bust, split, double, surrender and push hands; none of them
	 * is written by setScoreData or shown by toString.
	 */
	private long bustHand;
	private long splitHand;
	private long doubleHand;
	private long surrenderHand;
	private long pushHand;
	
	/**
	 * Hand-category tallies from royal flush down to high card, kept only in memory.
	 */
	private long royalFlushCount;
	private long straightFlushCount;
	private long fourCount;
	private long fullHouseCount;
	private long flushCount;
	private long straightCount;
	private long threeCount;
	private long twoPairCount;
	private long onePairCount;
	private long highCardCount;

	private long fiveCardHand;
	
	/**
	 * The p54 to p49 counters are used as named and, like the rest, only grow through their
	 * setters.
	 */
	private long p54Count;
	private long p53Count;
	private long p52Count;
	private long p51Count;
	private long p50Count;
	private long p49Count;

	/**
	 * Count and win-chip pairs for further bet types. Each half of a pair is set by its own call,
	 * so nothing here keeps the two consistent.
	 */
	private long ultimateCount;
	private long ultimateWinChips;
	
	private long niuCount;
	private long niuWinChips;
	
	private long bigPointCount;
	private long bigWinChips;
	private long smallPointCount;
	private long smallWinChips;
	private long highCardWinChips;
	
	/**
	 * Counters per target result (17 to 21, BJ and bust), each with its own win-chip total.
	 */
	private long betOn17Count;
	private long betOn17WinChips;
	private long betOn18Count;
	private long betOn18WinChips;
	private long betOn19Count;
	private long betOn19WinChips;
	private long betOn20Count;
	private long betOn20WinChips;
	private long betOn21Count;
	private long betOn21WinChips;
	private long betOnBJCount;
	private long betOnBJWinChips;
	private long betOnBustCount;
	private long betOnBustWinChips;
	
	// Baccarat
	private long betCount;
	/**
	 * Baccarat round tallies. Together with betCount above they record outcomes, while the fields
	 * from betBankerCount on split counts and chips by bet type.
	 */
	private long winCount;
	private long loseCount;
	private long naturalCount;
	private long baccaratCount;
	private long bankerWinCount;
	private long playerWinCount;
	private long tieCount;
	private long playerPairCount;
	private long bankerPairCount;

	/**
	 * For each of banker, player and tie there is a count and a chip total of bets placed, plus a
	 * count and a chip total of winning bets.
	 */
	private long betBankerCount;
	private long betBankerChips;
	private long betBankerWinCount;
	private long betBankerWinChips;
	private long betPlayerCount;
	private long betPlayerChips;
	private long betPlayerWinCount;
	private long betPlayerWinChips;
	private long betTieCount;
	private long betTieChips;
	private long betTieWinCount;
	private long betTieWinChips;
	
	/**
	 * The same four-way split for the two pair side bets.
	 */
	private long betBankerPairCount;
	private long betBankerPairChips;
	private long betBankerPairWinCount;
	private long betBankerPairWinChips;
	private long betPlayerPairCount;
	private long betPlayerPairChips;
	private long betPlayerPairWinCount;
	private long betPlayerPairWinChips;
	
	public long getWinScore() {
		return winScore;
	}

	/**
	 * Keeps the best score. With winScore at 500, setWinScore(300) leaves 500 and setWinScore(800)
	 * stores 800. Equal values are ignored too, and a negative argument can never replace the
	 * starting 0.
	 */
	public void setWinScore(long winScore) {
		if (winScore > this.winScore) {
			this.winScore = winScore;
		}
	}

	public long getWinScoreRank() {
		return winScoreRank;
	}

	/**
	 * Unlike the other setters, this one overwrites unconditionally, so a rank can move down as
	 * well as up.
	 */
	public void setWinScoreRank(long winScoreRank) {
		this.winScoreRank = winScoreRank;
	}

	public long getPlayHand() {
		return playHand;
	}

	/**
	 * Must receive the running total of hands. If playHand is 12, setPlayHand(1) is ignored, so
	 * passing a per-hand increment does nothing once the total has passed it.
	 */
	public void setPlayHand(long playHand) {
		if (playHand > this.playHand) {
			this.playHand = playHand;
		}
	}

	public long getWinHand() {
		return winHand;
	}

	/**
	 * Win and lose hands are stored separately, and nothing here checks that they add up to
	 * playHand.
	 */
	public void setWinHand(long winHand) {
		if (winHand > this.winHand) {
			this.winHand = winHand;
		}
	}

	public long getLoseHand() {
		return loseHand;
	}

	public void setLoseHand(long loseHand) {
		if (loseHand > this.loseHand) {
			this.loseHand = loseHand;
		}
	}

	public long getBetChip() {
		return betChip;
	}

	/**
	 * The same max-only rule applies to chips: with betChip at 1000, setBetChip(250) keeps 1000.
	 */
	public void setBetChip(long betChip) {
		if (betChip > this.betChip) {
			this.betChip = betChip;
		}
	}

	public long getWinChip() {
		return winChip;
	}

	public void setWinChip(long winChip) {
		if (winChip > this.winChip) {
			this.winChip = winChip;
		}
	}

	public long getLoseChip() {
		return loseChip;
	}

	public void setLoseChip(long loseChip) {
		if (loseChip > this.loseChip) {
			this.loseChip = loseChip;
		}
	}

	public long getBlackjackHand() {
		return blackjackHand;
	}

	/**
	 * Blackjack counters follow the same rule. Within this class, a lower value only comes from a
	 * new instance, for example through getGlobalGameScore(true).
	 */
	public void setBlackjackHand(long blackjackHand) {
		if (blackjackHand > this.blackjackHand) {
			this.blackjackHand = blackjackHand;
		}
	}

	public long getBustHand() {
		return bustHand;
	}

	public void setBustHand(long bustHand) {
		if (bustHand > this.bustHand) {
			this.bustHand = bustHand;
		}
	}

	public long getSplitHand() {
		return splitHand;
	}

	public void setSplitHand(long splitHand) {
		if (splitHand > this.splitHand) {
			this.splitHand = splitHand;
		}
	}

	public long getDoubleHand() {
		return doubleHand;
	}

	public void setDoubleHand(long doubleHand) {
		if (doubleHand > this.doubleHand) {
			this.doubleHand = doubleHand;
		}
	}

	public long getSurrenderHand() {
		return surrenderHand;
	}

	public void setSurrenderHand(long surrenderHand) {
		if (surrenderHand > this.surrenderHand) {
			this.surrenderHand = surrenderHand;
		}
	}

	public long getPushHand() {
		return pushHand;
	}

	public void setPushHand(long pushHand) {
		if (pushHand > this.pushHand) {
			this.pushHand = pushHand;
		}
	}

	public long getRoyalFlushCount() {
		return royalFlushCount;
	}

	/**
	 * Poker tallies likewise only rise. Writing back an older, smaller value read earlier can't
	 * undo a newer, larger count.
	 */
	public void setRoyalFlushCount(long royalFlushCount) {
		if (royalFlushCount > this.royalFlushCount) {
			this.royalFlushCount = royalFlushCount;
		}
	}

	public long getStraightFlushCount() {
		return straightFlushCount;
	}

	public void setStraightFlushCount(long straightFlushCount) {
		if (straightFlushCount > this.straightFlushCount) {
			this.straightFlushCount = straightFlushCount;
		}
	}

	public long getFourCount() {
		return fourCount;
	}

	public void setFourCount(long fourCount) {
		if (fourCount > this.fourCount) {
			this.fourCount = fourCount;
		}
	}

	public long getFullHouseCount() {
		return fullHouseCount;
	}

	public void setFullHouseCount(long fullHouseCount) {
		if (fullHouseCount > this.fullHouseCount) {
			this.fullHouseCount = fullHouseCount;
		}
	}

	public long getFlushCount() {
		return flushCount;
	}

	public void setFlushCount(long flushCount) {
		if (flushCount > this.flushCount) {
			this.flushCount = flushCount;
		}
	}

	public long getStraightCount() {
		return straightCount;
	}

	public void setStraightCount(long straightCount) {
		if (straightCount > this.straightCount) {
			this.straightCount = straightCount;
		}
	}

	public long getThreeCount() {
		return threeCount;
	}

	public void setThreeCount(long threeCount) {
		if (threeCount > this.threeCount) {
			this.threeCount = threeCount;
		}
	}

	public long getTwoPairCount() {
		return twoPairCount;
	}

	public void setTwoPairCount(long twoPairCount) {
		if (twoPairCount > this.twoPairCount) {
			this.twoPairCount = twoPairCount;
		}
	}

	public long getOnePairCount() {
		return onePairCount;
	}

	public void setOnePairCount(long onePairCount) {
		if (onePairCount > this.onePairCount) {
			this.onePairCount = onePairCount;
		}
	}

	public long getHighCardCount() {
		return highCardCount;
	}

	public void setHighCardCount(long highCardCount) {
		if (highCardCount > this.highCardCount) {
			this.highCardCount = highCardCount;
		}
	}

	public long getFiveCardHand() {
		return fiveCardHand;
	}

	public void setFiveCardHand(long fiveCardHand) {
		if (fiveCardHand > this.fiveCardHand) {
			this.fiveCardHand = fiveCardHand;
		}
	}

	public long getP54Count() {
		return p54Count;
	}

	public void setP54Count(long p54Count) {
		if (p54Count > this.p54Count) {
			this.p54Count = p54Count;
		}
	}

	public long getP53Count() {
		return p53Count;
	}

	public void setP53Count(long p53Count) {
		if (p53Count > this.p53Count) {
			this.p53Count = p53Count;
		}
	}

	public long getP52Count() {
		return p52Count;
	}

	public void setP52Count(long p52Count) {
		if (p52Count > this.p52Count) {
			this.p52Count = p52Count;
		}
	}

	public long getP51Count() {
		return p51Count;
	}

	public void setP51Count(long p51Count) {
		if (p51Count > this.p51Count) {
			this.p51Count = p51Count;
		}
	}

	public long getP50Count() {
		return p50Count;
	}

	public void setP50Count(long p50Count) {
		if (p50Count > this.p50Count) {
			this.p50Count = p50Count;
		}
	}

	public long getP49Count() {
		return p49Count;
	}

	public void setP49Count(long p49Count) {
		if (p49Count > this.p49Count) {
			this.p49Count = p49Count;
		}
	}

	public long getUltimateCount() {
		return ultimateCount;
	}

	/**
	 * Count and win chips are written by separate calls, so one can be updated while the other
	 * keeps its old maximum.
	 */
	public void setUltimateCount(long ultimateCount) {
		if (ultimateCount > this.ultimateCount) {
			this.ultimateCount = ultimateCount;
		}
	}

	public long getUltimateWinChips() {
		return ultimateWinChips;
	}

	public void setUltimateWinChips(long ultimateWinChips) {
		if (ultimateWinChips > this.ultimateWinChips) {
			this.ultimateWinChips = ultimateWinChips;
		}
	}

	public long getNiuCount() {
		return niuCount;
	}

	public void setNiuCount(long niuCount) {
		if (niuCount > this.niuCount) {
			this.niuCount = niuCount;
		}
	}

	public long getNiuWinChips() {
		return niuWinChips;
	}

	public void setNiuWinChips(long niuWinChips) {
		if (niuWinChips > this.niuWinChips) {
			this.niuWinChips = niuWinChips;
		}
	}

	public long getBigPointCount() {
		return bigPointCount;
	}

	public void setBigPointCount(long bigPointCount) {
		if (bigPointCount > this.bigPointCount) {
			this.bigPointCount = bigPointCount;
		}
	}

	public long getBigWinChips() {
		return bigWinChips;
	}

	public void setBigWinChips(long bigWinChips) {
		if (bigWinChips > this.bigWinChips) {
			this.bigWinChips = bigWinChips;
		}
	}

	public long getSmallPointCount() {
		return smallPointCount;
	}

	public void setSmallPointCount(long smallPointCount) {
		if (smallPointCount > this.smallPointCount) {
			this.smallPointCount = smallPointCount;
		}
	}

	public long getSmallWinChips() {
		return smallWinChips;
	}

	public void setSmallWinChips(long smallWinChips) {
		if (smallWinChips > this.smallWinChips) {
			this.smallWinChips = smallWinChips;
		}
	}

	public long getHighCardWinChips() {
		return highCardWinChips;
	}

	public void setHighCardWinChips(long highCardWinChips) {
		if (highCardWinChips > this.highCardWinChips) {
			this.highCardWinChips = highCardWinChips;
		}
	}

	public long getBetOn17Count() {
		return betOn17Count;
	}

	/**
	 * Each target total from 17 to 21 has its own pair of max-only setters, and the chip and count
	 * values aren't tied together.
	 */
	public void setBetOn17Count(long betOn17Count) {
		if (betOn17Count > this.betOn17Count) {
			this.betOn17Count = betOn17Count;
		}
	}

	public long getBetOn17WinChips() {
		return betOn17WinChips;
	}

	public void setBetOn17WinChips(long betOn17WinChips) {
		if (betOn17WinChips > this.betOn17WinChips) {
			this.betOn17WinChips = betOn17WinChips;
		}
	}

	public long getBetOn18Count() {
		return betOn18Count;
	}

	public void setBetOn18Count(long betOn18Count) {
		if (betOn18Count > this.betOn18Count) {
			this.betOn18Count = betOn18Count;
		}
	}

	public long getBetOn18WinChips() {
		return betOn18WinChips;
	}

	public void setBetOn18WinChips(long betOn18WinChips) {
		if (betOn18WinChips > this.betOn18WinChips) {
			this.betOn18WinChips = betOn18WinChips;
		}
	}

	public long getBetOn19Count() {
		return betOn19Count;
	}

	public void setBetOn19Count(long betOn19Count) {
		if (betOn19Count > this.betOn19Count) {
			this.betOn19Count = betOn19Count;
		}
	}

	public long getBetOn19WinChips() {
		return betOn19WinChips;
	}

	public void setBetOn19WinChips(long betOn19WinChips) {
		if (betOn19WinChips > this.betOn19WinChips) {
			this.betOn19WinChips = betOn19WinChips;
		}
	}

	public long getBetOn20Count() {
		return betOn20Count;
	}

	public void setBetOn20Count(long betOn20Count) {
		if (betOn20Count > this.betOn20Count) {
			this.betOn20Count = betOn20Count;
		}
	}

	public long getBetOn20WinChips() {
		return betOn20WinChips;
	}

	public void setBetOn20WinChips(long betOn20WinChips) {
		if (betOn20WinChips > this.betOn20WinChips) {
			this.betOn20WinChips = betOn20WinChips;
		}
	}

	public long getBetOn21Count() {
		return betOn21Count;
	}

	public void setBetOn21Count(long betOn21Count) {
		if (betOn21Count > this.betOn21Count) {
			this.betOn21Count = betOn21Count;
		}
	}

	public long getBetOn21WinChips() {
		return betOn21WinChips;
	}

	public void setBetOn21WinChips(long betOn21WinChips) {
		if (betOn21WinChips > this.betOn21WinChips) {
			this.betOn21WinChips = betOn21WinChips;
		}
	}

	public long getBetOnBJCount() {
		return betOnBJCount;
	}

	public void setBetOnBJCount(long betOnBJCount) {
		if (betOnBJCount > this.betOnBJCount) {
			this.betOnBJCount = betOnBJCount;
		}
	}

	public long getBetOnBJWinChips() {
		return betOnBJWinChips;
	}

	public void setBetOnBJWinChips(long betOnBJWinChips) {
		if (betOnBJWinChips > this.betOnBJWinChips) {
			this.betOnBJWinChips = betOnBJWinChips;
		}
	}

	public long getBetOnBustCount() {
		return betOnBustCount;
	}

	public void setBetOnBustCount(long betOnBustCount) {
		if (betOnBustCount > this.betOnBustCount) {
			this.betOnBustCount = betOnBustCount;
		}
	}

	public long getBetOnBustWinChips() {
		return betOnBustWinChips;
	}

	public void setBetOnBustWinChips(long betOnBustWinChips) {
		if (betOnBustWinChips > this.betOnBustWinChips) {
			this.betOnBustWinChips = betOnBustWinChips;
		}
	}

	public long getBetCount() {
		return betCount;
	}

	/**
	 * Baccarat counters use the same guard. Passing the same total twice stores it once, since
	 * equal values are ignored.
	 */
	public void setBetCount(long betCount) {
		if (betCount > this.betCount) {
			this.betCount = betCount;
		}
	}

	public long getWinCount() {
		return winCount;
	}

	public void setWinCount(long winCount) {
		if (winCount > this.winCount) {
			this.winCount = winCount;
		}
	}

	public long getLoseCount() {
		return loseCount;
	}

	public void setLoseCount(long loseCount) {
		if (loseCount > this.loseCount) {
			this.loseCount = loseCount;
		}
	}

	public long getNaturalCount() {
		return naturalCount;
	}

	public void setNaturalCount(long naturalCount) {
		if (naturalCount > this.naturalCount) {
			this.naturalCount = naturalCount;
		}
	}

	public long getBaccaratCount() {
		return baccaratCount;
	}

	public void setBaccaratCount(long baccaratCount) {
		if (baccaratCount > this.baccaratCount) {
			this.baccaratCount = baccaratCount;
		}
	}

	public long getBankerWinCount() {
		return bankerWinCount;
	}

	public void setBankerWinCount(long bankerWinCount) {
		if (bankerWinCount > this.bankerWinCount) {
			this.bankerWinCount = bankerWinCount;
		}
	}

	public long getPlayerWinCount() {
		return playerWinCount;
	}

	public void setPlayerWinCount(long playerWinCount) {
		if (playerWinCount > this.playerWinCount) {
			this.playerWinCount = playerWinCount;
		}
	}

	public long getTieCount() {
		return tieCount;
	}

	public void setTieCount(long tieCount) {
		if (tieCount > this.tieCount) {
			this.tieCount = tieCount;
		}
	}

	public long getPlayerPairCount() {
		return playerPairCount;
	}

	public void setPlayerPairCount(long playerPairCount) {
		if (playerPairCount > this.playerPairCount) {
			this.playerPairCount = playerPairCount;
		}
	}

	public long getBankerPairCount() {
		return bankerPairCount;
	}

	public void setBankerPairCount(long bankerPairCount) {
		if (bankerPairCount > this.bankerPairCount) {
			this.bankerPairCount = bankerPairCount;
		}
	}

	public long getBetBankerCount() {
		return betBankerCount;
	}

	/**
	 * Bet totals per side are kept apart from their win totals. Nothing here compares them, so win
	 * chips may exceed bet chips.
	 */
	public void setBetBankerCount(long betBankerCount) {
		if (betBankerCount > this.betBankerCount) {
			this.betBankerCount = betBankerCount;
		}
	}

	public long getBetBankerChips() {
		return betBankerChips;
	}

	public void setBetBankerChips(long betBankerChips) {
		if (betBankerChips > this.betBankerChips) {
			this.betBankerChips = betBankerChips;
		}
	}

	public long getBetBankerWinCount() {
		return betBankerWinCount;
	}

	public void setBetBankerWinCount(long betBankerWinCount) {
		if (betBankerWinCount > this.betBankerWinCount) {
			this.betBankerWinCount = betBankerWinCount;
		}
	}

	public long getBetBankerWinChips() {
		return betBankerWinChips;
	}

	public void setBetBankerWinChips(long betBankerWinChips) {
		if (betBankerWinChips > this.betBankerWinChips) {
			this.betBankerWinChips = betBankerWinChips;
		}
	}

	public long getBetPlayerCount() {
		return betPlayerCount;
	}

	public void setBetPlayerCount(long betPlayerCount) {
		if (betPlayerCount > this.betPlayerCount) {
			this.betPlayerCount = betPlayerCount;
		}
	}

	public long getBetPlayerChips() {
		return betPlayerChips;
	}

	public void setBetPlayerChips(long betPlayerChips) {
		if (betPlayerChips > this.betPlayerChips) {
			this.betPlayerChips = betPlayerChips;
		}
	}

	public long getBetPlayerWinCount() {
		return betPlayerWinCount;
	}

	public void setBetPlayerWinCount(long betPlayerWinCount) {
		if (betPlayerWinCount > this.betPlayerWinCount) {
			this.betPlayerWinCount = betPlayerWinCount;
		}
	}

	public long getBetPlayerWinChips() {
		return betPlayerWinChips;
	}

	public void setBetPlayerWinChips(long betPlayerWinChips) {
		if (betPlayerWinChips > this.betPlayerWinChips) {
			this.betPlayerWinChips = betPlayerWinChips;
		}
	}

	public long getBetTieCount() {
		return betTieCount;
	}

	public void setBetTieCount(long betTieCount) {
		if (betTieCount > this.betTieCount) {
			this.betTieCount = betTieCount;
		}
	}

	public long getBetTieChips() {
		return betTieChips;
	}

	public void setBetTieChips(long betTieChips) {
		if (betTieChips > this.betTieChips) {
			this.betTieChips = betTieChips;
		}
	}

	public long getBetTieWinCount() {
		return betTieWinCount;
	}

	public void setBetTieWinCount(long betTieWinCount) {
		if (betTieWinCount > this.betTieWinCount) {
			this.betTieWinCount = betTieWinCount;
		}
	}

	public long getBetTieWinChips() {
		return betTieWinChips;
	}

	public void setBetTieWinChips(long betTieWinChips) {
		if (betTieWinChips > this.betTieWinChips) {
			this.betTieWinChips = betTieWinChips;
		}
	}

	public long getBetBankerPairCount() {
		return betBankerPairCount;
	}

	/**
	 * Pair side bets mirror the banker, player and tie groups, with the same max-only setters.
	 */
	public void setBetBankerPairCount(long betBankerPairCount) {
		if (betBankerPairCount > this.betBankerPairCount) {
			this.betBankerPairCount = betBankerPairCount;
		}
	}

	public long getBetBankerPairChips() {
		return betBankerPairChips;
	}

	public void setBetBankerPairChips(long betBankerPairChips) {
		if (betBankerPairChips > this.betBankerPairChips) {
			this.betBankerPairChips = betBankerPairChips;
		}
	}

	public long getBetBankerPairWinCount() {
		return betBankerPairWinCount;
	}

	public void setBetBankerPairWinCount(long betBankerPairWinCount) {
		if (betBankerPairWinCount > this.betBankerPairWinCount) {
			this.betBankerPairWinCount = betBankerPairWinCount;
		}
	}

	public long getBetBankerPairWinChips() {
		return betBankerPairWinChips;
	}

	public void setBetBankerPairWinChips(long betBankerPairWinChips) {
		if (betBankerPairWinChips > this.betBankerPairWinChips) {
			this.betBankerPairWinChips = betBankerPairWinChips;
		}
	}

	public long getBetPlayerPairCount() {
		return betPlayerPairCount;
	}

	public void setBetPlayerPairCount(long betPlayerPairCount) {
		if (betPlayerPairCount > this.betPlayerPairCount) {
			this.betPlayerPairCount = betPlayerPairCount;
		}
	}

	public long getBetPlayerPairChips() {
		return betPlayerPairChips;
	}

	public void setBetPlayerPairChips(long betPlayerPairChips) {
		if (betPlayerPairChips > this.betPlayerPairChips) {
			this.betPlayerPairChips = betPlayerPairChips;
		}
	}

	public long getBetPlayerPairWinCount() {
		return betPlayerPairWinCount;
	}

	public void setBetPlayerPairWinCount(long betPlayerPairWinCount) {
		if (betPlayerPairWinCount > this.betPlayerPairWinCount) {
			this.betPlayerPairWinCount = betPlayerPairWinCount;
		}
	}

	public long getBetPlayerPairWinChips() {
		return betPlayerPairWinChips;
	}

	public void setBetPlayerPairWinChips(long betPlayerPairWinChips) {
		if (betPlayerPairWinChips > this.betPlayerPairWinChips) {
			this.betPlayerPairWinChips = betPlayerPairWinChips;
		}
	}

	/**
	 * Packs only the first eight fields, in declaration order, with "=" as the separator handed to
	 * ResourceHelper.mergeToString. setScoreData reads them back in the same positions, so the two
	 * lists must change together. For example, setScoreData turns "120=3=45=0=0=0=0=0" into
	 * winScore 120, winScoreRank 3 and playHand 45.
	 */
	public String getScoreData() {
		return ResourceHelper.mergeToString(new long[] { 
				winScore, winScoreRank,
				playHand, winHand, loseHand,
				betChip, winChip, loseChip
				}, "=");
	}
	
	/**
	 * Loads the eight persisted fields from an "="-separated string, bypassing the max-only
	 * setters so stored values can go down. A null argument makes split throw; the outer catch
	 * logs it through Util.loge and leaves every field unchanged.
	 */
	public void setScoreData(String val) {
		try {
			String[] array = val.split("=");
			// Scratch buffer of 40 zeros. Any position missing from the input, or failing to
			// parse, stays 0, and only the first eight slots are read afterwards.
			long[] larray = new long[] {
				0L, 0L,
				0L, 0L, 0L,
				0L, 0L, 0L,
				0L, 0L, 0L, 0L,
				0L, 0L, 0L, 0L, 0L,
				0L, 0L, 0L, 0L,
				0L, 0L, 0L, 0L, 0L, 0L,
				0L, 0L,
				0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
				0L, 0L, 0L
			};
			// Each token is parsed inside its own try so one bad token doesn't stop the rest:
			// "120=x=45" gives winScore 120, winScoreRank 0 and playHand 45. Tokens past the
			// fortieth hit the array bound inside the inner try and are skipped without notice.
			for (int i = 0; i < array.length; i++) {
				try {
					larray[i] = Long.parseLong(array[i]);
				} catch (Exception ei) {
				}
			}
			// The assignment order must match the order in getScoreData. A shorter string such as
			// "120=3" sets winScore 120 and winScoreRank 3 and zeroes the other six, even if they
			// held larger values.
			int i = 0;
			winScore = larray[i++];
			winScoreRank = larray[i++];
			playHand = larray[i++];
			winHand = larray[i++];
			loseHand = larray[i++];
			betChip = larray[i++];
			winChip = larray[i++];
			loseChip = larray[i++];
		} catch (Exception ex) {
			// Reached only when the parse fails as a whole, such as on null input, and by then no
			// field has been assigned.
			Util.loge(ex);
		}
	}
	
	/**
	 * Lists the same eight fields as getScoreData but isn't in the persisted format. Splitting it
	 * on "=" yields tokens like "120, winScoreRank" that fail to parse, so setScoreData would load
	 * all zeros from it.
	 */
	@Override
	public String toString() {
		return "GameScore [" +
				"winScore=" + winScore
				+ ", winScoreRank=" + winScoreRank 
				+ ", playHand=" + playHand
				+ ", winHand=" + winHand
				+ ", loseHand="	+ loseHand
				+ ", betChip=" + betChip
				+ ", winChip=" + winChip
				+ ", loseChip="	+ loseChip
				+ "]";
	}
}
