/*
 * Lists a course's classes, one row per ClassDetailData, showing the class name, the start date
 * and the end date. refreshClassListData replaces the whole list and stores uuid, courseId and a
 * net-class flag. The flag decides which status values show the detail link, and tapping the link
 * opens InstClassDetailActivity for that row's class.
 */
package com.talrorel.teacher.talrorel.home;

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

public class CourseFoundClassAdapter extends BaseAdapter {

    private List<ClassDetailData> classDetailData = new ArrayList<>();
    public Context context;
    private String uuid;
    private int courseId;
    private boolean netClassStatus;

    public CourseFoundClassAdapter(Context context) {
        this.context = context;
    }

    /**
     * list must not be null, since addAll would throw on it. The notify at the end makes the
     * ListView redraw with the new rows.
     */
    public void refreshClassListData(List<ClassDetailData> list, String uuid, int courseId, boolean netClassStatus) {
        classDetailData.clear();
        classDetailData.addAll(list);
        this.uuid = uuid;
        this.courseId = courseId;
        this.netClassStatus = netClassStatus;
        notifyDataSetChanged();
    }

    /**
     * Valid positions run from 0 to getCount() - 1; any other position throws.
     */
    public ClassDetailData getPositionData(int position) {
        return classDetailData.get(position);
    }

    @Override

    public int getCount() {
        return classDetailData.size();
    }

    @Override
    public Object getItem(int position) {
        return classDetailData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_class_list, null);
            holder = new ViewHolder();

            /**
             * 课程名
             */
            holder.name = (TextView) convertView
                    .findViewById(R.id.textClassName);
            /**
             * 开课时间
             */
            holder.textStartTime = (TextView) convertView
                    .findViewById(R.id.textStartTime);
            /**
             * 上课时间
             */
            holder.textLectureTime = (TextView) convertView
                    .findViewById(R.id.textLectureTime);

            /**
             * 查看
             */
            holder.textDetail = (TextView) convertView
                    .findViewById(R.id.textDetail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This local shares its name with the list field, so inside getView it means this row's
        // item. It is final so the click listener below can capture it.
        final ClassDetailData classDetailData = (ClassDetailData) getItem(position);

        holder.name.setText(classDetailData.getClassNm());

        // The link is hidden first, because a recycled row may still be visible from an earlier
        // item. With netClassStatus true, status 2 or 3 shows it; otherwise only status 2 does.
        // For example, status 3 with the flag false stays hidden.
        holder.textDetail.setVisibility(View.GONE);
        if (netClassStatus) {
            if (classDetailData.getStatus() == 2 || classDetailData.getStatus() == 3) {
                holder.textDetail.setVisibility(View.VISIBLE);
            }
        } else {
            if (classDetailData.getStatus() == 2) {
                holder.textDetail.setVisibility(View.VISIBLE);
            }
        }


        // Each label resource is put in front of a date; the lecture-time line uses the end date.
        String startTime = context.getString(R.string.found_course_start_time) + classDetailData.getStartDt();
        holder.textStartTime.setText(startTime);
        String teachingTime = context.getString(R.string.found_course_teaching_time) + classDetailData.getEndDt();
        holder.textLectureTime.setText(teachingTime);

        // A new listener on every bind replaces the old one, so a recycled row opens the class it
        // now shows.
        holder.textDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(context, InstClassDetailActivity.class);
                mIntent.putExtra("clsNm", classDetailData.getClassNm());
                mIntent.putExtra("clsId", classDetailData.getId());
                context.startActivity(mIntent);
            }
        });


        return convertView;
    }

    /**
     * Holds the four TextViews of one row, found once when the row is inflated.
     */
    public class ViewHolder {
        public TextView name;
        public TextView textStartTime;
        public TextView textLectureTime;
        public TextView textDetail;
    }


}
