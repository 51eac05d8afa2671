package com.bravator.sdk.protocol.cmd;

/**
 * Conversation counter of a connection: every request gets the next number and its reply carries
 * it back.
 */
public class WQTransferData {
   private volatile int conversation;

   public void moveToNextConversation() {
      this.conversation = (this.conversation + 1) & 0xFFFF;
   }

   public int getConversation() {
      return this.conversation;
   }
}
