package cn.jalson.tipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the TipsView library's overlay (not served by any registry): dims the whole window
 * except a hole of the chosen shape around the target view, shows the tips view next to the hole
 * and, when built to, goes away on a tap. Built by {@link c}.
 */
public class TipsView extends FrameLayout {
	/** Shape of the hole around the target. */
	public enum a_2 {
		OVAL, RECTANGLE
	}

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();
	private final RectF hole = new RectF();
	private final int holePadding;
	a_2 shape = a_2.OVAL;
	boolean dismissOnTap;
	View target;
	View tips;

	TipsView(Context context) {
		super(context);
		setWillNotDraw(false);
		maskPaint.setColor(Color.argb(0xB0, 0, 0, 0));
		holePadding = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	void setTips(View tips) {
		this.tips = tips;
		addView(tips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Lays the overlay over the activity's whole window. */
	public void show(Activity activity) {
		((ViewGroup) activity.getWindow().getDecorView()).addView(this,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		hole.setEmpty();
		if (target != null && target.getWidth() > 0) {
			int[] own = new int[2];
			int[] at = new int[2];
			getLocationInWindow(own);
			target.getLocationInWindow(at);
			float x = at[0] - own[0];
			float y = at[1] - own[1];
			hole.set(x, y, x + target.getWidth(), y + target.getHeight());
			hole.inset(-holePadding, -holePadding);
		}
		if (tips != null) {
			int w = tips.getMeasuredWidth();
			int h = tips.getMeasuredHeight();
			int x;
			int y;
			if (hole.isEmpty()) {
				x = (getWidth() - w) / 2;
				y = (getHeight() - h) / 2;
			} else {
				x = (int) hole.centerX() - w / 2;
				// Below the hole when it is in the upper half, above it otherwise.
				y = hole.centerY() < getHeight() / 2f ? (int) hole.bottom : (int) hole.top - h;
			}
			x = Math.max(0, Math.min(x, getWidth() - w));
			y = Math.max(0, Math.min(y, getHeight() - h));
			tips.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		maskPath.reset();
		maskPath.setFillType(Path.FillType.EVEN_ODD);
		maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (!hole.isEmpty()) {
			if (shape == a_2.OVAL) {
				maskPath.addOval(hole, Path.Direction.CW);
			} else {
				maskPath.addRect(hole, Path.Direction.CW);
			}
		}
		canvas.drawPath(maskPath, maskPaint);
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The overlay keeps every touch from the screen below.
		if (dismissOnTap && event.getAction() == MotionEvent.ACTION_UP) {
			setVisibility(View.GONE);
			if (getParent() instanceof ViewGroup) {
				((ViewGroup) getParent()).removeView(this);
			}
		}
		return true;
	}
}
