package com.bravator.sdk.protocol.cmd;

/**
 * Asks for the first ad of a run; its one part is the client profile (64 bytes, zero padded).
 */
class WQCmdGetAd extends WQCommandContent {
   WQCmdGetAd() {
      this(WQGlobal$WQ_NET_CMD_CMD_CODE.enum_CMD_GET_AD, "");
   }

   WQCmdGetAd(WQGlobal$WQ_NET_CMD_CMD_CODE code, String clientProfile) {
      super(code, 64);
      WQGlobal.copyString2Bytes(part(0), clientProfile);
   }
}
