/*
 * Base list adapter whose rows are maps. Data is replaced or appended and the list view is
 * notified each time, while subclasses draw the rows.
 */
package com.talrorel.teacher.vender.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表数据为 Map 的适配器基类，子类实现 getView
 */
public abstract class BaseItemAdapter extends BaseAdapter {

	public Context context;
	public List<Map<String, Object>> list;

	public BaseItemAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 追加到当前列表后面；还没有数据时同 setData
	 */
	public void addData(List<Map<String, Object>> list) {
		if (this.list == null) {
			setData(list);
		} else {
			// Appends into the same list object given to setData, so that caller's list grows too.
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list means no rows, so the view stays empty until setData is called.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids do not follow items when the data changes.
		return position;
	}
}
