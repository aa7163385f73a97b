/*
 * Binds one notification entry to a list row: the constructor looks up the title, content and
 * checkbox views once and attaches the caller's shared check listener, and render fills those
 * views from the item's NotificationInfo and stores that info on the checkbox.
 */
package com.seltevel.android.game.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennolio.lib.dynamiclist.AdapterItem;
import com.fennolio.lib.dynamiclist.ViewHolder;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.adapter.NotificationData;
import com.seltevel.util.Util;

public class NotificationItemViewHolder extends ViewHolder {
    /**
     * Same layout id that the constructor hands to the superclass.
     */
    public static final int ResourceId = com.seltevel.android.game.pontoon21.R.layout.notification_list_item;
    private TextView titleText;
    private TextView contentText;
    private CheckBox checkBox;

    public NotificationItemViewHolder(View view, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super(view, com.seltevel.android.game.pontoon21.R.layout.notification_list_item);
        this.titleText = (TextView) view.findViewById(R.id.title);
        this.contentText = (TextView) view.findViewById(R.id.content);
        this.checkBox = (CheckBox) view.findViewById(com.seltevel.android.game.pontoon21.R.id.checkBox);
        this.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void render(AdapterItem item) {
        try {
            if (item.value != null) {
                NotificationData.NotificationInfo info = (NotificationData.NotificationInfo)item.value;
                titleText.setText(info.getFullTitle());
                contentText.setText(info.getFullContent());
                // The tag is set before unchecking, so if setChecked(false) changes the state, the
                // shared listener reads this entry's info from the tag rather than the info of the
                // entry the row showed before.
                checkBox.setTag(info);
                checkBox.setChecked(false);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
