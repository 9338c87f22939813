/*
 * Builds a fresh DES/CBC cipher for each call from an 8-byte key taken from the constructor
 * string; encrypt returns Base64 text, and decrypt reverses it.
 */
package com.belvenix.des;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 请求参数 q 与部分返回内容的加解密：DES/CBC/PKCS5Padding，密钥与向量取 key 的前 8 个字节，密文为 Base64 文本。
 */
public class DES {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Always exactly 8 bytes; positions not filled by the key string stay zero.
	 */
	private final byte[] keyBytes = new byte[8];

	public DES(String key) {
		byte[] raw = key.getBytes(UTF8);
		// Keys longer than 8 UTF-8 bytes are cut to the first 8. A multi-byte character can be
		// split at the cut.
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
	}

	private Cipher cipher(int mode) throws Exception {
		// The cipher is rebuilt on every call, so no cipher state is shared between calls.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The same 8 bytes serve as both the key and the CBC initialisation vector.
		cipher.init(mode, secretKey, new IvParameterSpec(keyBytes));
		return cipher;
	}

	public String encrypt(String message) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(message.getBytes(UTF8));
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public String decrypt(String message) throws Exception {
		// trim drops leading and trailing whitespace, which the basic Base64 decoder would reject.
		byte[] data = java.util.Base64.getDecoder().decode(message.trim());
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
	}
}
