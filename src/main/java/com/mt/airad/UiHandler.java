/*
 * Handles a message whose obj is a string map by creating a new preload view on the AdManager and
 * loading the base URL joined with the map's BU value.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class UiHandler extends Handler {
    final AdManager owner;

    UiHandler( AdManager owner ) {
        this.owner = owner;
    }

    // Loads the requested page into a fresh preload view.
    @Override
    public final void handleMessage( Message msg ) {
        HashMap<String , String> paramDict = (HashMap) msg.obj;
        owner.preloadView = owner.createPreloadView();
        owner.preloadView.loadUrl( owner.config.baseUrl + paramDict.get( "BU" ) );
    }
}
