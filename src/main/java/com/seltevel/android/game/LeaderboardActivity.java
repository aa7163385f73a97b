/*
 * Shows leaderboards with one tab per RankType, each backed by a RankListFragment, and lets the
 * player switch to another score category. initTabHost builds the tabs, creates a
 * LeaderboardViewAdapter for every rank type through getAdapter, and shows the first fragment
 * through onTabChanged. Adapters are cached in dataMap by category and rank type, and their
 * LeaderboardData callbacks update tab titles and the fragments' own row. The category list and
 * player profile open as child activities; their results either rebind every tab to the new
 * category's adapters, cache a profile, or close this screen with RESULT_FIRST_USER.
 */
package com.seltevel.android.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.seltevel.android.game.adapter.LeaderboardData;
import com.seltevel.android.game.adapter.LeaderboardListData;
import com.seltevel.android.game.adapter.LeaderboardViewAdapter;
import com.seltevel.android.game.leaderboard.RankListFragment;
import com.seltevel.android.game.leaderboard.RankType;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.seltevel.android.game.util.TabUtil;

import java.util.HashMap;

public class LeaderboardActivity extends FragmentActivity implements TabHost.OnTabChangeListener
{
    /**
     * Request codes that tell the two child activities apart in onActivityResult.
     */
    private static final int ACTIVITY_PLAYER_PROFILE = 1;

	private static final int ACTIVITY_LEADERBOARD_LIST = 2;

    private TabHost mTabHost;
    /**
     * Tab info by tag, where the tag is RankType.toString(); each entry's fragment stays null
     * until its tab is first shown.
     */
    private HashMap<String, TabUtil.TabInfo> mapTabInfo = new HashMap<String, TabUtil.TabInfo>();
    /**
     * Tab whose fragment is attached now; onTabChanged detaches it when another tab is selected.
     */
    private TabUtil.TabInfo mLastTab = null;
    /**
     * Adapters keyed by score item code, a hyphen and the rank type, so each category and period
     * pair gets one adapter.
     */
    private HashMap<String, LeaderboardViewAdapter> dataMap = new HashMap<String, LeaderboardViewAdapter>();

    // The title text
    private TextView titleText;

    /**
     * Score category in use; replaced when a leaderboard is picked in the list activity.
     */
    private String scoreCategory = GameConfig.DEFAULT_SCORE_ITEM_CODE;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.leaderboard);
        
        Button doneBtn = (Button)findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });

        titleText = (TextView) findViewById(R.id.title);
        // The title shows the default score name until another category is chosen.
        changeTitle(getString(R.string.leaderboard_default_score_name));
        
        Button backBtn = (Button)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showLeaderboardList();
            }
        });
        
        // Initialize the TabHost
        initTabHost(savedInstanceState);
        // The saved tag restores the selected tab; initTabHost has already shown the default tab
        // and set the listener, so this switch goes through onTabChanged.
        if (savedInstanceState != null)
        {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
    	super.onStart();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    }
    
    /**
     * Maps a rank type to its tab position: this week 1, this month 2, all time 3, any other type
     * 0. The positions match the tab widget children only while RankType.values(), which sets the
     * tab order, lists the types in that order.
     */
    private int getTabIndex(RankType rankType) {
    	int index = 0;
    	switch(rankType) {
			case RANK_TYPE_THIS_WEEK:
				index = 1;
				break;
			case RANK_TYPE_THIS_MONTH:
				index = 2;
				break;
			case RANK_TYPE_ALL_TIME:
				index = 3;
				break;
    	}
    	return index;
    }
    
    /**
     * A null score name is formatted as an empty string, and a failed resource lookup yields an
     * empty title.
     */
    private String getTitleByScoreName(String scoreName) {
    	String title = "";
    	try {
        	title = getString(R.string.leaderboard_name, scoreName == null ? "" : scoreName);
    	}catch(Exception e) {}
    	return title;
    }
    
    private void changeTitle(String scoreName) {
    	try {
	    	titleText.setText(getTitleByScoreName(scoreName));
    	}catch(Exception e) {}
    }
    
    /**
     * Turns on the player's own row in every tab whose fragment exists; tabs not shown yet are
     * skipped.
     */
    private void changeMe(LeaderboardData.RankInfo myRankInfo) {
    	for(RankType rankType : RankType.values()) {
    		try {
        		String tag = rankType.toString();
        		TabUtil.TabInfo tabInfo = mapTabInfo.get(tag);
        		if(tabInfo != null && tabInfo.fragment != null)
        			((RankListFragment)tabInfo.fragment).showMe(true);
    		}catch(Exception e) {}
    	}
    }
    
    /**
     * Sets the tab text to the rank label, a line break, then the server's total count in
     * brackets, parsed as HTML; the tab is found by getTabIndex.
     */
    private void changeTabTitle(LeaderboardData data, String scoreName) {
    	try {
            TextView title = (TextView) mTabHost.getTabWidget().getChildAt(getTabIndex(data.getRankType())).findViewById(android.R.id.title);
            title.setText(Html.fromHtml(String.format("%s<br>(%s)", getString(data.getRankType().getLabelResId()), ResourceHelper.getNumberString(data.getTotalCountOnServer(), false))));
    	}catch(Exception e) {}
    }
    
    /**
     * Initializes the tabs, one per rank type.
     */
    private void initTabHost(Bundle args)
    {
      //Initialize our class members
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added because this TabHost is not inside a TabActivity.
        mTabHost.setup();
      
      //Store all our TabInfo to select easily
        for (RankType rankType : RankType.values())
        {
        	// Creates and caches the adapter for this rank type under the current category before
        	// the tab is added.
        	getAdapter(scoreCategory, rankType);
            String tag = rankType.toString();
            String tabLabel = getString(rankType.getLabelResId());
            
            Bundle tabArgs = new Bundle();
            // Each tab's fragment receives its rank type as a serializable argument.
            tabArgs.putSerializable("rankType", rankType);
            TabHost.TabSpec tabHostSpec = mTabHost.newTabSpec(tag).setIndicator(tabLabel);
            TabUtil.TabInfo tabInfo = new TabUtil.TabInfo(tag, RankListFragment.class, tabArgs);
            
            TabUtil.addTab(this, mTabHost, tabHostSpec, tabInfo);
            mapTabInfo.put(tabInfo.tag, tabInfo);  
        }
        
        // Default tab
        onTabChanged(RankType.RANK_TYPE_TODAY.toString());
        // The listener is set only after the default tab is shown, so the first switch comes from
        // the direct call above rather than from the TabHost.
        mTabHost.setOnTabChangedListener(this);
    }
    
    public LeaderboardViewAdapter getAdapter(String scoreItemCode, RankType rankType) {
    	// An empty item code falls back to the current category.
    	String itemCode = TextUtils.isEmpty(scoreItemCode) ? scoreCategory : scoreItemCode;
    	// Key is the item code, a hyphen and the rank type's string form.
    	String key = itemCode + "-" + rankType;
        LeaderboardViewAdapter adapter = dataMap.get(key);
        if (adapter == null)
        {
            LeaderboardData data = new LeaderboardData(scoreCategory, rankType, new LeaderboardData.LeaderboardDataListener() {
				@Override
				public void onScoreNameReady(LeaderboardData source, String scoreName) {
					// Callbacks from the data object refresh the tab title and the fragments' own
					// rows.
					changeTabTitle(source, scoreName);
				}

				@Override
				public void onMeReady(LeaderboardData.RankInfo myRankInfo) {

					changeMe(myRankInfo);
				} 
            	
            });
            adapter = new LeaderboardViewAdapter(this, data);
            dataMap.put(key, adapter);
        }
        return adapter;
    }
    
    /** 
     * Detaches the fragment of the previous tab and attaches (or creates) the one of the selected tab.
     */
    @Override
    public void onTabChanged(String tag)
    {
        //Show list tab content
        TabUtil.TabInfo newTab = mapTabInfo.get(tag);
        // Selecting the tab already shown does nothing.
        if (mLastTab != newTab)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (mLastTab != null)
            {
                if (mLastTab.fragment != null)
                    ft.detach(mLastTab.fragment);
            }
            if (newTab != null)
            {
                if (newTab.fragment == null)
                {
                    // The fragment is created the first time its tab is shown and added under the
                    // tab's tag; later selections reattach the same instance.
                    newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
                    ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
                }
                else
                {
                    ft.attach(newTab.fragment);
                }
            }
            
            mLastTab = newTab;
            ft.commit();
            // executePendingTransactions applies the change now instead of on a later pass of the
            // main loop.
            getSupportFragmentManager().executePendingTransactions();
        }
    }         

    /**
     * Opens a ranked player's profile; the profile returned in the result is cached by the current
     * fragment.
     */
    public void showPlayerProfile(String scoreName, LeaderboardData.RankInfo rankInfo, PlayerProfileActivity.PlayerProfile playerProfile) {
    	Intent intent = new Intent(getApplicationContext(), PlayerProfileActivity.class);
    	intent.putExtra("rankInfo", rankInfo);
    	intent.putExtra("scoreName", scoreName);
    	intent.putExtra("profile", playerProfile);
		startActivityForResult(intent, ACTIVITY_PLAYER_PROFILE);
    }
    
    public void showLeaderboardList() {
    	Intent intent = new Intent(getApplicationContext(), LeaderboardListActivity.class);
		startActivityForResult(intent, ACTIVITY_LEADERBOARD_LIST);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch(requestCode) {
            case ACTIVITY_PLAYER_PROFILE:
        	    switch(resultCode) {
        	    // The child activities hand back their data with RESULT_CANCELED
        	    case RESULT_CANCELED:
        	    	try {
        	    		// The returned profile is cached in the fragment of the tab shown now; a
        	    		// missing intent or extra ends in the empty catch.
        	    		PlayerProfileActivity.PlayerProfile playerProfile = (PlayerProfileActivity.PlayerProfile) data.getSerializableExtra("profile");
        		    	((RankListFragment)mLastTab.fragment).cacheProfile(playerProfile);
        	    	}catch(Exception e) {}
        	    	break;
        	    // RESULT_FIRST_USER from a child closes this screen too, passing the same code up.
        	    case RESULT_FIRST_USER:
        	    	setResult(RESULT_FIRST_USER);
        	    	finish();
        	    	break;
        	    }
            	break;
            case ACTIVITY_LEADERBOARD_LIST:
        	    switch(resultCode) {
        	    case RESULT_CANCELED:
        	    	try {
            	    	LeaderboardListData.LeaderboardInfo selectedLeaderboard = (LeaderboardListData.LeaderboardInfo) data.getSerializableExtra(LeaderboardListActivity.SELECTED_LEADERBOARD_KEY);
            	    	// Nothing changes unless the list returned a selection.
            	    	if(selectedLeaderboard != null) {
            	    		String newScoreCategory = selectedLeaderboard.itemcode;
            	    		String newScoreName = selectedLeaderboard.itemname;
            	    		// The new category must be stored before the loop, because getAdapter
            	    		// looks up and creates adapters with it.
            	    		scoreCategory = newScoreCategory;
            	    		
            	    		changeTitle(newScoreName);
            	        	for(RankType rankType : RankType.values()) {
            	        		try {
                	        		// Each tab first gets its plain label back, dropping the old
                	        		// category's count until changeTabTitle sets the new one.
                	        		TextView title = (TextView) mTabHost.getTabWidget().getChildAt(getTabIndex(rankType)).findViewById(android.R.id.title);
                	        		String tabLabel = getString(rankType.getLabelResId());
                	        		title.setText(tabLabel);
            	        		}catch(Exception e) {}
            	        		
            	        		try {
                	        		
            	        		    // Fragments already created are pointed at the new category's
            	        		    // adapter; ones not created yet are left as they are.
            	        		    LeaderboardViewAdapter adapter = getAdapter(scoreCategory, rankType);
            	        		    changeTabTitle(adapter.getModel(), adapter.getModel().getScoreName());
                	        		
            	        		    String tag = rankType.toString();
                	        		TabUtil.TabInfo tabInfo = mapTabInfo.get(tag);
                	        		if(tabInfo != null && tabInfo.fragment != null) {
                	        			RankListFragment rankListFragment = (RankListFragment)tabInfo.fragment;
                	        			rankListFragment.setAdapter(adapter);
                	        		}
            	        		   
            	        		    adapter.notifyDataSetChanged();
            	        		}catch(Exception e) {}
            	        	}
            	        	mTabHost.invalidate();
            	    	}
    	        	}catch(Exception e) {}
        	    	break;
        	    case RESULT_FIRST_USER:
        	    	setResult(RESULT_FIRST_USER);
        	    	finish();
        	    	break;
        	    }
            	break;
	    }
    }
    
    @Override
    public void finish() {
    	// Clears the cached category-list adapter on every exit, so the list activity builds a new
    	// one the next time it opens.
    	ResourceHelper.removeCacheObject(LeaderboardListActivity.LEADERBOARD_LIST_ADAPTER_KEY);
    	super.finish();
    }
}
