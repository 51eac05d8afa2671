package com.ixtavia.android.ads;

import android.util.Log;

/**
 * 广告刷新
 *
 */
final class RefreshListenerNotifier implements Runnable {
    public RefreshListenerNotifier(AdView adView, int type) {
        this.adView = adView;
        this.requestType = type;
    }
    @Override
    public final void run() {
        if (adView.listener != null){
            // Success requires both a current ad and request type 0; anything else is reported as
            // a failed refresh.
            if (adView.hasAd() && requestType == 0){
                try {
                    adView.listener.onReceiveRefreshedAd(adView);
                } catch (Exception e){
                    Log.w("TinmooSDK", "Unhandled exception raised in your AdListener.onReceiveRefreshAd.", e);
                }
            } else {
                try {
                    adView.listener.onFailedToReceiveRefreshedAd(adView);
                } catch (Exception e){
                    Log.w("TinmooSDK", "Unhandled exception raised in your AdListener.onFailedToReceiveRefreshAd.", e);
                }
            }
        }
    }
    private int requestType;
    final AdView adView;
}
