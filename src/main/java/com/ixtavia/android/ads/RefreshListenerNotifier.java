/*
 * Tells the AdView's listener, if one is set, how a refresh went. The visibility was read when
 * AdRequestTask started and passed through AdBannerPoster. A view that was not VISIBLE then is
 * reported with onFailedToReceiveRefreshedAd even if an ad is shown now. Exceptions from the
 * listener are caught and logged as warnings, so run always returns normally.
 */
package com.ixtavia.android.ads;

import android.util.Log;
import android.view.View;

/**
 * 广告刷新
 *
 */
final class RefreshListenerNotifier implements Runnable {
    public RefreshListenerNotifier(AdView adView, int visibility) {
        this.adView = adView;
        this.visibility = visibility;
    }
    @Override
    public final void run() {
        if (adView.listener != null){
            // Success requires both a current ad and visibility VISIBLE; anything else is reported as
            // a failed refresh.
            if (adView.hasAd() && visibility == View.VISIBLE){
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
    private int visibility;
    final AdView adView;
}
