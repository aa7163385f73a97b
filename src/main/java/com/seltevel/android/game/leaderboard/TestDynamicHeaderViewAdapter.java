/*
 * Rebuilds LeaderboardViewAdapter's item list so that a header item comes before every block of
 * GROUP_SIZE rank items. Header items carry the HEADER tag, which onDataView checks to choose
 * between its own header view and the superclass's rank row.
 */
package com.seltevel.android.game.leaderboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fennolio.lib.dynamiclist.AdapterItem;
import com.fennolio.lib.dynamiclist.ViewHolder;
import com.seltevel.android.game.adapter.LeaderboardData;
import com.seltevel.android.game.adapter.LeaderboardViewAdapter;

/**
 * The leaderboard's rank rows in groups of GROUP_SIZE, each group under a header row that gives
 * the ranks it holds, e.g. "1 - 10".
 */
public class TestDynamicHeaderViewAdapter extends LeaderboardViewAdapter {
    private static final int GROUP_SIZE = 10;
    /**
     * The tag of header rows.
     */
    private static final Object HEADER = new Object();

    public TestDynamicHeaderViewAdapter(Context context, LeaderboardData model) {
        super(context, model);
    }

    @Override
    protected void onDataLoad() {
        LeaderboardData model = getModel();
        // The model's count is narrowed to int for the loop.
        int count = (int) model.getCount();
        for (int i = 0; i < count; i++) {
            if (i % GROUP_SIZE == 0) {
                // Index of the block's last item, capped by count. With 25 items, the header at i
                // = 20 uses last = min(30, 25) - 1 = 24, so it shows the ranks stored at items 20
                // and 24.
                int last = Math.min(i + GROUP_SIZE, count) - 1;
                addItem(((LeaderboardData.RankInfo) model.getItem(i)).rank + " - " + ((LeaderboardData.RankInfo) model.getItem(last)).rank, HEADER);
            }
            // Rank items get a null tag, so onDataView passes them to the superclass.
            addItem(model.getItem(i), null);
        }
    }

    @Override
    public View onDataView(int position, AdapterItem item, View convertView, ViewGroup parent) {
        // Compared by identity against the shared HEADER object.
        if (item.tag != HEADER) {
            return super.onDataView(position, item, convertView, parent);
        }
        View headerView = tryInflateView(convertView, HeaderViewHolder.ResourceId, parent);
        // Reuses the holder kept on a recycled header view. A fresh view gets a new
        // HeaderViewHolder.
        ViewHolder holder = (ViewHolder) headerView.getTag();
        if (holder == null) {
            holder = new HeaderViewHolder(headerView);
        }
        holder.render(item);
        return headerView;
    }
}
