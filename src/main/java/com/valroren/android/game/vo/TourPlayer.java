/*
 * Holds one seated player's state for the current game. This covers the SmartFox User, seat, round
 * bet, chips, rank, nickname, avatar and the insurance amounts kept in its hand card. It also
 * keeps per-update hand index, result and score, along with payout amounts before and after, which
 * are reachable only through setters. updateInfoWithServerObject copies the seat, round and
 * insurance values from a server object keyed by short field names. The event listener calls it
 * once for each player at game start and then sets the waiting index separately.
 */
package com.valroren.android.game.vo;

import com.valroren.android.game.net.SFSObjectUtil;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.User;

public class TourPlayer {
    private long afterPayoutAmt;
    private String avatar;
    private long beforePayoutAmt;
    private boolean dealer;
    private BlackjackHandCard handCard;
    private String nickname;
    private long roundBet;
    private long roundChips;
    private int roundRank;
    private int roundStatus;
    private int seatIndex;
    private User user;
    private BlackjackResult updateGameResult;
    private int updateHandIndex;
    private BlackjackScore updateScore;
    private int waitingIndex;

    /**
     * Returns 0 when user is null instead of throwing, so 0 also stands for "no user".
     */
    public int getUid() {
        try {
            return this.user.getId();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The hand card is created with the same dealer flag; setDealer later changes only this
     * object's flag, and the card keeps the value given here.
     */
    public TourPlayer(boolean dealer, User user) {
        this.dealer = dealer;
        this.user = user;
        this.handCard = new BlackjackHandCard(dealer);
    }

    public boolean isDealer() {
        return this.dealer;
    }

    public void setDealer(boolean dealer) {
        this.dealer = dealer;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public BlackjackHandCard getHandCard() {
        return this.handCard;
    }

    /**
     * updateInfoWithServerObject writes insurance amounts into whichever card is set here.
     */
    public void setHandCard(BlackjackHandCard handCard) {
        this.handCard = handCard;
    }

    public int getSeatIndex() {
        return this.seatIndex;
    }

    public void setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
    }

    public int getRoundRank() {
        return this.roundRank;
    }

    public void setRoundRank(int roundRank) {
        this.roundRank = roundRank;
    }

    public long getRoundBet() {
        return this.roundBet;
    }

    public void setRoundBet(long roundBet) {
        this.roundBet = roundBet;
    }

    public long getRoundChips() {
        return this.roundChips;
    }

    public void setRoundChips(long roundChips) {
        this.roundChips = roundChips;
    }

    public int getRoundStatus() {
        return this.roundStatus;
    }

    public void setRoundStatus(int roundStatus) {
        this.roundStatus = roundStatus;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUpdateHandIndex() {
        return this.updateHandIndex;
    }

    public void setUpdateHandIndex(int updateHandIndex) {
        this.updateHandIndex = updateHandIndex;
    }

    public BlackjackResult getUpdateGameResult() {
        return this.updateGameResult;
    }

    public void setUpdateGameResult(BlackjackResult updateGameResult) {
        this.updateGameResult = updateGameResult;
    }

    public BlackjackScore getUpdateScore() {
        return this.updateScore;
    }

    public void setUpdateScore(BlackjackScore updateScore) {
        this.updateScore = updateScore;
    }

    public long getBeforePayoutAmt() {
        return this.beforePayoutAmt;
    }

    public void setBeforePayoutAmt(long beforePayoutAmt) {
        this.beforePayoutAmt = beforePayoutAmt;
    }

    public long getAfterPayoutAmt() {
        return this.afterPayoutAmt;
    }

    public void setAfterPayoutAmt(long afterPayoutAmt) {
        this.afterPayoutAmt = afterPayoutAmt;
    }

    /**
     * Reads keys "s", "b", "c", "r", "n" and "p" into seat, round bet, round chips, rank, nickname
     * and avatar, and "b3" and "w3" into the hand card's insurance bet and winnings. It does not
     * touch the dealer flag, waiting index, payout amounts or update fields.
     */
    public void updateInfoWithServerObject(ISFSObject obj) {
        this.seatIndex = SFSObjectUtil.getInt(obj, "s");
        this.roundBet = SFSObjectUtil.getLong(obj, "b");
        this.roundChips = SFSObjectUtil.getLong(obj, "c");
        this.roundRank = SFSObjectUtil.getInt(obj, "r");
        this.nickname = SFSObjectUtil.getString(obj, "n");
        this.avatar = SFSObjectUtil.getString(obj, "p");
        this.handCard.setInsuAmount(SFSObjectUtil.getLong(obj, "b3"));
        this.handCard.setInsuWinAmount(SFSObjectUtil.getLong(obj, "w3"));
    }

    public int getWaitingIndex() {
        return this.waitingIndex;
    }

    /**
     * Set by the listener from ServerAgent's waiting list just after updateInfoWithServerObject.
     */
    public void setWaitingIndex(int waitingIndex) {
        this.waitingIndex = waitingIndex;
    }
}
