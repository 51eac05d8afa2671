package com.mt.airad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Marks a WebView as ready after it has completed loading.
 * 
 */
final class WebPageClient extends WebViewClient {
    final AdManager owner;
    final WebView view;

    WebPageClient( AdManager owner , WebView view ) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onPageFinished( WebView view , String url ) {
        // Flag the watched view as loaded.
        this.view.setTag( true );
    }
}
