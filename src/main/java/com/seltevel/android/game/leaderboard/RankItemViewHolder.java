/*
 * Binds one leaderboard entry to a row with rank, name, score, avatar and sign-in icon. render
 * takes the item's value as a LeaderboardData.RankInfo and logs any exception instead of letting
 * it escape.
 */
package com.seltevel.android.game.leaderboard;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.lib.dynamiclist.AdapterItem;
import com.fennolio.lib.dynamiclist.ViewHolder;
import com.seltevel.android.game.adapter.LeaderboardData;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;
import com.valroren.android.game.vo.OnlineGameUser;

public class RankItemViewHolder extends ViewHolder {
    private TextView rankText;
    private TextView usernameText;
    private TextView scoreText;
    private ImageView headImage;
    private ImageView socialImage;

    public static final int ResourceId = R.layout.leaderboard_item;

    public RankItemViewHolder(View itemView) {
        super(itemView, R.layout.leaderboard_item);
        rankText = (TextView) view.findViewById(R.id.rankText);
        usernameText = (TextView) view.findViewById(R.id.usernameText);
        scoreText = (TextView) view.findViewById(R.id.scoreText);
        headImage = (ImageView) view.findViewById(R.id.headImage);
        socialImage = (ImageView) view.findViewById(R.id.socialImage);
    }

    @Override
    public void render(AdapterItem adapterItem) {
        try {
            // A null value leaves the row's views exactly as they were.
            if (adapterItem.value != null) {
                LeaderboardData.RankInfo rankInfo = (LeaderboardData.RankInfo) adapterItem.value;
                rankText.setText(rankInfo.rank);
                // The current user is matched by userpointid, so a null id never shows the "me"
                // label.
                if (rankInfo.userpointid != null && rankInfo.userpointid.equals(OnlineGameUser.getInstance().getUserPointId())) {
                    usernameText.setText(R.string.me);
                } else if (TextUtils.isEmpty(rankInfo.username)) {
                    usernameText.setText(R.string.guest);
                } else {
                    usernameText.setText(rankInfo.username);
                }
                scoreText.setText(ResourceHelper.getNumberString(rankInfo.getScoreValue(), false));
                // The default avatar is set first, so it stays visible if loadUserPhoto shows
                // nothing else.
                headImage.setImageResource(R.drawable.avatar);
                if (rankInfo.authType != null) {
                    socialImage.setImageResource(rankInfo.authType.getIconResId());
                    socialImage.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space in the layout, so rows with and without an
                    // icon line up.
                    socialImage.setVisibility(View.INVISIBLE);
                }
                ResourceHelper.loadUserPhoto(rankInfo.photourl, headImage);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
