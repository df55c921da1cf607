/*
 * Lists class records, each a map of field names to values, as rows showing course subject,
 * enrolment count against capacity, date range and fee. setData replaces the backing list and
 * addData appends to it. Each then calls notifyDataSetChanged, so the attached view redraws.
 */
package com.talrorel.teacher.vender.user;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.common.DateUtils;
import com.talrorel.teacher.vender.common.TextUtils;

import java.util.List;
import java.util.Map;

public class ClassInfoAdapter extends BaseAdapter {
    public Context context;
    /**
     * Null until setData or addData first supplies a list; getCount treats null as empty.
     */
    public List<Map<String, Object>> list;

    public void setData(List<Map<String, Object>> mList) {
        this.list = mList;
        super.notifyDataSetChanged();
    }

    /**
     * Appends into the list object first passed to setData, so that caller's list grows as well.
     * If no list is held yet, the batch becomes the list.
     */
    public void addData(List<Map<String, Object>> mList) {
        if (this.list == null) {
            setData(mList);
        } else {
            this.list.addAll(mList);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a row's id changes when rows are inserted before it.
        return position;
    }

    /**
     * No list exists yet when the constructor runs, so the change notification reports a count of
     * 0.
     */
    public ClassInfoAdapter(Context context) {
        this.context = context;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView infoTitleTextView;
        TextView infoNumTextView;
        TextView infoTimeTextView;
        TextView infoPayTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_class_info, null);
            holder.infoTitleTextView = (TextView) convertView.findViewById(R.id.class_info_title_text);
            holder.infoNumTextView = (TextView) convertView.findViewById(R.id.class_info_nums_text);
            holder.infoTimeTextView = (TextView) convertView.findViewById(R.id.class_info_time_text);
            holder.infoPayTextView = (TextView) convertView.findViewById(R.id.class_info_pay_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A failure partway through, such as an unparsable date, leaves the remaining fields
        // blank rather than showing the recycled row's old values.
        holder.infoTitleTextView.setText("");
        holder.infoNumTextView.setText("");
        holder.infoTimeTextView.setText("");
        holder.infoPayTextView.setText("");
        try {
            holder.infoTitleTextView.setText("课程名称-"+ TextUtils.valueToString(list.get(position).get("teacherSubject")));
            // With studentsCount 12 and studentsMax 30 this builds 报名名额(<font>12</font>/30), with
            // a colour on the font tag. Html.fromHtml then draws only the enrolled count in that
            // colour.
            String str = "报名名额(<font color=#4eb576>" + list.get(position).get("studentsCount")
                    + "</font>/" + list.get(position).get("studentsMax") + ")";
            holder.infoNumTextView.setText(Html.fromHtml(str));

            // Both times go through getShortDateFromString and are formatted again, joined by "~".
            // If either parse throws, this field and the fee field stay blank.
            holder.infoTimeTextView.setText(DateUtils.getStringDateFromDate(DateUtils.getShortDateFromString(list.get(position).get("startTime") + ""))
                    + "~" + DateUtils.getStringDateFromDate(DateUtils.getShortDateFromString(list.get(position).get("endTime") + "")));
            // The fee is shown as the costGold value followed by 元.
            holder.infoPayTextView.setText("费用:"+ TextUtils.valueToString(list.get(position).get("costGold")) +"元");
        } catch (Exception e) {
        }
        return convertView;
    }
}
