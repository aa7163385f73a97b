/*
 * Shows the gift card catalogue as an expandable list with every group opened. Tapping a card
 * starts GiftCardActivity for a result, passing that card's vendor code; the click listener comes
 * from the protected createGiftCardClickListener.
 */
package com.seltevel.android.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.seltevel.util.Util;
import com.valroren.android.util.GiftCardHelper;

public class GiftCardListActivity extends CustomTitleActivity {
    protected ExpandableListView mListView;
    protected GiftCardListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
	        mListView = new ExpandableListView(this);
	        mListView.setGroupIndicator(null);
	        mListView.setChildIndicator(null);
	        mListView.setOnChildClickListener(createGiftCardClickListener());
            setContentView(mListView);
	        adapter = new GiftCardListAdapter(this, mListView);
	        mListView.setAdapter(adapter);
	        // Groups are expanded after the adapter is set, since expandGroup works on the
	        // adapter's groups.
	        for (int i=0;i<adapter.getGroupCount();i++) {
	        	mListView.expandGroup(i);
	        }
		}
		catch(Exception ex) {
			Util.loge(ex);
		}
	}
    protected ExpandableListView.OnChildClickListener createGiftCardClickListener() {
		return new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				GiftCardHelper.GiftCardInfo cardInfo = (GiftCardHelper.GiftCardInfo)adapter.getChild(groupPosition, childPosition);
				if (cardInfo!=null) {
					Intent intent = new Intent(GiftCardListActivity.this.getApplicationContext(), GiftCardActivity.class);
					intent.putExtra(GiftCardActivity.KEY_CARD_VENDOR_CODE, cardInfo.vcode);
					GiftCardListActivity.this.startActivityForResult(intent, MainActivity.ACTIVITY_GIFT_CARD);
				}
				// Returns true for every child click, even when getChild gives null, so each click
				// counts as handled.
				return true;
			}
		};
    }
}
