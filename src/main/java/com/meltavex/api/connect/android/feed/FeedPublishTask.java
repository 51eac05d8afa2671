/*
 * Publishes a feed through FeedHelper.publish, suited to a worker thread, and reports the outcome
 * to an optional listener. A success goes to onComplete. A RenrenException goes to onRenrenError,
 * keeping its error code, message and original response. Any other Throwable goes to onFault, and
 * failures are logged even when no listener is set.
 */
package com.meltavex.api.connect.android.feed;

import com.meltavex.api.connect.android.Util;
import com.meltavex.api.connect.android.common.AbstractRequestListener;
import com.meltavex.api.connect.android.exception.RenrenError;
import com.meltavex.api.connect.android.exception.RenrenException;

final class FeedPublishTask implements Runnable {
   final FeedHelper helper;
   private final AbstractRequestListener listener;
   private final FeedPublishRequestParam param;

   FeedPublishTask(FeedHelper helper, FeedPublishRequestParam param, AbstractRequestListener listener) {
      this.helper = helper;
      this.param = param;
      this.listener = listener;
   }

   @Override
   public final void run() {
      try {
         FeedPublishResponseBean response = this.helper.publish(this.param);
         if(this.listener != null) {
            this.listener.onComplete(response);
            return;
         }
      } catch (RenrenException e) {
         Util.logger(e.getMessage());
         if(this.listener != null) {
            RenrenError error = new RenrenError(e.getErrorCode(), e.getMessage(), e.getOrgResponse());
            this.listener.onRenrenError(error);
            return;
         }
      } catch (Throwable e) {
         Util.logger(e.getMessage());
         if(this.listener != null) {
            this.listener.onFault(e);
            return;
         }
      }

   }
}
