/*
 * Backs a list view of enrolled courses: setCourses replaces the data, and getView binds each
 * recycled row to one EnrollCourseInfoData. A row shows a cover image loaded through Universal
 * Image Loader, the teacher nickname, the title, an area/grade/subject line, refund badges, the
 * teaching style and a price. Its detail button opens NetworkClassDetailOtherActivity for that
 * course. View lookups are cached in a CourseViewHolder kept as the row tag. The price text
 * depends on which online and offline flags are set, and a min-max range is computed but shown
 * only when both flags are set.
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
import com.talrorel.teacher.common.bean.EnrollCourseInfoData;
import com.talrorel.teacher.home.NetworkClass.NetworkClassDetailOtherActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public final class CourseListAdapter extends BaseAdapter {
	private List<EnrollCourseInfoData> courseList = new ArrayList<EnrollCourseInfoData>();
	public Context context;
	private int userId;
	/**
	 * Built once in the constructor and shared by every row, so each displayImage call uses the
	 * same caching, placeholders and rounded corners.
	 */
	private DisplayImageOptions imageOptions;

	public CourseListAdapter(Context context) {
		this.context = context;
		// Images decode as RGB_565 and are cached in memory and on disk. The corner radius is the
		// round_corner dimension in pixels.
		imageOptions = new DisplayImageOptions.Builder()
	      .cacheInMemory(true)
	      .cacheOnDisk(true)
	      .bitmapConfig(Bitmap.Config.RGB_565)
	      .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
	      .showImageOnLoading(R.mipmap.ic_picture_loading)
	      .showImageOnFail(R.mipmap.ic_picture_loadfailed)
	      .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.round_corner)))
	      .build();
	}
	
	/**
	 * 设置课程列表。
	 * @param classes
	 * @param userId
	 */
	public final void setCourses(List<EnrollCourseInfoData> classes, int userId) {
		// The items are copied into the adapter's own list. notifyDataSetChanged then makes the
		// list view query getCount and getView again.
		courseList.clear();
		courseList.addAll(classes);
		this.userId = userId;
		notifyDataSetChanged();
	}
	
	public final int getCount() {
		return this.courseList.size();
	}

	public final Object getItem(int position) {
		return getCourseAt(position);
	}

	private EnrollCourseInfoData getCourseAt(int position) {
		return this.courseList.get(position);
	}

	public final long getItemId(int position) {
		// Ids are plain positions, so they are not stable across setCourses calls.
		return position;
	}
	
	public final View getView(final int position, View convertView, ViewGroup parent) {
		CourseViewHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.adapter_teacher_course, null);
			
			holder = new CourseViewHolder();
			holder.teacherNameView = (TextView)convertView.findViewById(R.id.textTeacherName);
			holder.coverImage = (ImageView)convertView.findViewById(R.id.imageInfo);
			holder.titleView = (TextView)convertView.findViewById(R.id.textTitle);
			holder.subjectView = (TextView)convertView.findViewById(R.id.textSubject);
			holder.priceView = (TextView)convertView.findViewById(R.id.textPrice);
			holder.classStyleView = (TextView)convertView.findViewById(R.id.classStyle);
			holder.detailButton = (ImageView)convertView.findViewById(R.id.textDetail);
			holder.refundAnytimeView = (TextView)convertView.findViewById(R.id.refundAnytime);
			holder.classRefundView = (TextView)convertView.findViewById(R.id.classRefund);
			
			convertView.setTag(holder);
		}
		else {
			holder = (CourseViewHolder)convertView.getTag();
		}
		
		final EnrollCourseInfoData course = getCourseAt(position);

		// Called on every bind, recycled rows included, so the loader points the ImageView at the
		// current course's picture. An empty URI shows the load-failed image.
		ImageLoader.getInstance().displayImage(course.getCoursePictr(), holder.coverImage, imageOptions);
		
		// 授课老师
		holder.teacherNameView.setText(course.getTchrNicknm());
		
		// 课程标题
		holder.titleView.setText(course.getCourseNm());
		
		//地区，年级，科目
		String areaName = course.getArea() > 0 ? UserSessionManager.getInstance().getCityName(course.getArea()) : "";
		// areaName is empty when area is 0 or below, or when the city lookup gives an empty
		// string; then only the subject is shown. Otherwise the line reads city, grade name and
		// subject joined by commas.
		if (areaName.length() > 0) {
			areaName += ","+ CommonUtils.getGradeName(course.getGrade()) + "," + course.getSbjct();
			holder.subjectView.setText(areaName);
		}
		else {
			holder.subjectView.setText(course.getSbjct());
		}
		// 各种类型的价格
		int mixClassAmt = course.getMixClassAmt();
		int onlineClassAmt = course.getOnlineClassAmt();
		int offlineClassAmt = course.getOfflineClassAmt();
		int netClassAmt = course.getNetClassAmt();
		
		// 求非零最低价和最高价
		List<Integer> fArray = new ArrayList<Integer>();
		// Only the mix, online and offline amounts feed the range. netClassAmt is used only in the
		// last style branch below.
		fArray.add(mixClassAmt);
		fArray.add(onlineClassAmt);
		fArray.add(offlineClassAmt);
		
		// amountFrom ends as the smallest non-zero amount and amountTo as the largest. Trace
		// mix=0, online=50, offline=30: 0 leaves both at 0; 50 raises amountTo to 50 and, because
		// amountFrom is still 0, sets amountFrom to 50; 30 is non-zero and below 50, so amountFrom
		// becomes 30. The result is 30-50. If all three are 0, both stay 0.
		int amountFrom = fArray.get(0), amountTo = 0;
		for (int amout : fArray) {
			
			if (amountTo == -1) amountTo = amout;
			if (amout > amountTo) amountTo = amout;
			
			if (amout > 0 && amountFrom == 0) amountFrom = amout;
			if (amout < amountFrom && amout != 0) amountFrom = amout;
		}
		
		//退课规则
		if ("3".equals(course.getRefundType())) {
			// Refund type "3" shows both badges, "2" only the class-refund badge, "1" only the
			// refund-anytime badge, and any other value, null included, hides both. Each branch
			// sets both views because a recycled row keeps the previous course's visibility.
			holder.classRefundView.setVisibility(View.VISIBLE);
			holder.refundAnytimeView.setVisibility(View.VISIBLE);
		}else if ("2".equals(course.getRefundType())) {
			holder.classRefundView.setVisibility(View.VISIBLE);
			holder.refundAnytimeView.setVisibility(View.GONE);
		}else if ("1".equals(course.getRefundType())) {
			holder.refundAnytimeView.setVisibility(View.VISIBLE);
			holder.classRefundView.setVisibility(View.GONE);
		} else {
			holder.refundAnytimeView.setVisibility(View.GONE);
			holder.classRefundView.setVisibility(View.GONE);
		}
		//课程形式
		if(course.getOfflineClass() == 1 && course.getOnlineClass() == 1) {
			// Online and offline both at 1 gives style 4 and the computed range. Online alone
			// gives style 2 with the online price, offline alone style 3 with the offline price,
			// and anything else style 1 with netClassAmt. The combined case is tested first, so a
			// course with both flags never reaches the single-mode branches.
			holder.classStyleView.setText(this.context.getString(R.string.found_course_style) + CommonUtils.getCourseStyleName(4));
			holder.priceView.setText(this.context.getString(R.string.course_found_class_prince) +  Integer.toString(amountFrom) + "-" + Integer.toString(amountTo));
		}else if(course.getOnlineClass() == 1) {
			holder.classStyleView.setText(this.context.getString(R.string.found_course_style) + CommonUtils.getCourseStyleName(2));
			holder.priceView.setText(this.context.getString(R.string.course_found_class_prince) +  Integer.toString(onlineClassAmt));
		}else if(course.getOfflineClass() == 1) {
			holder.classStyleView.setText(this.context.getString(R.string.found_course_style) + CommonUtils.getCourseStyleName(3));
			holder.priceView.setText(this.context.getString(R.string.course_found_class_prince) +  Integer.toString(offlineClassAmt));
		}else {
			holder.classStyleView.setText(this.context.getString(R.string.found_course_style) + CommonUtils.getCourseStyleName(1));
			holder.priceView.setText(this.context.getString(R.string.course_found_class_prince) +  Integer.toString(netClassAmt));
		}


		// The two branches differ only in the instCreated extra, which is sent as the string
		// "true" or "false" and not as a boolean, so it has to be read back as a String extra. The
		// userId extra is the course teacher's id from the item, not the adapter's userId field.
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (course.isInstCreated()) {
					Intent intent = new Intent(context, NetworkClassDetailOtherActivity.class);
					intent.putExtra("classNm", course.getCourseNm());
					intent.putExtra("uuid", course.getTchrUuid());
		            intent.putExtra("userId", course.getTchrUserId());
		            intent.putExtra("courseId", course.getCourseId());
					intent.putExtra("instCreated", "true");
					context.startActivity(intent);
				}else {
					Intent intent = new Intent(context, NetworkClassDetailOtherActivity.class);
					intent.putExtra("classNm", course.getCourseNm());
					intent.putExtra("uuid", course.getTchrUuid());
		            intent.putExtra("userId", course.getTchrUserId());
		            intent.putExtra("courseId", course.getCourseId());
					intent.putExtra("instCreated", "false");
					context.startActivity(intent);
				}
            }
        });
		
		return convertView;
	}
	
	public final class CourseViewHolder {
		public ImageView coverImage;
		public TextView teacherNameView;
		public TextView titleView;
		public TextView subjectView;
		public TextView priceView;
		public TextView classStyleView;
		public ImageView detailButton;
		public TextView refundAnytimeView;
		public TextView classRefundView;
	}
}
