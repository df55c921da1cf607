/*
 * Builds the chat-input plugin for sharing a simple, drawn exactly like the material plugin but
 * from the send_simple drawable and titled from the simple string. Clicking it records its own
 * analytics event, then starts ChooseSimpleActivity with the conversation target id as an Integer
 * "id" extra and request code 53. onActivityResult only forwards to the superclass.
 */
package com.talrorel.teacher.home.course.rongmessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public final class SimplePluginProvider extends InputProvider.ExtendProvider {

    /**
     * The request code is static and distinct from the material plugin's 52.
     */
    private static int requestCode = 53;


    public SimplePluginProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.send_simple);

        int sizePx = CommonUtils.dpToPx(context, 57);
        int radiusPx = CommonUtils.dpToPx(context, 3);
        int strokeWidthPx = CommonUtils.dpToPx(context, 1);

        Bitmap canvasBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(canvasBitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(0xffaaaaaa); // gray
        paint.setStrokeWidth(strokeWidthPx);

        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        RectF rectF = new RectF(0, 0, sizePx, sizePx);
        // The stroke-only rounded rectangle spans the whole square, so half the stroke width falls
        // outside the bitmap edge. The icon is then drawn with a plain Paint.
        canvas.drawRoundRect(rectF, radiusPx, radiusPx, paint);
        paint = new Paint();
        // Centering uses the absolute size difference halved. For example, a 171px square with a
        // 100px icon puts it at (35, 35) after integer division.
        canvas.drawBitmap(sourceBitmap, Math.abs(sizePx-sourceWidth)/2, Math.abs(sizePx-sourceHeight)/2, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return new BitmapDrawable(context.getResources(), canvasBitmap);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getResources().getString(R.string.simple);
    }

    @Override
    public void onPluginClick(View view) {
        TCAgent.onEvent(view.getContext(), view.getContext().getString(R.string.class_main_page_btnShareSimple_click));
        Intent intent = new Intent(view.getContext(), ChooseSimpleActivity.class);
        // The target id must parse as a decimal integer, or Integer.valueOf throws before the
        // activity starts.
        intent.putExtra("id", Integer.valueOf(getCurrentConversation().getTargetId()));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
