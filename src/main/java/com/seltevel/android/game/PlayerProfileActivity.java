/*
 * Shows one leaderboard player's rank, score, avatar and play record. onCreate reads the RankInfo,
 * the score name and an optional PlayerProfile from the intent. If a profile came in it is shown
 * at once. Otherwise loadPlayerProfile adds a spinner and AsyncLoadPlayerProfileTask fetches the
 * profile from the server, and onPostExecute calls showRecord on the UI thread. showRecord removes
 * the spinner and shows either an unavailable view or a one-group expandable list. Back returns
 * RESULT_CANCELED with the shown profile in resultData; done returns RESULT_OK with no data.
 */
package com.seltevel.android.game;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.client.util.Key;
import com.seltevel.android.game.adapter.LeaderboardData;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.GameUtil;
import com.seltevel.android.game.util.QiyoServerRequest;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.util.Util;

import java.io.Serializable;

public class PlayerProfileActivity extends GameBaseActivity {

    public static final String RANK_INFO_KEY = "rankInfo";
    public static final String PROFILE_KEY = "profile";
    public static final String SCORE_NAME_KEY = "scoreName";
    /**
     * Read from the intent; its rank, score, vendor, photo and userpointid drive the header, the
     * avatar and the server request.
     */
    private LeaderboardData.RankInfo rankInfo;
    
    private LayoutInflater inflater;
    private ViewGroup rootLayout;
    private ExpandableListView list;
    private View loadingView;
    private View unavailableView;
    
    /**
     * showRecord stores the shown profile here under PROFILE_KEY; only the back button returns it
     * to the caller.
     */
    private Intent resultData = new Intent();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rankInfo = (LeaderboardData.RankInfo) getIntent().getSerializableExtra(RANK_INFO_KEY);
        String scoreName = getIntent().getStringExtra(SCORE_NAME_KEY);
        PlayerProfile prof = (PlayerProfile) getIntent().getSerializableExtra(PROFILE_KEY);
        try {
            // requestWindowFeature has to come before setContentView; any exception from either is
            // ignored.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.player_profile);
        } catch (Exception e) {
        }
        
        Button backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The caller can pass the returned profile back in under PROFILE_KEY, and onCreate
                // then skips the server request.
                setResult(RESULT_CANCELED, resultData);
                finish();
            }
        });
        // The back button is labelled with the score name passed in the intent.
        backBtn.setText(scoreName);
        Button doneBtn = (Button) findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.leaderboard_rank_score, ResourceHelper.getNumberString(rankInfo.getRankValue(), false), ResourceHelper.getNumberString(rankInfo.getScoreValue(), false)));
        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        // Built in code and added to rootLayout only when showRecord has a profile; the null
        // indicators hide the expand arrows.
        list = new ExpandableListView(this);
        list.setGroupIndicator(null);
        list.setChildIndicator(null);
        showUser();
        if (prof != null) {
            showRecord(prof);
        } else {
            loadPlayerProfile(rankInfo.userpointid);
        }
    }

    private void showUser() {
        if (rankInfo != null) {
            try {
                ImageView photo = (ImageView) findViewById(R.id.headImage);
                // An empty vendor marks a guest: the account view is hidden and the default avatar
                // is sized to 80dp in pixels, capped at 160 pixels.
                if (TextUtils.isEmpty(rankInfo.vendor)) {
                    findViewById(R.id.accountView).setVisibility(View.INVISIBLE);
                    findViewById(R.id.guestView).setVisibility(View.VISIBLE);
                    photo.setImageResource(R.drawable.avatar);
                    float pixDimen = GameUtil.convertDp2Pixel(this, 80);
                    photo.getLayoutParams().width = photo.getLayoutParams().height = Math.min(160, (int)pixDimen);
                    ((TextView) findViewById(R.id.guestname)).setText(R.string.guest);
                } else {
                    findViewById(R.id.accountView).setVisibility(View.VISIBLE);
                    findViewById(R.id.guestView).setVisibility(View.INVISIBLE);
                    // The default avatar shows first; the image loader replaces it only when a
                    // photo URL is present.
                    photo.setImageResource(R.drawable.avatar);
                    if (!TextUtils.isEmpty(rankInfo.photourl) ) {
                        ResourceHelper.getImageLoader().displayImage(rankInfo.photourl, photo);
                    }
                    // Account avatars get 160dp with no pixel cap, unlike the guest branch.
                    float pixDimen = GameUtil.convertDp2Pixel(this, 160);
                    photo.getLayoutParams().width = photo.getLayoutParams().height = (int)pixDimen;
                    ((ImageView) findViewById(R.id.accountIcon)).setImageResource(rankInfo.authType.getIconResId());
                    ((TextView) findViewById(R.id.nickname)).setText(rankInfo.username);
                }
            } catch (Exception e) {
            }
        }
    }

    private void showRecord(PlayerProfile prof) {
        // loadingView is set only when the profile was requested from the server, so a profile
        // passed in through the intent skips this removal.
        if (loadingView != null) {
            rootLayout.removeView(loadingView);
        }
        // A null profile comes from a failed request, since doInBackground returns null on any
        // exception.
        if (prof == null) {
            unavailableView = inflater.inflate(R.layout.unavailable_item, rootLayout, false);
            unavailableView.setVisibility(View.VISIBLE);
            rootLayout.addView(unavailableView);
        } else {
            rootLayout.addView(list);
            resultData.putExtra(PROFILE_KEY, prof);
            // One group whose single child array, children[0], holds three text lines.
            String[] groups = new String[] { getString(R.string.record_section_title_2) };
            String[][] children = new String[1][];

            int gameTitleNo = GameConfig.GAME_TITLE_NO;
            // Counts add regular and freeroll hands: for example, playHand 40 plus freerollCount 5
            // shows 45 hands played.
            String[] childPontoon = new String[] { //
                    String.format("%s: %s", getString(R.string.record_score), ResourceHelper.getNumberString(prof.winScore, false)), //
                    String.format("%s: %s", getString(R.string.PlayCount), ResourceHelper.getNumberString(prof.playHand + prof.freerollCount, false)), //
                    String.format("%s: %s", getString(R.string.WinCount), ResourceHelper.getNumberString(prof.winHand + prof.freerollWinCount, false)), //
                };
            children[0] = childPontoon;
            SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(this, groups, children, list, false);

            list.setAdapter(adapter);
            // Every group is expanded so the rows show without a tap.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                list.expandGroup(i);
            }
        }
    }

    private void loadPlayerProfile(String userPointId) {
        loadingView = inflater.inflate(R.layout.progress_item, rootLayout, false);
        loadingView.setVisibility(View.VISIBLE);
        rootLayout.addView(loadingView);
        new AsyncLoadPlayerProfileTask().execute(userPointId);
    }

    public static class PlayerProfile implements Serializable {
        @Key("userPointAmt") public long userPointAmt;
        @Key("winScoreRank") public long winScoreRank;
        @Key("winScore") public long winScore;
        @Key("winChip") public long winChip;
        @Key("loseChip") public long loseChip;
        @Key("betChip") public long betChip;
        @Key("playHand") public long playHand;
        @Key("winHand") public long winHand;
        @Key("loseHand") public long loseHand;
        @Key("freerollCount") public long freerollCount;
        @Key("freerollWinCount") public long freerollWinCount;
        
        private static final long serialVersionUID = 89074804718515185L;
    }

    private class AsyncLoadPlayerProfileTask extends AsyncTask<String, Void, PlayerProfile> {

        @SuppressWarnings("unchecked")
        @Override
        protected PlayerProfile doInBackground(String... params) {
            PlayerProfile ret = null;
            QiyoServerRequest request;
            try {
                request = new QiyoServerRequest(GameConfig.SERVER_SERVICE_PATH_LOAD_LEADERBOARD_PLAYER_PROFILE);
                // The user point id is passed through Util.NonNullBase64String and sent as the
                // only request parameter; failures are logged and null is returned.
                ret = request.getResponse(new String[] { Util.NonNullBase64String(params[0]) }, PlayerProfile.class);
            } catch (Exception e) {
                Util.loge(e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(PlayerProfile profile) {
            // Runs on the UI thread; a null profile produces the unavailable view.
            showRecord(profile);
        }
    }

}
