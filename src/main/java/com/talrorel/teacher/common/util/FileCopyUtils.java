/*
 * Copies one file to another with NIO channel transfer and reports the outcome as a boolean
 * instead of throwing. Opening the streams creates or truncates the target, the loop moves the
 * bytes, and the finally block closes both streams. An IOException, a transfer that moves nothing,
 * or a failed close all give false.
 */
package com.talrorel.teacher.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileCopyUtils {

    /**
     * 复制单个文件
     *
     * @param srcFile  待复制的文件名
     * @param destFile 目标文件名
     * @return 如果复制成功则返回true，否则返回false
     */
    public static boolean copyFile(File srcFile, File destFile) {

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {

            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);

            FileChannel channelFrom = fis.getChannel();
            FileChannel channelTo = fos.getChannel();

            // transferTo is repeated from position 0 until the whole source size is moved; FileOutputStream has
            // already created or truncated destFile.
            long size = channelFrom.size();
            long position = 0;
            while (position < size) {
                long count = channelFrom.transferTo(position, size - position, channelTo);
                // A transfer that moves no bytes would make the loop spin forever, so it ends the
                // copy as failed and leaves the partly written target in place.
                if (count <= 0) {
                    return false;
                }
                position += count;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The nested finally closes fis even when fos.close throws.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A return from finally overrides the earlier result, so a copy that finished
                // still reports false if a close fails.
                return false;
            }
        }
        return true;
    }

}
