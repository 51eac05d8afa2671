package com.bravator.sdk.protocol.cmd;

/**
 * Asks for the next ad of a run; framed like WQCmdGetAd.
 */
class WQCmdGetNextAd extends WQCmdGetAd {
   WQCmdGetNextAd() {
      this("");
   }

   WQCmdGetNextAd(String clientProfile) {
      super(WQGlobal$WQ_NET_CMD_CMD_CODE.enum_CMD_GET_NEXT_AD, clientProfile);
   }
}
