/*
 * Keeps input state in static fields: keyCode is a bit mask of held keys, built by transVKey from
 * device key codes. Key events set and clear bits in that mask. bufferTrackPos collects pointer
 * positions; once a full buffer shows enough travel, it turns the drag into one of four direction
 * bits and resets. resetTrackPosBuffer clears the track, the pointer code and the flags.
 */
package com.daltania.xyj1ad;

import com.daltania.util.Util;

public class Key
{
    public static final int MIN_MOVE_TOUCH_DISTANCE = 16;
    public static final int TRACK_POS_BUF_DEPTH = 10;
    public static int keyCode;
    public static int key;
    public static boolean isKeyRepeated;
    public static boolean isKeyPressed;
    public static int pointerCode = 0;
    /**
     * Holds up to ten (x, y) points; trackPosIndex is the next free slot.
     */
    public static int[][] trackPosBuffer = new int[10][2];
    private static short trackPosIndex = 0;

	/**
	 * Returns true only for the call that stores the tenth point; earlier calls only buffer. On
	 * the tenth point, a travel of at least 16 from the first point picks a direction: (angle +
	 * 45) / 90 % 4 splits the angle into four 90-wide sectors, so an angle of 100 gives 1 and
	 * keyCode 1. A shorter travel leaves the buffer full, and the next call resets it first.
	 */
	public static boolean bufferTrackPos(final int x, final int y) {
		if (Key.trackPosIndex >= 10) {
			resetTrackPosBuffer();
		}
		final boolean result = Key.trackPosIndex == 9;
		Key.trackPosBuffer[Key.trackPosIndex][0] = x;
		Key.trackPosBuffer[Key.trackPosIndex][1] = y;
		if (++trackPosIndex <= 9
				|| Util.p2pLength(x, y, Key.trackPosBuffer[0][0],
						Key.trackPosBuffer[0][1]) < 16)
			return result;
		final byte direction = (byte) ((Util.getAngle(x, y,
				Key.trackPosBuffer[0][0], Key.trackPosBuffer[0][1]) + 45) / 90 % 4);

		switch (direction) {
		case 0:
			isKeyRepeated = true;
			keyCode = 8;
			break;
		case 1:
			isKeyRepeated = true;
			keyCode = 1;
			break;
		case 2:
			isKeyRepeated = true;
			keyCode = 4;
			break;
		case 3:
			isKeyRepeated = true;
			keyCode = 2;
		}
		resetTrackPosBuffer();
		return result;

	}

    public static void keyPressed(int key) {
        // Bits accumulate, so several keys can be held at once; a release clears only that key's
        // bit.
        keyCode |= transVKey(key);
        isKeyPressed = true;
    }

    public static void keyReleased(int key) {
        keyCode &= ~transVKey(key);
        isKeyPressed = isKeyRepeated = false;
    }

    public static void keyRepeated(int key){
        keyCode |= transVKey(key);
        isKeyRepeated = true;
    }


    public static void resetTrackPosBuffer()
    {
        for (int i = 0; i < trackPosBuffer.length; i++) {
            trackPosBuffer[i][1] = trackPosBuffer[i][0] = 0;
        }
        trackPosIndex = 0;
        pointerCode = 0;
        // Reset key status;
        if (World.worldStatus != 3) {
            // While World.worldStatus is 3, held key bits survive the reset; the flags are cleared
            // either way.
            keyCode = 0;
        }
        isKeyPressed = false;
        isKeyRepeated = false;
      
    }

    public static int transVKey(int key) {
        Key.key = key;

        // Only the first row is searched. -1 maps to bit 0 and -5 to bit 4. A code not found
        // leaves i at -1, and in Java 1 << -1 equals 1 << 31.
        if (key < 0) {
            // 将负值键码映射为对应的位
            byte[][] keyBuffer = {{-1, -2, -3, -4, -5, -6, -7}, {-1, -6, -2,
                                  -5, -20,
                                  -21, -22}, {-1, -2, -3, -4, -5, -21, -22}};

            int i = 0;
            while (true) {
                if (i >= keyBuffer[0].length) {
                    // not found
                    i = -1;
                    break;
                }
                if (key == keyBuffer[0][i]) {
                    break;
                }
                i++;
            }
            key = 1 << i;
            return key;
        }else if(key > 57){// letter keys
        	switch(key){
        	case 116:
        		key = 512;//Button_Num_T
        		break;
        	case 103:
        		key = 4096;//Button_Num_G
        		break;
        	case 106:
        		key = 131072;//Button_Num_J
        		break;
        	case 104:
        		key = 8192;//Button_Num_H
        		break;
        	case 102:
        		key = 2048;//Button_Num_F
        		break;
        	case 114:
        		key = 256;//Button_Num_R
        		break;
        	case 121:
        		key = 1024;//Button_Num_Y
        		break;
        	case 117:
        		key = 262144;//Button_Num_U
        		break;
        	case 110:
        		key = 65536;//Button_Num_N
        		break;
        	case 98:
        		key = 32768;//Button_Num_B
        		break;
        	case 118:
        		key = 16384;//Button_Num_V
        		break;
        	case 109:
        		key = 128;//Button_Num_M
        		break;
        	default:
        		break;
        	}
        }else if(key > 47){// 0 - 9
			// 48 gives 1 << 7 = 128 and 57 gives 65536. The listed letters map onto the same bits
			// as digits: 't' and '2' both give 512, '#' matches 'j', and '*' matches 'u'.
			key = 1 << (key - 41);
		} else if (key == 35) { // #
			key = 131072;
		} else if (key == 42) { // *
			key = 262144;
		}
        // A code that matches no branch is returned unchanged.
        return key;
    }
}
