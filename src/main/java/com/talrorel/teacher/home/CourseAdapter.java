/*
 * Feeds a list view with course rows: updateData replaces the adapter's own copy of the courses
 * and redraws, and getView binds each row's avatar, teacher name, title, a location/grade/subject
 * line, a teaching-style label and a price. The price shown depends on which of the online and
 * offline flags the course has. The detail icon on each row opens CourseFoundDetailActivity for
 * that row's course, and row views are recycled through the ViewHolder stored as each row's tag.
 */
package com.talrorel.teacher.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.bean.CourseInfoData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public final class CourseAdapter extends BaseAdapter {
    public Context context;
    /**
     * Owned by the adapter; updateData copies the caller's elements into it, so later changes to
     * the caller's list don't reach the rows until updateData runs again.
     */
    private List<CourseInfoData> courses = new ArrayList<>();
    private final DisplayImageOptions imageOptions;
    private int userId;

    public CourseAdapter(Context context) {
        super();
        this.context = context;
        // Built once and shared by every row: avatars are cached in memory and on disk, decoded as
        // RGB_565 and drawn as circles, with placeholder images while loading and when the URI is
        // empty or loading fails.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading).showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }


    /**
     * Clears before adding, so a call replaces rather than appends; passing null makes
     * ArrayList.addAll throw after the list has already been emptied.
     */
    public final void updateData(List<CourseInfoData> data, int userId) {
        courses.clear();
        courses.addAll(data);
        this.userId = userId;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return courses.size();
    }

    @Override
    public final Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once and cached in the tag; recycled rows reuse that holder.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.adapter_teacher_course, null);
            holder = new ViewHolder();
            holder.teacherName = (TextView) convertView.findViewById(R.id.textTeacherName);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.imageInfo);
            holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
            holder.subjectView = (TextView) convertView.findViewById(R.id.textSubject);
            holder.priceView = (TextView) convertView.findViewById(R.id.textPrice);
            holder.styleView = (TextView) convertView.findViewById(R.id.classStyle);
            holder.detailView = (ImageView) convertView.findViewById(R.id.textDetail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CourseInfoData course = (CourseInfoData) getItem(position);
        ImageLoader.getInstance().displayImage(course.getAvatar(), holder.avatarView, imageOptions);
        holder.teacherName.setText(course.getUsername());
        holder.titleView.setText(course.getCourseNm());
        int area = course.getCurrentAreaID();
        String sAreaDesc = "";
        // Non-positive area ids leave the location empty, so the subject line then begins with a
        // bare comma before the grade name.
        if (area > 0) {
            sAreaDesc = UserSessionManager.getInstance().getCityName(area);
        }

        holder.subjectView.setText(sAreaDesc + "," + CommonUtils.getGradeName(course.getGrade()) + "," + course.getSbjct());
        int mixClassAmt = course.getMix_class_amt();
        int onlineClassAmt = course.getOnline_class_amt();
        int offlineClassAmt = course.getOffline_class_amt();
        int netClassAmt = course.getNet_class_amt();

        // Price range over the mixed, online and offline amounts; zero amounts are ignored for the minimum
        List<Integer> vals = new ArrayList<>();
        vals.add(mixClassAmt);
        vals.add(onlineClassAmt);
        vals.add(offlineClassAmt);
        int max = 0;
        int min = vals.get(0);
        // Example: mix 0, online 80, offline 120. min starts at 0; 0 changes nothing; 80 raises
        // max to 80 and, since min is still 0, sets min to 80; 120 raises max to 120 and is not
        // below 80, giving 80-120. If all three amounts are 0 the range reads 0-0.
        for (int val : vals) {
            if (max == -1) {
                max = val;
            }
            if (val > max) {
                max = val;
            }
            if (val > 0 && min == 0) {
                min = val;
            }
            if (val < min && val != 0) {
                min = val;
            }
        }
        // Only a course flagged both offline and online shows the min-max range; a single flag
        // shows that mode's own amount, and with neither flag the net class amount is shown.
        if (course.isOffline_class() && course.isOnline_class()) {
            holder.styleView.setText(context.getString(R.string.found_course_style) + CommonUtils.getStyleName(4));
            holder.priceView.setText(context.getString(R.string.course_found_class_prince) + Integer.toString(min) + "-"
                    + Integer.toString(max));

        } else if (course.isOnline_class()) {

            holder.styleView.setText(context.getString(R.string.found_course_style) + CommonUtils.getStyleName(2));
            holder.priceView.setText(context.getString(R.string.course_found_class_prince) + Integer.toString(onlineClassAmt));
        } else if (course.isOffline_class()) {

            holder.styleView.setText(context.getString(R.string.found_course_style) + CommonUtils.getStyleName(3));
            holder.priceView.setText(context.getString(R.string.course_found_class_prince) + Integer.toString(offlineClassAmt));
        } else {

            holder.styleView.setText(context.getString(R.string.found_course_style) + CommonUtils.getStyleName(1));
            holder.priceView.setText(context.getString(R.string.course_found_class_prince) + Integer.toString(netClassAmt));
        }


        // A new listener is set on every bind so that a recycled row opens the course it currently
        // shows, not the one it was first created for.
        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseFoundDetailActivity.class);
                intent.putExtra("uuid", course.getTchrUuid());
                intent.putExtra("userId", course.getTchrUserId());
                intent.putExtra("courseId", course.getId());
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * Holds the looked-up child views of one row so binding a recycled row needs no findViewById
     * calls.
     */
    public final class ViewHolder {
        public TextView teacherName;
        public ImageView avatarView;
        public TextView priceView;
        public TextView titleView, subjectView;
        public TextView styleView;
        public ImageView detailView;

    }

}
