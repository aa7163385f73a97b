/*
 * Pairs a SmartFox Room with the dealer seat and hand number taken from the latest game-start
 * message. The round id, entry fee, total prize, total hands and bet limits are not stored here;
 * each is read from the room through SFSVariableUtil on every call.
 */
package com.valroren.android.game.vo;

import com.valroren.android.game.net.SFSVariableUtil;

import sfs2x.client.entities.Room;

public class TourGameRoom {
    /**
     * Both counters default to 0 until the listener sets them from an S_GAME_START message.
     */
    int dealerSeatIndex;
    int handNo;
    Room room;

    public TourGameRoom(Room room) {
        this.room = room;
    }

    public int getDealerSeatIndex() {
        return this.dealerSeatIndex;
    }

    public void setDealerSeatIndex(int dealerSeatIndex) {
        this.dealerSeatIndex = dealerSeatIndex;
    }

    public int getHandNo() {
        return this.handNo;
    }

    public void setHandNo(int handNo) {
        this.handNo = handNo;
    }

    public Room getRoom() {
        return this.room;
    }

    public String getRoundId() {
        return SFSVariableUtil.getRoundId(this.room);
    }

    public int getEntryFee() {
        return SFSVariableUtil.getEntryFee(this.room);
    }

    public long getTotalPrize() {
        return SFSVariableUtil.getTotalPrize(this.room);
    }

    public int getTotalHands() {
        return SFSVariableUtil.getTotalHands(this.room);
    }

    public int getMinBet() {
        return SFSVariableUtil.getMinBet(this.room);
    }

    public int getMaxBet() {
        return SFSVariableUtil.getMaxBet(this.room);
    }
}
