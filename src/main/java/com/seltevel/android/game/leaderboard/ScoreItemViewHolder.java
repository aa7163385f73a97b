/*
 * Binds one leaderboard summary to a row with its name, the player's rank among all players, and a
 * rank image. Any exception during render is logged, not thrown.
 */
package com.seltevel.android.game.leaderboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.lib.dynamiclist.AdapterItem;
import com.fennolio.lib.dynamiclist.ViewHolder;
import com.seltevel.android.game.adapter.LeaderboardListData;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;

public class ScoreItemViewHolder extends ViewHolder {
    private TextView scoreNameText;
    private TextView playerRankText;
    private ImageView imageView;
    public static final int ResourceId = R.layout.leaderboard_list_item;

    public ScoreItemViewHolder(View itemView) {
        super(itemView, R.layout.leaderboard_list_item);
        scoreNameText = (TextView) view.findViewById(R.id.scoreName);
        playerRankText = (TextView) view.findViewById(R.id.playerRank);
        imageView = (ImageView) view.findViewById(R.id.rankImage);
    }

    @Override
    public void render(AdapterItem adapterItem) {
        try {
            if (adapterItem.value != null) {
                LeaderboardListData.LeaderboardInfo leaderboardInfo = (LeaderboardListData.LeaderboardInfo) adapterItem.value;
                scoreNameText.setText(leaderboardInfo.itemname);
                Context context = ResourceHelper.getApplicationContext();
                // A rank of 0 or less means the player is not ranked on this leaderboard.
                long rank = leaderboardInfo.getRank();
                long playerCount = leaderboardInfo.getPlayerCount();
                // For example, rank 5 of 1200 fills the leaderboard_list_rank string with both
                // formatted numbers.
                if (rank > 0) {
                    playerRankText.setText(context.getString(R.string.leaderboard_list_rank, ResourceHelper.getNumberString(rank, false), ResourceHelper.getNumberString(playerCount, false)));
                } else {
                    // Unranked rows show the rank0 text, and a count such as 40 is appended to the
                    // name as its formatted number in parentheses.
                    playerRankText.setText(context.getString(R.string.leaderboard_list_rank0));
                    // With no players, the name stays as it was set above.
                    if (playerCount > 0) {
                        scoreNameText.setText(leaderboardInfo.itemname + " (" + ResourceHelper.getNumberString(playerCount, false) + ")");
                    }
                }

                int imageResId = leaderboardInfo.getImage();
                // A non-positive resource id hides the image, but the id is still passed to
                // setImageResource.
                imageView.setVisibility(imageResId > 0 ? View.VISIBLE : View.INVISIBLE);
                imageView.setImageResource(imageResId);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
