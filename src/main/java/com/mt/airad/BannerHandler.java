package com.mt.airad;

import android.os.Handler;
import android.os.Message;

final class BannerHandler extends Handler {
	final AdManager m;

    BannerHandler(AdManager m) {
	    this.m = m;
    }

	@Override
	public final void handleMessage(Message msg) {
		if (m.adView.listener != null) {
			switch (msg.what) {
			case 1:
				m.adView.listener.onAdBannerReceive();
				break;
			case 2:
				m.adView.listener.onAdBannerReceiveFailed();
				break;
			case 3:
				m.adView.listener.onAdBannerClicked();
				break;
			case 4:
				m.adView.listener.onMultiAdDismiss();
				break;
			}
		}
	}
}
