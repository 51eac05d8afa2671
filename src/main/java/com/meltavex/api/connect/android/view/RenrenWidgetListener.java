package com.meltavex.api.connect.android.view;

import android.os.Bundle;

/**
 * Receives the result Bundle of a social service dialog.
 */
public interface RenrenWidgetListener {
   void onComplete(Bundle values);

   void onError(Bundle values);

   void onCancel(Bundle values);
}
