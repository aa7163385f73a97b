/*
 * Shows LeaderboardListData through the parent adapter, swapping in the leaderboard_list_item
 * layout and a ScoreItemViewHolder per row. Loading, status handling and reset come from
 * LeaderboardViewAdapter unchanged.
 */
package com.seltevel.android.game.adapter;

import android.content.Context;
import android.view.View;

import com.fennolio.lib.dynamiclist.ViewHolder;
import com.seltevel.android.game.leaderboard.ScoreItemViewHolder;
import com.seltevel.android.game.pontoon21.R;

public class LeaderboardListViewAdapter extends LeaderboardViewAdapter {

	public LeaderboardListViewAdapter(Context context, LeaderboardListData model) {
		super(context, model);
	}
	
	protected ViewHolder newViewHolder(View convertView){
		return new ScoreItemViewHolder(convertView);
	}
	
	protected int getViewResId(){
		return R.layout.leaderboard_list_item;
	}
}
