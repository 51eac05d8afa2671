package com.bravator.sdk.protocol.cmd;

/**
 * Asks for the first ad of a run; its one part is the client profile (64 bytes, zero padded).
 */
class WQCmdGetAd extends WQCommandContent {
   WQCmdGetAd() {
      this(WQNetCmdCode.enum_CMD_GET_AD, "");
   }

   WQCmdGetAd(WQNetCmdCode code, String clientProfile) {
      super(code, 64);
      WQGlobal.copyString2Bytes(part(0), clientProfile);
   }
}
