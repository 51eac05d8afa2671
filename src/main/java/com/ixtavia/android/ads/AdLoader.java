/*
 * Creates an engine client for the view's context, registers an AdResponseHandler for the view as
 * its listener, then sends the action report.
 */
package com.ixtavia.android.ads;

/**
 * 广告加载器
 * 
 */
final class AdLoader implements Runnable {
	AdLoader(AdView adView) {
		this.adView = adView;
	}

	public final void run() {
		AdEngineClient client = new AdEngineClient(adView.context);
		AdResponseHandler adResponseHandler = new AdResponseHandler(adView);
		client.setListener(adResponseHandler);
		client.sendActionReport();
	}
	
    final AdView adView;
}
