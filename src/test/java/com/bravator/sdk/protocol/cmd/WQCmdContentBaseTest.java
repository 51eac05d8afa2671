/*
 * Builds a get-ad command frame that carries "age=30" in conversation 1, then checks that
 * importCmd reads it back byte for byte. It also checks that importCmd refuses three corrupt
 * frames: one with a flipped data bit, one with a zeroed last byte and one cut to 40 bytes.
 */
package com.bravator.sdk.protocol.cmd;

import static org.junit.Assert.*;

import org.junit.Test;

public class WQCmdContentBaseTest {
   private static byte[] frame() {
      WQCommandContent cmd = WQCMDGenerator.GenCMD(WQNetCmdCode.enum_CMD_GET_AD, "age=30");
      WQTransferData td = new WQTransferData();
      // The round trip expects conversation 1 after this single move, so the move has to come
      // before the transfer data is attached.
      td.moveToNextConversation();
      cmd.setTransferData(td);
      return cmd.getCmd();
   }

   @Test
   public void aFrameRoundTripsThroughImportCmd() {
      byte[] frame = frame();
      WQCmdGetAd read = new WQCmdGetAd();
      // importCmd returns the number of bytes it consumed, so the full frame length means it read
      // the whole frame.
      assertEquals(frame.length, read.importCmd(frame));
      assertEquals(1, read.getConversation());
      assertEquals("age=30", WQGlobal.convertFromByte2String(read.part(0)));
      assertArrayEquals(frame, read.getCmd());
   }

   @Test
   public void aCorruptFrameIsRefused() {
      byte[] data = frame();
      data[10] ^= 1;
      byte[] end = frame();
      end[end.length - 1] = 0;
      byte[] shortFrame = java.util.Arrays.copyOf(frame(), 40);
      for(byte[] bad : new byte[][] {data, end, shortFrame}) {
         WQCmdGetAd read = new WQCmdGetAd();
         // A refused frame reports 0 bytes consumed and leaves valid false.
         assertEquals(0, read.importCmd(bad));
         assertFalse(read.valid);
      }
   }
}
