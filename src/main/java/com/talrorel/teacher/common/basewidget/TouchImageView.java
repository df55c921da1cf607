/*
 * Draws its drawable through an image matrix this view owns. Whenever the drawable or size
 * changes, fitImageToView resets the matrix to a centred aspect fit and normalizedScale to 1.
 * TouchListener feeds pinches to a ScaleGestureDetector, taps and double taps to a
 * GestureDetector, and applies one-finger drags directly. Each change is followed by fixTrans or
 * fixScaleTrans to keep the image in bounds, then by notifyMove to apply the matrix and tell the
 * listener. The query methods invert the matrix to map view points back to drawable pixels.
 */
package com.talrorel.teacher.common.basewidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动查看的图片：图片先按比例居中放进控件（缩放 1），最多放大到 3 倍，
 * 双击在原始大小和放大之间切换。每次缩放、移动后回调 OnTouchImageViewListener.onMove，
 * 可用 getCurrentZoom、getZoomedRect、getScrollPosition 查询当前显示的部分。
 */
public class TouchImageView extends ImageView {

	public interface OnTouchImageViewListener {
		void onMove();
	}

	/**
	 * Bounds for normalizedScale; 1 is the fitted size, so zooming out below it is not possible.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch buffer reused by every matrix read to avoid allocating per touch event.
	 */
	private final float[] matrixValues = new float[9];
	/**
	 * 相对于“按比例放进控件”时的缩放倍数
	 */
	private float normalizedScale = 1f;
	/**
	 * Set in onSizeChanged; zero before the first layout, which makes fitImageToView return early.
	 */
	private int viewWidth, viewHeight;
	/**
	 * 缩放为 1 时图片在控件中的宽高
	 */
	private float matchViewWidth, matchViewHeight;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Last finger position, used to turn each move event into a delta.
	 */
	private final PointF last = new PointF();
	private OnTouchImageViewListener touchImageViewListener;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Clickable, so single taps forwarded through performClick reach an OnClickListener.
		super.setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(context, new GestureListener());
		// MATRIX makes ImageView draw with the matrix set here instead of placing the image
		// itself.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		// A later setOnTouchListener call by a caller replaces this listener and with it all
		// zooming and dragging.
		setOnTouchListener(new TouchListener());
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
		this.touchImageViewListener = listener;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The fit runs after the drawable is installed, because fitImageToView reads
		// getDrawable().
		super.setImageBitmap(bm);
		fitImageToView();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImageToView();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fitImageToView();
	}

	public float getCurrentZoom() {
		return normalizedScale;
	}

	/**
	 * 当前显示区域在图片上的位置，各边以图片宽高的比例（0 到 1）表示
	 */
	public RectF getZoomedRect() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return new RectF(0, 0, 1, 1);
		}
		PointF topLeft = transformCoordTouchToBitmap(0, 0);
		// Mapping the view's corners gives the visible area in drawable pixels, then divided by
		// the drawable size; a fully shown image gives (0, 0, 1, 1).
		PointF bottomRight = transformCoordTouchToBitmap(viewWidth, viewHeight);
		float w = drawable.getIntrinsicWidth();
		float h = drawable.getIntrinsicHeight();
		return new RectF(topLeft.x / w, topLeft.y / h, bottomRight.x / w, bottomRight.y / h);
	}

	/**
	 * 控件中心对应的图片位置，以图片宽高的比例表示；未缩放时为 (0.5, 0.5)
	 */
	public PointF getScrollPosition() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return new PointF(0.5f, 0.5f);
		}
		PointF point = transformCoordTouchToBitmap(viewWidth / 2, viewHeight / 2);
		point.x /= drawable.getIntrinsicWidth();
		point.y /= drawable.getIntrinsicHeight();
		return point;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// A new size refits the image and drops any zoom.
		fitImageToView();
	}

	/**
	 * 图片按比例缩放后居中放进控件，缩放倍数回到 1
	 */
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		// matrix can be null because ImageView's constructor may call the overridden setImage
		// methods before this class's field initialisers have run.
		if (matrix == null || drawable == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		// Drawables without a size, such as a plain colour, report -1, leaving nothing to fit.
		if (drawableWidth <= 0 || drawableHeight <= 0) {
			return;
		}
		// The smaller ratio fits the whole image: a 2000x1000 image in a 1000x1000 view gives 0.5,
		// a 1000x500 fitted size and a vertical offset of 250.
		float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
		matchViewWidth = drawableWidth * scale;
		matchViewHeight = drawableHeight * scale;
		normalizedScale = 1f;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - matchViewWidth) / 2, (viewHeight - matchViewHeight) / 2);
		setImageMatrix(matrix);
	}

	/**
	 * On-screen size is the fitted size times the zoom; the matrix itself is not read.
	 */
	private float getImageWidth() {
		return matchViewWidth * normalizedScale;
	}

	private float getImageHeight() {
		return matchViewHeight * normalizedScale;
	}

	/**
	 * On clamping, deltaScale is recomputed from the old scale so matrix and normalizedScale stay
	 * in step: at 2.5 a factor of 1.5 would reach 3.75, so it becomes 3 and the matrix scales by
	 * 1.2.
	 */
	private void scaleImage(float deltaScale, float focusX, float focusY) {
		float origScale = normalizedScale;
		normalizedScale *= deltaScale;
		if (normalizedScale > MAX_SCALE) {
			normalizedScale = MAX_SCALE;
			deltaScale = MAX_SCALE / origScale;
		} else if (normalizedScale < MIN_SCALE) {
			normalizedScale = MIN_SCALE;
			deltaScale = MIN_SCALE / origScale;
		}
		// Scaling about the focus keeps the point between the fingers fixed before the bounds
		// correction.
		matrix.postScale(deltaScale, deltaScale, focusX, focusY);
		fixScaleTrans();
	}

	/**
	 * 不让图片被拖出控件：比控件小的方向居中，比控件大的方向边缘不离开控件边缘
	 */
	private void fixScaleTrans() {
		// fixTrans clamps first; any axis smaller than the view is then centred exactly, where the
		// clamp alone would allow any spot inside.
		fixTrans();
		matrix.getValues(matrixValues);
		if (getImageWidth() < viewWidth) {
			matrixValues[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2;
		}
		if (getImageHeight() < viewHeight) {
			matrixValues[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2;
		}
		matrix.setValues(matrixValues);
	}

	private void fixTrans() {
		matrix.getValues(matrixValues);
		float fixTransX = getFixTrans(matrixValues[Matrix.MTRANS_X], viewWidth, getImageWidth());
		float fixTransY = getFixTrans(matrixValues[Matrix.MTRANS_Y], viewHeight, getImageHeight());
		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	/**
	 * Returns the shift that brings trans into [minTrans, maxTrans]. Content that fits may sit
	 * anywhere inside the view; larger content must cover it. E.g. view 1000 and content 1500
	 * allow -500 to 0, so a trans of 100 yields -100.
	 */
	private static float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans) {
			return -trans + minTrans;
		}
		if (trans > maxTrans) {
			return -trans + maxTrans;
		}
		return 0;
	}

	/**
	 * 控件上的点对应的图片像素位置，限制在图片范围内
	 */
	private PointF transformCoordTouchToBitmap(float x, float y) {
		matrix.getValues(matrixValues);
		Drawable drawable = getDrawable();
		float origW = drawable.getIntrinsicWidth();
		float origH = drawable.getIntrinsicHeight();
		// Undoes the translate then the scale: subtract the offset, then convert from on-screen
		// size to intrinsic pixels.
		float finalX = ((x - matrixValues[Matrix.MTRANS_X]) * origW) / getImageWidth();
		float finalY = ((y - matrixValues[Matrix.MTRANS_Y]) * origH) / getImageHeight();
		// Points outside the image, such as the margins beside a fitted image, are moved onto its
		// edge.
		finalX = Math.min(Math.max(finalX, 0), origW);
		finalY = Math.min(Math.max(finalY, 0), origH);
		return new PointF(finalX, finalY);
	}

	/**
	 * Every gesture ends here, so the drawn image and the listener see the same matrix.
	 */
	private void notifyMove() {
		setImageMatrix(matrix);
		// 图片矩阵已变，重绘以显示
		invalidate();
		if (touchImageViewListener != null) {
			touchImageViewListener.onMove();
		}
	}

	private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is relative to the previous scale event, so it is multiplied onto the
			// current zoom.
			scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			notifyMove();
			return true;
		}
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return performClick();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Exact comparison works because scaleImage clamps to exactly MIN_SCALE; any other
			// zoom, even 1.2, goes back to 1.
			float target = normalizedScale == MIN_SCALE ? MAX_SCALE : MIN_SCALE;
			scaleImage(target / normalizedScale, e.getX(), e.getY());
			notifyMove();
			return true;
		}
	}

	private final class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Without a drawable the event is not consumed and the view acts like a plain
			// ImageView.
			if (getDrawable() == null) {
				return false;
			}
			// Both detectors see every event; the switch below handles one-finger drags alongside
			// them.
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				// 放大后由本控件处理拖动，父容器不再拦截
				if (normalizedScale > MIN_SCALE) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging pauses during a pinch or with more than one finger down; last is still
				// updated, so the next drag starts from here.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					float deltaX = event.getX() - last.x;
					float deltaY = event.getY() - last.y;
					// 图片不比控件大的方向不能拖动
					if (getImageWidth() <= viewWidth) {
						deltaX = 0;
					}
					if (getImageHeight() <= viewHeight) {
						deltaY = 0;
					}
					matrix.postTranslate(deltaX, deltaY);
					// Only fixTrans is needed, since the zoom is unchanged and axes that fit were
					// not moved.
					fixTrans();
					notifyMove();
				}
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 抬起一个手指后，以剩下手指的位置继续拖动
				int index = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(index), event.getY(index));
				break;
			default:
				break;
			}
			// Consuming every event keeps the whole gesture flowing to the detectors.
			return true;
		}
	}
}
