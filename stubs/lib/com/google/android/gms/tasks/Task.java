/* Stand-in for Google Play services tasks (not served by any registry): a task finished with a
 * result; its success listeners are called on the main looper, and it never fails. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {
	private final TResult result;

	private Task(TResult result) {
		this.result = result;
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<>(result);
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(result);
			}
		});
		return this;
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		return this;
	}
}
