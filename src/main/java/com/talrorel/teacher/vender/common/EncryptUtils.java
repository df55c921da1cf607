/*
 * Computes MD5 digests as 32-character lower-case hex, either from a string's UTF-8 bytes or from
 * a file read in 8 KB chunks. Both paths share toHex.
 */
package com.talrorel.teacher.vender.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String encodeMD5String(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked failures are
			// rethrown as unchecked exceptions.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 文件内容的 MD5，32 位小写十六进制；文件读不到时返回 null
	 */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			// Any read failure, including a missing file, yields null instead of an exception.
			return null;
		} finally {
			// in stays null if the file could not be opened, so there is nothing to close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two characters, high nibble first: 0x3c gives '3','c'. Masking
			// with 0x0f drops the sign bits that >> copies from negative bytes, so 0xf0 gives
			// 'f','0'.
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
