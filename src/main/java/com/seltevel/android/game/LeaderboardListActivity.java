/*
 * Lists all leaderboards and returns the chosen one to LeaderboardActivity. The list adapter is
 * kept in ResourceHelper's cache under LEADERBOARD_LIST_ADAPTER_KEY, so reopening the screen
 * reuses the loaded data and only swaps in a new listener; LeaderboardActivity removes that entry
 * when it finishes. A tap puts the selected LeaderboardInfo in the result intent, while the Done
 * button and the back key return RESULT_FIRST_USER, which makes the caller close too.
 */
package com.seltevel.android.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seltevel.android.game.adapter.LeaderboardListData;
import com.seltevel.android.game.adapter.LeaderboardListViewAdapter;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;

public class LeaderboardListActivity extends GameBaseActivity
{
    /**
     * Extra key under which the selected LeaderboardInfo is returned.
     */
    public static final String SELECTED_LEADERBOARD_KEY = "Leaderboard";
    /**
     * Cache key shared with LeaderboardActivity, which clears it in finish.
     */
    public static final String LEADERBOARD_LIST_ADAPTER_KEY = "LeaderboardListAdapter";

	//The title text
	private TextView titleText;
    /**
     * Result intent that a tap fills with the selection before finishing.
     */
    private Intent resultData = new Intent();	
    private LeaderboardListData data;

    /** 
     * Called when the activity is first created. 
     */
    @Override 
    protected void onCreate(Bundle savedInstanceState)
    { 
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.leaderboard_list);
        
        Button doneBtn = (Button)findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finishWithResultCode(RESULT_FIRST_USER);
            }
        });

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.all_leaderboard);

        ListView listView = (ListView) findViewById(R.id.listView);
        
    	LeaderboardListData.LeaderboardListDataListener listener = new LeaderboardListData.LeaderboardListDataListener() {
			@Override
			public void onTotalCountReady(long totalCount) {
				changeTitle(totalCount);
			}
    	};
    	// A cached adapter brings its data along; the listener is replaced because the old one
    	// belongs to an earlier activity and its title view, and the title is set at once from the
    	// count already known.
    	LeaderboardListViewAdapter adapter = (LeaderboardListViewAdapter)ResourceHelper.getCacheObject(LEADERBOARD_LIST_ADAPTER_KEY);
    	if(adapter == null) {
    	    data = new LeaderboardListData(listener);
            adapter = new LeaderboardListViewAdapter(this, data);
    	    ResourceHelper.keepCacheObject(LEADERBOARD_LIST_ADAPTER_KEY, adapter);
    	} else {
    		data = (LeaderboardListData) adapter.getModel();
    		data.setListener(listener);
    		changeTitle(data.getTotalCountOnServer());
    	}
    	
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id){
            	try {
            		// Any failure reading or casting the item ends in the empty catch and leaves
            		// the screen open.
            		resultData.putExtra(LeaderboardListActivity.SELECTED_LEADERBOARD_KEY, (LeaderboardListData.LeaderboardInfo) data.getItem(position));
            		// The selection is handed back with RESULT_CANCELED
            		setResult(RESULT_CANCELED, resultData);
            		finish();
            	} catch (Exception ex) {
            	}
            }
        });
    } 
    
	private void changeTitle(long totalCount) {
		// A count of zero or less keeps the all_leaderboard title.
		if(totalCount > 0)
	    	titleText.setText(getString(R.string.leaderboard_list, ResourceHelper.getNumberString(totalCount, false)));
	}

    @Override
    protected void onResume()
    {
    	super.onResume();
    }
        
    private void finishWithResultCode(int resultCode) {
    	setResult(resultCode);
    	finish();
    }
    
    @Override
    public void onBackPressed() {
        // Back also returns RESULT_FIRST_USER, so the leaderboard screen behind closes as well.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }
}
