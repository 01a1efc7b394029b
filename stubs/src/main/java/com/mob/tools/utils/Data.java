package com.mob.tools.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for MobTools' Data (not served by any registry): MD5, hex, and AES-128
 * (ECB, PKCS5 padding) with a 16-byte key.
 */
public class Data {

	/** The lower-case hex MD5 of the UTF-8 bytes of text. */
	public static String MD5(String text) {
		try {
			return byteToHex(MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8")));
		} catch (Throwable t) {
			return null;
		}
	}

	public static String byteToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** null for null text. */
	public static byte[] AES128Encode(byte[] key, String text) throws Throwable {
		return text == null ? null : AES128Encode(key, text.getBytes("utf-8"));
	}

	public static byte[] AES128Encode(byte[] key, byte[] data) throws Throwable {
		return aes(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] AES128Decode(byte[] key, byte[] data) throws Throwable {
		return aes(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Throwable {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
