/*
 * Lays out one banner and swaps ad web views into it. The constructor stacks a background image
 * under a clickable foreground image and makes the banner the ad view's only child. showContent
 * inserts each new web view between the two images and has AnimationHelper animate the change.
 */
package com.mt.airad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

final class BannerView extends RelativeLayout {
	HashMap adData = null;
	AirAD adView;
	Activity activity;

	private int size = 480;
	private int height = 80;
	private AnimationHelper animator = null;
	private ImageView backgroundImage = null;
	private ImageView clickImage = null;
	Config config = null;
	private RelativeLayout.LayoutParams layoutParams;

	protected BannerView(Activity activity, AirAD adView) {
		super(activity);
		this.activity = activity;
		this.adView = adView;
		this.config = Config.getInstance();
		this.animator = new AnimationHelper(this.activity);
		// Init Objects
		backgroundImage = new ImageView(this.activity);
		clickImage = new ImageView(this.activity);
		setImage(1);
		setImage(2);

		clickImage.setOnClickListener(new BannerClickListener(this));

		final DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
		// A 720 by 1280 screen gives a size of 720 and a height of 120.
		size = dm.heightPixels > dm.widthPixels ? dm.widthPixels : dm.heightPixels;
		height = size / 6;
		layoutParams = new RelativeLayout.LayoutParams(size, height);

		addView(backgroundImage, layoutParams);
		addView(clickImage, layoutParams);
		adView.setLayoutParams(new RelativeLayout.LayoutParams(size,	height));
		adView.removeAllViews();
		adView.addView(this);
	}

	protected final void setImage(int type) {
		if (type == 1) {
			backgroundImage.setImageBitmap(Config.bannerBgImage);
			backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (type == 2) {
			clickImage.setImageBitmap(Config.bannerFgImage);
			clickImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	protected final void showContent(WebView view, HashMap data) {
		adData = data;
		setImage(1);
		setImage(2);
		// Four children means two web views, so the older one at index 1 is dropped, leaving
		// background, newer view and click image.
		if (getChildCount() > 3) {
			removeViewAt(1);
		}

		if (view != null) {
			// A lone web view that is already hidden is removed instead of being animated.
			if (getChildCount() == 3 && getChildAt(1).getVisibility() != View.VISIBLE) {
				removeViewAt(1);
			}
			// A view still attached to a banner is detached first, since a view can have only one
			// parent.
			ViewParent p = view.getParent();
			if (p != null) {
				BannerView b = (BannerView) p;
				b.removeView(view);
			}
			// Inserting below the last child keeps the click image on top, where it catches taps.
			addView(view, getChildCount() - 1, layoutParams);
		}

		if (view == null) {
			animator.animateIn(this);
			adData = null;
		} else {
			// A BT value of "1" passes a reload request to the show animation's listener.
			final boolean shouldReload = ((String) adData.get("BT")).equals("1");

			animator.animateTransition(this, shouldReload);
			if (adData != null) {
				adView.manager.reportBannerShow((String) adData.get("ID"));
			}
		}
	}
}
