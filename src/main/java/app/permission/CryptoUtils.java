/*
 * Turns three strings into a 128-bit AES key and decrypts byte arrays with such a key. decrypt
 * only rebuilds the key spec and runs the cipher, so it needs the key that deriveKey built from
 * the same three inputs that produced the ciphertext.
 */
package app.permission;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {


    public static SecretKey deriveKey(String keyMaterial,String seed,String salt){
        byte[] keyBytes = new byte[0];
        try {
            // The order salt, seed, key material is part of the key: swapping any two inputs gives
            // a different digest and a key that cannot decrypt existing data.
            keyBytes = (salt+seed+keyMaterial).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        keyBytes = sha.digest(keyBytes);
        // SHA-1 yields 20 bytes; keeping the first 16 matches the 128-bit AES key size, so the
        // last 4 digest bytes are dropped.
        keyBytes = Arrays.copyOf(keyBytes, 16);

        return new SecretKeySpec(keyBytes, "AES");
    }

    public static byte[] decrypt(SecretKey key, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw = key.getEncoded();

        SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, raw.length, "AES");

        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }
}
