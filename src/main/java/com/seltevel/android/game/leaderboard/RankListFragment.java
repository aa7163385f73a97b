/*
 * Shows one leaderboard list for the RankType passed in the fragment arguments, plus a fixed row
 * for the current player. Tapping a list row or the player row opens a profile through the
 * LeaderboardActivity. A list position, or -1 for the player row, is kept in curProfileIndex so a
 * profile the activity returns through cacheProfile is reused the next time that row is opened.
 * setAdapter resets that cache and refreshes the player row, because cached positions belong to
 * the old data.
 */
package com.seltevel.android.game.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltevel.android.game.LeaderboardActivity;
import com.seltevel.android.game.PlayerProfileActivity;
import com.seltevel.android.game.adapter.LeaderboardData;
import com.seltevel.android.game.adapter.LeaderboardViewAdapter;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;

import java.util.HashMap;

public class RankListFragment extends Fragment {
    /**
     * Keys are list positions, with -1 meaning the player row; entries are valid only for the
     * current adapter.
     */
    private HashMap<Integer, PlayerProfileActivity.PlayerProfile> cachedProfile = new HashMap<Integer, PlayerProfileActivity.PlayerProfile>();
    private LinearLayout thisView;
    private LeaderboardActivity leaderboardActivity;
    private ListView listView;
    private RelativeLayout meLayout;
    private TextView rankText;
    private TextView usernameText;
    private TextView scoreText;
    private ImageView headImage;
    private ImageView socialImage;
    private LeaderboardViewAdapter adapter;
    /**
     * The row whose profile was opened last; cacheProfile stores under this key.
     */
    private int curProfileIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated and the fields below stay null.
        if (container == null) {
            return null;
        }
        // Assumes the host is a LeaderboardActivity; any other activity throws ClassCastException.
        leaderboardActivity = (LeaderboardActivity) getActivity();
        thisView = (LinearLayout) inflater.inflate(R.layout.leaderboard_rank_list, container, false);
        meLayout = (RelativeLayout) thisView.findViewById(R.id.playerItem);
        meLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayerProfile(-1);
            }
        });
        // The player row starts collapsed until an adapter shows whether the player has a rank.
        showMe(false);
        rankText = (TextView) thisView.findViewById(R.id.rankText);
        scoreText = (TextView) thisView.findViewById(R.id.scoreText);
        headImage = (ImageView) thisView.findViewById(R.id.headImage);
        socialImage = (ImageView) thisView.findViewById(R.id.socialImage);

        listView = (ListView) thisView.findViewById(R.id.listView);
        // Expects a RankType under the "rankType" argument key.
        RankType rankType = (RankType) getArguments().getSerializable("rankType");
        setAdapter(leaderboardActivity.getAdapter(null, rankType));
        return thisView;
    }

    public void setAdapter(LeaderboardViewAdapter adapter) {
        this.adapter = adapter;
        cachedProfile.clear();
        setupListView(listView, adapter);
        // The player row appears only when the server reports at least one entry and getMe returns
        // a rank.
        showMe(adapter.getModel().getTotalCountOnServer() > 0);
    }

    private void setupListView(ListView listView, LeaderboardViewAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    showPlayerProfile(position);
                } catch (Exception e) {
                    Util.loge(e);
                }
            }
        });
    }

    /**
     * Must come after showPlayerProfile for the same row, since it files the profile under
     * curProfileIndex; a null profile is ignored.
     */
    public void cacheProfile(PlayerProfileActivity.PlayerProfile profile) {
        if (profile != null) {
            cachedProfile.put(curProfileIndex, profile);
        }
    }

    /**
     * Index -1 selects the player's own entry, and any other value is a list position.
     */
    private void showPlayerProfile(int index) {
        curProfileIndex = index;
        LeaderboardData data = adapter.getModel();
        LeaderboardData.RankInfo rankInfo = null;
        if (index < 0) {
            rankInfo = data.getMe();
        } else {
            rankInfo = (LeaderboardData.RankInfo) data.getItem(index);
        }
        if (rankInfo != null) {
            // Passes the cached profile for this row, or null if none has been cached yet.
            leaderboardActivity.showPlayerProfile(data.getScoreName(), rankInfo, cachedProfile.get(index));
        }
    }

    public void showMe(boolean show) {
        try {
            if (!show) {
                // The row is hidden by setting its height to 0, not by changing its visibility.
                meLayout.getLayoutParams().height = 0;
            } else {
                LeaderboardData.RankInfo rankInfo = adapter.getModel().getMe();
                if (rankInfo == null) {
                    meLayout.getLayoutParams().height = 0;
                } else {
                    meLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rankText.setText(rankInfo.rank);
                    scoreText.setText(ResourceHelper.getNumberString(rankInfo.getScoreValue(), false));
                    headImage.setImageResource(R.drawable.avatar);
                    if (rankInfo.authType != null) {
                        socialImage.setImageResource(rankInfo.authType.getIconResId());
                        socialImage.setVisibility(View.VISIBLE);
                    } else {
                        socialImage.setVisibility(View.INVISIBLE);
                    }
                    ResourceHelper.loadUserPhoto(rankInfo.photourl, headImage);
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
