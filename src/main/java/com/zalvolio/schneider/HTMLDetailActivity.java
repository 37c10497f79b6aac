/*
 * Builds a WebView in code with JavaScript and zoom on, loads the address from the launching
 * intent's "url" extra and shows it as the whole screen, which closes itself once it stops being
 * visible.
 */
package com.zalvolio.schneider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "url" extra (an asset page or a video address) in a WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HTMLDetailActivity extends Activity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle("");
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		// A plain WebViewClient keeps links that are followed inside this view instead of handing
		// them to an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
		setContentView(mWebView);
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
}
