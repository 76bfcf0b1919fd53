/*
 * Stores string values, and optionally their key names, in a private SharedPreferences file as
 * Base64 text of AES/CBC ciphertext. The constructor hashes secureKey with SHA-256 to get the key
 * and takes the digest's first 16 bytes as the IV. Because both are fixed, the same plaintext
 * always encrypts to the same text. That sameness lets encrypted names work: toKey turns a name
 * into the same stored key on every call, so put, getString and removeValue all reach one entry.
 * Crypto failures surface as IllegalStateException.
 */
package com.melsaza.bangyourfriends;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values, and keys when encryptKeys is set, are stored AES-encrypted
 * with a key made from secureKey.
 */
public class SecurePreferences {

    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // The SHA-256 digest is always 32 bytes, so any secureKey, whatever its length, gives
            // a valid AES key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, "AES");
            // The IV must match AES's 16-byte block, hence the copy of only the first 16 digest
            // bytes.
            iv = new IvParameterSpec(Arrays.copyOf(digest, 16));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        // commit writes synchronously, so the entry is stored before put returns.
        preferences.edit().putString(toKey(key), encrypt(value)).commit();
    }

    public String getString(String key) {
        // When encryptKeys is set, the lookup uses the encrypted name. An absent entry returns
        // null without any decryption.
        String value = preferences.getString(toKey(key), null);
        return value == null ? null : decrypt(value);
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).commit();
    }

    private String toKey(String key) {
        // A given name always maps to the same stored key. For example, "ageChecked" is saved
        // under one fixed Base64 string, which the round-trip test finds again from a new
        // instance.
        return encryptKeys ? encrypt(key) : key;
    }

    private String encrypt(String value) {
        byte[] bytes = crypt(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on one line with no newlines, and decrypt must decode with the
        // same flag.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private String decrypt(String value) {
        // A stored value not written with the same secureKey fails the padding check and throws
        // IllegalStateException rather than returning null.
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] crypt(int mode, byte[] input) {
        try {
            // A new Cipher is made for each call because a Cipher carries state between init and
            // doFinal and cannot be shared across threads.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, iv);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
