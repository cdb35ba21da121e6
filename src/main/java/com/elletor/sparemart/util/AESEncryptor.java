package com.elletor.sparemart.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts, such as the saved password. The key is derived from the seed;
 * the result is the random IV followed by the cipher text, in hex.
 */
public class AESEncryptor {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
		byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return toHex(result);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] data = toByte(encrypted);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
	}

	private static SecretKeySpec key(String seed) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (byte b : buf) {
			result.append(String.format("%02x", b & 0xff));
		}
		return result.toString();
	}

	private static byte[] toByte(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
