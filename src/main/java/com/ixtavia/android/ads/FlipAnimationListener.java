/*
 * Completes an AdSwapRunnable swap when its flip animation ends. It removes the old banner view
 * from the AdView, records the new banner as current, and calls onShown, ignoring any exception.
 */
package com.ixtavia.android.ads;

import android.view.animation.Animation;

final class FlipAnimationListener implements Animation.AnimationListener {
	final AdSwapRunnable flip;
	
	FlipAnimationListener(AdSwapRunnable flip)
	{
		this.flip = flip;
	}

	public final void onAnimationEnd(Animation anim)
	{
		if (flip.previousBanner != null) {
			flip.adView.removeView(flip.previousBanner);
		}
		// This is set only at the end, so a swap that starts earlier still treats the old banner
		// as current.
		flip.adView.currentBanner = flip.nextBanner;

		try {
			flip.nextBanner.onShown();
		} catch (Exception e) {}
		
	}

	public final void onAnimationRepeat(Animation anim){};
	public final void onAnimationStart(Animation anim){};

}
