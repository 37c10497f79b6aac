/*
 * Shows a remote PDF, whose URL arrives in the url extra, inside a WebView through the Google Docs
 * viewer, with zoom enabled. Links other than the viewer page itself go to an external app. A load
 * error or leaving the screen closes the activity.
 */
package com.zalvolio.schneider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class PDFDetailActivity extends Activity {

	private WebView mWebView;
	private String path;
	private String mURL;
	private Context ctx;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		path = getIntent().getStringExtra("url");
		setTitle("");

		ctx = this;
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setWebViewClient(new Callback());
		// The document URL is encoded so that all of its characters form the single url parameter
		// of the viewer request.
		mURL = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(path);
		mWebView.loadUrl(mURL);
		setContentView(mWebView);           
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means this screen does not stay behind once it is hidden.
		finish();
	}

	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the link, and only the viewer URL
			// itself loads in place. When no app can open the link, a toast is shown and the link
			// still counts as handled.
			boolean catchedLink = false;
			if (!url.equals(mURL)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					catchedLink = true;
				} catch (ActivityNotFoundException e) {
					Toast.makeText(PDFDetailActivity.this, "No tienes un browser instalado en tu dispositivo", Toast.LENGTH_SHORT).show();
					catchedLink = true;
				}
			}
			return catchedLink;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(ctx, ctx.getString(R.string.no_network_connection_toast),500).show();
			finish();
		}
	}
}
