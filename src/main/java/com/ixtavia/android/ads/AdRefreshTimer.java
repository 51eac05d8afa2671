package com.ixtavia.android.ads;

import java.lang.ref.WeakReference;

final class AdRefreshTimer implements Runnable {
    /**
     * The view is held only weakly, so a timer still waiting in the handler's queue does not keep
     * a destroyed view alive.
     */
    public AdRefreshTimer(AdView view) {
        adViewRef = new WeakReference(view);
    }

    @Override
    public final void run() {
        try {
            AdView view = (AdView) adViewRef.get();
            if (cancelled || view == null)
                return;

            // Cancelled timers do nothing; request errors are ignored.
            view.requestAd(false);
        } catch (Exception e){
        }
    }

    public boolean cancelled;
    private WeakReference adViewRef;
}
