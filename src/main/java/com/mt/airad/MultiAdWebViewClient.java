/*
 * Connects the MultiAD page's WebView events to the activity: page start shows progress, page
 * finish calls closeAd and re-enables the web view, and an error calls showError. Links with
 * mailto, geo, tel, market, smsto, sms or content schemes are handed to the system as ACTION_VIEW
 * intents. Any other URL is loaded in the same view. Returning true on both paths keeps the
 * WebView from loading the URL on its own.
 */
package com.mt.airad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MultiAdWebViewClient extends WebViewClient {
	final MultiAD activity;

    MultiAdWebViewClient(MultiAD activity) {
	    this.activity = activity;
    }

	@Override
	public final void onPageFinished(WebView view, String url) {
		activity.closeAd();
		activity.webView.setEnabled(true);
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.showProgress();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		activity.showError();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Phone & SMS & Mail
		if (url.startsWith("mailto:") || url.startsWith("geo:")
				|| url.startsWith("tel:") || url.startsWith("market:")
				|| url.startsWith("smsto:") || url.startsWith("sms:")
				|| url.startsWith("content:")) {
			Intent adIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(adIntent);
		} else {
			view.loadUrl(url);
		}
		return true;
	}
}
