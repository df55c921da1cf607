/*
 * Lets the ImageView draw its picture first, then paints a label over the lower part. The label is
 * white, bold and centred, with a black shadow, and it scales with the view's height.
 */
package com.talrorel.teacher.common.basewidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 语音标记：喇叭图标（播放时为动画）下方叠加序号文字，如“问1”“答2”。
 */
public class AudioImageView extends ImageView {

	private String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AudioImageView(Context context) {
		this(context, null);
	}

	public AudioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Null or empty text leaves the plain image.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// 文字高度取控件高度的四分之一，贴底居中，带阴影以便在图片上看清
		textPaint.setTextSize(getHeight() / 4f);
		textPaint.setShadowLayer(2f, 0, 0, Color.BLACK);
		// Baseline sits one descent above the bottom padding, so descenders stay inside: height 80
		// gives size 20.
		canvas.drawText(text, getWidth() / 2f, getHeight() - textPaint.descent() - getPaddingBottom(), textPaint);
	}
}
