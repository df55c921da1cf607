package com.talrorel.teacher.common.basewidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The project's own pinned-section list view: a ListView that keeps the header row of the section
 * being scrolled drawn at its top, pushed up by the next header. Header rows are those whose view
 * type the adapter, when it implements {@link PinnedSectionAdapter}, marks as pinned; with any
 * other adapter it is a plain ListView.
 */
public class PinnedSectionListView extends ListView {
	/** Adapter that tells which view types are section headers. */
	public interface PinnedSectionAdapter extends ListAdapter {
		boolean isItemPinned(int viewType);
	}

	private View pinnedView;
	private int pinnedType = -1;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isPinned(PinnedSectionAdapter adapter, int position) {
		return adapter.isItemPinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionAdapter adapter = (PinnedSectionAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		if (first >= adapter.getCount()) {
			return;
		}
		int section = -1;
		for (int i = first; i >= 0; i--) {
			if (isPinned(adapter, i)) {
				section = i;
				break;
			}
		}
		// Nothing to pin above the first row, or the header already sits at the top.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		int type = adapter.getItemViewType(section);
		pinnedView = adapter.getView(section, type == pinnedType ? pinnedView : null, this);
		pinnedType = type;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = pinnedView.getMeasuredHeight();
		pinnedView.layout(0, 0, width, height);
		int offset = 0;
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			if (isPinned(adapter, first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < height) {
					offset = top - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}
}
