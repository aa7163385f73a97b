/*
 * Mutable record of a room's table settings: entry fee, prize and prize ratio, race chips, bet and
 * player limits, hands per player, score factor and level. Every field starts at zero until it is
 * set, and toString prints them all on one line.
 */
package com.valroren.android.game.vo;

public class GameRoom {
    private long entryFee;
    private int handsPerPlayer;
    private int level;
    /**
     * Setters do not check minBet against maxBet or minPlayers against maxPlayers; any pair of
     * values is accepted.
     */
    private long maxBet;
    private int maxPlayers;
    private long minBet;
    private int minPlayers;
    private long prize;
    /**
     * An int, unlike prize, which is a long.
     */
    private int prizeRatio;
    private long raceChips;
    private int scoreFactor;

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getEntryFee() {
        return this.entryFee;
    }

    public void setEntryFee(long entryFee) {
        this.entryFee = entryFee;
    }

    public long getPrize() {
        return this.prize;
    }

    public void setPrize(long prize) {
        this.prize = prize;
    }

    public int getPrizeRatio() {
        return this.prizeRatio;
    }

    public void setPrizeRatio(int prizeRatio) {
        this.prizeRatio = prizeRatio;
    }

    public long getRaceChips() {
        return this.raceChips;
    }

    public void setRaceChips(long raceChips) {
        this.raceChips = raceChips;
    }

    public long getMinBet() {
        return this.minBet;
    }

    public void setMinBet(long minBet) {
        this.minBet = minBet;
    }

    public long getMaxBet() {
        return this.maxBet;
    }

    public void setMaxBet(long maxBet) {
        this.maxBet = maxBet;
    }

    public int getMinPlayers() {
        return this.minPlayers;
    }

    public void setMinPlayers(int minPlayers) {
        this.minPlayers = minPlayers;
    }

    public int getMaxPlayers() {
        return this.maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int getHandsPerPlayer() {
        return this.handsPerPlayer;
    }

    public void setHandsPerPlayer(int handsPerPlayer) {
        this.handsPerPlayer = handsPerPlayer;
    }

    public int getScoreFactor() {
        return this.scoreFactor;
    }

    public void setScoreFactor(int scoreFactor) {
        this.scoreFactor = scoreFactor;
    }

    /**
     * Fields are printed starting with level, which differs from the declaration order.
     */
    public String toString() {
        return "GameRoom [level=" + this.level + ", entryFee=" + this.entryFee + ", prize=" + this.prize + ", prizeRatio=" + this.prizeRatio + ", raceChips=" + this.raceChips + ", minBet=" + this.minBet + ", maxBet=" + this.maxBet + ", minPlayers=" + this.minPlayers + ", maxPlayers=" + this.maxPlayers + ", handsPerPlayer=" + this.handsPerPlayer + ", scoreFactor=" + this.scoreFactor + "]";
    }
}
