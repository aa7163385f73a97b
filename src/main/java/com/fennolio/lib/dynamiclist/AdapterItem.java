/*
 * Holds one fixed row of the paged list that DynamicViewAdapter builds, with its kind and its
 * payload.
 */
package com.fennolio.lib.dynamiclist;

/**
 * One list row: a data row holding a value, or a control row (progress, empty, unavailable).
 */
public class AdapterItem {
    public final DataType dataType;
    public final ViewType viewType;
    public final Object value;
    /**
     * What the adapter that added the row gave with it.
     */
    public final Object tag;

    public AdapterItem(ViewType viewType, Object value, Object tag) {
        // Every view type other than Data, null included, makes a control row.
        this.dataType = viewType == ViewType.Data ? DataType.Data : DataType.Control;
        this.viewType = viewType;
        this.value = value;
        this.tag = tag;
    }
}
