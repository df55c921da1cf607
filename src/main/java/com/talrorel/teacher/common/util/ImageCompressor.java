/*
 * Downsamples an image file while decoding it, then re-encodes it as JPEG at falling quality until
 * it is about 100 KB or less. compressImageFile reads only the bounds first to pick a sample size,
 * decodes the smaller bitmap, and passes it to compressToByteLimit, which returns the JPEG bytes.
 */
package com.talrorel.teacher.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public final class ImageCompressor {

    /**
     * 把图片变成byte 数组 ，并且压缩的小于100KB
     */
    private static byte[] compressToByteLimit(Bitmap mBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        Log.i("compressimage", "100--" + baos.toByteArray().length);

        // Integer division sets the real limit at 103,423 bytes rather than 102,400, because
        // 103,423/1024 is 100 and stops the loop. Quality falls 100, 90, down to 0, so at most ten
        // re-encodes run, and the quality-0 result is returned even if it is still larger.
        while (baos.toByteArray().length / 1024 > 100 && options > 0) { // 图片大于100k时继续压缩
            int length = baos.toByteArray().length;
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos
            // Logs the new quality with the byte count from the previous pass.
            Log.i("compressimage", options + "--" + length);
        }
        return baos.toByteArray();
    }


    /**
     * 压缩图片文件并按照要求的大小返回byte数组
     */
    public static byte[] compressImageFile(String ImageFile) {
        //设置 BitmapFactory.Options
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 压缩后的分辨率
        int inSampleSize = 1;
        // 设置为true，设置后decodeFile并不分配空间，但可计算出原始图片的高度和宽度
        opt.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled here; no pixels are decoded.
        BitmapFactory.decodeFile(ImageFile, opt);
        // 设置为false
        opt.inJustDecodeBounds = false;
        int width = opt.outWidth;// 图片宽
        int hight = opt.outHeight;// 图片的高

        //调整分辨率，不能太大
        if (width >= hight && width > 480) {// 如果宽度大的话根据宽度固定大小缩放
            // The cast truncates: 1000 wide gives 2, 900 wide gives 1. Square images take this
            // branch.
            inSampleSize = (int) ((float) opt.outWidth / 480f);
        } else if (width < hight && hight > 800) {// 如果高度高的话根据高度固定大小缩放
            // For images taller than they are wide: 1700 high gives 2, and 1500 high gives 1.
            inSampleSize = (int) ((float) opt.outHeight / 800f);
        }
        //设置压缩后的分辨率
        opt.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        //按缩放比例重新加载图片
        Bitmap src = BitmapFactory.decodeFile(ImageFile, opt);

        return compressToByteLimit(src);
    }


}
