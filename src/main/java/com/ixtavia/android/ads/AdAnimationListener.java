/*
 * Acts only when an animation ends: it then queues an AdSwapRunnable for the stored view and
 * banner on the AdView, instead of swapping inside the callback.
 */
package com.ixtavia.android.ads;

import android.view.animation.Animation;

/**
 *  广告动画监听器
 */
final class AdAnimationListener implements Animation.AnimationListener {
	AdAnimationListener(AdView adView , AdBannerView bannerView) {
		this.adView = adView;
		this.bannerView = bannerView;
	}

	public final void onAnimationEnd(Animation animation) {
		adView.post(new AdSwapRunnable(adView,bannerView));
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}

	private final AdBannerView bannerView;
	final AdView adView;
};
