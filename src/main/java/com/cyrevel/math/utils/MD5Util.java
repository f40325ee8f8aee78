package com.cyrevel.math.utils;

import java.security.MessageDigest;

/**
 * MD5 工具: the digest of a string's UTF-8 bytes as 32 lowercase hex digits.
 */
public class MD5Util {

	public static String getMD5Code(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on Java and Android.
			throw new IllegalStateException(e);
		}
	}
}
