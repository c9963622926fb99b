package net.elrorix.android.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES-128/CBC keyed by a string: the AES key is the first 16 bytes of SHA-256(key). The IV is
 * the first 16 bytes of HMAC-SHA256(key, text), so one text always gives one cipher text. Output
 * is Base64(IV + cipher text).
 */
public final class Crypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private Crypt() {
    }

    public static String encrypt(String key, String plain) throws Exception {
        byte[] k = deriveKey(key);
        byte[] data = plain.getBytes("UTF-8");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(k, "HmacSHA256"));
        byte[] iv = new byte[16];
        System.arraycopy(mac.doFinal(data), 0, iv, 0, 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(iv));
        byte[] enc = cipher.doFinal(data);
        byte[] out = new byte[16 + enc.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(enc, 0, out, 16, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey(key), 0, 16, "AES"),
                new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }

    private static byte[] deriveKey(String key) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
    }
}
