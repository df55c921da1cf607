/*
 * Turns an array into wheel rows: getItem and getEmptyItem both go through textView, which reuses
 * a given TextView or builds a new styled one, and then set its text.
 */
package com.talrorel.teacher.vender.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows each array element as one centred line of text, using the element's toString(). A null
 * array counts as empty.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		// There is no bounds check, so index must lie between 0 and getItemsCount() - 1; a
		// non-cyclic WheelView asks for out-of-range rows through getEmptyItem instead.
		T item = items[index];
		// A null element shows as an empty row, which looks the same as padding.
		view.setText(item == null ? "" : item.toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText("");
		return view;
	}

	private TextView textView(View convertView) {
		// A null convertView, or one that is not a TextView, fails instanceof, so a new view is
		// built.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		view.setEllipsize(TextUtils.TruncateAt.END);
		// 8 dp of padding on every side; at density 2 that is 16 pixels.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}
}
