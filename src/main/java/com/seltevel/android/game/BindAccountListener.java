/*
 * Callback interface with one method for each outcome of an account-binding attempt.
 */
package com.seltevel.android.game;

public interface BindAccountListener {
	public void onSuccess();
	public void onFail();
	public void onCancel();
}
