/*
 * Pairs an inflated view with its layout resource id and stores itself as the view's tag so the
 * holder can be found from the view.
 */
package com.fennolio.lib.dynamiclist;

import android.view.View;

public class ViewHolder {
    public final View view;
    public final int resourceId;
    public Object tag = null;

    public ViewHolder(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
        view.setTag(this);
    }

    public void render(AdapterItem item) {
    }
}
