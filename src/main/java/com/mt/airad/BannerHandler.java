/*
 * Turns status message codes into ad listener callbacks: 1 received, 2 receive failed, 3 clicked,
 * 4 multi-ad dismissed. A message is dropped when no listener is set or the code is unknown.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Message;

final class BannerHandler extends Handler {
	final AdManager owner;

    BannerHandler(AdManager owner) {
	    this.owner = owner;
    }

	@Override
	public final void handleMessage(Message msg) {
		if (owner.adView.listener != null) {
			switch (msg.what) {
			case 1:
				owner.adView.listener.onAdBannerReceive();
				break;
			case 2:
				owner.adView.listener.onAdBannerReceiveFailed();
				break;
			case 3:
				owner.adView.listener.onAdBannerClicked();
				break;
			case 4:
				owner.adView.listener.onMultiAdDismiss();
				break;
			}
		}
	}
}
