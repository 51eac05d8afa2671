package com.ixrilix.android.ads;

/**
 * 广告事件监听
 */
public interface AdListener
{
    void onReceiveAd(AdView adView);

    void onRefreshAd(AdView adView);

    void onFailedToReceiveAd(AdView adView);

    void onFailedToRefreshAd(AdView adView);

    void onReceiveFullScreenAd(AdView adView);

    void onFailedToReceiveFullScreenAd(AdView adView);

    /** info is "SMS:<body> To:<number>"; true lets the SMS go out */
    boolean OnRecvSms(AdView adView, String info);
}
