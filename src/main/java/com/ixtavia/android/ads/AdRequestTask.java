/*
 * Loads one ad and routes the result. Visibility is read before loading and handed to
 * AdBannerPoster. When notifyListener is set, AdListenerNotifier reports the outcome whatever it
 * is. Usable content is posted to the view for display; otherwise the request is finished, and
 * with auto refresh on a refresh is scheduled, for null content only when the listener was not
 * notified. An exception finishes the request without scheduling.
 */
package com.ixtavia.android.ads;

import android.util.Log;

/**
 * 请求广告任务线程
 *
 */
final class AdRequestTask implements Runnable {
    AdRequestTask(AdView adView, boolean notifyListener) {
        this.adView = adView;
        this.notifyListener = notifyListener;
    }

    public final void run() {
        try {
        	//---获取请求时的可见性
            int visibility = AdView.visibilityOf(adView);
            //---加载广告
            AdEngineClient client = new AdEngineClient(adView.context);
            AdContent adContent = client.loadAd();
            //---是否通知监听
            if (notifyListener)
                adView.handler.post(new AdListenerNotifier(adView, adContent));
            if (adContent != null) {
                boolean untyped = (adContent.getType() == AdType.None) || (adContent.getType() == AdType.Unknow);
                boolean noText = (adContent.getType() == AdType.Text) && ((adContent.getText() == null) || (adContent.getText().length() <= 0));
                // A Banner with no image, a Text ad with null or empty text, or type None or
                // Unknow all count as unusable.
                boolean unusable = ((adContent.getType() == AdType.Banner) && (adContent.getBanner() == null))| noText | untyped;
                if (unusable) {
                	AdView.finishRequest(adView);
                    if ((adView.autoRefresh)){
                    	AdView.scheduleRefresh(adView);
                    }
                }else{
                    adView.post(new AdBannerPoster(this, adContent,visibility));
                }
            } else {
            	AdView.finishRequest(adView);
                if ((adView.autoRefresh) && (!notifyListener))
                	AdView.scheduleRefresh(adView);
            }
        } catch (Exception e) {
        	AdView.finishRequest(adView);
            Log.e("TinmooSDK", "Unhandled exception requesting a fresh ad.", e);
        }
    }

    final boolean notifyListener;
    final AdView adView;
}
