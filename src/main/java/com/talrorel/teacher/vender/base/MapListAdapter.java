/*
 * Adapter over a list of string-keyed maps. setData replaces the list and addData appends to it,
 * and both notify the attached view. Row ids are simply positions.
 */
package com.talrorel.teacher.vender.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class MapListAdapter extends BaseAdapter {

	public Context context;
	public List<Map<String, Object>> data;

	public MapListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void addData(List<Map<String, Object>> data) {
		// With no list yet, the passed list is adopted as is rather than copied, so later addData
		// calls append into that same list object.
		if (this.data == null)
			setData(data);
		else {
			this.data.addAll(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view shows nothing until setData is called.
		return this.data == null ? 0 : this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; ids are therefore not stable once rows are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
