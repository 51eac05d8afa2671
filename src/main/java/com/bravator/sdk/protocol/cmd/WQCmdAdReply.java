package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.WQHandler;
import com.bravator.sdk.protocol.entity.WQAdEntity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a get-ad: parts dump flag (1), XML length (2), image count (1), the image
 * lengths (4 x 2) and the body's CRC32 (4). The body follows the frame: the ad's XML, then the images.
 */
class WQCmdAdReply extends WQCommandContent {
   static final int MAX_IMAGES = 4;
   private byte[] body = new byte[0];

   WQCmdAdReply() {
      super(WQNetCmdCode.enum_CMD_AD_REPLY, 1, 2, 1, 2 * MAX_IMAGES, 4);
   }

   private int imageCount() {
      return Math.min(WQGlobal.byteArray2Int(part(2)), MAX_IMAGES);
   }

   private int imageLength(int i) {
      return WQGlobal.byteArray2Int(new byte[] {part(3)[2 * i], part(3)[2 * i + 1]});
   }

   /** Reads the body the frame announces; false when its CRC does not match. */
   boolean readBody(DataInputStream in) throws IOException {
      int length = WQGlobal.byteArray2Int(part(1));
      for(int i = 0; i < imageCount(); i++)
         length += imageLength(i);
      this.body = new byte[length];
      in.readFully(this.body);
      return WQGlobal.checkCRC(this.body, part(4));
   }

   @Override
   public WQCmdContentBase doAction(WQHandler handler) {
      WQAdEntity entity = handler.mCurrAdEntity;
      // A late reply, or one for an earlier conversation, is dropped.
      if(entity == null || !handler.isReplyNeeded()
            || getConversation() != handler.mTransferData.getConversation())
         return null;
      int pos = WQGlobal.byteArray2Int(part(1));
      String xml = new String(this.body, 0, pos);
      List images = new ArrayList();
      for(int i = 0; i < imageCount(); i++) {
         byte[] image = new byte[imageLength(i)];
         WQGlobal.copyFromBytes2Bytes(image, 0, this.body, pos, image.length);
         images.add(image);
         pos += image.length;
      }
      synchronized(entity) {
         entity.setReply(part(0)[0] != 0, xml, images);
         entity.notify();
      }
      return null;
   }
}
