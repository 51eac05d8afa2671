package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.cmd.WQNetCmdCode;

/**
 * One ad request as handed to the fetch thread: the client profile, the first command and how many
 * ads to deliver.
 */
final class WQGetAdArg {
   private final String clientProfile;
   private final WQNetCmdCode code;
   private final int count;

   WQGetAdArg(String clientProfile, WQNetCmdCode code, int count) {
      this.clientProfile = clientProfile;
      this.code = code;
      this.count = count;
   }

   String getClientProfile() {
      return this.clientProfile;
   }

   WQNetCmdCode getCode() {
      return this.code;
   }

   int getCount() {
      return this.count;
   }
}
