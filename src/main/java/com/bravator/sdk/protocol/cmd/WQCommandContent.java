package com.bravator.sdk.protocol.cmd;

/**
 * A command frame: the code byte, the conversation number (2 bytes), the command's own parts, then
 * the CRC32 (4 bytes, little endian) of every frame byte before the CRC part.
 */
public abstract class WQCommandContent extends WQCmdContentBase {
   static final byte DELIMITER = 0x7E;

   WQCommandContent(WQNetCmdCode code, int... partLengths) {
      delimiter = DELIMITER;
      cmdCode = (byte) code.getValue();
      dataParts.add(new byte[] {cmdCode});
      dataParts.add(new byte[2]);
      for(int length : partLengths)
         dataParts.add(new byte[length]);
      dataParts.add(new byte[4]);
   }

   /** The command's own part i, counted after the code and the conversation. */
   protected byte[] part(int i) {
      return (byte[]) dataParts.get(i + 2);
   }

   public int getConversation() {
      return WQGlobal.byteArray2Int((byte[]) dataParts.get(1));
   }

   @Override
   public byte[] getCmd() {
      if(transferData != null)
         WQGlobal.copyFromBytes2Bytes((byte[]) dataParts.get(1), 0,
               WQGlobal.int2ByteArray(transferData.getConversation(), 2), 0, 2);
      byte[] frame = super.getCmd();
      byte[] crc = WQGlobal.longCRC2ByteArray(WQGlobal.getCRC32Value(frame, 0, frame.length - 6));
      WQGlobal.copyFromBytes2Bytes((byte[]) dataParts.get(dataParts.size() - 1), 0, crc, 0, 4);
      WQGlobal.copyFromBytes2Bytes(frame, frame.length - 5, crc, 0, 4);
      return frame;
   }

   @Override
   public int importCmd(byte[] cmdBytes, int start, int end) {
      int next = super.importCmd(cmdBytes, start, end);
      if(next > 0 && !WQGlobal.checkCRC(cmdBytes, start, next - start - 6,
            (byte[]) dataParts.get(dataParts.size() - 1))) {
         valid = false;
         return 0;
      }
      return next;
   }
}
