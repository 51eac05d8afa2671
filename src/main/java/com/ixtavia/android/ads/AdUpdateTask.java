/*
 * Applies the view's style on the handler thread, then starts a new thread that requests a fresh
 * ad. When stylePending is set, the pending text color, background color and refresh interval
 * first replace the current ones. All three are then reapplied through their setters, and parsed
 * is stored as reportParsed.
 */
package com.ixtavia.android.ads;

/**
 * 广告更新任务线程
 * 
 */
final class AdUpdateTask implements Runnable {
	AdUpdateTask(AdResponseHandler handler,boolean parsed) {
		this.handler = handler;
		this.parsed = parsed;
	}

	public final void run() {
    	if (handler.adView.stylePending) {
            handler.adView.textColor = handler.adView.pendingTextColor;
            handler.adView.backgroundColor = handler.adView.pendingBackgroundColor;
            handler.adView.refreshInterval = handler.adView.pendingRefreshInterval;
    	}
    	handler.adView.setTextColor(handler.adView.textColor);
    	handler.adView.setBackgroundColor(handler.adView.backgroundColor);
    	handler.adView.setRequestInterval(handler.adView.refreshInterval);
    	handler.adView.reportParsed = parsed;
    	//---开启广告刷新任务线程
    	Thread thread = new Thread(new AdRefreshTask(this));
    	thread.start();
	}

	final AdResponseHandler handler;
	private final boolean parsed;
}
