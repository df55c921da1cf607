/*
 * Binds a list of course records to list rows. The caller pushes a new list through
 * refreshTeacherCourseListData, which refills the adapter's list and triggers a redraw. getView
 * then fills a recycled row with the avatar, name, title, area and subject, class style and price.
 * It also wires the detail button to open CourseFoundDetailActivity for that row's course. Row
 * views are reused through a ViewHolder kept in each view's tag.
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
import com.talrorel.teacher.common.bean.CourseInfoData;
import com.talrorel.teacher.common.bean.Province;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TeacherCourseAdapter extends BaseAdapter {
	public Context context;
	private int userId;
	/**
	 * Image settings shared by every avatar: a placeholder while loading, a failure image for
	 * empty or broken URIs, memory and disk caching, and RGB_565 decoding, which uses less bitmap
	 * memory than ARGB_8888.
	 */
	private final DisplayImageOptions options;
	/**
	 * 数据结合
	 */
	private List<CourseInfoData> courseInfoData = new ArrayList<CourseInfoData>();

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public TeacherCourseAdapter(Context context) {
		this.context = context;
		this.options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
		.showImageOnLoading(R.mipmap.ic_picture_loading)
		.showImageOnFail(R.mipmap.ic_picture_loadfailed)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 更新数据
	 * 
	 * @param refreshList 新的课程列表
	 * @param userId 用户ID
	 */
	public void refreshTeacherCourseListData(List<CourseInfoData> refreshList,int userId) {
		// Clears and refills this adapter's own list rather than keeping the caller's list, so
		// later changes to refreshList do not change the rows until the next refresh.
		courseInfoData.clear();
		courseInfoData.addAll(refreshList);
		this.userId=userId;
		notifyDataSetChanged();
	}
	/**
	 * 获取指定位置的课程数据
	 * @param position 位置
	 * @return 该位置的课程数据
	 */
	public CourseInfoData getPositionData(int position) {
		return courseInfoData.get(position);
	}
	@Override
	public int getCount() {
		return courseInfoData.size();
	}

	@Override
	public Object getItem(int position) {
		return courseInfoData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across refreshes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only when no recycled row is offered; otherwise
		// the holder saved in the tag gives the same views without another findViewById pass.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.adapter_teacher_course, null);
			holder = new ViewHolder();
			holder.name=(TextView)convertView.findViewById(R.id.textTeacherName);
			holder.imageInfo = (CircleImageView) convertView
					.findViewById(R.id.imageInfo);
			holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
			holder.textSubject = (TextView) convertView.findViewById(R.id.textSubject);
			holder.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
			holder.classStyle = (TextView) convertView.findViewById(R.id.classStyle);
			holder.textDetail = (TextView) convertView.findViewById(R.id.textDetail);
			//把布局中的元素加入到ViewHolder当中
			convertView.setTag(holder);//Tag其实是一个 Object类型的
		} else {
			holder = (ViewHolder) convertView.getTag();//会把正确的holder类型使用
		}
		final CourseInfoData courseInfoData= (CourseInfoData) getItem(position);
		//用户头像
		ImageLoader.getInstance().displayImage(courseInfoData.getAvatar(), holder.imageInfo,options);
		holder.name.setText(courseInfoData.getUsername());
		holder.textTitle.setText(courseInfoData.getCourseNm());
		String address="";
		// Area ids of zero or less skip the cache lookup, and an id with no cached province also
		// leaves the address empty, so the subject line then starts with a bare comma.
		if (courseInfoData.getCurrentAreaID() > 0) {
			Province province = TeacherCacheManager
					.getInstance().selectArea(
							String.valueOf(courseInfoData
									.getCurrentAreaID()));
			if (province != null) {
				address = province.getAbbr();
			}
		}
		holder.textSubject.setText(address+ "," + courseInfoData.getTeacherSubjects());
		int mixClassAmt =courseInfoData.getMix_class_amt();
		int onlineClassAmt =courseInfoData.getOnline_class_amt();
		int offlineClassAmt =courseInfoData.getOffline_class_amt();
		int netClassAmt= courseInfoData.getNet_class_amt();
		// Only the mix, online and offline amounts form the price range; the net amount is shown
		// only when the course is neither online nor offline.
		List<Integer> prince=new ArrayList<Integer>();
		prince.add(mixClassAmt);
		prince.add(onlineClassAmt);
		prince.add(offlineClassAmt);
		int maxPrince=0;
		// The lowest starts at the mix amount and the loop skips zeros. For mix 0, online 80 and
		// offline 120, the lowest becomes 80 at the second value and the highest ends at 120,
		// giving 80-120. If all three amounts are 0, both stay 0.
		int lowPrince = prince.get(0);
		// 最低价忽略为0的价格
		for (int value : prince) {
			if (maxPrince == -1) {
				maxPrince=value;
            }
            if (value > maxPrince) {
            	maxPrince = value;
            }           
            if(value>0&&lowPrince==0){
            	lowPrince=value;	
            }
            if(value<lowPrince&&value!=0){
            	lowPrince=value;
            }
        }
		// Online and offline together show style 4 with the low-high range. A single mode shows
		// style 2 or 3 with that mode's own amount. Neither mode falls back to style 1 with the
		// net amount.
		if(courseInfoData.isOffline_class()&&courseInfoData.isOnline_class()){
			holder.classStyle.setText(context.getString(R.string.found_course_style)+Common.getClassStyle(4));
			holder.textPrice.setText(context.getString(R.string.course_found_class_prince)+Integer.toString(lowPrince)+"-"+Integer.toString(maxPrince));
		}else if(courseInfoData.isOnline_class()){
			holder.classStyle.setText(context.getString(R.string.found_course_style)+Common.getClassStyle(2));
			holder.textPrice.setText(context.getString(R.string.course_found_class_prince)+Integer.toString(onlineClassAmt));
		}else if(courseInfoData.isOffline_class()){
			holder.classStyle.setText(context.getString(R.string.found_course_style)+Common.getClassStyle(3));
			holder.textPrice.setText(context.getString(R.string.course_found_class_prince)+Integer.toString(offlineClassAmt));
		}else{
			holder.classStyle.setText(context.getString(R.string.found_course_style)+Common.getClassStyle(1));
			holder.textPrice.setText(context.getString(R.string.course_found_class_prince)+Integer.toString(netClassAmt));
		}
		// A new listener is set on every bind, so a recycled row never keeps the previous item's
		// click target; it captures the final record for this position.
		holder.textDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, CourseFoundDetailActivity.class);
				intent.putExtra("uuid",courseInfoData.getTchrUuid());
				intent.putExtra("userId",courseInfoData.getTchrUserId());
				intent.putExtra("courseId",courseInfoData.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * View容器
	 */
	public class ViewHolder {
		public TextView name ;
		public CircleImageView imageInfo;
		public TextView textTitle;
		public TextView textSubject;
		public TextView textPrice;
		public TextView classStyle;
		public TextView textDetail;
	}

}
