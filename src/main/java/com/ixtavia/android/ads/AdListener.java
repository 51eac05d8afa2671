package com.ixtavia.android.ads;

/**
 * 广告监听器: told by an AdView when an ad arrives or fails, first and on refresh.
 */
public interface AdListener {
	void onReceiveAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);
}
