/*
 * Looks up one card by vendor code and turns its rates into row strings, shown as a single group
 * that cannot be collapsed.
 */
package com.seltevel.android.game;

import android.content.Context;
import android.widget.ExpandableListView;

import com.valroren.android.util.GiftCardHelper;

/**
 * One group, headed by the card's name, of the rates of the gift card with the given vendor
 * code; each row shows a rate over its note.
 */
public class GiftCardRateListAdapter extends SimpleExpandableListAdapter {
	public GiftCardRateListAdapter(String vcode, Context context, ExpandableListView list) {
		this(context, list, GiftCardHelper.getGiftCard(vcode));
	}

	private GiftCardRateListAdapter(Context context, ExpandableListView list, GiftCardHelper.GiftCardInfo card) {
		// If no card has that code, the header text is null and the group has no rows.
		super(context, new String[] {card == null ? null : card.cname}, new String[][] {rows(card)}, list, false);
	}

	private static String[] rows(GiftCardHelper.GiftCardInfo card) {
		if (card == null || card.rates == null)
			return new String[0];
		String[] rows = new String[card.rates.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = card.rates.get(i).rate + "\n" + card.rates.get(i).note;
		return rows;
	}
}
