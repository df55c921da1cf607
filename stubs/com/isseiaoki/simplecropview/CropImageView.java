/*
 * Shows the bitmap scaled to fit and centred, keeps the crop frame in bitmap pixels, and maps
 * touches back to those pixels through the inverted matrix. Loading and crop-and-save each start a
 * new thread and post their callbacks to the main looper. Unlike the library's view, which can
 * draw guide lines and corner handles, this one draws only the dimmed area outside the frame, the
 * frame's rectangle and, in the circle modes, an oval.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.b.c;
import com.isseiaoki.simplecropview.b.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for SimpleCropView's CropImageView (not served by any registry): an ImageView that shows its image
 * fitted to the view with a crop frame over it. The frame follows the crop mode's aspect ratio, can be dragged and
 * resized by its corners, and the image can be rotated. The image comes from setImageBitmap/setImageDrawable (as
 * ImageLoader does) or from a Uri ({@link #a(Uri, c)}); {@link #a(Uri, com.isseiaoki.simplecropview.b.b, d)}
 * crops it and writes the result to a Uri. Loading and saving run on a background thread; the callbacks come on
 * the main thread.
 */
public class CropImageView extends ImageView {

    /** Crop modes: the frame's aspect ratio, and whether the result is cut to a circle. */
    public enum a_2 {
        FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9, FREE, CIRCLE, CIRCLE_SQUARE
    }

    /** Rotations for {@link #rotateImage(b)}. */
    public enum b {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        b(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final int MAX_DECODE_SIZE = 2048;
    private static final float MIN_FRAME = 32f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    // Set from setImageDrawable, which ImageView's constructor may call before field initializers run, so these
    // two have no initializer.
    private Bitmap bitmap;
    private RectF frame;

    private a_2 mode = a_2.FREE;
    private float ratioX;
    private float ratioY;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private int dragCorner = -1;
    private boolean dragMove;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The image being cropped, or null when none is set yet. */
    public Bitmap a() {
        return bitmap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        frame = null;
        invalidate();
    }

    public void setCropMode(a_2 cropMode) {
        mode = cropMode;
        frame = null;
        invalidate();
    }

    /** Uses a fixed custom aspect ratio of x:y for the frame. */
    public void a(int x, int y) {
        mode = null;
        ratioX = x;
        ratioY = y;
        frame = null;
        invalidate();
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    public void rotateImage(b rotation) {
        if (bitmap == null) {
            return;
        }
        Matrix rotate = new Matrix();
        rotate.postRotate(rotation.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true));
    }

    /** Loads the image at uri in the background and shows it; then callback.b(), or callback.a() on failure. */
    public void a(final Uri uri, final c callback) {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = uri == null ? null : decode(context, uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            if (callback != null) {
                                callback.a();
                            }
                            return;
                        }
                        setImageBitmap(loaded);
                        if (callback != null) {
                            callback.b();
                        }
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    /**
     * Crops the image to the frame (cut to a circle in CIRCLE mode) and writes it to outputUri in the compress
     * format. cropCallback gets the cropped Bitmap, saveCallback the Uri; each gets a() on failure.
     */
    public void a(final Uri outputUri, final com.isseiaoki.simplecropview.b.b cropCallback, final d saveCallback) {
        final Bitmap source = bitmap;
        final RectF cropRect = source == null ? null : new RectF(ensureFrame());
        final boolean circle = mode == a_2.CIRCLE;
        final Bitmap.CompressFormat format = compressFormat;
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap cropped = source == null ? null : crop(source, cropRect, circle);
                final boolean saved = cropped != null && outputUri != null && save(context, cropped, outputUri, format);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropCallback != null) {
                            if (cropped != null) {
                                cropCallback.onSuccess(cropped);
                            } else {
                                cropCallback.a();
                            }
                        }
                        if (saveCallback != null) {
                            if (saved) {
                                saveCallback.onSuccess(outputUri);
                            } else {
                                saveCallback.a();
                            }
                        }
                    }
                });
            }
        }, "CropImageView-save").start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF shown = new RectF(ensureFrame());
        matrix.mapRect(shown);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (isCircleShown()) {
            outside.addOval(shown, Path.Direction.CW);
        } else {
            outside.addRect(shown, Path.Direction.CW);
        }
        canvas.drawPath(outside, overlayPaint);
        canvas.drawRect(shown, framePaint);
        if (isCircleShown()) {
            canvas.drawOval(shown, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        updateMatrix();
        float[] p = toImage(event.getX(), event.getY());
        RectF f = ensureFrame();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float touchRadius = 24 * getResources().getDisplayMetrics().density / scale();
                float[][] corners = {{f.left, f.top}, {f.right, f.top}, {f.left, f.bottom}, {f.right, f.bottom}};
                dragCorner = -1;
                for (int i = 0; i < corners.length; i++) {
                    if (Math.abs(p[0] - corners[i][0]) <= touchRadius && Math.abs(p[1] - corners[i][1]) <= touchRadius) {
                        dragCorner = i;
                        break;
                    }
                }
                dragMove = dragCorner == -1 && f.contains(p[0], p[1]);
                lastX = p[0];
                lastY = p[1];
                return dragCorner != -1 || dragMove;
            case MotionEvent.ACTION_MOVE:
                if (dragMove) {
                    float dx = Math.max(-f.left, Math.min(p[0] - lastX, bitmap.getWidth() - f.right));
                    float dy = Math.max(-f.top, Math.min(p[1] - lastY, bitmap.getHeight() - f.bottom));
                    f.offset(dx, dy);
                } else if (dragCorner != -1) {
                    resize(f, p[0], p[1]);
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                dragMove = false;
                return true;
            default:
                return true;
        }
    }

    /** Moves the dragged corner to (x, y) in image coordinates, keeping the opposite corner and the ratio. */
    private void resize(RectF f, float x, float y) {
        boolean left = dragCorner == 0 || dragCorner == 2;
        boolean top = dragCorner == 0 || dragCorner == 1;
        float anchorX = left ? f.right : f.left;
        float anchorY = top ? f.bottom : f.top;
        float maxW = left ? anchorX : bitmap.getWidth() - anchorX;
        float maxH = top ? anchorY : bitmap.getHeight() - anchorY;
        float w = Math.min(Math.max(Math.abs(x - anchorX), MIN_FRAME), maxW);
        float h = Math.min(Math.max(Math.abs(y - anchorY), MIN_FRAME), maxH);
        float[] ratio = ratio();
        if (ratio != null) {
            w = Math.min(w, maxH * ratio[0] / ratio[1]);
            h = w * ratio[1] / ratio[0];
        }
        f.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
                left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }

    /** The frame in image coordinates: at first the largest centred rectangle of the mode's ratio. */
    private RectF ensureFrame() {
        if (frame == null) {
            float bw = bitmap.getWidth();
            float bh = bitmap.getHeight();
            float[] ratio = ratio();
            float w = bw;
            float h = bh;
            if (ratio != null) {
                w = Math.min(bw, bh * ratio[0] / ratio[1]);
                h = w * ratio[1] / ratio[0];
            }
            frame = new RectF((bw - w) / 2f, (bh - h) / 2f, (bw + w) / 2f, (bh + h) / 2f);
        }
        return frame;
    }

    /** width:height of the frame, or null when free. */
    private float[] ratio() {
        if (mode == null) {
            return new float[]{ratioX, ratioY};
        }
        switch (mode) {
            case FIT_IMAGE:
                return new float[]{bitmap.getWidth(), bitmap.getHeight()};
            case SQUARE:
            case CIRCLE:
            case CIRCLE_SQUARE:
                return new float[]{1, 1};
            case RATIO_3_4:
                return new float[]{3, 4};
            case RATIO_4_3:
                return new float[]{4, 3};
            case RATIO_9_16:
                return new float[]{9, 16};
            case RATIO_16_9:
                return new float[]{16, 9};
            default:
                return null;
        }
    }

    private boolean isCircleShown() {
        return mode == a_2.CIRCLE || mode == a_2.CIRCLE_SQUARE;
    }

    private void updateMatrix() {
        float s = scale();
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2f, (getHeight() - bitmap.getHeight() * s) / 2f);
    }

    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private float[] toImage(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    private static Bitmap crop(Bitmap source, RectF rect, boolean circle) {
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int width = Math.min(source.getWidth() - left, Math.round(rect.width()));
        int height = Math.min(source.getHeight() - top, Math.round(rect.height()));
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
        if (!circle) {
            return cropped;
        }
        Bitmap round = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return round;
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = open(context, uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = open(context, uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private static boolean save(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format) {
        try {
            OutputStream out;
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                out = new FileOutputStream(file);
            } else {
                out = context.getContentResolver().openOutputStream(uri);
                if (out == null) {
                    return false;
                }
            }
            try {
                return bitmap.compress(format, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
