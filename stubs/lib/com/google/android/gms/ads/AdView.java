/* Stand-in for Google Mobile Ads (not served by any registry): a banner view; every load fills,
 * and the listener hears onAdLoaded on the main looper unless the view was destroyed meanwhile. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;
	private boolean paused = false;
	private boolean destroyed = false;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The unit id and size are ignored here, while the SDK's loadAd throws IllegalStateException
	 * unless both were set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.sent(request);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public void destroy() {
		destroyed = true;
	}
}
