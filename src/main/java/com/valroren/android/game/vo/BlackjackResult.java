/*
 * Lists the outcomes a blackjack hand can have, each paired with an integer code from 0 to 7 that
 * toValue returns.
 */
package com.valroren.android.game.vo;

public enum BlackjackResult {
    BJR_NONE(0),
    BJR_STAND(1),
    BJR_PUSH(2),
    BJR_BLACKJACK(3),
    BJR_BUST(4),
    BJR_SURRENDER(5),
    BJR_LOSE(6),
    BJR_WIN(7);
    
    private int result;

    private BlackjackResult(int result) {
        this.result = result;
    }

    public int toValue() {
        return this.result;
    }
}
