package com.ixtavia.android.ads;

/**
 * 广告加载器
 * 
 */
final class AdLoader implements Runnable {
	AdLoader(AdView adView) {
		this.adView = adView;
	}

	/**
	 * Sends only the action report; the response reaches AdResponseHandler as its listener.
	 */
	public final void run() {
		AdLoader2 adLoader2 = new AdLoader2(adView.context);
		AdResponseHandler adResponseHandler = new AdResponseHandler(adView);
		adLoader2.setListener(adResponseHandler);
		adLoader2.sendActionReport();
	}
	
    final AdView adView;
}
