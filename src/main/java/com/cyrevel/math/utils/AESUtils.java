package com.cyrevel.math.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 试卷解密: the paper file (.examination.txt) holds Base64 text (line breaks allowed) of
 * AES/ECB/PKCS5Padding ciphertext under a fixed 16-byte key; the plain text is the paper JSON in
 * UTF-8. The exam server encrypts with the same key and mode.
 */
public class AESUtils {
	/** Shared with the server: the 16 UTF-8 bytes of this string. */
	private static final String KEY = "SsaPaperKey2016!";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * Reads the file at filePath and returns its decrypted text.
	 */
	public static String decrypt(String filePath) throws Exception {
		byte[] fileBytes = readFile(filePath);
		byte[] cipherBytes = Base64.decode(new String(fileBytes, "UTF-8"), Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(cipherBytes), "UTF-8");
	}

	private static byte[] readFile(String filePath) throws Exception {
		InputStream in = new FileInputStream(filePath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
