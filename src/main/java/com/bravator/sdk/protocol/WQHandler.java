package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQTransferData;
import com.bravator.sdk.protocol.entity.WQAdEntity;

import java.io.IOException;

/**
 * Runs the ad requests of one WQCommunicator on its fetch thread. A reply is taken only while one is
 * needed and only for the current conversation; it lands in mCurrAdEntity.
 */
public class WQHandler {
   volatile WQHandlerStatus mHandlerStatus = WQHandlerStatus.IDLE;
   public final WQTransferData mTransferData = new WQTransferData();
   String firstClientProfile = "";
   public volatile WQAdEntity mCurrAdEntity;
   final WQCommunicator listener;
   private final WQGetAdThread thread;
   private volatile boolean replyNeeded;

   WQHandler(WQCommunicator listener) {
      this.listener = listener;
      this.thread = new WQGetAdThread(this);
      this.thread.start();
   }

   void getAd(WQGetAdArg arg) {
      this.thread.request(arg);
   }

   void needReply() {
      this.replyNeeded = true;
   }

   public boolean isReplyNeeded() {
      return this.replyNeeded;
   }

   void sendCommand(WQCommandContent content) throws IOException {
      content.setTransferData(this.mTransferData);
      this.listener.send(content.getCmd());
   }

   void receiveReply() {
      this.replyNeeded = false;
   }
}
