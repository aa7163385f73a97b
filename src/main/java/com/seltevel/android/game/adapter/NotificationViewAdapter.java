/*
 * Turns leaderboard-style list rows into notification rows that can be checked. It collects the
 * checked notifications in a map keyed by ntfid. Each row's view holder is built with this adapter
 * as its check-change listener, so every toggle adds or removes the row's NotificationInfo and
 * reports the new count to the optional listener. deleteChecked hands the map to the model's
 * delete, clears it, reloads the rows and reports a count of zero.
 */
package com.seltevel.android.game.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.fennolio.lib.dynamiclist.ViewHolder;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.view.NotificationItemViewHolder;

import java.util.HashMap;

public class NotificationViewAdapter extends LeaderboardViewAdapter implements CompoundButton.OnCheckedChangeListener {
    private NotificationCheckedListener listener;
    /**
     * Keyed by ntfid, so checking the same notification twice keeps one entry and the reported
     * count stays right.
     */
    private HashMap<String, NotificationData.NotificationInfo> checkedMap = new HashMap<>();

    public NotificationViewAdapter(Context context, NotificationData model, NotificationCheckedListener listener) {
        super(context, model);
        this.listener = listener;
    }

    @Override
    protected ViewHolder newViewHolder(View retView) {
        return new NotificationItemViewHolder(retView, this);
    }

    @Override
    protected int getViewResId() {
        return R.layout.notification_list_item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Expects the button's tag to be the row's NotificationInfo; any other tag type throws
        // ClassCastException here.
        NotificationData.NotificationInfo info = (NotificationData.NotificationInfo) buttonView.getTag();
        if (isChecked) {
            checkedMap.put(info.ntfid, info);
        } else {
            checkedMap.remove(info.ntfid);
        }
        onCheckedChanged();
    }

    public void deleteChecked() {
        ((NotificationData) getModel()).delete(checkedMap);
        // Cleared only after the model has used the map for deletion, so the count reported below
        // drops to 0.
        checkedMap.clear();
        // The rows are rebuilt from the model through onDataLoad, so deleted notifications
        // disappear.
        _list.clear();
        onDataLoad();
        if (_list.size() == 0) {
            showEmpty();
        }
        notifyDataSetChanged();
        onCheckedChanged();
    }

    private void onCheckedChanged() {
        if (listener != null) {
            listener.onCheckedChanged(checkedMap.size());
        }
    }

    public interface NotificationCheckedListener {
        void onCheckedChanged(int count);
    }
}
