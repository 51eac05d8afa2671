package com.ixrilix.android.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 全屏广告: requests a full-screen ad through the AdView's engine and shows it; a click opens its url.
 * The AdView goes on with banner ads afterwards.
 */
public class FullScreenAdView extends ImageView implements View.OnClickListener
{
    private final AdEngine engine;

    public FullScreenAdView(Context context, AdView adView)
    {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        engine = adView.engine;
        adView.fullScreenView = this;
        engine.setFullScreenAdView(this);
        setOnClickListener(this);
        engine.startFullScreenAd();
    }

    public void onClick(View v)
    {
        engine.onClickFullScreenAd();
    }
}
