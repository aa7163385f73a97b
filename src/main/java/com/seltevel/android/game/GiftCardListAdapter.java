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
 * One group, under a blank header, of the gift cards GiftCardHelper holds when the adapter is
 * made; each row shows the card's name and description, and getChild gives its GiftCardInfo.
 */
public class GiftCardListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ExpandableListView list;
	/**
	 * A copy, since the helper's list is refilled when a later fetch ends.
	 */
	private List<GiftCardHelper.GiftCardInfo> cards;

	public GiftCardListAdapter(Context context, ExpandableListView list) {
		this.context = context;
		this.list = list;
		cards = new ArrayList<GiftCardHelper.GiftCardInfo>(GiftCardHelper.getInstance().getGiftCardList());
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		return cards.get(childPos);
	}

	@Override
	public long getChildId(int groupPos, int childPos) {
		return childPos;
	}

	@Override
	public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		GiftCardHelper.GiftCardInfo card = cards.get(childPos);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(card.cname);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(card.cdesp);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPos) {
		return cards.size();
	}

	@Override
	public Object getGroup(int groupPos) {
		return cards;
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
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.list_header_blank, parent, false);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPos) {
		// The group stays open.
		list.expandGroup(groupPos);
	}
}
