/*
 * Turns widget dialog callbacks into AbstractRequestListener calls. A cancel becomes a RenrenError
 * with code -6, completion becomes a FeedPublishResponseBean built from "post_id", and an error
 * joins the "error" and "error_description" strings. With a null listener every callback does
 * nothing.
 */
package com.meltavex.api.connect.android.feed;

import android.os.Bundle;

import com.meltavex.api.connect.android.common.AbstractRequestListener;
import com.meltavex.api.connect.android.exception.RenrenError;
import com.meltavex.api.connect.android.view.RenrenWidgetListener;

final class FeedDialogListener implements RenrenWidgetListener {
   final FeedHelper helper;
   private final AbstractRequestListener listener;

   FeedDialogListener(FeedHelper helper, AbstractRequestListener listener) {
      this.helper = helper;
      this.listener = listener;
   }

   @Override
   public final void onCancel(Bundle values) {
      if(this.listener != null) {
         RenrenError error = new RenrenError(-6, "operation cancelled.", "operation cancelled.");
         this.listener.onRenrenError(error);
      }

   }

   @Override
   public final void onComplete(Bundle values) {
      if(this.listener != null) {
         FeedPublishResponseBean response;
         if(values.containsKey("post_id")) {
            String postId = values.getString("post_id");
            response = new FeedPublishResponseBean(postId);
         } else {
            // Without "post_id" the listener's onComplete gets null, so it must accept a null
            // response.
            response = null;
         }

         this.listener.onComplete(response);
      }

   }

   @Override
   public final void onError(Bundle values) {
      if(this.listener != null) {
         // Both strings are joined with no separator, and a missing one is appended as "null", so
         // "x" and "y" give "xy".
         StringBuilder message = (new StringBuilder(String.valueOf(values.getString("error")))).append(values.getString("error_description"));
         RenrenError error = new RenrenError(message.toString());
         this.listener.onRenrenError(error);
      }

   }
}
