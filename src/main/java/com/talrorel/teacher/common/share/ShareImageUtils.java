/*
 * Builds images and links for sharing a class: a scaled snapshot of a view, a QR code saved as a
 * JPEG file, a per-user file path for the share image, and a share URL tagged with event
 * parameters. The path depends only on the session uuid, the class id and the event type.
 * createQrCodeFile keeps any file already at its path.
 */
package com.talrorel.teacher.common.share;

import android.graphics.Bitmap;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.bean.ShareConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 分享图片相关工具
 * 
 */
public final class ShareImageUtils {

    /**
     * 截取视图的绘图缓存并缩放到指定大小
     */
    public static Bitmap captureViewBitmap(View shareView,int shareWidth,int shareHeight) {
        // 开启捕获视图控件绘图缓存
        shareView.setDrawingCacheEnabled(true);

        // Stays null when the view returns no drawing cache or when scaling runs out of memory.
        Bitmap shareBitmap = null;

        try {
            if (null != shareView.getDrawingCache()) {
                // Scales to exactly shareWidth by shareHeight without filtering, ignoring the
                // view's aspect ratio.
                shareBitmap = Bitmap.createScaledBitmap(shareView.getDrawingCache(),shareWidth,shareHeight,false);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // 关闭视图控件绘图缓存
            shareView.setDrawingCacheEnabled(false);
            // Runs even after an OutOfMemoryError, so the drawing cache is always turned off and
            // destroyed before returning.
            shareView.destroyDrawingCache();
        }
        return shareBitmap;
    }

    /**
     * 创建二维码文件
     */
    public static boolean createQrCodeFile(String content, String filePath) {
        try {
            if (StringUtils.isBlank(content)) {
                // Blank content yields false and leaves the file untouched.
                return false;
            }

            File file = new File(filePath);
            if (file.exists()) {
                // An existing file counts as success and is never regenerated, even if the content
                // differs.
                return true;
            }

            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H gives the code the most redundancy, at the cost of a denser pattern.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400, hints);
            // These must equal the 400 by 400 passed to encode, because the pixel loop reads the
            // matrix with them.
            int width = 400;
            int height = 400;
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index: x=3 and y=2 land at 2*400+3 = 803. Dark modules become
                        // opaque black and light ones opaque white in ARGB.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // Writes a JPEG at quality 100. The finally block closes the stream whether or not
                // compress succeeds.
                return bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getShareImagePath(int classId, ShareConfig.EventType eventType) {
        // For example, uuid u1, classId 12 and a type of 3 give <storage dir>/u1_12_3_cnt.jpg.
        return CommonUtils.getStorageDir().getAbsolutePath() + File.separator + UserSessionManager.getInstance().getSession().getUuid() + "_"
                + classId + "_" + eventType.getType() + "_cnt.jpg";
    }

    public static String buildShareUrl(String shareUrl, ShareConfig.EventType eventType) {
        // A ? already present means the URL has parameters, so the new ones are joined with &. For
        // example, page?x=1 becomes page?x=1&eventName=teacher_class_share&eventType=3. A null
        // shareUrl throws NullPointerException.
        if (shareUrl.contains("?")) {
            shareUrl += "&eventName=teacher_class_share" + "&eventType=" + eventType.getType();
        } else {
            shareUrl += "?eventName=teacher_class_share&eventType=" + eventType.getType();
        }
        return shareUrl;
    }
}
