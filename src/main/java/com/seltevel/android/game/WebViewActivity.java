/*
 * Builds a WebView in code, turns on JavaScript, and loads the URL from the intent's data.
 */
package com.seltevel.android.game;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltevel.util.Util;

/**
 * Shows the page of the intent's data URL; links open in the same view.
 */
public class WebViewActivity extends CustomTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			WebView webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps link navigation inside this view instead of handing it
			// to another app.
			webView.setWebViewClient(new WebViewClient());
			setContentView(webView);
			webView.loadUrl(getIntent().getDataString());
		}
		catch(Exception e) {
			// Any exception while building or loading is only logged. The activity stays open.
			Util.loge(e);
		}
	}
}
