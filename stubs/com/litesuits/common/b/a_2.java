package com.litesuits.common.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for LiteCommon's bitmap helpers (not served by any registry): decode a file, scale, draw a watermark
 * and save.
 */
public class a_2 {

    /** Decodes the image file at path; null when it cannot be read. */
    public static Bitmap a(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Returns the bitmap scaled by scaleX and scaleY (the same bitmap when both are 1). */
    public static Bitmap a(Bitmap bitmap, float scaleX, float scaleY) {
        if (scaleX == 1f && scaleY == 1f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Returns a copy of source with watermark drawn over its bottom right corner. */
    public static Bitmap a(Bitmap source, Bitmap watermark) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(watermark, source.getWidth() - watermark.getWidth(),
                source.getHeight() - watermark.getHeight(), null);
        return result;
    }

    /** Writes the bitmap to the file at path at full quality; false on failure. */
    public static boolean a(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        return a(bitmap, new File(path), format, 100);
    }

    /** Writes the bitmap to file (creating its folder) at the given quality; false on failure. */
    public static boolean a(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
