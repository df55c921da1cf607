/*
 * Copies the bundled area database from assets into a given directory, overwriting any file of the
 * same name there.
 */
package com.talrorel.teacher.vender.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtil {
	/**
	 * 地区数据库在 assets 中的文件名，复制后的文件名相同
	 */
	static final String AREA_DB_NAME = "zipArea.db";

	/**
	 * 把 assets 中的地区数据库复制到 databaseDir 目录下
	 */
	public static void copyAssetDatabase(Context context, String databaseDir) throws IOException {
		InputStream in = context.getAssets().open(AREA_DB_NAME);
		OutputStream out;
		try {
			out = new FileOutputStream(new File(databaseDir, AREA_DB_NAME));
		} catch (IOException e) {
			// If the target cannot be opened, the asset stream that is already open is closed
			// before rethrowing.
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			// Both streams are closed even if the copy fails midway, which can leave a partial
			// file behind.
			out.close();
			in.close();
		}
	}
}
