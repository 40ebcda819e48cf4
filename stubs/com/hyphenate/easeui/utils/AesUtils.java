// Stand-in for the easeui fork's AesUtils: AES-GCM encryption of message text, carried as Base64.
package com.hyphenate.easeui.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text bodies are stored and sent as encryptI(text): Base64 (no line breaks) of a random 12-byte IV
 * followed by the AES-128-GCM ciphertext and its 16-byte tag. The key is derived from a passphrase
 * that every client shares. decryptI inverts encryptI; text that is not encryptI output (plain
 * digests such as "[图片]", old plain bodies, server notices) fails the tag check and is returned
 * unchanged, which is what the readers expect.
 */
public class AesUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final String PASSPHRASE = "easeui-stand-in/message-text";

    private static AesUtils instance;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private AesUtils() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes(UTF8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized AesUtils I() {
        if (instance == null) {
            instance = new AesUtils();
        }
        return instance;
    }

    /** Encrypts text; null stays null. Each call uses a fresh IV, so equal texts differ. */
    public String encryptI(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_BYTES];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[IV_BYTES + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_BYTES);
            System.arraycopy(sealed, 0, out, IV_BYTES, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES not available", e);
        }
    }

    /** Decrypts encryptI output; any other text (or null) is returned as it is. */
    public String decryptI(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        byte[] in;
        try {
            in = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return text;
        }
        if (in.length < IV_BYTES + TAG_BITS / 8) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_BYTES));
            return new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), UTF8);
        } catch (GeneralSecurityException e) {
            return text;
        }
    }
}
