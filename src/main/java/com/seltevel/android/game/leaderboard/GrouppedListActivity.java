/*
 * Shows a list screen whose adapter is a TestDynamicHeaderViewAdapter over all-time leaderboard
 * data, with null given for LeaderboardData's other two arguments.
 */
package com.seltevel.android.game.leaderboard;

import android.app.ListActivity;
import android.os.Bundle;

import com.seltevel.android.game.adapter.LeaderboardData;
import com.seltevel.android.game.pontoon21.R;

public class GrouppedListActivity extends ListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupedlist);

        setListAdapter(new TestDynamicHeaderViewAdapter(this, new LeaderboardData(null, RankType.RANK_TYPE_ALL_TIME, null)));
    }
}
