/*
 * Lists the leaderboard time ranges. Each one has an integer code from toValue and a string
 * resource for its label.
 */
package com.seltevel.android.game.leaderboard;

import com.seltevel.android.game.pontoon21.R;

public enum RankType {
    /**
     * Declaration order differs from the codes: all-time comes last but has code 0.
     */
    RANK_TYPE_TODAY(1), RANK_TYPE_THIS_WEEK(2), RANK_TYPE_THIS_MONTH(3), RANK_TYPE_ALL_TIME(0);
    private int value;
    RankType(int value) {
        this.value = value;
    }

    public int toValue() {
        return this.value;
    }

    public int getLabelResId() {
        // Every constant has a case, so 0 is returned only if a constant is added without one.
        int labelResId = 0;
        switch (this) {
            case RANK_TYPE_TODAY:
                labelResId = R.string.leaderboard_rank_type_today;
                break;
            case RANK_TYPE_THIS_WEEK:
                labelResId = R.string.leaderboard_rank_type_week;
                break;
            case RANK_TYPE_THIS_MONTH:
                labelResId = R.string.leaderboard_rank_type_month;
                break;
            case RANK_TYPE_ALL_TIME:
                labelResId = R.string.leaderboard_rank_type_all;
                break;
        }
        return labelResId;
    }
}
