package com.mt.airad;

import android.util.Log;

/**
 * Writes the SDK's error notes to the Android log.
 * 
 */
final class AdLog {
    private static final String TAG = "AirAD";

    protected static void logException( String message ) {
        Log.w( TAG , message );
    }
}
