package com.seltevel.android.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.seltevel.android.game.pontoon21.R;
import com.valroren.android.util.GiftCardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One group, headed by the card's name, of the rates of the gift card with the given vendor
 * code; each row shows a rate and its note.
 */
public class GiftCardRateListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ExpandableListView list;
	private String cardName;
	private List<GiftCardHelper.GiftCardRate> rates = new ArrayList<GiftCardHelper.GiftCardRate>();

	public GiftCardRateListAdapter(String vcode, Context context, ExpandableListView list) {
		this.context = context;
		this.list = list;
		GiftCardHelper.GiftCardInfo card = GiftCardHelper.getGiftCard(vcode);
		if (card != null) {
			cardName = card.cname;
			if (card.rates != null)
				rates = card.rates;
		}
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		return rates.get(childPos);
	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		return childPos;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		GiftCardHelper.GiftCardRate rate = rates.get(childPos);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(rate.rate);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(rate.note);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPos) {
		return rates.size();
	}

	@Override
	public Object getGroup(int groupPos) {
		return cardName;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public long getGroupId(int groupPos) {
		return groupPos;
	}

	@Override
	public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null)
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
		tv.setText(cardName);
		return tv;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPos) {
		// The group stays open.
		list.expandGroup(groupPos);
	}
}
