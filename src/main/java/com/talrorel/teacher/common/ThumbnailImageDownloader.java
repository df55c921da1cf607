package com.talrorel.teacher.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Download image
 *
 * <p>
 * Support thumbnail
 * <ul>
 * <li>video thumbnail support from {@link android.media.ThumbnailUtils ThumbnailUtils}</li>
 * <li>media thumbnail support from {@link android.provider.MediaStore.Images.Thumbnails MediaStore's ImageThumbnails}</li>
 * </ul>
 * </p>
 */
public final class ThumbnailImageDownloader extends BaseImageDownloader {

    public ThumbnailImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        String videoPrefix = "video://";
        String mediaPrefix = "media_thumb://";
        InputStream imageStream = null;
        if (imageUri.startsWith(videoPrefix)) {
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(imageUri.substring(videoPrefix.length()), MediaStore.Video.Thumbnails.MINI_KIND);
            if (bmp != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect. The image sits in
                // memory as both the bitmap and the byte array.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                imageStream = new ByteArrayInputStream(baos.toByteArray());
            } else {
                // The fallback receives the untouched URI, prefix included.
                imageStream = super.getStreamFromOtherSource(imageUri, extra);
            }
        } else if (imageUri.startsWith(mediaPrefix)) {
            String image_id = imageUri.substring(mediaPrefix.length());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            // RGB_565 takes two bytes per pixel and has no alpha channel, half the memory of
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Long.parseLong(image_id), MediaStore.Images.Thumbnails.MINI_KIND, options);
            if (bmp != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                imageStream = new ByteArrayInputStream(baos.toByteArray());
            } else {
                imageStream = super.getStreamFromOtherSource(imageUri, extra);
            }
        } else {
            imageStream = super.getStreamFromOtherSource(imageUri, extra);
        }
        return imageStream;
    }
}
