/*
 * Adapts a list of school summaries to rows showing each school's name, reusing inflated rows
 * through a holder kept in the view tag. setData replaces the backing list and addData appends to
 * it, and both notify the list view; until either is called the adapter reports no rows.
 */
package com.talrorel.teacher.home.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrorel.api.common.response.SimpleSchoolListResponse;
import com.talrorel.teacher.R;

import java.util.List;

public final class SchoolListAdapter extends BaseAdapter {

	private Context context;
	private List<SimpleSchoolListResponse> schools;

	public SchoolListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list object itself rather than a copy, so later addData calls append into
	 * that same list, which must therefore be mutable.
	 */
	public final void setData(List<SimpleSchoolListResponse> list) {

		this.schools = list;
		notifyDataSetChanged();
	}

	public final void addData(List<SimpleSchoolListResponse> list) {
		// With no list yet, the first batch simply becomes the backing list.
		if (this.schools == null) {
			setData(list);
		} else {
			this.schools.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public final int getCount() {
		return this.schools == null ? 0 : this.schools.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.schools.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A null school name is shown as the text "null", because the name is concatenated onto an
		// empty string below.
		SchoolViewHolder holder = null;
		if (convertView == null) {
			holder = new SchoolViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adapter_school, null);

			holder.titleText = (TextView) convertView
					.findViewById(R.id.school_title_text);

			convertView.setTag(holder);
		} else {
			holder = (SchoolViewHolder) convertView.getTag();
		}

		// 渲染学校标题
		holder.titleText.setText("" + this.schools.get(position).getSchoolNm());
		return convertView;
	}

	final class SchoolViewHolder {
		TextView titleText;
	}
}
