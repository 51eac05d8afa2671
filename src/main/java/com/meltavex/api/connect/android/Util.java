/*
 * Writes messages to the Android info log under one tag; null logs as "null".
 */
package com.meltavex.api.connect.android;

import android.util.Log;

public final class Util {
   private static final String LOG_TAG = "meltavex";

   public static void logger(String message) {
      Log.i(LOG_TAG, String.valueOf(message));
   }
}
