/*
 * Runs an Android Looper on a daemon thread and feeds it ad requests as messages, so the requests
 * are served one at a time.
 */
package com.bravator.sdk.protocol;

import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

/**
 * The fetch thread: runs a looper whose WQGetAdHandler serves the ad requests one at a time.
 */
final class WQGetAdThread extends Thread {
   final WQHandler handler;
   private final CountDownLatch ready = new CountDownLatch(1);
   private WQGetAdHandler getAdHandler;

   WQGetAdThread(WQHandler handler) {
      super("WQGetAdThread");
      this.handler = handler;
      setDaemon(true);
   }

   @Override
   public void run() {
      Looper.prepare();
      this.getAdHandler = new WQGetAdHandler(this);
      // Releases request, which waits on this latch so that a call made right after start never
      // posts to a null getAdHandler.
      this.ready.countDown();
      Looper.loop();
   }

   void request(WQGetAdArg arg) {
      try {
         this.ready.await();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         return;
      }
      Message.obtain(this.getAdHandler, 0, arg).sendToTarget();
   }
}
