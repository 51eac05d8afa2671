/*
 * Converts between bytes and standard Base64 text, using the alphabet ending in '+' and '/' with
 * '=' padding. A static block fills encodeTable and the inverse decodeTable once. decode first
 * passes its input through stripInvalid, which drops any character the table does not know. It
 * then sizes the output from the padding and turns each four characters into three bytes.
 */
package com.mt.airad;

/**
 * Base64 encoding and decoding.
 * 
 */
final class Base64Codec {
    private static final byte[] encodeTable;
    private static final byte[] decodeTable;

    static {
        encodeTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                .getBytes();

        // Covers ASCII only. Each slot starts at 0xff, which reads back as -1 as a signed byte and
        // marks a character outside the alphabet for stripInvalid.
        decodeTable = new byte[128];
        for ( int i = 0 ; i < 128 ; i++ ) {
            decodeTable[i] = ( byte ) 0xff;
        }
        for ( int i = 'A' ; i <= 'Z' ; i++ ) {
            decodeTable[i] = ( byte ) ( i - 'A' );
        }
        for ( int i = 'a' ; i <= 'z' ; i++ ) {
            decodeTable[i] = ( byte ) ( i - 'a' + 26 );
        }
        for ( int i = '0' ; i <= '9' ; i++ ) {
            decodeTable[i] = ( byte ) ( i - '0' + 52 );
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    /**
     * The output length comes from the stripped length and its padding: 8 characters ending in one
     * '=' give (8/4 - 1) * 3 + 2 = 5 bytes, and with two '=' they give 4. Input shorter than two
     * characters after stripping throws from charAt before bytes is assigned, so null is returned.
     */
    protected static byte[] decode( String data ) {
        byte[] bytes = null;
        byte b1;
        byte b2;
        byte b3;
        byte b4;
        data = stripInvalid( data );
        try {
            if ( data.charAt( data.length() - 2 ) == '=' ) {
                bytes = new byte[ ( ( data.length() / 4 ) - 1 ) * 3 + 1];
            } else if ( data.charAt( data.length() - 1 ) == '=' ) {
                bytes = new byte[ ( ( data.length() / 4 ) - 1 ) * 3 + 2];
            } else {
                bytes = new byte[ ( data.length() / 4 ) * 3];
            }
            int i = 0;
            int j = 0;
            // Stops before the final quad so the padding-aware block below can write the last one
            // to three bytes.
            for ( ; i < data.length() - 4 ; i += 4 , j += 3 ) {
                b1 = decodeTable[data.charAt( i )];
                b2 = decodeTable[data.charAt( i + 1 )];
                b3 = decodeTable[data.charAt( i + 2 )];
                b4 = decodeTable[data.charAt( i + 3 )];
                // Each character carries 6 bits. The first supplies the high 6 bits of byte one
                // and the top 2 bits of the second complete it; the next two bytes follow the same
                // 6-into-8 shift pattern.
                bytes[j] = ( byte ) ( b1 << 2 | b2 >> 4 );
                bytes[j + 1] = ( byte ) ( b2 << 4 | b3 >> 2 );
                bytes[j + 2] = ( byte ) ( b3 << 6 | b4 );
            }
            if ( data.charAt( data.length() - 2 ) == '=' ) {
                b1 = decodeTable[data.charAt( data.length() - 4 )];
                b2 = decodeTable[data.charAt( data.length() - 3 )];
                bytes[bytes.length - 1] = ( byte ) ( b1 << 2 | b2 >> 4 );
            } else if ( data.charAt( data.length() - 1 ) == '=' ) {
                b1 = decodeTable[data.charAt( data.length() - 4 )];
                b2 = decodeTable[data.charAt( data.length() - 3 )];
                b3 = decodeTable[data.charAt( data.length() - 2 )];
                bytes[bytes.length - 2] = ( byte ) ( b1 << 2 | b2 >> 4 );
                bytes[bytes.length - 1] = ( byte ) ( b2 << 4 | b3 >> 2 );
            } else {
                b1 = decodeTable[data.charAt( data.length() - 4 )];
                b2 = decodeTable[data.charAt( data.length() - 3 )];
                b3 = decodeTable[data.charAt( data.length() - 2 )];
                b4 = decodeTable[data.charAt( data.length() - 1 )];
                bytes[bytes.length - 3] = ( byte ) ( b1 << 2 | b2 >> 4 );
                bytes[bytes.length - 2] = ( byte ) ( b2 << 4 | b3 >> 2 );
                bytes[bytes.length - 1] = ( byte ) ( b3 << 6 | b4 );
            }
        } catch ( IndexOutOfBoundsException e ) {
            // Malformed input; whatever was decoded so far is returned.
        }
        return bytes;
    }

    /**
     * Output is four characters per started group of three input bytes. Example: 5 input bytes
     * give modulus 2 and 4 * (1 + 1) = 8 output bytes; the first three input bytes are encoded in
     * the loop and the last two in case 2, with one '='.
     */
    protected static byte[] encode( byte[] data ) {
        byte[] bytes;
        int modulus = data.length % 3;
        if ( modulus == 0 ) {
            bytes = new byte[ ( 4 * data.length ) / 3];
        } else {
            bytes = new byte[4 * ( ( data.length / 3 ) + 1 )];
        }
        int dataLength = ( data.length - modulus );
        int i = 0;
        int j = 0;
        int b1;
        int b2;
        int b3;
        while ( i < dataLength ) {
            // Masking with 0xff turns signed bytes into 0..255 so the unsigned shifts below see
            // the intended bits.
            b1 = data[i++] & 0xff;
            b2 = data[i++] & 0xff;
            b3 = data[i++] & 0xff;
            bytes[j++] = encodeTable[ ( b1 >>> 2 ) & 0x3f];
            bytes[j++] = encodeTable[ ( b1 << 4 | b2 >>> 4 ) & 0x3f];
            bytes[j++] = encodeTable[ ( b2 << 2 | b3 >>> 6 ) & 0x3f];
            bytes[j++] = encodeTable[b3 & 0x3f];
        }
        switch ( modulus ) {
            case 0: // Nothing left to do.
                break;
            case 1:
                b1 = data[data.length - 1] & 0xff;
                bytes[bytes.length - 4] = encodeTable[ ( b1 >>> 2 ) & 0x3f];
                bytes[bytes.length - 3] = encodeTable[ ( b1 << 4 ) & 0x3f];
                bytes[bytes.length - 2] = '=';
                bytes[bytes.length - 1] = '=';
                break;
            case 2:
                b1 = data[data.length - 2] & 0xff;
                b2 = data[data.length - 1] & 0xff;
                bytes[bytes.length - 4] = encodeTable[ ( b1 >>> 2 ) & 0x3f];
                bytes[bytes.length - 3] = encodeTable[ ( b1 << 4 | b2 >>> 4 ) & 0x3f];
                bytes[bytes.length - 2] = encodeTable[ ( b2 << 2 ) & 0x3f];
                bytes[bytes.length - 1] = '=';
                break;
            default:
        }
        return bytes;
    }

    /**
     * Each char is narrowed to a byte and kept if it is '=' or lies in 0..127 with a decodeTable
     * entry other than -1. Whitespace and line breaks are therefore dropped before decoding.
     */
    private static String stripInvalid( String data ) {
        StringBuffer buffer = new StringBuffer();
        int length = data.length();
        for ( int i = 0 ; i < length ; i++ ) {
            try {
                boolean isSuccess = false;
                byte c = (byte) data.charAt( i );
                if ( ( c == '=' )
                        || ( ( c >= 0 && c < 128 ) && ( decodeTable[c] != -1 ) ) ) {
                    isSuccess = true;
                }
                if ( isSuccess ) {
                    buffer.append( data.charAt( i ) );
                }
            } catch ( IndexOutOfBoundsException e ) {
            }
        }
        return buffer.toString();
    }
}
