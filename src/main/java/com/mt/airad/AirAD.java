package com.mt.airad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The banner an app puts in a RelativeLayout of its activity. While it is on
 * screen its AdManager fetches, shows and reports ads, and its listener hears
 * of them.
 * 
 */
public final class AirAD extends RelativeLayout {
    /** Callbacks to the app, delivered on the UI thread. */
    public interface AirADListener {
        void onAdBannerReceive();

        void onAdBannerReceiveFailed();

        void onAdBannerClicked();

        void onMultiAdDismiss();
    }

    protected Activity activity;
    protected AdManager manager;
    protected AirADListener listener;

    public AirAD( Context context ) {
        this( context , null );
    }

    public AirAD( Context context , AttributeSet attrs ) {
        super( context , attrs );
        activity = (Activity) context;
        manager = new AdManager( this );
    }

    public final void setListener( AirADListener listener ) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Config.getInstance().pushAd( this );
        manager.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        manager.stop();
        Config.getInstance().popAd();
        super.onDetachedFromWindow();
    }
}
