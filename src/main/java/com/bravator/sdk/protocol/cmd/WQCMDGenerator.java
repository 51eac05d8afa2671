package com.bravator.sdk.protocol.cmd;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Builds the command frames to send and reads the frames the server sends back.
 */
public final class WQCMDGenerator {
   public static WQCommandContent GenCMD(WQNetCmdCode code, String profile) {
      if(code == WQNetCmdCode.enum_CMD_GET_NEXT_AD)
         return new WQCmdGetNextAd(profile);
      return new WQCmdGetAd(code, profile);
   }

   /**
    * Reads one frame: the delimiter and the code byte choose the command class, whose fixed length
    * gives the rest. Returns null for a frame that importCmd refuses or a body whose CRC fails.
    */
   public static WQCmdContentBase ReadCMD(DataInputStream in) throws IOException, ReflectiveOperationException {
      byte[] head = new byte[2];
      in.readFully(head);
      String name = WQGlobal.getCMDNameByCode(head[1]);
      if(name.length() == 0)
         return null;
      WQCmdContentBase cmd = (WQCmdContentBase) Class.forName(WQGlobal.cmdPackagePrefix + name)
            .getDeclaredConstructor().newInstance();
      byte[] frame = new byte[cmd.getCmdLength()];
      frame[0] = head[0];
      frame[1] = head[1];
      in.readFully(frame, 2, frame.length - 2);
      if(cmd.importCmd(frame) == 0)
         return null;
      if(cmd instanceof WQCmdAdReply && !((WQCmdAdReply) cmd).readBody(in))
         return null;
      return cmd;
   }
}
