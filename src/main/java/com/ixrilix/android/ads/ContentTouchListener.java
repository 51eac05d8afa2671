package com.ixrilix.android.ads;

import android.view.MotionEvent;
import android.view.View;

/** 广告点击: 抬起时交给AdEngine */
final class ContentTouchListener implements View.OnTouchListener
{
    final ContentView view;

    ContentTouchListener(ContentView view)
    {
        this.view = view;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP && view.adEngine != null)
        {
            view.adEngine.onTouchEvent(event);
        }
        return true;
    }
}
