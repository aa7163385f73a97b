/*
 * Shows the data rows of _list plus at most one control row, whose kind getControlType picks.
 * Drawing an idle Progress row in getView calls submitDataRequest, which sets loading and calls
 * onSubmitDataRequest. The subclass then calls setDataCompleted, which rebuilds _list through
 * onDataLoad and addItem and refreshes the list.
 */
package com.fennolio.lib.dynamiclist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list: the data rows of _list, at the model's positions, then one control row while a
 * page loads, while more pages are left (showing it asks for the next page), or when the list is
 * empty or unavailable.
 */
public abstract class DynamicViewAdapter extends BaseAdapter {
    /**
     * Holds only data rows; the control row is never stored and getItem makes it afresh.
     */
    protected List<AdapterItem> _list = new ArrayList<AdapterItem>();
    private final LayoutInflater inflater;
    private final int progressLayout;
    private final int unavailableLayout;
    private final int emptyLayout;
    /**
     * True from submitDataRequest until setDataCompleted; while it is set, the control row is a
     * Progress row that asks for nothing.
     */
    private boolean loading = false;
    /**
     * Empty or Unavailable once shown; Data otherwise.
     */
    private ViewType state = ViewType.Data;

    public DynamicViewAdapter(Context context, int progressLayout, int unavailableLayout, int emptyLayout) {
        this.inflater = LayoutInflater.from(context);
        this.progressLayout = progressLayout;
        this.unavailableLayout = unavailableLayout;
        this.emptyLayout = emptyLayout;
    }

    public abstract View onDataView(int position, AdapterItem item, View convertView, ViewGroup parent);

    protected abstract boolean isMoreToLoad();

    /**
     * Adds the rows of the data loaded so far, with addItem.
     */
    protected abstract void onDataLoad();

    /**
     * Asks for the next page; setDataCompleted is to be called when it has come.
     */
    protected abstract void onSubmitDataRequest();

    protected void addItem(Object value, Object tag) {
        _list.add(new AdapterItem(ViewType.Data, value, tag));
    }

    public void submitDataRequest() {
        // The counts are compared around the change, so notifyDataSetChanged runs only when a
        // control row appears: 10 data rows with nothing more to load count 10, then 11.
        int count = getCount();
        loading = true;
        state = ViewType.Data;
        if (getCount() != count) {
            notifyDataSetChanged();
        }
        onSubmitDataRequest();
    }

    public void setDataCompleted() {
        loading = false;
        state = ViewType.Data;
        // onDataLoad must add every row loaded so far, not just the new page, because the list is
        // emptied first.
        _list.clear();
        onDataLoad();
        notifyDataSetChanged();
    }

    public void showEmpty() {
        state = ViewType.Empty;
        notifyDataSetChanged();
    }

    public void showUnavailable() {
        state = ViewType.Unavailable;
        notifyDataSetChanged();
    }

    /**
     * The control row's kind, or null when none is shown.
     */
    private ViewType getControlType() {
        // Loading outranks Empty and Unavailable, and those outrank the more-to-load check.
        if (loading) {
            return ViewType.Progress;
        }
        if (state != ViewType.Data) {
            return state;
        }
        return isMoreToLoad() ? ViewType.Progress : null;
    }

    @Override
    public int getCount() {
        return _list.size() + (getControlType() == null ? 0 : 1);
    }

    @Override
    public AdapterItem getItem(int position) {
        // Every position past the data rows maps to the control row, whose value and tag are null.
        return position < _list.size() ? _list.get(position) : new AdapterItem(getControlType(), null, null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only data rows can be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return position < _list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem item = getItem(position);
        if (item.dataType == DataType.Data) {
            return onDataView(position, item, convertView, parent);
        }
        // Progress is the fallback; null cannot reach here, because getCount counts a control row
        // only when getControlType is non-null.
        int layoutId = item.viewType == ViewType.Empty ? emptyLayout : item.viewType == ViewType.Unavailable ? unavailableLayout : progressLayout;
        View view = tryInflateView(convertView, layoutId, parent);
        // A holder is made only for a view with no tag; tryInflateView reuses a view only when its
        // tag is a ViewHolder for the same layout.
        if (view.getTag() == null) {
            new ViewHolder(view, layoutId);
        }
        // Drawing the Progress row while idle is what asks for the next page; during a load the
        // row only shows progress.
        if (item.viewType == ViewType.Progress && !loading) {
            submitDataRequest();
        }
        return view;
    }

    /**
     * convertView when its ViewHolder was made for layoutId, else a new view of that layout.
     */
    protected View tryInflateView(View convertView, int layoutId, ViewGroup parent) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder && ((ViewHolder) convertView.getTag()).resourceId == layoutId) {
            return convertView;
        }
        return inflater.inflate(layoutId, parent, false);
    }
}
