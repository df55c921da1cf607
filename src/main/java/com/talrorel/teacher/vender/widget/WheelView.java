package com.talrorel.teacher.vender.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.talrorel.teacher.vender.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing visibleItems rows of its adapter with the current item in the middle.
 * It scrolls by drag and fling, settles on the nearest row, and tells the changing listeners each
 * time the current item changes (while scrolling as well as on setCurrentItem).
 */
public class WheelView extends View implements WheelMarker {
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;
	private static final int DEF_ITEM_HEIGHT_DP = 40;
	private static final int FRAME_DELAY = 16;

	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/** Read by ViewRecycler to tell padding rows from item rows. */
	boolean cyclic = false;

	private WheelViewAdapter viewAdapter;
	private final LinearLayout itemsLayout;
	private int firstItem;
	private final ViewRecycler recycler = new ViewRecycler(this);

	// Positive when the rows are drawn lower than their resting place, i.e. earlier items come in.
	private int scrollingOffset;
	private boolean scrollingPerformed;
	private boolean justifying;
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint linePaint = new Paint();
	private final Paint shadePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				justifying = false;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(animator);
				return true;
			}
		});
		linePaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		shadePaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Sets the rows to show; null empties the wheel. The current item is kept when the new
	 * adapter has it, otherwise moved to the last item (or 0), without telling the listeners.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		stopScrolling();
		itemsLayout.removeAllViews();
		recycler.clearCaches();
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index and tells the listeners if it changed. An index outside the items is ignored
	 * unless the wheel is cyclic, where it wraps round.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		stopScrolling();
		moveTo(index);
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Called after each change of the current item; subclasses may tell listeners of their own.
	 */
	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void moveTo(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, index);
		}
	}

	private int getItemHeight() {
		if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			return itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		return (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	/**
	 * Fills itemsLayout with the rows around the current item, enough to cover the view and the
	 * scrolling offset; rows no longer needed go through the recycler.
	 */
	private void buildItems() {
		recycler.recycleItems(itemsLayout, firstItem, new IndexRange());
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int extra = Math.abs(scrollingOffset) / getItemHeight() + 1;
		firstItem = currentItem - visibleItems / 2 - extra;
		int last = currentItem + visibleItems / 2 + extra;
		for (int index = firstItem; index <= last; index++) {
			View view;
			if (cyclic) {
				view = viewAdapter.getItem(((index % count) + count) % count, recycler.getItemView(), itemsLayout);
			} else if (index < 0 || index >= count) {
				view = viewAdapter.getEmptyItem(recycler.getEmptyView(), itemsLayout);
			} else {
				view = viewAdapter.getItem(index, recycler.getItemView(), itemsLayout);
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void measureItems(int widthSpec) {
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		buildItems();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			measureItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		} else {
			measureItems(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int wanted = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
		}
		int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		buildItems();
		measureItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		int itemHeight = getItemHeight();
		int centerTop = (height - itemHeight) / 2;
		if (itemsLayout.getChildCount() > 0) {
			int top = (currentItem - firstItem) * itemHeight - centerTop;
			canvas.save();
			canvas.translate(0, -top + scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		canvas.drawRect(0, 0, width, centerTop, shadePaint);
		canvas.drawRect(0, centerTop + itemHeight, width, height, shadePaint);
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			removeCallbacks(animator);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (!handled && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the rows by delta pixels; each whole row passed changes the current item. A
	 * non-cyclic wheel stops at its first and last item, half a row past the end at most.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		int steps = Math.round((float) scrollingOffset / itemHeight);
		int pos = currentItem - steps;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= steps * itemHeight;
		if (!cyclic) {
			scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
		}
		moveTo(pos);
		invalidate();
	}

	/** Settles the rows on the current item. */
	private void justify() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
		post(animator);
	}

	private void finishScrolling() {
		justifying = false;
		scrollingOffset = 0;
		invalidate();
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		removeCallbacks(animator);
		finishScrolling();
	}

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};
}
