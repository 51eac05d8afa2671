/*
 * Encrypts strings with Triple DES, wraps the result in Base64 text, and reverses both steps. The
 * string methods pass a key built from a fixed literal to the byte methods. The byte methods build
 * a DESede key, set up an ECB cipher with PKCS5 padding and process the whole input in one doFinal
 * call. Each method catches its failures and returns null instead of throwing, so callers must
 * check for null.
 */
package com.mt.airad;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

final class AdCrypto {

    private static final byte[] keyBytes = "YOUR_LEGACY_KEY_PLACEHOLDER".getBytes();

    /**
     * Returns ciphertext padded up to the next multiple of eight bytes, with a full extra block
     * when the input is already aligned, so 16 input bytes give 24. A key shorter than 24 bytes
     * makes DESedeKeySpec throw, which yields null.
     */
    public static byte[] encryptBytes(byte[] key, byte[] toBeEncrypted) {
        byte[] encrypted = null;

        try {
            final DESedeKeySpec keySpec = new DESedeKeySpec(key);
            final SecretKey sKey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);

            final Cipher c = Cipher.getInstance("desede/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, sKey);

            encrypted = c.doFinal(toBeEncrypted);
        } catch (IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | BadPaddingException | NoSuchPaddingException e) {
        }

        return encrypted;
    }    

    /**
     * Input that is not a whole number of eight-byte blocks, or whose padding does not check out
     * under this key, yields null.
     */
    public static byte[] decryptBytes(byte[] key, byte[] toBeDecrypted) {
        byte[] decrypted = null;

        try {
            final DESedeKeySpec keySpec = new DESedeKeySpec(key);
            final SecretKey sKey = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);

            final Cipher c = Cipher.getInstance("desede/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, sKey);

            decrypted = c.doFinal(toBeDecrypted);
        } catch (IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | BadPaddingException | NoSuchPaddingException e) {
        }

        return decrypted;
    }

    public static String encrypt(String text) {
        String encryptedBase64 = null;

        try {
            final byte[] encrypted = encryptBytes("YOUR_DESEDE_KEY_PLACEHOLDER".getBytes(), text.getBytes());

            encryptedBase64 = new String(Base64Codec.encode(encrypted));
        } catch (Exception e) {
        }

        return encryptedBase64;
    }


    public static String decrypt(String encrypted) {
        String decryptedText = null;

        try {
            // '-' and '_' are mapped back to '+' and '/' first, so text in the URL-safe Base64
            // alphabet also decodes.
            final byte[] decrypted = decryptBytes("YOUR_DESEDE_KEY_PLACEHOLDER".getBytes(), Base64Codec.decode(encrypted.replace("-", "+").replace("_", "/")));

            decryptedText = new String(decrypted, "UTF-8");
        } catch (Exception e) {
        }

        return decryptedText;
    }    
}
