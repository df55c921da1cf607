/*
 * Vertical index of 26 letters plus "#", each drawn in an equal slice of the view's height. A
 * touch's y position picks a slice. When the slice changes, the listener is called and the
 * optional hint view shows the letter. Lifting or cancelling clears the highlight and hides the
 * hint. choose holds the highlighted index, or -1 for none, and onDraw uses it to color and bold
 * that letter.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表右侧的 A-Z 字母索引条：按住或滑动时回调所触字母，并在提示框中显示该字母
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView textView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 显示当前所触字母的提示框
	 */
	public void setTextView(TextView mTextView) {
		this.textView = mTextView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division leaves any leftover pixels unused at the bottom: 540 px / 27 gives 20
		// px per letter.
		int singleHeight = height / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setAntiAlias(true);
			// 12 times density, which is 12 dp expressed in pixels.
			paint.setTextSize(12 * density);
			paint.setFakeBoldText(i == choose);
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The text baseline sits at the bottom of slice i.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// reset returns the paint to defaults so the next letter starts clean.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Maps y to a slice: y 250 in a 540 px view gives 250 / 540 * 27 = 12.5, truncated to 12,
		// which is M. Touches well outside the view give indexes outside 0..26, and the check
		// below skips them.
		final int c = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling removes the pressed background.
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Fires only when the touched letter changes, so sliding within one slice calls the
			// listener once.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (textView != null) {
					textView.setText(LETTERS[c]);
					textView.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 所触字母改变时的回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

}
