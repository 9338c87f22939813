/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hex;
 * getMD5Encoding simply delegates to stringToMD5.
 */
package com.belvenix.util;

import java.security.MessageDigest;

/**
 * MD5摘要，返回32位小写十六进制字符串
 */
public class MD5Util {

	public static String getMD5Encoding(String s) {
		return stringToMD5(s);
	}

	public static String stringToMD5(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff gives a value from 0 to 255, so each byte becomes exactly two
				// hex digits, 32 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
