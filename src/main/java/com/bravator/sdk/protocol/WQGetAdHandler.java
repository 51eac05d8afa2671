/*
 * Runs ad requests on the looper of a WQGetAdThread, with the thread's shared handler as the state
 * they all use. A message whose obj is a WQGetAdArg starts a loop that builds a command, sends it
 * and blocks on the current WQAdEntity for up to 28 s. The loop repeats until count valid ads have
 * been passed to the listener, the wait ends with no valid and no dumped ad, or an exception
 * occurs. mHandlerStatus goes from IDLE to FIRST_AD or NEXT_AD during a run and back to IDLE at
 * its end.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.WQCMDGenerator;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQNetCmdCode;
import com.bravator.sdk.protocol.entity.WQAdEntity;

final class WQGetAdHandler extends Handler {
   private WQGetAdThread thread;

   WQGetAdHandler(WQGetAdThread thread) {
      this.thread = thread;
   }

   @Override
   public final void handleMessage(Message message) {
      try {
         // A run starts only while the shared status is IDLE; a message handled at any other time
         // is dropped, not queued.
         if(this.thread.handler.mHandlerStatus == WQHandlerStatus.IDLE) {
            WQGetAdArg arg = (WQGetAdArg)message.obj;
            String clientProfile = arg.getClientProfile();
            WQNetCmdCode code = arg.getCode();
            int count = arg.getCount();
            String profile = clientProfile;
            boolean gotAd = false;

            while(count > 0) {
               this.thread.handler.mHandlerStatus = WQHandlerStatus.NEXT_AD;
               this.thread.handler.mTransferData.moveToNextConversation();
               WQNetCmdCode cmdCode;
               // Only GET_AD runs switch codes: with count 3, the first request is GET_AD under
               // FIRST_AD status, and the two after a valid ad are GET_NEXT_AD; any other code is
               // sent unchanged every time.
               if(gotAd && code == WQNetCmdCode.enum_CMD_GET_AD) {
                  cmdCode = WQNetCmdCode.enum_CMD_GET_NEXT_AD;
               } else {
                  if(!gotAd && code == WQNetCmdCode.enum_CMD_GET_AD) {
                     this.thread.handler.mHandlerStatus = WQHandlerStatus.FIRST_AD;
                     // The profile is stored only while the saved one is blank, so the first
                     // GET_AD profile stays available for dump recovery.
                     if(this.thread.handler.firstClientProfile.trim().length() == 0) {
                        this.thread.handler.firstClientProfile = clientProfile;
                     }
                  }

                  cmdCode = code;
               }

               // A new entity for each request also serves as the monitor the reply wait blocks
               // on.
               this.thread.handler.mCurrAdEntity = new WQAdEntity();
               WQCommandContent content = WQCMDGenerator.GenCMD(cmdCode, profile);
               // Sending while holding the entity's monitor means a notifier synchronizing on the
               // same object cannot notify before wait has released the lock.
               synchronized(this.thread.handler.mCurrAdEntity) {
                  this.thread.handler.needReply();
                  this.thread.handler.sendCommand(content);
                  this.thread.handler.mCurrAdEntity.wait(28000L);
                  if(this.thread.handler.mCurrAdEntity.isValidAd()) {
                     this.thread.handler.listener.getAdComplete(this.thread.handler.mCurrAdEntity);
                     --count;
                     gotAd = true;
                     // Resetting to clientProfile undoes a switch to firstClientProfile made after
                     // a dumped ad.
                     profile = clientProfile;
                  } else if(this.thread.handler.mCurrAdEntity.isDump()) {
                     // a dumped ad restarts with a first-ad request using the saved profile
                     profile = this.thread.handler.firstClientProfile;
                     code = WQNetCmdCode.enum_CMD_GET_AD;
                     gotAd = false;
                  } else {
                     // no reply within 28 s: the run ends without counting an ad
                     count = 0;
                  }

                  // Runs after every wait, whatever the outcome.
                  this.thread.handler.receiveReply();
               }
            }

            this.thread.handler.mHandlerStatus = WQHandlerStatus.IDLE;
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
         // a failed request frees the handler for the next one
         this.thread.handler.mHandlerStatus = WQHandlerStatus.IDLE;
      }

   }
}
