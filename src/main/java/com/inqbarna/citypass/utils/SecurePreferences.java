/*
 * Wraps a private SharedPreferences file in which every put encrypts the value and every read
 * decrypts it. When encryptKeys is set, toKey applies the same encryption to key names, so put,
 * containsKey and getString all reach the same stored entry. Values are stored as Base64 without
 * line breaks so they fit in preference strings.
 */
package com.inqbarna.citypass.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values (and keys, when encryptKeys) are stored AES-encrypted with a key
 * made from the given secret, Base64-encoded. The same text always encrypts the same, so an
 * encrypted key can be looked up.
 */
public class SecurePreferences {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final SharedPreferences preferences;
	private final SecretKeySpec secretKey;
	private final boolean encryptKeys;

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		this.encryptKeys = encryptKeys;
		try {
			// SHA-256 of the secret gives 32 bytes, so the AES key is 256 bits whatever the
			// secret's length, and the same secret always gives the same key.
			secretKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(UTF8)), "AES");
		} catch (GeneralSecurityException e) {
			// Wrapped in an unchecked exception so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public void put(String key, String value) {
		// commit writes synchronously before returning. A 5-byte value pads to one 16-byte block
		// and is stored as 24 Base64 characters.
		preferences.edit().putString(toKey(key), Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, value.getBytes(UTF8)), Base64.NO_WRAP)).commit();
	}

	public boolean containsKey(String key) {
		return preferences.contains(toKey(key));
	}

	/**
	 * Null when the key is absent.
	 */
	public String getString(String key) {
		String value = preferences.getString(toKey(key), null);
		// Data written under another secret usually fails the padding check, which surfaces here
		// as an IllegalStateException.
		return value == null ? null : new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), UTF8);
	}

	private String toKey(String key) {
		return encryptKeys ? Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, key.getBytes(UTF8)), Base64.NO_WRAP) : key;
	}

	private byte[] crypt(int mode, byte[] data) {
		try {
			// A fresh Cipher on each call keeps every call independent of the others.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, secretKey);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
