/*
 * On any message, reapplies the shared background and foreground bitmaps from Config to the
 * current banner, when AdManager returns one.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Message;

final class BannerRefreshHandler extends Handler {
	final AdManager owner;

	BannerRefreshHandler(AdManager owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		final BannerView banner = owner.getAdLoader();
		if (banner != null) {
			banner.setImage(1);
			banner.setImage(2);
		}
	}
}
