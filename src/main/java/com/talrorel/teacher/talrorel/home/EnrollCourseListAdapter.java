/*
 * Shows a list of enrollable courses, one row per course, with the teacher's picture and name, the
 * course title, the area and subject, the class style and a price. The caller hands over a new
 * list through refreshTeacherCourseListData, which copies it into the adapter and asks the list
 * view to redraw. getView binds each recycled row through a ViewHolder and works out a price range
 * from the course's amounts. Tapping the detail text opens CourseFoundDetailActivity for that
 * row's course.
 */
package com.talrorel.teacher.talrorel.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.home.CourseFoundDetailActivity;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.common.bean.EnrollCourseInfoData;
import com.talrorel.teacher.common.bean.Province;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class EnrollCourseListAdapter extends BaseAdapter{

    /**
     * Owned by the adapter: a refresh copies the caller's items into it, so later changes to the
     * caller's list show only after the next refresh.
     */
    private List<EnrollCourseInfoData> courseInfoData = new ArrayList<EnrollCourseInfoData>();
    public Context context;
    private int userId;
    private DisplayImageOptions options;

    public EnrollCourseListAdapter(Context context) {
        this.context = context;
        // Images are cached in memory and on disk and decoded as RGB_565; one placeholder shows
        // while loading and another for an empty URI or a failed load.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed).build();
    }

    /**
     * Clears before adding, so the list always matches refreshList exactly. notifyDataSetChanged
     * makes the list view call getCount and getView again for the new data.
     */
    public void refreshTeacherCourseListData(List<EnrollCourseInfoData> refreshList,int userId) {
        courseInfoData.clear();
        courseInfoData.addAll(refreshList);
        this.userId = userId;
        notifyDataSetChanged();
    }

    /**
     * Does the same as getItem; like any List.get, a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public EnrollCourseInfoData getPositionData(int position){
        return courseInfoData.get(position);
    }
    @Override
    public int getCount() {
        return courseInfoData.size();
    }

    @Override
    public EnrollCourseInfoData getItem(int position) {
        return courseInfoData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated only when the list view has none to recycle. The holder is stored as
        // the view's tag so reused rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_teacher_course, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.textTeacherName);
            holder.imageInfo = (CircleImageView) convertView.findViewById(R.id.imageInfo);
            holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            holder.textSubject = (TextView) convertView.findViewById(R.id.textSubject);
            holder.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
            holder.classStyle = (TextView) convertView.findViewById(R.id.classStyle);
            holder.textDetail = (TextView) convertView.findViewById(R.id.textDetail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This local hides the field of the same name and is final so the click listener below
        // captures this row's own item.
        final EnrollCourseInfoData courseInfoData = getItem(position);
        ImageLoader.getInstance().displayImage(courseInfoData.getCoursePictr(),holder.imageInfo, options);
        holder.name.setText(courseInfoData.getTchrNicknm());
        holder.textTitle.setText(courseInfoData.getCourseNm());
        // The area is looked up only when its code is positive. When there is no area or no cached
        // province, address stays empty and the subject text starts with a bare comma.
        String address = "";
        if(courseInfoData.getArea()>0) {
            Province province = TeacherCacheManager.getInstance().selectArea(String.valueOf(courseInfoData.getArea()));
            if(province != null){
                address = province.getAbbr();
            }
        }
        holder.textSubject.setText(address+","+courseInfoData.getSbjct());
        //取所有課程價格
        int mixClassAmt = courseInfoData.getMixClassAmt();
        int onlineClassAmt = courseInfoData.getOnlineClassAmt();
        int offlineClassAmt = courseInfoData.getOfflineClassAmt();
        int netClassAmt = courseInfoData.getNetClassAmt();
        // Only the mix, online and offline amounts go into this list; the net amount is used only
        // in the last display branch.
        List<Integer> prince = new ArrayList<Integer>();
        prince.add(mixClassAmt);
        prince.add(onlineClassAmt);
        prince.add(offlineClassAmt);
        // Trace for mix=0, online=80, offline=120: lowPrince starts at 0; 0 changes nothing; 80
        // raises max to 80 and replaces the zero low; 120 raises max to 120, so the range reads
        // 80-120. If all three are 0, both ends stay 0.
        int maxPrince = 0;
        int lowPrince = prince.get(0);
        for(int i : prince) {
            if(maxPrince == -1) {    //记录数组中最大值的方法
                maxPrince = i;
            }

            if(i > maxPrince){
                maxPrince = i;
            }

            if(i > 0 && lowPrince == 0) {    //记录数组中最小的非零值
                lowPrince = i;
            }
            if(i < lowPrince && i!=0){
                lowPrince = i;
            }

        }

        // Both online and offline flags set shows style 4 with the low-high range; online only
        // shows style 2 with the online amount; offline only shows style 3 with the offline
        // amount; any other case shows style 1 with the net amount.
        if((courseInfoData.getOfflineClass() == 1 && courseInfoData.getOnlineClass() == 1)){
            holder.classStyle.setText(context.getString(R.string.found_course_style)+Common.getClassStyle(4));
            holder.textPrice.setText(context.getString(R.string.course_found_class_prince)+Integer.toString(lowPrince)+"-"+Integer.toString(maxPrince));
        }else if(courseInfoData.getOnlineClass() == 1){
            holder.classStyle.setText(context.getString(R.string.found_course_style)+Common.getClassStyle(2));
            holder.textPrice.setText(context.getString(R.string.course_found_class_prince)+Integer.toString(onlineClassAmt));
        }else if(courseInfoData.getOfflineClass() == 1){
            holder.classStyle.setText(context.getString(R.string.found_course_style)+Common.getClassStyle(3));
            holder.textPrice.setText(context.getString(R.string.course_found_class_prince)+Integer.toString(offlineClassAmt));
        }else {
            holder.classStyle.setText(context.getString(R.string.found_course_style) + Common.getClassStyle(1));
            holder.textPrice.setText(context.getString(R.string.course_found_class_prince)+Integer.toString(netClassAmt));
        }

        // The listener is set again on every bind, so a recycled row opens the course it now shows
        // rather than an earlier one.
        holder.textDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseFoundDetailActivity.class);
                intent.putExtra("uuid",courseInfoData.getTchrUuid());
                intent.putExtra("userId",courseInfoData.getTchrUserId());
                intent.putExtra("courseId",courseInfoData.getCourseId());
                context.startActivity(intent);
            }
        });


        return convertView;
    }


    /**
     * Caches one row's child views so getView can rebind them without searching the layout again.
     */
    public class ViewHolder {
        public TextView name;
        public CircleImageView imageInfo;
        public TextView textTitle;//课程名称
        public TextView textSubject;//课程科目
        public TextView textPrice;//课程价格
        public TextView classStyle;//上课方式
        public TextView textDetail;//详情
    }


}
