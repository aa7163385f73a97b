/*
 * Result handler for the SSO background tasks: run receives a task's result map on the UI thread,
 * and the helpers show and hide a Processing dialog tied to the given activity.
 */
package com.seltevel.android.sso;

import android.app.Activity;
import android.app.ProgressDialog;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;

import java.util.HashMap;

public abstract class AsyncCallBack {
    private Activity activity;
    private ProgressDialog dialog;

    public AsyncCallBack(Activity activity) {
        this.activity = activity;
    }

    public void showProgress(){
        dialog = ResourceHelper.showProgressDialog(activity, R.string.Processing);
    }

    public void hideProgress(){
        ResourceHelper.hideProgressDialog(dialog);
        dialog = null;
    }

    public abstract void run(HashMap<String, Object> result);
}
