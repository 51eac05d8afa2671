/*
 * Reports the result of an ad load to the AdView's listener, if one is set. It calls onReceiveAd
 * when the content exists and its type is not None, and onFailedToReceiveAd otherwise, including
 * null content. Exceptions from the listener are caught and logged as warnings.
 */
package com.ixtavia.android.ads;

import android.util.Log;

/**
 * 广告接收监听器
 *
 */
final class AdListenerNotifier implements Runnable {
    public AdListenerNotifier(AdView adView, AdContent adContent) {
        this.adView = adView;
        this.adContent = adContent;
    }

    public final void run() {
        if (adView.listener != null){
            if (adContent != null && adContent.getType() != AdType.None){
                try {
                    adView.listener.onReceiveAd(adView);
                } catch (Exception e){
                    Log.w("TinmooSDK", "Unhandled exception raised in your AdListener.onReceiveAd.", e);
                }
            } else {
                try {
                    adView.listener.onFailedToReceiveAd(adView);
                } catch (Exception e){
                    Log.w("TinmooSDK", "Unhandled exception raised in your AdListener.onFailedToReceiveAd.", e);
                }
            }
        }
    }

    private AdContent adContent;
    final AdView adView;
}
