package com.ixrilix.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 广告条: 放在应用的布局中. 显示在窗口上时开始请求广告, 离开窗口时停止.
 * With a config file IxriLixConfig.txt in external storage the ads are requested from the url it holds.
 */
public class AdView extends RelativeLayout
{
    final ContentView contentView;
    final AdEngine engine;
    FullScreenAdView fullScreenView = null;

    public AdView(Context context)
    {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        contentView = new ContentView(context);
        // ContentView draws text ads itself
        contentView.setWillNotDraw(false);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        engine = new AdEngine(context, this, contentView);
        engine.useConfigFile = AdEngine.readConfigFile() != null;
        contentView.setAdEngine(engine);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // with a full-screen ad the engine is already running
        if (fullScreenView == null)
        {
            engine.start();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        engine.stop();
        super.onDetachedFromWindow();
    }

    public void setAdListener(AdListener listener)
    {
        engine.setAdListener(listener);
    }
}
