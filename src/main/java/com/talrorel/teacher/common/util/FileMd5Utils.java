/*
 * Computes a file's MD5 digest by streaming it in 1024-byte chunks and returns the digest as a
 * 32-character lowercase hex string, or null on any failure.
 */
package com.talrorel.teacher.common.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

final public class FileMd5Utils {

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; ++i) {
            // Masking before the shift avoids sign extension. The byte 0x3c gives 3 and 12, so
            // "3c"; the byte -1 gives 15 and 15, so "ff".
            sb.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0xF]);
        }
        return sb.toString();
    }

    /**
     * 返回文件的MD5校验码
     *
     * @param filepath 文件路径
     * @return MD5校验码
     */
    public static String getFileMd5(String filepath) {
        int byteRead = 0;
        byte[] buf = new byte[1024];

        try (InputStream in = new FileInputStream(filepath)) {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");

            // read returns -1 at end of file, which ends the loop.
            while ((byteRead = in.read(buf)) > 0) {
                mdTemp.update(buf, 0, byteRead);
            }

            in.close();

            return toHexString(mdTemp.digest());

        } catch (Exception e) {
            // Any exception, including a missing file or unreadable data, prints a fixed message
            // and yields null.
            System.out.println("error");
            return null;
        }
    }


}
