package com.talrorel.teacher.vender.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the rows of a WheelView: one view per item and a blank row for the padding above the
 * first and below the last item.
 */
public interface WheelViewAdapter {
	/**
	 * Number of items, 0 when there are none.
	 */
	int getItemsCount();

	/**
	 * The row for the item at index, reusing convertView when it is not null.
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * A blank row of the same height as an item row, reusing convertView when it is not null.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
}
