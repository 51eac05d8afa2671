package com.bravator.sdk.protocol.cmd;

import java.util.Hashtable;
import java.util.zip.CRC32;

public final class WQGlobal {
	static String cmdPackagePrefix = "com.bravator.sdk.protocol.cmd.";

	private static Hashtable cmdNameCache;

	/**
	 * Converse byte array to integer. The highest byte must be at offset zero
	 * in the byte array. At most the last two bytes are used.
	 */
	public static int byteArray2Int(byte[] value) {
		int ret = 0;
		if (value.length != 0) {
			int byteIt = (value.length > 2) ? 2 : (value.length);
			for (int i = 0; i < byteIt; i++) {
				// Bytes are read from the end, so for longer arrays only the last two count:
				// {0x01,0x02,0x03} gives 0x0203 = 515. The mask keeps negative bytes unsigned, so
				// the result is 0..65535.
				ret += (value[value.length - 1 - i] & 0xFF) << (i * 8);
			}
		}
		return ret;
	}

	/**
	 * Converse byte array to long CRC (little endian, at most four bytes)
	 */
	public static long byteArray2LongCRC(byte[] value) {
		long ret = 0;
		int byteIt = (value.length > 4) ? 4 : (value.length);
		for (int i = 0; i < byteIt; i++) {
			// Byte 0 is least significant: {0x78,0x56,0x34,0x12} gives 0x12345678. The long cast
			// and mask keep the result within 0..0xFFFFFFFF, matching CRC32.getValue().
			ret += ((long) (value[i] & 0xFF)) << (i * 8);
		}
		return ret;
	}

	/**
	 * Check whether the CRC calculated by data equals to the expected CRC.
	 */
	public static boolean checkCRC(byte[] data, int dataOffSet, int dataSize,
			byte[] expectedCRC) {
		// Only the first four bytes of expectedCRC count; a shorter array is zero-extended.
		long expect = byteArray2LongCRC(expectedCRC);
		long dataCRC = getCRC32Value(data, dataOffSet, dataSize);

		return (expect == dataCRC);
	}

	public static boolean checkCRC(byte[] data, byte[] expectedCRC) {
		return checkCRC(data, 0, data.length, expectedCRC);
	}

	/**
	 * Convert a byte to an unsigned byte (int)
	 */
	public static int converFromByte2UnsignInt(byte b) {
		return b & 0xFF;
	}

	/**
	 * Convert ascii bytes to string, stopping at the first zero byte.
	 */
	public static String convertFromByte2String(byte[] value) {
		StringBuilder strBuilder = new StringBuilder();

		for (int i = 0; i < value.length; i++) {
			if (value[i] == 0) {
				break;
			} else {
				strBuilder.append((char) value[i]);
			}
		}

		return strBuilder.toString();
	}

	/**
	 * Copy size bytes from src to dst if both ranges fit.
	 * 
	 * @return number of bytes copied
	 */
	public static int copyFromBytes2Bytes(byte[] dst, int dstOffset,
			byte[] src, int srcOffset, int size) {
		int ret = 0;

		if (dst != null && src != null && size > 0 && dstOffset >= 0
				&& srcOffset >= 0 && dst.length >= (dstOffset + size)
				&& src.length >= (srcOffset + size)) {
			for (int i = 0; i < size; i++) {
				dst[dstOffset + i] = src[srcOffset + i];
				ret++;
			}
		}

		return ret;
	}

	/**
	 * Convert numeric string to a byte array, either as hex digit pairs or as
	 * single decimal digits.
	 * 
	 * @param dst
	 * @param numStr
	 * @param hex
	 */
	public static void copyNumber2Bytes(byte[] dst, String numStr, boolean hex) {
		try {
			if (hex) {
				// Takes one byte per two characters, capped by dst length; an odd trailing
				// character is ignored. "0A1F" into a 2-byte dst gives {0x0A,0x1F}.
				int len = ((dst.length << 1) > numStr.length()) ? (numStr
						.length() / 2) : (dst.length);

				for (int i = 0; i < len; ++i) {
					String src = numStr.substring(i * 2, i * 2 + 2);

					if (src.startsWith("0")) {
						src = src.substring(1);
					}
					// Pairs of 80..FF parse to 128..255 and byteValue() wraps them to negative
					// bytes.
					dst[i] = Integer.valueOf(src, 16).byteValue();
				}

			} else {
				int len = (dst.length > numStr.length()) ? (numStr.length())
						: (dst.length);

				for (int i = 0; i < len; ++i) {
					// Each character is stored as its digit value, so "123" gives {1,2,3}.
					dst[i] = Byte.valueOf(numStr.substring(i, i + 1));
				}
			}
		} catch (NumberFormatException nx) {
		}
	}

	/**
	 * Copy the bytes of a string into dst, truncated to dst's length.
	 * 
	 * @return number of bytes copied
	 */
	public static int copyString2Bytes(byte[] dst, String strSrc) {
		int ret = 0;

		if (dst != null && strSrc != null) {
			// Uses the platform default charset, so non-ASCII characters may take several bytes
			// each.
			byte[] asciiBytesOfSrcStr = strSrc.getBytes();
			ret = copyFromBytes2Bytes(dst, 0, asciiBytesOfSrcStr, 0,
					((dst.length > asciiBytesOfSrcStr.length) ? asciiBytesOfSrcStr.length
							: dst.length));
		}

		return ret;
	}

	/**
	 * 
	 * @param cmdcode
	 *            : CMD code from protocol
	 * @return Corresponding WQCmd class name
	 */
	public static String getCMDNameByCode(byte cmdcode) {
		int cmd = converFromByte2UnsignInt(cmdcode);

		// The table is built once, on first lookup; keys are the decimal string of the unsigned
		// code value.
		if (cmdNameCache == null) {
			cmdNameCache = new Hashtable();
			WQNetCmdCode[] wqcmdcodes = WQNetCmdCode.values();

			for (WQNetCmdCode wcc : wqcmdcodes) {
				cmdNameCache.put(String.valueOf(wcc.getValue()),
						wcc.getCMDClassName());
			}
		}

		String clsName = (String) cmdNameCache.get(String.valueOf(cmd));
		// An unknown code yields an empty string, never null.
		if (clsName == null) {
			clsName = "";
		}
		return clsName;
	}

	/**
	 * Return CRC32 value calculated for the given byte
	 * 
	 * @param byte_in
	 *            byte[] to calculate
	 * @return CRC32 value
	 */
	public static long getCRC32Value(byte[] byte_in) {
		return getCRC32Value(byte_in, 0, byte_in.length);
	}

	/**
	 * 
	 * @param byte_in
	 *            byte[] to calculate
	 * @param offset
	 *            offset in byte[] as beginning offset
	 * @param byteInSize
	 *            size of byte[] to be calculated
	 * @return CRC32 value
	 */
	public static long getCRC32Value(byte[] byte_in, int offset, int byteInSize) {
		CRC32 crc32 = new CRC32();
		crc32.update(byte_in, offset, byteInSize);

		return crc32.getValue();
	}

	public static String getTest() {
		return "test";
	}

	/**
	 * Convert an integer to a byte array with specific byte array length
	 * (at most two bytes)
	 * 
	 * @param value
	 *            integer value
	 * @param byteLen
	 *            byte array length after conversion
	 * @return converted bytes, highest byte first
	 */
	public static byte[] int2ByteArray(int value, int byteLen) {
		byte[] ret = null;

		if (byteLen <= 0) {
			ret = new byte[0];

		} else {
			// Lengths above two are clamped, so value 0x12345 with byteLen 4 gives only
			// {0x23,0x45}.
			byteLen = (byteLen > 2) ? 2 : byteLen;
			ret = new byte[byteLen];

			for (int i = 0; i < ret.length; ++i) {
				// Highest byte first, the inverse of byteArray2Int.
				ret[((ret.length - 1) - i)] = (byte) (value >> (i * 8));
			}
		}

		return ret;
	}

	/**
	 * Judge if the bytes are all zero
	 * 
	 * @param byte_in
	 * @return true if all zero
	 */
	public static boolean isZeroByte(byte[] byte_in) {
		// An empty array counts as all zero.
		boolean ret = true;

		for (int i = 0; i < byte_in.length; ++i) {
			if (byte_in[i] != 0) {
				ret = false;
				break;
			}
		}

		return ret;
	}

	/**
	 * Convert crc to 4 byte array
	 * 
	 * @param crcValue
	 *            expected 32 bit crc
	 * @return converted bytes
	 */
	public static byte[] longCRC2ByteArray(long crcValue) {
		// Least significant byte first, the inverse of byteArray2LongCRC: 0x12345678 gives
		// {0x78,0x56,0x34,0x12}.
		byte[] ret = new byte[4]; // 32 bit CRC

		long value = 0;
		for (int i = 0; i < 4; i++) {
			value = ((crcValue >> (8 * i)) & 0xff);
			ret[i] = (byte) (value);
		}

		return ret;
	}

	public static void setBytesZero(byte[] byte_in) {
		if (byte_in == null || byte_in.length == 0) {
			return;
		}
		for (int i = 0; i < byte_in.length; ++i) {
			byte_in[i] = 0;
		}
	}
}
