package com.bravator.sdk.protocol.cmd;

/**
 * Command codes of the ad protocol, each with the class (in this package) that holds its frame.
 */
public enum WQNetCmdCode {
   enum_CMD_GET_AD(0x01, "WQCmdGetAd"),
   enum_CMD_GET_NEXT_AD(0x02, "WQCmdGetNextAd"),
   enum_CMD_AD_REPLY(0x81, "WQCmdAdReply");

   private final int value;
   private final String cmdClassName;

   WQNetCmdCode(int value, String cmdClassName) {
      this.value = value;
      this.cmdClassName = cmdClassName;
   }

   /** The unsigned code byte. */
   public int getValue() {
      return this.value;
   }

   public String getCMDClassName() {
      return this.cmdClassName;
   }
}
