/*
 * Binds a LeaderboardData model to a DynamicViewAdapter list. The constructor registers a handler
 * on the model and then submits the first data request. onSubmitDataRequest forwards requests to
 * model.loadMore, onDataLoad copies the model's items in, and isMoreToLoad defers to the model.
 * Subclasses change only the row layout and view holder.
 */
package com.seltevel.android.game.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.fennolio.lib.dynamiclist.AdapterItem;
import com.fennolio.lib.dynamiclist.DynamicViewAdapter;
import com.fennolio.lib.dynamiclist.ViewHolder;
import com.seltevel.android.game.leaderboard.RankItemViewHolder;
import com.seltevel.android.game.pontoon21.R;

public class LeaderboardViewAdapter extends DynamicViewAdapter {

    private final LeaderboardData model;
	
	
	public LeaderboardViewAdapter(Context context, LeaderboardData model) {
        super(context, R.layout.progress_item, R.layout.unavailable_item, R.layout.empty_item);
        this.model = model;
        
        // Created with no Looper argument, so it is tied to the constructing thread's looper.
        // Every status message first marks loading done; 1 then shows the empty view and 2 the
        // unavailable view, while 0 leaves the rows.
        model.setLoadCompleted(new Handler(){

			@Override
			public void dispatchMessage(Message msg) {
				setDataCompleted();
				switch (msg.what) {
				case 1:
					showEmpty();
					break;
				case 2:
					showUnavailable();
					break;
				default:
					break;
				}				
			}        	
        });
        submitDataRequest();
    }
	
	public LeaderboardData getModel(){
		return model;
	}
	
	public void reset(){
		// The adapter's own items are cleared before the model is reset, so no stale rows remain.
		_list.clear();	
        model.reset();
        submitDataRequest();
	}

	protected ViewHolder newViewHolder(View convertView){
		return new RankItemViewHolder(convertView);
	}
	
	protected int getViewResId(){
		return R.layout.leaderboard_item;
	}
	
	@Override
	public View onDataView(final int position, final AdapterItem item, final View convertView, final ViewGroup parent) {
	    final View listItemView = tryInflateView(convertView, getViewResId(), parent);
	    
	    // A reused view's tag supplies its holder; otherwise a new one is built for this row type.
	    ViewHolder holder = (ViewHolder) listItemView.getTag();
        if (holder == null) {
            holder = newViewHolder( listItemView);
        }		
        
        holder.render(item);               
        return listItemView;
	}
	
	@Override
    protected boolean isMoreToLoad(){
		return model.isMoreToLoad();
	}

	@Override
    protected void onDataLoad() {
        // Adds every item the model holds, starting from index 0, each time this runs.
        for(int i=0; i < model.getCount(); i++) {
        	addItem(model.getItem(i), null);        	
        }
    }

	@Override
    protected void onSubmitDataRequest () {
        model.loadMore();
    }

}
