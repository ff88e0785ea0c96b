/*
 * Encrypts and decrypts the saved password with an AES key kept in the Android Keystore. key()
 * returns the existing key under ALIAS, or creates it the first time it is needed, so encrypt and
 * decrypt always use the same key. Encrypt puts the IV chosen by the cipher in front of the
 * ciphertext; decrypt splits the two apart again.
 */
package com.ralreno.relyAndTool.util;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 本地保存的登录密码（userdata 的 pwd）的加密与解密：密钥是 Android Keystore 里的 AES 密钥（不出设备），
 * 存的是 Base64(12 字节 IV + AES/GCM 密文)。没有 Keystore（API 23 以下）或出错时不存密码，读出为 ""。
 */
public class PasswordUtil {

	private static final String KEY_STORE = "AndroidKeyStore";
	private static final String ALIAS = "userdata_pwd";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;

	private static SecretKey key() throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
		// A Keystore must be loaded before use; AndroidKeyStore takes null because it has no file
		// or password.
		keyStore.load(null);
		if (keyStore.containsAlias(ALIAS)) {
			// Reusing the key is needed: a new key would make every value stored earlier
			// impossible to decrypt.
			return (SecretKey) keyStore.getKey(ALIAS, null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
		generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.build());
		// The key is created inside the Keystore; its raw bytes are never returned to the app.
		return generator.generateKey();
	}

	/**
	 * 加密要保存的密码
	 */
	public static String encrypt(String password) {
		// KeyGenParameterSpec needs API 23, so older devices and null input give "".
		if (password == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// No IV is passed; Keystore keys require randomized encryption by default, so the
			// cipher picks a fresh IV each time and getIV() reads it back.
			cipher.init(Cipher.ENCRYPT_MODE, key());
			// GCM appends a 16-byte tag: a 5-byte password gives 21 bytes, plus the 12-byte IV
			// makes 33, which encodes to 44 Base64 characters.
			byte[] data = cipher.doFinal(password.getBytes("UTF-8"));
			byte[] stored = new byte[IV_LENGTH + data.length];
			System.arraycopy(cipher.getIV(), 0, stored, 0, IV_LENGTH);
			System.arraycopy(data, 0, stored, IV_LENGTH, data.length);
			return Base64.encodeToString(stored, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解密保存的密码；不是本类加密的值（如旧版存的明文）读出为 ""
	 */
	public static String decrypt(String stored) {
		if (stored == null || stored.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return "";
		}
		try {
			byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first 12 bytes are the IV; 128 is the tag length in bits.
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
			// A wrong key, changed bytes or input shorter than 12 bytes throws, and the catch
			// below returns "".
			return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			// Unlike encrypt, failures here are not logged.
			return "";
		}
	}
}
