package com.mt.airad;

import android.os.Handler;
import android.os.Message;

final class BannerRefreshHandler extends Handler {
	final AdManager b;

	BannerRefreshHandler(AdManager b) {
		this.b = b;
	}

	@Override
	public final void handleMessage(Message msg) {
		final BannerView banner = b.getAdLoader();
		if (banner != null) {
			banner.setImage(1);
			banner.setImage(2);
		}
	}
}
