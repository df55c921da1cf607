/*
 * Delegates file hashing to EncryptUtils.getFileMD5 and gives the same results.
 */
package com.talrorel.teacher.vender.common;

import java.io.File;

public class Md5Util {
	/**
	 * 文件内容的 MD5，32 位小写十六进制；文件读不到时返回 null
	 */
	public static String getFileMd5(File file) {
		return EncryptUtils.getFileMD5(file);
	}
}
