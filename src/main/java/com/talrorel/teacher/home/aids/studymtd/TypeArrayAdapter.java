/*
 * Adapts a string array to list rows, inflating the item_type layout for each new row and keeping
 * its name TextView in a holder stored as the row's tag, so recycled rows skip the lookup. setData
 * swaps the array and redraws the list.
 */
package com.talrorel.teacher.home.aids.studymtd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrorel.teacher.R;

public final class TypeArrayAdapter extends BaseAdapter {

	private String[] items;
	private Context context;

	public TypeArrayAdapter(Context context) {
		super();
		this.context = context;
	}

	final class ViewHolder {
		TextView textView;
	}

	public final void setData(String[] items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public final String getItemText(int index) {
		return items[index];
	}

	@Override
	public final int getCount() {
		// A null array, the state before setData runs, counts as zero rows, so the list asks
		// getView and getItem for no position.
		return items == null ? 0 : items.length;
	}

	@Override
	public final Object getItem(int position) {
		return items[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the list supplies the row's layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_type, null, false);
			holder.textView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(items[position]);
		return convertView;
	}
}
