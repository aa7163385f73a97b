/*
 * Holds a header row of the dynamic list and renders the item's value into its headerText view.
 */
package com.seltevel.android.game.leaderboard;

import android.view.View;
import android.widget.TextView;

import com.fennolio.lib.dynamiclist.AdapterItem;
import com.fennolio.lib.dynamiclist.ViewHolder;
import com.seltevel.android.game.pontoon21.R;

public class HeaderViewHolder extends ViewHolder {

    private TextView headerText;
    public static final int ResourceId = R.layout.header_item;

    public HeaderViewHolder(View itemView) {
        super(itemView, R.layout.header_item);
        headerText = (TextView) view.findViewById(R.id.headerText);
    }

    @Override
    public void render(AdapterItem adapterItem) {
        // With %s, a null value prints as "Header: null" rather than throwing.
        headerText.setText(String.format("Header: %s", adapterItem.value));
    }
}
