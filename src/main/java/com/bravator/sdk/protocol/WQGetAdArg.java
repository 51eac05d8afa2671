package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.cmd.WQGlobal$WQ_NET_CMD_CMD_CODE;

/**
 * One ad request as handed to the fetch thread: the client profile, the first command and how many
 * ads to deliver.
 */
final class WQGetAdArg {
   private final String clientProfile;
   private final WQGlobal$WQ_NET_CMD_CMD_CODE code;
   private final int count;

   WQGetAdArg(String clientProfile, WQGlobal$WQ_NET_CMD_CMD_CODE code, int count) {
      this.clientProfile = clientProfile;
      this.code = code;
      this.count = count;
   }

   String getClientProfile() {
      return this.clientProfile;
   }

   WQGlobal$WQ_NET_CMD_CMD_CODE getCode() {
      return this.code;
   }

   int getCount() {
      return this.count;
   }
}
