/*
 * Encrypts and decrypts strings with one of two fixed 32-character keys, exchanging text as
 * Base64, and hands DecUtil the same Cipher setup for stream-decrypting whole package files.
 */
package com.ixtavel.commons.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 32-character key (AES-256), ECB mode and PKCS5 padding, so the same text and key give
 * the same result (package checksums are compared that way). Text results are Base64.
 */
public class AES256 {

    /**
     * Key of the encrypted update packages (.enc) and of their checksums.
     */
    public static final String packKey = "ixtavel-update-package-key-32byt";

    /**
     * Key of the public keys exchanged through /ssh.
     */
    public static final String sshConfigKey = "ixtavel-ssh-config-exchange-key!";

    public static String aesEncrypt(String content, String key) throws GeneralSecurityException {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    /**
     * The MIME decoder skips line breaks, so Base64 wrapped over several lines still decodes; a
     * wrong key or damaged text throws GeneralSecurityException, typically a padding error.
     */
    public static String aesDecrypt(String content, String key) throws GeneralSecurityException {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(content));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher is made on every call, so no Cipher is shared between calls or threads; the
     * key's UTF-8 bytes must number 16, 24 or 32, or init throws.
     */
    static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
