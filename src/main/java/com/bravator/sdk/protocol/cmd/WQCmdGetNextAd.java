package com.bravator.sdk.protocol.cmd;

/**
 * Asks for the next ad of a run; framed like WQCmdGetAd.
 */
class WQCmdGetNextAd extends WQCmdGetAd {
   WQCmdGetNextAd() {
      this("");
   }

   WQCmdGetNextAd(String clientProfile) {
      super(WQNetCmdCode.enum_CMD_GET_NEXT_AD, clientProfile);
   }
}
