package com.ixtavia.android.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 广告资源: the strip behind the banners and the server's logo (set by the action report).
 */
final class AdResources {
	private AdResources(){}

	static Drawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] {0xFF404040, 0xFF000000});
	static Bitmap logo;
}
