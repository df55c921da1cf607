/*
 * Adapts a list of class maps to rows showing the subject, the enrolment count against the
 * maximum, the date range and the fee. It holds its own list and context. setData replaces the
 * list and addData appends to it, each followed by notifyDataSetChanged so the attached list view
 * redraws. getView reuses rows through a ViewHolder kept in the view tag.
 */
package com.talrorel.teacher.user;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.DateUtils;
import com.talrorel.teacher.common.TextUtils;

import java.util.List;
import java.util.Map;

public class ClassInfoAdapter extends BaseAdapter{
	public Context context;
	public List<Map<String, Object>> list;
	
	/**
	 * Stores the caller's list itself rather than a copy, so a later addData also grows that
	 * caller's list.
	 */
	public void setData(List<Map<String, Object>> mList){
		this.list=mList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * With no list yet, the first batch becomes the list through setData; later batches are
	 * appended in place.
	 */
	public void addData(List<Map<String, Object>> mList){
		if(list==null){
			this.setData(mList);
		}else{
			this.list.addAll(mList);
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be attached before any data arrives.
		return list==null? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ClassInfoAdapter(Context context){
		this.context=context;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if(convertView==null){
        	holder=new ViewHolder();
        	convertView=LayoutInflater.from(context).inflate(R.layout.adapter_class_info, null);
        	holder.infoTitleTextView = (TextView) convertView.findViewById(R.id.class_info_title_text);
        	holder.infoNumTextView = (TextView) convertView.findViewById(R.id.class_info_nums_text);
        	holder.infoTimeTextView = (TextView) convertView.findViewById(R.id.class_info_time_text);
        	holder.infoPayTextView = (TextView) convertView.findViewById(R.id.class_info_pay_text);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Any exception stops binding at the failing field. Text views after it are left blank
        // rather than keeping whatever a recycled row last showed.
        holder.infoTitleTextView.setText("");
        holder.infoNumTextView.setText("");
        holder.infoTimeTextView.setText("");
        holder.infoPayTextView.setText("");
        try{
        	holder.infoTitleTextView.setText("课程名称-"+TextUtils.valueToString(list.get(position).get("teacherSubject")));
        	// Html.fromHtml turns this into styled text with the current count in green;
        	// studentsCount 3 and studentsMax 20 read 报名名额(3/20), with 3 coloured.
        	String str = "报名名额(<font color=#4eb576>" + list.get(position).get("studentsCount") + "</font>/" + list.get(position).get("studentsMax") + ")";
            holder.infoNumTextView.setText(Html.fromHtml(str));
        	// Both times are parsed and reformatted through DateUtils and joined with ~; a parse
        	// failure jumps to the catch and leaves this field and the fee blank.
        	holder.infoTimeTextView.setText(DateUtils.getStringDateFromDate(DateUtils.getShortDateFromString(list.get(position).get("startTime") + "")) + "~" + DateUtils.getStringDateFromDate(DateUtils.getShortDateFromString(list.get(position).get("endTime") + "")));
        	// The fee is labelled 费用 and suffixed with 元, so a costGold of 30 shows 费用:30元.
        	holder.infoPayTextView.setText("费用:" + TextUtils.valueToString(list.get(position).get("costGold")) + "元");
        }catch(Exception e){
        }
        return convertView;
	}
	
	class ViewHolder{
		TextView infoTitleTextView;
		TextView infoNumTextView;
		TextView infoTimeTextView;
		TextView infoPayTextView;
	}

}
