/*
 * Shows one course's details and its classes. onCreate binds the views, builds the cover-image
 * display options and reads uuid, userId and courseId from the launching Intent. onResume requests
 * the course detail, and only after a successful reply does it request the class list for that
 * course. The course reply fills the text views and cover image and sets noClassStyle, which the
 * class-list reply then hands to the adapter. After the adapter gets its rows, the ListView's
 * height is fixed to the total height of its rows.
 */
package com.talrorel.teacher.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.api.SchoolbagApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.ClassDetailData;
import com.talrorel.teacher.common.bean.CourseInfoData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseFoundDetailActivity extends BaseActivity implements View.OnClickListener{
	TextView headTeacherView;
	TextView teacherNumberView;  //工号
	TextView signatureView;
	TextView channelView;
	TextView courseIdView;
	TextView courseAreaView;
	TextView courseGradeView;
	TextView courseSubjectView;
	TextView courseStyleView;
	TextView crowdView;
	TextView firstFreeView;
	TextView refundView;
	TextView introView;
	ImageView imageView;
	ListView classDetailListView;
	ClassListAdapter classDetailAdapter;
	/**
	 * The same list instance is given to the adapter, and the class-list reply clears and refills
	 * it in place.
	 */
	List<ClassDetailData> classDetails;
	/**
	 * userId and courseId fall back to -1 when the Intent lacks the extra, and they are sent to
	 * the API unchanged.
	 */
	private int userId;
	int courseId;
	DisplayImageOptions displayOptions;
	/**
	 * Stays null when the Intent has no "uuid" extra; it is passed as-is to both requests and to
	 * the adapter.
	 */
	String uuid = null;
	/**
	 * Written by the course-detail reply before the class-list request is issued, so the adapter
	 * receives the value from that same reply.
	 */
	boolean noClassStyle = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_found_detail);
		setTitle(R.string.course_found_detail_title);
		initTitleBar();
		classDetails = new ArrayList<ClassDetailData>();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
		// by dropping alpha; images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
        .showImageOnLoading(R.mipmap.ic_picture_loading)
        .showImageOnFail(R.mipmap.ic_picture_loadfailed)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		headTeacherView = (TextView)findViewById(R.id.headTeacher);
		teacherNumberView = (TextView)findViewById(R.id.teacherNumber);
		signatureView = (TextView)findViewById(R.id.signature);
		channelView = (TextView)findViewById(R.id.channel);

		courseIdView = (TextView)findViewById(R.id.textCourseId);
		courseAreaView = (TextView)findViewById(R.id.courseArea);
		courseGradeView = (TextView)findViewById(R.id.courseGrade);
		courseSubjectView = (TextView)findViewById(R.id.courseSubject);
		courseStyleView = (TextView)findViewById(R.id.courseStyle);
		crowdView = (TextView)findViewById(R.id.textCrowd);
		firstFreeView = (TextView)findViewById(R.id.textFirstFree);
		refundView = (TextView)findViewById(R.id.textRefund);
		classDetailListView = (ListView)findViewById(R.id.courseClassDetailList);
		classDetailAdapter = new ClassListAdapter(this);
		classDetailListView.setAdapter(classDetailAdapter);
		introView = (TextView)findViewById(R.id.textCourseIntro);
    	imageView = (ImageView) findViewById(R.id.imageInfo);
		Intent intent = getIntent();
		uuid = intent.getStringExtra("uuid");
		userId = intent.getIntExtra("userId", -1);
		courseId = intent.getIntExtra("courseId", -1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs every time the screen returns to the foreground, so both requests are
		// repeated and the views are refreshed on each resume.
		SchoolbagApi schoolbagApi = new SchoolbagApi();
		schoolbagApi.getCourseDetail(uuid, userId, courseId, new JsonCallback() {
			@Override
			public void onResponse(Object result, int requestId) {
				JSONObject json = (JSONObject)result;
				if (json != null) {
					Gson gson = new Gson();
					String resultCode = json.optString("resultCode");
					// Only resultCode "0" counts as success; optString returns "" for a missing
					// key, so any other reply leaves the screen unchanged without notice.
					if ("0".equals(resultCode)) {
						JSONObject jsonObj = json.optJSONObject("result");
						if (jsonObj != null) {
							CourseInfoData courseInfo = gson.fromJson(jsonObj.toString(),
								    new TypeToken<CourseInfoData>(){}.getType());
							//设置课程封面
							if (courseInfo.getAvatar() != null && courseInfo.getAvatar().length() > 0) {
								ImageLoader.getInstance().displayImage(courseInfo.getAvatar(),imageView,displayOptions);
							}
							//设置课程信息
							headTeacherView.setText(getString(R.string.course_found_class_teacher) + courseInfo.getUsername());
							String teacherNumberText;
							// When the number is null or empty, the label is shown on its own
							// rather than hiding the view.
							if (courseInfo.getTeacherNO() != null && courseInfo.getTeacherNO().length() > 0) {
								teacherNumberText = getString(R.string.course_found_class_teacher_number) + courseInfo.getTeacherNO();
							}else{
								teacherNumberText = getString(R.string.course_found_class_teacher_number);
							}
							teacherNumberView.setText(teacherNumberText);

							String signatureText;
							// Only null is checked here; an empty string gives the same label-only
							// text.
							if (courseInfo.getFeeling() != null) {
								signatureText = getString(R.string.course_found_class_teacher_signature) + courseInfo.getFeeling();
							}else{
								signatureText = getString(R.string.course_found_class_teacher_signature);
							}
							signatureView.setText(signatureText);

							// Unlike the other fields, the channel row is hidden entirely when the
							// name is empty.
							if (courseInfo.getInsttnmNm() != null && courseInfo.getInsttnmNm().length() != 0) {
								String channelText = getString(R.string.course_found_class_channel) + courseInfo.getInsttnmNm();
								channelView.setText(channelText);
								channelView.setVisibility(View.VISIBLE);
							}else{
								channelView.setVisibility(View.GONE);
							}

							courseIdView.setText(getString(R.string.course_found_class_id) + Integer.toString(courseInfo.getCourseId()));
							String areaText;
							if (courseInfo.getTchrAreaName() != null && courseInfo.getTchrAreaName().length() > 0) {
								areaText = getString(R.string.course_found_class_area) + courseInfo.getTchrAreaName();
							}else{
								areaText = getString(R.string.course_found_class_area);
							}
							courseAreaView.setText(areaText);
							String gradeText = getString(R.string.course_found_class_grade) + CommonUtils.getGradeName(courseInfo.getGrade());
							courseGradeView.setText(gradeText);
							courseSubjectView.setText(getString(R.string.course_found_class_subject) + courseInfo.getTeacherSubjects());
							if (courseInfo.getSuitblStdnt() != null && courseInfo.getSuitblStdnt().length() > 0) {
								crowdView.setText(getString(R.string.course_found_class_intro) + courseInfo.getSuitblStdnt());
							}else{
								// An empty value clears the whole text, label included.
								crowdView.setText("");
							}

							introView.setText(courseInfo.getIntro());

							// Reset first so a true value left by an earlier resume does not carry
							// over.
							noClassStyle = false;
							// The two flags choose the style code: both gives 4, online only gives
							// 2, offline only gives 3, and neither gives 1 and marks noClassStyle
							// true.
							if (courseInfo.isOffline_class() && courseInfo.isOnline_class()) {
								courseStyleView.setText(getString(R.string.found_course_style) + CommonUtils.getStyleName(4));
							}else if(courseInfo.isOnline_class()){
								courseStyleView.setText(getString(R.string.found_course_style) + CommonUtils.getStyleName(2));
							}else if(courseInfo.isOffline_class()){
								courseStyleView.setText(getString(R.string.found_course_style) + CommonUtils.getStyleName(3));
							}else{
								noClassStyle = true;
								courseStyleView.setText(getString(R.string.found_course_style) + CommonUtils.getStyleName(1));
							}

							// refundType 1 shows only refundView, 2 shows only firstFreeView, 3
							// shows both, and any other value hides both.
							if (courseInfo.getRefundType() == 1) {
								firstFreeView.setVisibility(View.GONE);
								refundView.setVisibility(View.VISIBLE);
							}else if(courseInfo.getRefundType() == 2){
								firstFreeView.setVisibility(View.VISIBLE);
								refundView.setVisibility(View.GONE);
							}else if(courseInfo.getRefundType() == 3){
								firstFreeView.setVisibility(View.VISIBLE);
								refundView.setVisibility(View.VISIBLE);
							}else{
								firstFreeView.setVisibility(View.GONE);
								refundView.setVisibility(View.GONE);
							}

							// The request is nested in the course callback, so it runs only after
							// a successful course reply, when noClassStyle and courseIdView's text
							// are already set.
							SchoolbagApi schoolbagApi = new SchoolbagApi();
							schoolbagApi.getClassList(uuid, courseId, new JsonCallback() {
									@Override
								public void onResponse(Object result, int requestId) {
									JSONObject json = (JSONObject)result;
									if (json != null) {
										Gson gson = new Gson();
										String resultCode = json.optString("resultCode");
										if ("0".equals(resultCode)) {
											JSONArray jsonArray = json.optJSONArray("result");
											if (jsonArray != null) {
												List<ClassDetailData> classDetailList = gson.fromJson(jsonArray.toString(),
													    new TypeToken<List<ClassDetailData>>(){}.getType());
												// Clearing before adding keeps repeated resumes from
												// duplicating rows; an empty array leaves the list
												// empty.
												classDetails.clear();
												if (classDetailList.size() > 0) {
													classDetails.addAll(classDetailList);
												}
												// The course id is passed as the displayed text,
												// label included, not the bare number.
												classDetailAdapter.setData(classDetails,uuid,courseId,noClassStyle,
														courseIdView.getText().toString());
                                                // Must follow setData, because the height is
                                                // measured from the adapter's current rows.
                                                setListViewHeightBasedOnChildren(classDetailListView);
											}
										}
									}
								}
								});
						}
					}
				}
			}
			});
	}


    /**
     * Sizes the ListView to show every row at once: each row view is built fresh from the adapter,
     * measured, and its height added up, then the dividers between rows are added.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 as both measure specs means UNSPECIFIED, so each row reports its own
            // natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows, hence count - 1. For example, 3 rows of 100px with a 2px
        // divider give 300 + 2 * 2 = 304px; with 0 rows, Math.max keeps the divider term at 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A click on rl_right closes the screen; any other id is ignored.
		case R.id.rl_right:
			finish();
			break;
		default:
			break;
		}
	}
}
