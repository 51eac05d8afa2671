/*
 * Reloads the given WebView when an animation ends, but only if reloadOnEnd was true at
 * construction. Start and repeat events do nothing.
 */
package com.mt.airad;

import android.view.animation.Animation;
import android.webkit.WebView;

final class WebViewReloadListener implements Animation.AnimationListener {
   final AnimationHelper host;
   final boolean reloadOnEnd;
   final WebView webView;

   WebViewReloadListener(AnimationHelper host, boolean reloadOnEnd, WebView webView) {
      this.host = host;
      this.reloadOnEnd = reloadOnEnd;
      this.webView = webView;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      if(this.reloadOnEnd) {
         this.webView.reload();
      }

   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }
}
