package com.cyrevel.math.utils;

import net.lingala.zip4j.ZipFile;

import java.io.IOException;

/**
 * 解压工具: extracts a password-protected zip with zip4j.
 */
public class ZIP {

	/**
	 * Extracts every entry of zipPath into destFolder. A wrong password or a damaged archive throws
	 * (zip4j's ZipException is an IOException).
	 */
	public static void unzip(String zipPath, String destFolder, String password) throws IOException {
		ZipFile zipFile = new ZipFile(zipPath, password == null ? null : password.toCharArray());
		try {
			zipFile.extractAll(destFolder);
		} finally {
			zipFile.close();
		}
	}
}
