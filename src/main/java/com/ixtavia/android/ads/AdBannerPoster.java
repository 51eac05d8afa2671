package com.ixtavia.android.ads;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 广告添加Banner
 * 
 */
final class AdBannerPoster implements Runnable {
    /**
     * visibility VISIBLE adds the banner to the view; any other value only stores it as the current banner.
     */
    AdBannerPoster(AdRequestTask task, AdContent adContent, int visibility)
    {
        this.requestTask = task;
        this.adContent = adContent;
        this.visibility = visibility;
    }

    public final void run() {
        requestTask.adView.setBackgroundDrawable(AdResources.background);

        int style = 0;
        if (adContent.getType() == AdType.Text)
            style = requestTask.adView.textStyle;
        else if (adContent.getType() == AdType.Banner)
            style = requestTask.adView.bannerStyle;

        AdBannerView bannerView = new AdBannerView(requestTask.adView.context, adContent, style);
        
        // The banner has a fixed size of 320 by 48 pixels, centred horizontally.
        final int width = 320;
        final int height = 48;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL); //水平居中
        bannerView.setLayoutParams(layoutParams);
        if(visibility == View.VISIBLE){
            requestTask.adView.addView(bannerView);
            // The first banner is attached and shown directly; later ones go through swapBanner.
            if (requestTask.adView.currentBanner == null){
            	AdView.attachBanner(requestTask.adView,bannerView);
                try{
                	// Errors from show() are ignored so that finishing and rescheduling below
                	// still run.
                	bannerView.show();
                } catch (Exception e){}
            }else{
            	AdView.swapBanner(requestTask.adView,bannerView);
            }
        } else {
            requestTask.adView.currentBanner = bannerView;
        }

        // The listener is notified before the request is finished and the next refresh is
        // scheduled; a fresh ad was already reported by AdListenerNotifier.
        if (!requestTask.notifyListener)
            requestTask.adView.handler.post(new RefreshListenerNotifier(requestTask.adView, visibility));
        AdView.finishRequest(requestTask.adView);

        if (requestTask.adView.autoRefresh)
        	AdView.scheduleRefresh(requestTask.adView);
    }

    private AdContent adContent;
    final AdRequestTask requestTask;
    private final int visibility;
}
