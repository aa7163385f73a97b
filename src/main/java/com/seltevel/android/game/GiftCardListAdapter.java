/*
 * Adapts GiftCardHelper's card list to SimpleExpandableListAdapter as one untitled group that
 * cannot be collapsed. The snapshot taken at construction does two jobs: it builds the row strings
 * and it answers getChild, so row i always maps to cards.get(i).
 */
package com.seltevel.android.game;

import android.content.Context;
import android.widget.ExpandableListView;

import com.valroren.android.util.GiftCardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the gift cards GiftCardHelper holds when the adapter is made; each row shows the
 * card's name over its description, rows are selectable, and getChild gives its GiftCardInfo.
 */
public class GiftCardListAdapter extends SimpleExpandableListAdapter {
	/**
	 * A copy, since the helper's list is refilled when a later fetch ends.
	 */
	private List<GiftCardHelper.GiftCardInfo> cards;

	public GiftCardListAdapter(Context context, ExpandableListView list) {
		this(context, list, new ArrayList<GiftCardHelper.GiftCardInfo>(GiftCardHelper.getInstance().getGiftCardList()));
	}

	private GiftCardListAdapter(Context context, ExpandableListView list, List<GiftCardHelper.GiftCardInfo> cards) {
		// The group title is empty. The final false keeps the group open: if it is collapsed, it
		// is expanded again at once.
		super(context, new String[] {""}, new String[][] {rows(cards)}, list, false);
		this.cards = cards;
	}

	private static String[] rows(List<GiftCardHelper.GiftCardInfo> cards) {
		String[] rows = new String[cards.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = cards.get(i).cname + "\n" + cards.get(i).cdesp;
		return rows;
	}

	@Override
	public Object getChild(int groupPos, int childPos) {
		// Only childPos matters, since there is a single group. It indexes the snapshot, not the
		// helper's current list.
		return cards.get(childPos);
	}

	@Override
	public boolean isChildSelectable(int groupPos, int childPos) {
		return true;
	}
}
