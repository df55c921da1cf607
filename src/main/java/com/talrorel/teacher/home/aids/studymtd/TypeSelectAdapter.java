/*
 * Backs a selection list whose rows come from a List of strings. Each bound row gets a click
 * listener that puts its string in the result intent, sets RESULT_OK and finishes the activity
 * passed to the constructor. The list starts empty, so getCount is 0 until setEntries supplies
 * one.
 */
package com.talrorel.teacher.home.aids.studymtd;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.umeng.socialize.utils.f;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of strings; tapping a row returns that string to the hosting activity and closes
 * it. Rows come only from the list given to setEntries.
 */
public final class TypeSelectAdapter extends BaseAdapter {

	private String[] items;
	private List<String> entries;
	private Activity activity;

	public TypeSelectAdapter(Activity activity) {
		super();
		this.activity = activity;
		entries = new ArrayList<String>();
	}

	final class ViewHolder {
		TextView textView;
	}

	public final void setData(String[] items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * The list is kept by reference. It must be non-null, because getCount calls size() on it and
	 * getItem and getView index into it.
	 */
	public final void setEntries(List<String> entries) {
		this.entries = entries;
		f.b("", "" + this.entries);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return this.entries.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.entries.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_type, null, false);
			holder.textView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new listener is set on every bind and replaces the one from the row's earlier
		// position. A recycled row therefore returns its current string, not the one it was first
		// built for.
		holder.textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("name", entries.get(position));
				// The caller reads the chosen string from the "name" extra.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		});
		holder.textView.setText(entries.get(position));
		return convertView;
	}
}
