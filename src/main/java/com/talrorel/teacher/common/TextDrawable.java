/*
 * Draws a solid-colour rectangle or rounded rectangle with one white, centred text string on it. A
 * Builder collects the shape and the bold flag. build(text, color) then stores the text and colour
 * and constructs the drawable. The text size is not fixed; draw recomputes it from the current
 * bounds each time, so the same drawable scales to any view size.
 */
package com.talrorel.teacher.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * 在纯色底（矩形或圆角矩形）上居中绘制文字的图像，用于以标题首字生成的头像
 */
public final class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;

    private TextDrawable(Builder builder) {
        super(builder.shape);
        // The shape's own paint fills the background; textPaint is kept separate so the text
        // colour stays white.
        getPaint().setColor(builder.color);
        text = builder.text;
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // 字号为宽高中较小者的一半
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // ascent is negative and descent positive, so subtracting half their sum centres the glyph
        // box: ascent -40, descent 10 gives y = centre + 15.
        float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
    }

    public static final class Builder {
        /**
         * Default is a plain rectangle; roundRect replaces it.
         */
        private RectShape shape = new RectShape();
        private boolean bold;
        private String text = "";
        private int color = Color.GRAY;

        private Builder() {
        }

        /**
         * beginConfig and endConfig return the same builder unchanged, only for chaining.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder roundRect(int radius) {
            // RoundRectShape takes x and y radii for each of the four corners, hence eight equal
            // values.
            float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            shape = new RoundRectShape(radii, null, null);
            return this;
        }

        public TextDrawable build(String text, int color) {
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }
    }
}
