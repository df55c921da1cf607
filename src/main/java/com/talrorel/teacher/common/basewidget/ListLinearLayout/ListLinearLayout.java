/*
 * Lays every item of a DataProvider out as direct children of a vertical LinearLayout, with no
 * scrolling or recycling of its own. setProvider triggers refresh, which matches children to the
 * provider's views index by index and gives each child a click listener that reports its index.
 */
package com.talrorel.teacher.common.basewidget.ListLinearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 把 DataProvider 的全部条目依次排在一个纵向 LinearLayout 里（可放进 ScrollView），
 * 子视图即条目视图，getChildAt(i) 为第 i 条。数据变化后调用 refresh() 重建。
 */
public class ListLinearLayout extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(View parentView, View itemView, int position);
	}

	private DataProvider provider;
	private OnItemClickListener onItemClickListener;

	public ListLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setProvider(DataProvider provider) {
		this.provider = provider;
		refresh();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 按当前数据重建条目，已有的条目视图交给 getView 复用，多余的移除
	 */
	public void refresh() {
		if (provider == null) {
			return;
		}
		int count = provider.getCount();
		for (int i = 0; i < count; i++) {
			// Child i is offered for reuse; past the current children, null asks for a fresh view.
			View oldView = i < getChildCount() ? getChildAt(i) : null;
			View itemView = provider.getView(i, oldView, this);
			// A different returned view replaces the old one at the same index; a reused view
			// stays where it is.
			if (itemView != oldView) {
				if (oldView != null) {
					removeViewAt(i);
				}
				addView(itemView, i);
			}
			final int position = i;
			// Set on every pass, replacing any click listener the provider set; it captures i, so
			// a click reports the index from the last refresh.
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(ListLinearLayout.this, v, position);
					}
				}
			});
		}
		// Leftovers from a longer earlier list: 5 children with count 3 removes indices 3 and 4.
		if (getChildCount() > count) {
			removeViews(count, getChildCount() - count);
		}
	}
}
