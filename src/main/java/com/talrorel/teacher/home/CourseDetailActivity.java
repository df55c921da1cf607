/*
 * Shows the details of one class opened with a ClsDetailData extra: teacher, course, enrolment,
 * teaching mode, refund options, the current lesson and all its lessons. onCreate binds the views,
 * and onResume fills them by fetching fresh details by clsId, replacing the detail field and
 * redrawing everything. LessonAdapter reads its rows directly from detail's period list, so
 * replacing detail and calling notifyDataSetChanged refreshes the list. A lesson in CHANGE_TIME
 * state opens ClassLessonChangeTimeActivity when its status is tapped.
 */
package com.talrorel.teacher.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.api.ClassApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.BaseListView;
import com.talrorel.teacher.common.bean.ClassPerAll;
import com.talrorel.teacher.common.bean.ClsDetailData;
import com.talrorel.teacher.home.course.ClassLessonChangeTimeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener{

	DisplayImageOptions imageOptions;
	ImageView avatarView;
	TextView headTeacherText; // 开课老师
	
	TextView teacherNoText;
	TextView feelingText;
	TextView channelText;
	
	TextView gradeText;
	TextView totalText;
	TextView styleText;
	TextView crowdText; // 适读学生
	
	BaseListView lessonList;
	LessonAdapter lessonAdapter;
	
	//退款和快速试听
	TextView refundText; 
	TextView firstFreeText;
	
	LinearLayout signLayout; // 本堂签到
	
	TextView sectionInfoText;
	TextView dateText, timeText;
	
	/**
	 * Replaced on each successful fetch in onResume; the lesson adapter reads the current value on
	 * every call.
	 */
	ClsDetailData detail; // 开课详情
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // The extra supplies the clsId for the first fetch; the screen shows its contents only
	    // after the fetch returns.
	    detail = (ClsDetailData) getIntent().getSerializableExtra("clsDetailData");
	    
	    setContentView(R.layout.activity_course_detail);
	    
	    setTitle(R.string.course_found_detail_title);
	    initTitleBar();
	    
	    // Course pictures use separate loading and failure images and are cached in memory and on
	    // disk, with RGB_565 to halve bitmap memory.
	    imageOptions = new DisplayImageOptions.Builder()
		        .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
		        .showImageOnLoading(R.mipmap.ic_picture_loading)
		        .showImageOnFail(R.mipmap.ic_picture_loadfailed)
		        .cacheInMemory(true)
		        .cacheOnDisk(true)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
	    
	    avatarView = (ImageView)findViewById(R.id.civ_course_avatar);
		headTeacherText = (TextView) findViewById(R.id.headTeacher);
		teacherNoText = (TextView) findViewById(R.id.teacherNumber);
		feelingText = (TextView) findViewById(R.id.signature);
		channelText = (TextView) findViewById(R.id.channel);
		
		gradeText = (TextView) findViewById(R.id.tv_addr_grade_sub);
		totalText = (TextView) findViewById(R.id.courseTotal);
		styleText = (TextView) findViewById(R.id.courseStyle);
		crowdText = (TextView) findViewById(R.id.textCrowd);
		
		// 加载课时列表
		lessonList = (BaseListView) findViewById(R.id.lv_lessons);
		lessonAdapter = new LessonAdapter(this);
		// The adapter calls detail.getClassPerAll() for every count and row, so detail must
		// already hold the intent's data.
		lessonList.setAdapter(lessonAdapter);
		
		refundText = (TextView) findViewById(R.id.textRefund);
		firstFreeText = (TextView) findViewById(R.id.textFirstFree);
		
		signLayout = (LinearLayout) findViewById(R.id.signSectionLayout);
		
		// 本节课信息
		sectionInfoText = (TextView) findViewById(R.id.classSectionInfo);
		dateText = (TextView) findViewById(R.id.dataInfoText);
		timeText = (TextView) findViewById(R.id.dataInfoTimeText);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A click on rl_right finishes the activity; all other ids are ignored.
		case R.id.rl_right:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onResume() {
	    super.onResume();
	    
	    // update class detail.
	    ClassApi classApi = new ClassApi();
	    // Runs on every resume, so coming back from the change-time screen reloads the lesson
	    // states.
	    classApi.getClsDetail(detail.getClsId(), new JsonCallback() {

			@Override
            public void onResponse(Object response, int id) {
				JSONObject json = (JSONObject) response;
				if (json == null) {
					return;
				}
				
				// A non-zero code shows the server's message; a missing resultCode reads as 0 and
				// passes.
				if (0 != json.optInt("resultCode")) {
					showMessage(json.optString("resultMsg"));
					return;
				}
				
				JSONObject result = json.optJSONObject("result");
				if (result == null) {
					return;
				}
				
				JSONObject courseDetail = result.optJSONObject("clsDetail");
				if (courseDetail == null) {
					return;
				}
				
				Gson gson = new Gson();
				// The new detail is what LessonAdapter reads on its next draw.
				detail = gson.fromJson(courseDetail.toString(), ClsDetailData.class);
				
				ImageLoader.getInstance().displayImage(detail.getCoursePictr(), avatarView, imageOptions);
				headTeacherText.setText(detail.getNickname());
				teacherNoText.setText(detail.getTeacherNo());
				feelingText.setText(detail.getFeeling());
				
				// A blank institution name hides the channel label but keeps its space, because
				// INVISIBLE is used rather than GONE.
				if (!StringUtils.isBlank(detail.getInstNm())) {
					channelText.setText(detail.getInstNm());
					channelText.setVisibility(View.VISIBLE);
				} else {
					channelText.setVisibility(View.INVISIBLE);
				}
				
				gradeText.setText(detail.getCourseNm());
				// Enrolled over limit, e.g. 12/20.
				totalText.setText(detail.getStdntNmbr() +"/"+ detail.getStdntNmbrLmttn());
				styleText.setText(CommonUtils.getModeName(detail.getMode()));
				crowdText.setText(detail.getSuitblStdnt());
				
				// rfndType 3 shows both the refund and first-free labels, 2 only first-free, 1
				// only refund, and any other value neither.
				if (detail.getRfndType() == 3) {
					refundText.setVisibility(View.VISIBLE);
					firstFreeText.setVisibility(View.VISIBLE);
				} else if (detail.getRfndType() == 2) {
					refundText.setVisibility(View.GONE);
					firstFreeText.setVisibility(View.VISIBLE);
				} else if (detail.getRfndType() == 1) {
					refundText.setVisibility(View.VISIBLE);
					firstFreeText.setVisibility(View.GONE);
				} else {
					refundText.setVisibility(View.GONE);
					firstFreeText.setVisibility(View.GONE);
				}
				
				// 当前节
				String sectionInfo = "第" + detail.getCurPerSeq() + "节";
				sectionInfoText.setText(sectionInfo);
				
				// 取当前period
				for (ClassPerAll per: detail.getClassPerAll()) {
					// The first period whose perSeq equals curPerSeq fills the date and time; if
					// none matches, the earlier text stays.
					if (per.getPerSeq() == detail.getCurPerSeq()) {
						// The date comes from the start time, and the range from start to end,
						// e.g. 09:00 至 10:30.
						dateText.setText(CommonUtils.formatTime("yyyy-MM-dd", Long.valueOf(per.getModel().getStartTm())));
						String time = CommonUtils.formatTime("HH:mm", Long.valueOf(per.getModel().getStartTm()))
								+" 至 " + CommonUtils.formatTime("HH:mm", Long.valueOf(per.getModel().getEndTm()));
						
						timeText.setText(time);
						break;
					}
				}
				
				// The sign-in section becomes visible only after a successful fetch.
				signLayout.setVisibility(View.VISIBLE);
				
				lessonAdapter.notifyDataSetChanged();
				
				// Resizes the list to fit its rows after the data change.
				CommonUtils.setListViewHeightBasedOnChildren(lessonList);
			}
	    
			@Override
            public void onAfter(int id) {
	            super.onAfter(id);
			}
	    });
    }



	final class LessonAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			// The row count follows the current detail, so replacing detail changes the count at
			// the next refresh.
			return detail.getClassPerAll().size();
		}

		@Override
		public Object getItem(int index) {
			return detail.getClassPerAll().get(index);
		}


		@Override
		public long getItemId(int index) {
			return index;
		}

		public LessonAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			LessonViewHolder holder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.widget_lesson_item, null);
				
				holder = new LessonViewHolder();
				holder.seqText = (TextView) convertView.findViewById(R.id.tv_per_seq);
				holder.dateText = (TextView)convertView.findViewById(R.id.tv_per_date);
				holder.timeText = (TextView)convertView.findViewById(R.id.tv_per_time);
				holder.statusText = (TextView)convertView.findViewById(R.id.tv_per_status);
				
				convertView.setTag(holder);
			} else {
				holder = (LessonViewHolder) convertView.getTag();
			}
			
			// Declared final so the click listener below can capture it.
			final ClassPerAll period = detail.getClassPerAll().get(index);
			
			// 当前的Period字体高亮
			if (period.getPerSeq() == detail.getCurPerSeq()) {
				// The current lesson uses the main color and other rows reset to the default
				// colors, which matters because rows are recycled.
				holder.seqText.setTextColor(getResources().getColor(R.color.main_color));
				holder.dateText.setTextColor(getResources().getColor(R.color.main_color));
				holder.timeText.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				holder.seqText.setTextColor(getResources().getColor(R.color.black_trans));
				holder.dateText.setTextColor(getResources().getColor(R.color.edit_text));
				holder.timeText.setTextColor(getResources().getColor(R.color.edit_text));
			}
			
			String seq = "第" + period.getPerSeq() + "节课";;
			
			String time = "  " + CommonUtils.formatTime("HH:mm", Long.valueOf(period.getModel().getStartTm()))
						+ "  至  " + CommonUtils.formatTime("HH:mm", Long.valueOf(period.getModel().getEndTm()));
			
			holder.seqText.setText(seq);
			holder.dateText.setText(CommonUtils.formatTime("yyyy-MM-dd", Long.valueOf(period.getModel().getStartTm())));
			holder.timeText.setText(time);
			
			String status = period.getPeriodStatus();
			// Removes any listener left from a recycled row, so only CHANGE_TIME rows react to
			// taps.
			holder.statusText.setOnClickListener(null);
			// Statuses are compared ignoring case.
			if (status.equalsIgnoreCase("ENDED")) {
				holder.statusText.setBackgroundResource(R.drawable.status_background);
				holder.statusText.setText(R.string.is_finished);
			} else if (status.equalsIgnoreCase("IN_PROGRESS")) {
				holder.statusText.setBackgroundResource(R.drawable.status_background_cyan);
				holder.statusText.setText(R.string.class_status_progress);
			} else if (status.equalsIgnoreCase("CHANGE_TIME")) {
				holder.statusText.setBackgroundResource(R.drawable.status_background_orange);
				holder.statusText.setText(R.string.change_time);
				holder.statusText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Hands the tapped period, the teacher's nickname and the course name to
						// the change-time screen as extras.
						intent.putExtra("period", period);
						intent.putExtra("tchrname", detail.getNickname());
						intent.putExtra("coursename", detail.getCourseNm());
						intent.setClass(v.getContext(), ClassLessonChangeTimeActivity.class);
						startActivity(intent);
					}
				});
			}
			
			return convertView;
		}
	}
	
	final class LessonViewHolder {
		public TextView seqText;
		public TextView dateText;
		public TextView timeText;
		public TextView statusText;
	}
}
