/*
 * Builds and parses delimited byte frames. A subclass fills dataParts with fixed-size byte arrays.
 * getCmd writes a delimiter before each part and one after the last, and importCmd copies frame
 * bytes back into those same arrays, so the array sizes fix the layout. Any parse failure clears
 * valid, and only the constructor sets it to true.
 */
package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.WQHandler;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

public abstract class WQCmdContentBase
{
    protected byte delimiter;
    protected byte cmdCode;
    protected List dataParts;
    protected boolean valid;
    protected WQTransferData transferData;

    WQCmdContentBase()
    {
        dataParts = new LinkedList();
        valid = true;
    }

    /**
     * Folds the string's default-charset bytes into a base-5 sum: "AB" gives 65*5+66 = 391. Bytes
     * are signed, so bytes at 0x80 or above subtract.
     */
    protected static BigInteger toBase5Value(String str)
    {
        byte cmdBytes[] = str.getBytes();
        BigInteger result = new BigInteger("0");
        for(int i = 0; i < cmdBytes.length; i++)
        {
            result = result.multiply(BigInteger.valueOf(5L));
            result = result.add(BigInteger.valueOf(cmdBytes[i]));
        }

        return result;
    }

    protected int getCmdLength()
    {
        int length = 0;
        for(int i = 0; i < dataParts.size(); i++)
            length += ((byte[])dataParts.get(i)).length;

        // One delimiter per part plus the closing one: parts of 3 and 4 bytes give 7+2+1 = 10.
        return length + dataParts.size() + 1;
    }

    /**
     * Requires delimiters at both ends and at least cmdDelemiterLength delimiter bytes in the
     * range. Data bytes equal to the delimiter also count, so this does not prove where the parts
     * lie.
     */
    protected final boolean checkDelimitedRange(byte cmdBytes[], int cmdDelemiterLength, int start, int end)
    {
        if(cmdBytes == null)
            return false;
        int cmdLen = (end - start) + 1;
        if(cmdLen < 2)
            return false;
        if(cmdBytes[start] != delimiter)
            return false;
        if(cmdBytes[end] != delimiter)
            return false;
        int delimiterCount = 0;
        for(int i = start; i < start + cmdLen; i++)
        {
            if(cmdBytes[i] == delimiter)
                delimiterCount++;
            if(delimiterCount == cmdDelemiterLength)
                break;
        }

        if(cmdDelemiterLength > delimiterCount)
            return false;
        return true;
    }

    public boolean checkFormat(byte cmdBytes[])
    {
        // Expects one delimiter per part plus the closing one.
        return checkDelimitedRange(cmdBytes, dataParts.size() + 1, 0, cmdBytes.length - 1);
    }

    public boolean checkFormat(byte cmdBytes[], int start, int end)
    {
        return checkDelimitedRange(cmdBytes, dataParts.size() + 1, start, end);
    }

    public WQCmdContentBase doAction(WQHandler wqHandler)
    {
        return null;
    }

    public int getCMDCode()
    {
        return WQGlobal.converFromByte2UnsignInt(cmdCode);
    }

    public byte[] getCmd()
    {
        byte rtn[] = new byte[getCmdLength()];
        int rtnPos = 0;
        for(int i = 0; i < dataParts.size(); i++)
        {
            rtn[rtnPos++] = delimiter;
            byte[] part = (byte[])dataParts.get(i);
            WQGlobal.copyFromBytes2Bytes(rtn, rtnPos, part, 0, part.length);
            rtnPos += part.length;
        }

        rtn[rtnPos++] = delimiter;
        return rtn;
    }

    public int getTest()
    {
        return 0;
    }

    public int importCmd(byte cmdBytes[])
    {
        return importCmd(cmdBytes, 0, cmdBytes.length - 1);
    }

    /**
     * Returns the index just past the closing delimiter, so a caller can read the next frame from
     * there, or 0 on failure. For parts of 2 and 1 bytes, the bytes D a b D c D from 0 return 6.
     */
    public int importCmd(byte cmdBytes[], int start, int end)
    {
        if(cmdBytes == null)
        {
            valid = false;
            return 0;
        }
        int len = ((end - start) + 1);
        if(len <= 0)
        {
            valid = false;
            return 0;
        }
        if(end >= cmdBytes.length)
        {
            valid = false;
            return 0;
        }
        if(start < 0)
        {
            valid = false;
            return 0;
        }
        if(end <= 0)
        {
            valid = false;
            return 0;
        }
        int delimiterCount = 0;
        for(int i = 0; i < dataParts.size(); i++)
        {
            // Each part must be preceded by a delimiter.
            if(cmdBytes[start] != delimiter)
            {
                valid = false;
                return 0;
            }
            byte part[] = (byte[])dataParts.get(i);
            start++;
            // A part must end before end, which holds at least the closing delimiter.
            if(start + part.length > end || WQGlobal.copyFromBytes2Bytes(part, 0, cmdBytes, start, part.length) == 0)
            {
                // Only the failing part is zeroed, and earlier parts keep their imported bytes.
                WQGlobal.setBytesZero(part);
                valid = false;
                return 0;
            }
            start += part.length;
            delimiterCount++;
        }

        // The closing delimiter must follow the last part.
        if(cmdBytes[start] != delimiter)
        {
            valid = false;
            return 0;
        }
        else
            return start + 1;
    }

    public void setTransferData(WQTransferData transferdata)
    {
        transferData = transferdata;
    }

    /**
     * Gives public access to the base-5 sum of toBase5Value.
     */
    public BigInteger testHash(String str)
    {
        return toBase5Value(str);
    }
}
