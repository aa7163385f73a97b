/*
 * Holds one hand's insurance bet and insurance winnings, which TourPlayer fills from server
 * fields, plus a dealer flag that is fixed when the object is built.
 */
package com.valroren.android.game.vo;

public class BlackjackHandCard {
    private long insuAmount;
    private long insuWinAmount;
    /**
     * Has no setter, so it keeps its constructor value for the object's whole life.
     */
    private boolean dealer;

    public BlackjackHandCard(boolean dealer) {
        this.dealer = dealer;
    }

    public long getInsuAmount() {
        return this.insuAmount;
    }

    public void setInsuAmount(long insuAmount) {
        this.insuAmount = insuAmount;
    }

    public long getInsuWinAmount() {
        return this.insuWinAmount;
    }

    public void setInsuWinAmount(long insuWinAmount) {
        this.insuWinAmount = insuWinAmount;
    }

    public boolean isDealer() {
        return this.dealer;
    }
}
