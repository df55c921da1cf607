/*
 * Shows a student's profile page with two tabs: one for profile fields and weekly study figures,
 * one for the courses the student has enrolled in. Each time the screen resumes, it starts three
 * separate requests: the user detail (profile and follow state), the enrolled course list, and the
 * study summary. Each request fills its own views when it returns. The profile request also stores
 * the avatar URL and nickname, which the avatar click and the message button read later. The
 * title's right button toggles following, and the returned followType sets the button text and
 * whether the message button shows.
 */
package com.talrorel.teacher.talrorel.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.bean.EnrollCourseInfoData;
import com.talrorel.teacher.talrorel.common.network.talrorel.StudentInfoHttpClient;
import com.talrorel.teacher.vender.common.ClassUtils;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.TextUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.image.ImagePagerActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生个人主页
 */
public class StudentIntroDetailActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private CircleImageView headCircularImage;
	private TextView infoStudentNickNameTextView, infoStudentNoTextView,
			infoSignTextView, infoFansTextView, infoAttentionNumtTextView,
			infoStudyTimeTextView, infoRateTextView;
	private TextView infoStudentgenderTextView, infoStudentAgeTextView,
			infoStudentCityTextView, infoStudentSchoolTextView,
			infoStudentSubjectTextView, infoStudentLikesTextView;
	private TextView infoStudentTimeDescTextView,
			infoStudentfailedTimeTextView, infoStudentReviewTextView,
			infoStudentWrongsDescTextView, infoStudentNotesDescTextView;
	private PullToRefreshListView listView;

	private EnrollCourseListAdapter mAdapter;
	/**
	 * One list instance for the whole activity: loadUserCourse clears and refills it, then hands
	 * it to the adapter together with userId.
	 */
	private List<EnrollCourseInfoData> courseInfoData = new ArrayList<EnrollCourseInfoData>();

	private RadioGroup infoGroup;
	private ScrollView infoLayout;

	/**
	 * Read from the intent extra "userId", with -1 when the extra is absent. It serves as the
	 * detail id, the follow target, the study-info user id and the chat target.
	 */
	private int userId;
	/**
	 * Identifies the student for the enrolled-course request only; the other requests use userId.
	 */
	private String uuid;
	/**
	 * Shared by every avatar load: the avatar mipmap is shown while loading, on failure and for an
	 * empty URI, and images are cached in memory and on disk as RGB_565.
	 */
	private DisplayImageOptions options;

	/**
	 * Holds whichever of the three AsyncTasks was created last, since each loader overwrites it.
	 * After onResume it refers to the study-info task.
	 */
	AsyncTask<String, String, Map<String, Object>> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_info);
		userId = getIntent().getIntExtra("userId", -1);
		uuid = getIntent().getStringExtra("uuid");

		setTitle(R.string.student_index);
		setupTitleLeft();
		// This activity is passed as the listener, and onClick's rl_right case starts the follow
		// toggle.
		setupTitleRight(R.string.attention, 0, this);

		initView();
	}

	/**
	 * Builds the image options, binds every view and wires the list and tab listeners. It has to
	 * run after setContentView, or findViewById would find no views.
	 */
	public void initView() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.avatar)
				.showImageOnFail(R.mipmap.avatar)
				.showImageOnLoading(R.mipmap.avatar).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		headCircularImage = (CircleImageView) findViewById(R.id.info_head_imageview);
		headCircularImage.setOnClickListener(this);

		infoStudentNickNameTextView = (TextView) findViewById(R.id.info_username_text);
		infoStudentNoTextView = (TextView) findViewById(R.id.info_studentno_text);
		infoSignTextView = (TextView) findViewById(R.id.info_sign_text);
		infoFansTextView = (TextView) findViewById(R.id.info_fans_num);
		infoAttentionNumtTextView = (TextView) findViewById(R.id.info_attention_num);
		infoStudyTimeTextView = (TextView) findViewById(R.id.info_studytime_text);
		infoRateTextView = (TextView) findViewById(R.id.info_rate_text);

		infoStudentgenderTextView = (TextView) findViewById(R.id.info_student_gender);
		infoStudentAgeTextView = (TextView) findViewById(R.id.info_student_age_text);
		infoStudentCityTextView = (TextView) findViewById(R.id.info_student_city);
		infoStudentSchoolTextView = (TextView) findViewById(R.id.info_student_school);
		infoStudentSubjectTextView = (TextView) findViewById(R.id.info_student_subject);
		infoStudentLikesTextView = (TextView) findViewById(R.id.info_student_likes);

		infoStudentTimeDescTextView = (TextView) findViewById(R.id.info_student_time_desc);
		infoStudentfailedTimeTextView = (TextView) findViewById(R.id.info_student_failedtime_desc);
		infoStudentReviewTextView = (TextView) findViewById(R.id.info_student_review_desc);

		infoStudentWrongsDescTextView = (TextView) findViewById(R.id.info_student_wrongs_desc);
		infoStudentNotesDescTextView = (TextView) findViewById(R.id.info_student_notes_desc);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		mAdapter = new EnrollCourseListAdapter(this);
		listView.setAdapter(mAdapter);
		// In PULL_FROM_START mode only the pull-down gesture is enabled, so onPullDownToRefresh is
		// the callback that runs in practice.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mAdapter.notifyDataSetChanged();
				// FinishRefresh waits about a second off the UI thread and then hides the refresh
				// indicator.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mAdapter.notifyDataSetChanged();
				new FinishRefresh().execute();
			}
		});

		infoLayout = (ScrollView) findViewById(R.id.info_student_layout);
		infoGroup = (RadioGroup) findViewById(R.id.info_group);
		// The listener is registered before the check call below, so that call already goes
		// through onCheckedChanged.
		infoGroup.setOnCheckedChangeListener(this);
		// Selecting the info tab here shows the scroll view and hides the course list from the
		// start.
		infoGroup.check(R.id.info_studentinfo_radio);
		findViewById(R.id.info_send_btn).setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The three loads run on every resume, including when returning from the image viewer or
		// the chat screen, so the follow state and the figures are fetched again each time.
		loadData();
		loadUserCourse();
		loadUserStudyInfo();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.info_head_imageview:
			// avatarStr stays "" until the profile loads, and also when the profile has no avatar,
			// so tapping the head image does nothing in those cases.
			if (avatarStr.length() > 0) {
				intent = new Intent(this, ImagePagerActivity.class);
				// The viewer gets a one-element URL array and index 0, so it opens directly on the
				// avatar.
				String[] images = { avatarStr };
				intent.putExtra("image_urls", images);
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
			break;
		case R.id.info_send_btn: {
			Uri uri = Uri
					.parse("rong://" + getApplicationInfo().packageName)
					.buildUpon()
					.appendPath("conversation")
					.appendPath(
							Conversation.ConversationType.PRIVATE.getName()
									.toLowerCase())
					.appendQueryParameter("targetId", userId + "")
					.appendQueryParameter("title", nickName).build();
			intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(uri);
			// The same id and title are also sent as plain extras, with id as a string and type
			// set to 1.
			intent.putExtra("id", userId + "");
			intent.putExtra("title", nickName);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		}
		case R.id.rl_right:
			// 关注/取消关注
			userfollowDoit();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two tab ids change visibility; any other id leaves both views as they are.
		switch (checkedId) {
		case R.id.info_studentinfo_radio:
			infoLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			break;
		case R.id.info_studentclass_radio:
			infoLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Both start as "" and are set by loadData's onPostExecute. Until then, the chat title is
	 * empty and the avatar viewer is skipped.
	 */
	private String nickName = "";
	private String avatarStr = "";

	/**
	 * 请求数据
	 */
	private void loadData() {
		// Loads the student's profile and follow relation, showing the progress bar while the
		// request runs.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressBar();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				// 处理http数据
				Map<String, Object> resultMap;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", userId);
				// The logged-in user's id is sent as followinfoofuserid next to the student's id.
				map.put("followinfoofuserid", UserInfoUtils
						.getLoginInfo(getApplicationContext()).getUserid());
				try {
					resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL + "user/detail", 1, map, null);
				} catch (JsonTransformException e) {
					// A JsonTransformException is converted into a map by ErrorToastUtils, so
					// onPostExecute handles a failed request through the same errorCode check.
					resultMap = ErrorToastUtils
							.errorString2map(e.getMessage());
				}
				return resultMap;
			}
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgressBar();
				// Prefixing "" makes a numeric 0 and a string "0" both match. A missing errorCode
				// turns into "null" and takes the error branch, which shows errorStr.
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> mapMember = (Map<String, Object>) result
							.get("results");
					ImageLoader.getInstance().displayImage(
							mapMember.get("avatar") + "",
							headCircularImage, options);
					// Kept as "" when avatar is null, so the head-image click has nothing to open.
					avatarStr = mapMember.get("avatar") == null ? "" : mapMember.get("avatar") + "";
					infoStudentNickNameTextView
							.setText("昵称："
									+ TextUtils.valueToString(mapMember.get(
											"nicknameLocal") + ""));
					// Stored without valueToString because it is used as the raw chat title.
					nickName = mapMember.get("nicknameLocal") + "";
					infoSignTextView.setText("个性签名:"
							+ TextUtils.valueToString(mapMember
									.get("feeling") + ""));

					// 显示的学生资料
					Map<String, Object> mapInfo = (Map<String, Object>) mapMember
							.get("genreLocalModel");

					infoStudentNoTextView.setText("学号:"
							+ TextUtils.valueToString(mapInfo
									.get("studentNO") + ""));
					// The fans and follow counts come from the nested genreLocalModel map, not
					// from the top-level member map.
					infoFansTextView.setText(TextUtils
							.valueToString(mapInfo.get("fansCount") + ""));
					infoAttentionNumtTextView
							.setText(TextUtils.valueToString(mapInfo
									.get("followCount") + ""));

					infoStudyTimeTextView.setText("" + TextUtils.valueToString(
							mapInfo.get("studyTotalLocal")));
					infoRateTextView.setText(TextUtils
							.valueToString(mapInfo.get("rateRank"))
							+ "%");
					// 1 shows 男, 2 shows 女, and any other value, including a missing one,
					// shows 未知.
					if ("1".equals(mapMember.get("sex") + "")) {
						infoStudentgenderTextView.setText("男");
					} else if ("2".equals(mapMember.get("sex") + "")) {
						infoStudentgenderTextView.setText("女");
					} else {
						infoStudentgenderTextView.setText("未知");
					}
					infoStudentAgeTextView.setText(TextUtils
							.valueToString(mapMember.get("birthday") + ""));
					infoStudentCityTextView
							.setText(TextUtils
									.valueToString(mapInfo
											.get("currentAreaIDLocalName")
											+ ""));
					infoStudentSchoolTextView.setText(TextUtils
							.valueToString(mapInfo
									.get("schoolIDLocalName") + ""));
					// studentClass is parsed to an int, and ClassUtils.getGrade turns it into the
					// text shown as the grade.
					infoStudentSubjectTextView.setText(ClassUtils
							.getGrade(Integer.parseInt(mapInfo
									.get("studentClass") + "")));
					infoStudentLikesTextView.setText(TextUtils
							.valueToString(mapMember.get("feeling") + ""));

					Map<String, Object> mapFollowInfo = (Map<String, Object>) mapMember
							.get("followInfoOfUserIDLocal");

					// A followType of 1 or 2 makes the title button read 取消关注, and only 2 also
					// shows the message button. For example, 1 hides the message button, 2 shows
					// it, and 0 gives 关注 with the button hidden.
					if (Integer.parseInt(mapFollowInfo.get("followType")
							+ "") == 2
							|| Integer.parseInt(mapFollowInfo
									.get("followType") + "") == 1) {
						if (Integer.parseInt(mapFollowInfo.get("followType")
								+ "") == 2)
							findViewById(R.id.info_send_btn).setVisibility(
									View.VISIBLE);
						else
							findViewById(R.id.info_send_btn).setVisibility(
									View.GONE);
						((TextView) findViewById(R.id.tv_right))
								.setText("取消关注");
					} else {
						findViewById(R.id.info_send_btn).setVisibility(
								View.GONE);
						((TextView) findViewById(R.id.tv_right))
								.setText("关注");
					}
				} else {
					showMessage(result.get("errorStr") + "");
				}
			}
		};
		task.execute("");
	}

	/**
	 * 加载用户报名课程
	 */
	private void loadUserCourse() {
		StudentInfoHttpClient studentInfoHttpClient = new StudentInfoHttpClient();
		// The handler below handles the JSON response; the list only changes when the response
		// succeeds.
		studentInfoHttpClient.courseDetail(uuid, "2,3",
				1, 0, 999,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The list is updated only when the status is 200, resultCode is "0", and
						// both result and enrollCourses exist. In any other case it keeps its
						// earlier rows.
						if (statusCode == 200) {
							Gson gson = new Gson();
							String resultCode = response
									.optString("resultCode");
							if ("0".equals(resultCode)) {
								JSONObject result = response
										.optJSONObject("result");
								if (result != null) {
									JSONArray enrollCourses = result.optJSONArray("enrollCourses");
									if (enrollCourses != null) {
										// The TypeToken keeps the generic element type, so Gson
										// builds a List of EnrollCourseInfoData rather than a list
										// of raw maps.
										List<EnrollCourseInfoData> course = gson
												.fromJson(
														enrollCourses
																.toString(),
														new TypeToken<List<EnrollCourseInfoData>>() {
														}.getType());
										courseInfoData.clear();
										// The adapter is refreshed even when no course came back,
										// so earlier rows are removed.
										if (course.size() > 0) {
											courseInfoData.addAll(course);
										}
										// The adapter receives the shared list and the student's
										// userId together.
										mAdapter.refreshTeacherCourseListData(
												courseInfoData, userId);
									}
								}
							}
						}
					}

					// Each failure overload only calls the superclass, so the screen shows no
					// message and the list keeps its previous content.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}


	/**
	 * 关注/取消关注
	 */
	private void userfollowDoit() {
		// Toggles following of this student, showing the progress bar during the request.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressBar();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				// 处理http数据

				Map<String, Object> resultMap;
				Map<String, Object> map = new HashMap<String, Object>();
				// Only the target id is sent; the response's followType reports the relation after
				// the toggle.
				map.put("targetid", userId);
				try {
					resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL + "userfollow/doit", 0, map, null);
				} catch (JsonTransformException e) {
					resultMap = ErrorToastUtils
							.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgressBar();
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> mapMember = (Map<String, Object>) result
							.get("results");
					// The mapping matches loadData: 0 gives 关注 and hides chat, 1 gives 取消关注 and
					// hides chat, and 2 gives 取消关注 and shows chat, each with a toast. Any other
					// value changes nothing on screen.
					switch (Integer.parseInt(mapMember.get("followType") + "")) {
						case 0:
							showMessage("取消关注成功");
							((TextView) findViewById(R.id.tv_right))
									.setText("关注");
							findViewById(R.id.info_send_btn).setVisibility(
									View.GONE);
							break;
						case 1:
							showMessage("关注成功");
							((TextView) findViewById(R.id.tv_right))
									.setText("取消关注");
							findViewById(R.id.info_send_btn).setVisibility(
									View.GONE);
							break;
						case 2:
							showMessage("互相关注成功");
							((TextView) findViewById(R.id.tv_right))
									.setText("取消关注");
							findViewById(R.id.info_send_btn).setVisibility(
									View.VISIBLE);
							break;
					}
				} else {
					showMessage(result.get("errorStr") + "");
				}
			}
		};
		task.execute("");
	}

	/**
	 * 学生学习状况信息
	 */
	private void loadUserStudyInfo() {
		// Loads the weekly study summary with no progress bar, so it runs quietly beside the
		// profile request.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> resultMap;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userid", userId);
				try {
					resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL + "student/LoadStudentHeroInfo", 0,
							map, null);
				} catch (JsonTransformException e) {
					resultMap = ErrorToastUtils
							.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> mapMember = (Map<String, Object>) result
							.get("results");
					// Each value is shown as its string form with no label or formatting added.
					infoStudentTimeDescTextView.setText(mapMember
							.get("timerNearestWeekLocal") + "");
					infoStudentfailedTimeTextView.setText(mapMember
							.get("timerSuccessLocal") + "");
					infoStudentReviewTextView.setText(mapMember
							.get("planWeekSuccessLocal") + "");

					infoStudentWrongsDescTextView.setText(mapMember
							.get("MistakePageNewThisWeekLocal") + "");
					infoStudentNotesDescTextView.setText(mapMember
							.get("studyPageNewThisWeekLocal") + "");
				} else {
					showMessage(result.get("errorStr") + "");
				}
			}
		};
		task.execute("");
	}

	/**
	 * Sleeps one second on a background thread, then completes the pull-to-refresh on the UI
	 * thread in onPostExecute. An interruption only ends the wait early.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the pull-to-refresh indicator. It runs in onPostExecute, which is on the UI
			// thread, so it can touch the list view.
			listView.onRefreshComplete();
		}
	}

}
