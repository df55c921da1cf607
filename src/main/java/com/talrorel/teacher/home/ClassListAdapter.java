/*
 * Backs a list view of classes: setData replaces the whole list and asks for a redraw, and getView
 * fills each recycled row with the class name, start and end dates and a detail link. Each row
 * keeps its text views in a ClassViewHolder stored as the row's tag, so findViewById runs only
 * when a row is first inflated. Tapping the detail link opens InstClassDetailActivity with that
 * class's name and id.
 */
package com.talrorel.teacher.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.bean.ClassDetailData;
import com.talrorel.teacher.home.InstClass.InstClassDetailActivity;

import java.util.ArrayList;
import java.util.List;

public final class ClassListAdapter extends BaseAdapter {
	/**
	 * The adapter owns this list, and setData copies the caller's items into it, so later changes
	 * to the caller's list don't reach the view until setData runs again.
	 */
	private List<ClassDetailData> classList = new ArrayList<ClassDetailData>();
	public Context context;
	private String uuid;
	private int courseId;
	private boolean allowDetail;
	private String courseIdText;

	public ClassListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * 设置课程列表。
	 * @param classes
	 * @param uuid
	 * @param courseId
	 * @param detail
	 * @param courseIdText
	 */
	public final void setData(List<ClassDetailData> classes,
			String uuid, int courseId, boolean detail, String courseIdText) {
		classList.clear();
		classList.addAll(classes);
		this.uuid = uuid;
		this.courseId = courseId;
		this.allowDetail = detail;
		this.courseIdText =courseIdText;
		// Makes the list view call getCount and getView again against the new contents.
		notifyDataSetChanged();
	}
	
	public final int getCount() {
		return this.classList.size();
	}

	public final Object getItem(int position) {
		return this.classList.get(position);
	}

	public final long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable across setData calls.
		return position;
	}	
	
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ClassViewHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.adapter_class_list, null);
			
			holder = new ClassViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.textClassName);
			holder.startTimeView = (TextView)convertView.findViewById(R.id.textStartTime);
			holder.lectureTimeView = (TextView)convertView.findViewById(R.id.textLectureTime);
		    holder.detailView = (TextView) convertView.findViewById(R.id.textDetail);
			convertView.setTag(holder);
		}
		else {
			holder = (ClassViewHolder)convertView.getTag();
		}
		
		final ClassDetailData item = (ClassDetailData)getItem(position);

		// 设置课程名称
		holder.nameView.setText(item.getClassNm());

		// Reset first because rows are recycled; without it, a row that showed the link for one
		// class would keep showing it for the next.
		holder.detailView.setVisibility(View.GONE);
		
		// Net effect: status 2 always shows the link, status 3 only when setData got detail=true,
		// and any other status never does. For example, status 3 with detail=false fails both
		// tests and stays hidden.
		if (this.allowDetail && (item.getStatus() == 2 || item.getStatus() == 3)) {
		    holder.detailView.setVisibility(View.VISIBLE);
		} else if (item.getStatus() == 2) {
            holder.detailView.setVisibility(View.VISIBLE);
		}
		
		// 开课时间
		String startTime = this.context.getString(R.string.lesson_start_time) + item.getStartDt();
		holder.startTimeView.setText(startTime);

        String endTime = this.context.getString(R.string.lesson_end_date) + item.getEndDt();
		holder.lectureTimeView.setText(endTime);
		
		// The listener is replaced on every bind and captures this position's item, so a recycled
		// row opens the class it currently shows.
		holder.detailView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context,InstClassDetailActivity.class);
                intent.putExtra("clsNm", item.getClassNm());
                intent.putExtra("clsId", item.getId());
                context.startActivity(intent);
            }                
        });
		
		return convertView;
	}
	
	public final class ClassViewHolder {
	    public TextView nameView;
	    public TextView startTimeView;
		public TextView lectureTimeView;
		public TextView detailView;
	}
}
