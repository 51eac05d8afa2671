/*
 * Swaps the banner shown in an AdView: it hides the current banner, shows the next one, and turns
 * the whole view from 90 to 0 degrees about its centre over 700 ms. FlipAnimationListener
 * completes the swap when the animation ends, using the previousBanner and nextBanner kept here.
 */
package com.ixtavia.android.ads;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class AdSwapRunnable implements Runnable {
	final AdView adView;
	AdBannerView nextBanner;
	AdBannerView previousBanner;
	
	public AdSwapRunnable(AdView adView, AdBannerView nextBanner)
	{
		this.adView = adView;
		this.nextBanner = nextBanner;
	}
	
	public final void run()
	{
		previousBanner = adView.currentBanner;
		if (previousBanner != null) {
			previousBanner.setVisibility(View.GONE);
		}
		nextBanner.setVisibility(View.VISIBLE);
		final float centerX = adView.getWidth() / 2.0f;
		final float centerY = adView.getHeight() / 2.0f;
		// The depth scales with width, so a 320-pixel view starts 128 units along z and ends at 0.
		final float depthZ = -0.4f * adView.getWidth();
		
		Rotate3dAnimation animation = new Rotate3dAnimation(90, 0, centerX, centerY, depthZ, false);
		animation.setDuration(700);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new FlipAnimationListener(this));

		adView.startAnimation(animation);
	}
}
