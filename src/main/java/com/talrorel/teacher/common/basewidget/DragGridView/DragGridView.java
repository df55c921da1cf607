/*
 * Turns a GridView into a long-press, drag-to-reorder grid. dispatchTouchEvent records the press
 * and schedules longPressRunnable after DRAG_RESPONSE_MS, cancelling it if the finger passes the
 * touch slop or lifts. When it fires, startDrag snapshots the pressed cell, hides it through the
 * adapter and takes over the gesture. While dragging, onTouchEvent moves the snapshot and asks the
 * adapter to reorder whenever the finger enters another cell, and dispatchDraw paints the snapshot
 * above the children. stopDrag clears the drag state and unhides items.
 */
package com.talrorel.teacher.common.basewidget.DragGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可长按拖动排序的 GridView：长按条目后其截图跟随手指移动，经过别的条目时通过 DragAdapter
 * 交换位置，松手结束。适配器须实现 DragAdapter，拖动中的条目由 setHideItem 隐藏。
 */
public class DragGridView extends GridView {

	/**
	 * 按住多久开始拖动（毫秒）
	 */
	private static final long DRAG_RESPONSE_MS = 800;

	/**
	 * The main looper runs the long-press timer on the UI thread, where startDrag touches views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint dragPaint = new Paint();
	/**
	 * Pixels a finger may wander before the press stops counting as a long press.
	 */
	private final int touchSlop;

	private DragAdapter dragAdapter;
	private boolean dragging;
	/**
	 * Adapter position of the dragged item; it follows the item as it moves and is
	 * INVALID_POSITION when idle.
	 */
	private int dragPosition = INVALID_POSITION;
	private View dragItemView;
	private Bitmap dragBitmap;
	private int downX, downY;
	private int moveX, moveY;
	/**
	 * 按下点在条目内的偏移，截图按它画在手指下
	 */
	private int offsetX, offsetY;

	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Alpha 200 of 255 draws the floating snapshot slightly see-through.
		dragPaint.setAlpha(200);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves dragAdapter null, so no press ever arms a drag.
		dragAdapter = adapter instanceof DragAdapter ? (DragAdapter) adapter : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			dragPosition = pointToPosition(downX, downY);
			if (dragPosition != INVALID_POSITION && dragAdapter != null) {
				// getChildAt takes an index among visible children: pressing position 12 while 8
				// is the first visible reads child 4.
				dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
				// E.g. a press at (130, 260) on a cell whose left and top are (100, 200) gives an
				// offset of (30, 60).
				offsetX = downX - dragItemView.getLeft();
				offsetY = downY - dragItemView.getTop();
				handler.postDelayed(longPressRunnable, DRAG_RESPONSE_MS);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
				// 未到长按就移动了，不再拖动
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting before the delay drops the pending drag, so an ordinary tap or item click
			// goes through.
			handler.removeCallbacks(longPressRunnable);
			break;
		default:
			break;
		}
		// Every event still reaches GridView, so before a drag starts the grid scrolls and clicks
		// as usual.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			moveY = (int) ev.getY();
			// Reorder first, then invalidate so dispatchDraw paints the snapshot at the new finger
			// position.
			swapItems(moveX, moveY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		// Consuming every event keeps the gesture with this view until the drag ends.
		return true;
	}

	private void startDrag() {
		if (dragItemView == null) {
			return;
		}
		dragging = true;
		// 条目截图作为跟随手指的镜像
		dragItemView.setDrawingCacheEnabled(true);
		// createBitmap copies the cache, so the snapshot survives destroyDrawingCache on the next
		// line.
		dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
		dragItemView.destroyDrawingCache();
		moveX = downX;
		moveY = downY;
		// Stops a scrolling parent from taking the gesture while the item is dragged.
		getParent().requestDisallowInterceptTouchEvent(true);
		// 让 GridView 放弃本次点击，之后的事件都交给拖动处理
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		// Hiding the source cell leaves a gap, so only the floating snapshot shows the item.
		dragAdapter.setHideItem(dragPosition);
		invalidate();
	}

	private void swapItems(int x, int y) {
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION && position != dragPosition) {
			// The item is read before reorderItems so its identity can be compared by reference
			// afterwards.
			Object dragged = getAdapter().getItem(dragPosition);
			dragAdapter.reorderItems(dragPosition, position);
			// 适配器可拒绝移动（如末尾的添加格），只有真正移动后才跟随新位置
			if (getAdapter().getItem(position) == dragged) {
				dragAdapter.setHideItem(position);
				dragPosition = position;
			}
		}
	}

	private void stopDrag() {
		dragging = false;
		dragItemView = null;
		dragBitmap = null;
		dragPosition = INVALID_POSITION;
		// INVALID_POSITION tells the adapter to show every item again.
		dragAdapter.setHideItem(INVALID_POSITION);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && dragBitmap != null) {
			// Drawn after the children so it floats above them; subtracting the offset keeps the
			// pressed point under the finger.
			canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, dragPaint);
		}
	}
}
