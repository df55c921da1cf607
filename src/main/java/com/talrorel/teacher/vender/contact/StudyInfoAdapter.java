/*
 * Shows a student's study records, one per row, with a title and a time read straight from the row
 * map. The holder cached in each view's tag avoids repeated findViewById calls when rows are
 * recycled.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.MapListAdapter;

/**
 * 学生上课信息展示
 */
@SuppressWarnings("rawtypes")
public final class  StudyInfoAdapter extends MapListAdapter {

    public StudyInfoAdapter(Context context) {
        super(context);
    }

    /**
     * 学生上课情况 Holder 类
     */
    final class StudyInfoHolder {
        TextView infoView,timeView;  //课程名称信息，课程时间信息
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        StudyInfoHolder holder;
        if (view == null) {
            holder = new StudyInfoHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_study_info, null);
            holder.infoView = (TextView) view.findViewById(R.id.study_info_text);
            holder.timeView = (TextView) view.findViewById(R.id.study_time_text);
            view.setTag(holder);
        } else {
            holder = (StudyInfoHolder) view.getTag();
        }
        // Keys are used exactly as they stand; a missing value is shown as the text "null".
        holder.infoView.setText(""+data.get(position).get("trickTiltleLocal"));
        holder.timeView.setText(""+data.get(position).get("createTime"));
        return view;
    }
}
