package com.ixtavia.android.ads;

import java.lang.ref.WeakReference;

final class AdRefreshTimer implements Runnable {
    /**
     * adView is also held strongly, so the weak reference alone does not let the view be
     * collected.
     */
    public AdRefreshTimer(AdView view) {
        adView = view;
        adViewRef = new WeakReference(view);
    }

    @Override
    public final void run() {
        try {
            AdView view = (AdView) adViewRef.get();
            if (cancelled || view == null)
                return;

            // Cancelled timers do nothing; request errors are ignored.
            adView.requestAd(false);
        } catch (Exception e){
        }
    }

    public boolean cancelled;
    private WeakReference adViewRef;
    final AdView adView;
}
