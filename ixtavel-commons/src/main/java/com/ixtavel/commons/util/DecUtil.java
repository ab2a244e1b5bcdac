/*
 * Turns an .enc package back into its plain .tar.gz by streaming it through an AES decrypting
 * Cipher.
 */
package com.ixtavel.commons.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Decrypts an encrypted update package (.enc): the .tar.gz encrypted whole with AES256.packKey.
 */
public class DecUtil {

    public static void decode(String encFile, String targetFile) throws IOException, GeneralSecurityException {
        Cipher cipher = AES256.cipher(Cipher.DECRYPT_MODE, AES256.packKey);
        // CipherInputStream decrypts while copying, so the package is never held whole in memory;
        // targetFile is created or emptied when opened, before any data is decrypted.
        try (InputStream in = new CipherInputStream(new FileInputStream(encFile), cipher);
             OutputStream out = new FileOutputStream(targetFile)) {
            IOUtils.copy(in, out);
        }
    }
}
